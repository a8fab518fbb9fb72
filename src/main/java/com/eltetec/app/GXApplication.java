/*
 * Application entry point that sets up the image loader in every process. Only in the main process
 * does it also set up the IM SDK, the recent-connection handlers and the bundled login plugin. The
 * login plugin is unzipped from the assets/login folder into the SDK's plugins root. The asset
 * file name is recorded in the "Application" preferences, so later launches skip extraction until
 * that name changes. A similar routine installs archives from assets/plug-ins, matching installed
 * folders by the part of the name before the first dot and dash.
 */
package com.eltetec.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.utils.GXUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.chat.AppIntentAction;
import com.eltetec.app.utils.imageloader.GlideRequest;
import com.eltetec.app.widget.view.connectview.RecentConnectHandlers;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 调用sdk之前保证IMSDK的init方法被调用
 */
public class GXApplication extends Application {

    private static final String PLUGIN = "plug-ins";
    private static GXApplication instance;
    /**
     * Application context, set in onCreate, for code that has no Context of its own.
     */
    private static Context context;
    private RecentConnectHandlers connectHandleBuilders;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        GlideRequest.init(context, R.drawable.photo_default, R.drawable.photo_default);
        // Secondary processes skip SDK setup, so getConnectHandleBuilders returns null there.
        if (GXUtil.isMainProcess(this)) {
            initGXSDK();
            connectHandleBuilders = new RecentConnectHandlers(this);
            initLoginPlugin();
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();


    }

    public static GXApplication getInstance() {
        return instance;
    }

    /**
     * EltetecOptions.init runs as an argument, so the GXOptions statics are filled before
     * GXClient.init starts.
     */
    public void initGXSDK() {
        GXClient.getInstance().init(this,
                EltetecOptions.init(this),
                new AppIntentAction());
    }

    public RecentConnectHandlers getConnectHandleBuilders() {
        return connectHandleBuilders;
    }


    private void initLoginPlugin() {
        try {
            LoggerUtil.i("initLoginPlugin");
            String parentPath = GXClient.getInstance().getPluginsManager().getPluginsRoot();
            File loginRoot = new File(parentPath + File.separator + "login");
            // An existing non-empty login folder is kept unless isUpdate reports a new asset name;
            // a missing or empty folder is always re-extracted.
            if (loginRoot.exists() && loginRoot.list().length > 0) {
                if (!isUpdate()) {
                    return;
                }
                FileUtils.deleteDir(loginRoot.getAbsolutePath());
            }

            // Only the first entry of assets/login is used. It is unzipped into the plugins root,
            // so the archive must contain the login folder for the check above to find it on the
            // next launch.
            String[] files = getAssets().list("login");
            if (files == null || files.length == 0) {
                return;
            }

            InputStream inputStream = getAssets().open("login/" + files[0]);
            ZipUtil.unZipFolder(inputStream, parentPath);
            SharedPreferences sharedPreferences = getSharedPreferences("Application", Context.MODE_PRIVATE);
            // Saved only after a successful unzip, so a failed extraction is retried on the next
            // start.
            sharedPreferences.edit().putString("login", files[0]).apply();
            LoggerUtil.i("initLoginPlugin success");
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.i("initLoginPlugin failed");
        }
    }

    /**
     * True when the first login asset differs from the recorded name or no name is recorded. False
     * when they match, when no asset exists, or on an I/O error.
     */
    private boolean isUpdate() {
        try {
            String[] files = getAssets().list("login");
            if (files == null || files.length == 0) {
                return false;
            }
            SharedPreferences sharedPreferences = getSharedPreferences("Application", Context.MODE_PRIVATE);
            String name = sharedPreferences.getString("login", null);
            if (!TextUtils.isEmpty(name) && TextUtils.equals(files[0], name)) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initLocPlugin() {
        try {
            LoggerUtil.i("initLocPlugin");
            String parentPath = GXClient.getInstance().getPluginsManager().getPluginsRoot();
            File pluginRoot = new File(parentPath + File.separator + PLUGIN);
            String[] files = getAssets().list(PLUGIN);
            if (files == null || files.length == 0) {
                return;
            }
            for (String assetPlugin : files) {
                String name;
                boolean needCopy = true;
                if (pluginRoot.exists() && pluginRoot.list().length > 0) {
                    String[] list = pluginRoot.list();
                    for (String plugin : list) {
                        // Derives the plugin base name: "map-2.0.zip" splits at the first dot to
                        // "map-2", then at the first dash to "map".
                        if (assetPlugin.contains(".")) {
                            name = assetPlugin.split("\\.")[0];
                        } else {
                            name = assetPlugin;
                        }

                        String currentName;
                        if (name.contains("-")) {
                            currentName = name.split("-")[0];
                        } else {
                            currentName = name;
                        }

                        // The first installed entry that starts with that base decides the
                        // outcome. An exact match means the plugin is already installed; any other
                        // match is deleted and the asset is unzipped again. With no match, the
                        // asset is unzipped too.
                        if (plugin.startsWith(currentName)) {
                            if (plugin.equals(currentName)) {
                                needCopy = false;
                                break;
                            } else {
                                FileUtils.deleteDir(pluginRoot.getAbsolutePath() + File.separator + plugin);
                                break;
                            }
                        }
                    }
                }
                if (needCopy) {
                    InputStream inputStream = getAssets().open(PLUGIN + File.separator + assetPlugin);
                    ZipUtil.unZipFolder(inputStream, pluginRoot.getAbsolutePath());
                }

            }
            LoggerUtil.i("initLocPlugin success");
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.i("initLocPlugin failed");
        }
    }

}
