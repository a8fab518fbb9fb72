/*
 * Builds the SDK option set at startup by copying app-wide constants and saved user settings into
 * GXOptions' static fields. init reads the stored server-port settings and the saved notification
 * voice, replacing the build-time registration address. It then serializes app identity details to
 * JSON for the SDK. It must run before anything reads those GXOptions fields, and GXApplication
 * passes its result straight to GXClient.init.
 */
package com.eltetec.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.eltetec.android.GXOptions;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.login.devset.ServerPort;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.me.voiceset.ImVoice;
import com.eltetec.app.me.voiceset.VoiceService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EltetecOptions {


    public static String APP_CACHE_DIR = "guanxinnew";// 用户缓存文件的目录名称

    public static boolean SHOW_IN_BACKGROUND = false;

    public static final boolean DEBUG_H5_MODE = false;
    public static final boolean H5_LOGIN_MODE = true;

    public static final int NOTIFICATION_ICON = R.drawable.app_icon_tongzhi;
    public static final boolean ENABLE_SSL = false;

    /**
     * Starts as the build-time value and is replaced in init() by the address stored through
     * ServerPortSPUtil.
     */
    public static String REG_ADDRESS = BuildConfig.REG_ADDRESS;

    public static final String REGISTER_URL = "https://denglu.example/register.ext?sid=android";
    public static final String REG_ADDRESS_DEFAULT = BuildConfig.REG_ADDRESS;

    public static boolean hasLogin = false;

    public static GXOptions init(Context context) {
        GXOptions options = GXOptions.getGXOptions(context);
        GXOptions.APP_CACHE_DIR = APP_CACHE_DIR;
        GXOptions.NOTIFICATION_ICON = R.drawable.app_icon_tongzhi;
        // The package name is also the notification channel id that the message notifications post
        // to.
        GXOptions.CHANNEL_ID = context.getPackageName();

        ServerPortSPUtil spUtil = new ServerPortSPUtil(context);
        ServerPort serverPort = spUtil.getServerPort();
        // Saved settings win over the build-time defaults, so a stored server address persists
        // across restarts.
        REG_ADDRESS = serverPort.getRegAddress();
        GXOptions.REG_ADDRESS = EltetecOptions.REG_ADDRESS;
        GXOptions.ENABLE_SSL = serverPort.isEnableSSL();
        GXOptions.DEBUG_H5_MODE = serverPort.isDevH5();
        GXOptions.H5_LOGIN_MODE = serverPort.isH5LoginMode();
        GXOptions.SHOW_IN_BACKGROUND = serverPort.isShowInBackground();

        ImVoice savedImVoice = VoiceService.getInstance(context).getSavedImVoice();
        // Without a saved voice, soundUrl keeps its prior value; notifications use the default
        // sound while it is empty.
        if(savedImVoice != null){
            GXOptions.soundUrl = savedImVoice.getUrl();
        }

        setAppInfo(context);


        return options;
    }

    private static void setAppInfo(Context context) {
        int appColor = ContextCompat.getColor(context, R.color.app_color);
        // Unpacks the ARGB int and drops alpha: 0xFF3F51B5 gives r 63, g 81 and b 181, and the
        // string "rgb(63, 81, 181)".
        int r = (appColor >> 16) & 0xff;
        int g = (appColor >> 8) & 0xff;
        int b = (appColor >> 0) & 0xff;

        Map<String, String> configMap = new HashMap<>();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            configMap.put("version", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        configMap.put("color", "rgb(" + r + ", " + g + ", " + b + ")");
        configMap.put("appName", context.getString(R.string.app_name));
        configMap.put("tel", context.getString(R.string.comp_tel));
        configMap.put("tel_400", context.getString(R.string.comp_400_tel));
        configMap.put("email", context.getString(R.string.comp_email));
        configMap.put("comp_name", context.getString(R.string.comp_name));
        configMap.put("comp_address", context.getString(R.string.comp_address));

        JSONObject jsonObject = new JSONObject(configMap);
        String appInfo = jsonObject.toString();
        GXOptions.appInfo = appInfo;
        LoggerUtil.d("setAppInfo: " + appInfo);
        GXOptions.appIcon = ContextCompat.getDrawable(context, R.drawable.app_login_web);
    }

}
