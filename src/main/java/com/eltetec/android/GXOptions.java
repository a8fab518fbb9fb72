/*
 * Holds SDK-wide settings as mutable public static fields, plus a connection config built lazily
 * from the app's package info and the device. getGXOptions returns one shared instance, created on
 * the first call with whichever context that call passed. ENABLE_SSL is read only when the config
 * is first built, so changing the flag afterwards does not affect a config that is already cached.
 */
package com.eltetec.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.eltetec.android.utils.NetworkUtils;

/**
 * 配置 GXClient 常用的参数
 */
public class GXOptions {

    public static String REG_ADDRESS = "http://192.168.1.206/";

    public static String DEV_REMOTE_URL = "http://192.168.0.14:9000";

    /**
     * SDK是否启用ssl加密
     */
    public static boolean ENABLE_SSL = false;

    /**
     * 是否在后台显示系统通知栏提醒消息
     */
    public static boolean SHOW_IN_BACKGROUND = false;

    /**
     * 默认通知提示音地址
     */
    public static String soundUrl;

    /**
     * 通知栏图标
     */
    public static int NOTIFICATION_ICON;

    /**
     * 应用icon
     */
    public static Drawable appIcon;

    /**
     * 推荐应用配置
     */
    public static String appInfo;

    public static boolean DEBUG_H5_MODE = false;

    /**
     * H5是否启用登录模块
     */
    public static boolean H5_LOGIN_MODE = false;

    public static String APP_CACHE_DIR = "gxsdk";

    /**
     * 用户被第三方登录后被自动踢出
     */
    public static boolean KICK_OUT = false;

    /**
     * 渠道id
     */
    public static String CHANNEL_ID = "com.eltetec.oa";

    /**
     * Created lazily without synchronisation; the context from the first call is kept and later
     * contexts are ignored.
     */
    private static GXOptions DEFAULT;

    public static GXOptions getGXOptions(Context context) {
        if(DEFAULT == null) {
            DEFAULT = new GXOptions(context);
        }
        return DEFAULT;
    }

    private Context context;
    private GXConnectionConfig connectionConfig;

    public GXOptions(Context context) {
        this.context = context;
    }

    public GXConnectionConfig getConnectionConfig() {
        // Built once and cached; the version, device data and network type are captured at that
        // moment and never refreshed.
        if (connectionConfig != null) {
            return connectionConfig;
        }
        connectionConfig = new GXConnectionConfig();
        connectionConfig.setEnableSSL(ENABLE_SSL);

        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            connectionConfig.setClientVersionCode(info.versionCode);
            connectionConfig.setClientVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, version code -1 and an empty version name are sent
            // instead.
            connectionConfig.setClientVersionCode(-1);
            connectionConfig.setClientVersionName("");
            e.printStackTrace();
        }
        connectionConfig.setDeviceName(Build.MODEL);
        connectionConfig.setDeviceOsVersion("android " + Build.VERSION.RELEASE);
        connectionConfig.setSystemVersion(Build.VERSION.INCREMENTAL);

        connectionConfig.setNetworkType(NetworkUtils.getNetworkType(context));
        return connectionConfig;
    }

    public void setConnectionConfig(GXConnectionConfig connectionConfig) {
        // A null argument is ignored, so the existing or lazily built config stays in use.
        if (connectionConfig != null) {
            this.connectionConfig = connectionConfig;
        }
    }
}
