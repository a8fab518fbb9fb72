/*
 * Stores ServerPort settings in a preferences store named "serverPort" through the SharedPref base
 * class. getServerPort reads each key, falling back to a default, and builds a ServerPort from the
 * values. update writes a ServerPort's flags and registration address back. clear resets some of
 * the keys to their defaults.
 */
package com.eltetec.app.login.devset;

import android.content.Context;
import android.text.TextUtils;

import cn.droidlover.xdroidmvp.cache.SharedPref;

import com.eltetec.app.EltetecOptions;

/**
 * sharedPreferences 工具类
 */
public class ServerPortSPUtil extends SharedPref {

    /**
     * These are the preference key names. Each read and write below pairs one of these keys with
     * one ServerPort field.
     */
    public static final String REG_ADDRESS_KEY = "REG_ADDRESS_KEY";

    public static final String DEV_MODE_KEY = "DEV_MODE_KEY";

    public static final String DEV_H5_KEY = "DEV_H5_KEY";

    public static final String IM_SERVER_KEY = "IM_SERVER_KEY";

    public static final String IM_PORT_KEY = "IM_PORT_KEY";

    public static final String ENABLE_SSL_KEY = "ENABLE_SSL_KEY";

    public static final String H5_LOGIN_MODE = "H5_LOGIN_MODE";
    public static final String SHOW_IN_BACKGROUND = "SHOW_IN_BACKGROUND";
    public static final String ENCRYPT_KEY = "ENCRYPT_KEY";

    /**
     * Every instance passes the same store name, so all instances read and write one shared set of
     * keys.
     */
    public ServerPortSPUtil(Context context) {
        super("serverPort", context);
    }

    /**
     * Missing keys fall back to defaults: the built-in default registration address, false for H5
     * development and SSL, true for H5 login mode, and a project-wide option constant for
     * background display.
     */
    public ServerPort getServerPort() {
        return new ServerPort(
                getString(REG_ADDRESS_KEY, "http://reg.app.example:80"),
                getBoolean(DEV_H5_KEY, false),
                getBoolean(ENABLE_SSL_KEY, false),
                getBoolean(H5_LOGIN_MODE, true),
                getBoolean(SHOW_IN_BACKGROUND, EltetecOptions.SHOW_IN_BACKGROUND)
        );
    }

    /**
     * A null or empty registration address is replaced by the same default that getServerPort
     * uses, so a blank form field stores the default rather than an empty string.
     */
    public void update(ServerPort serverPort) {
        putString(REG_ADDRESS_KEY, TextUtils.isEmpty(serverPort.getRegAddress()) ? "http://reg.app.example:80" : serverPort.getRegAddress());
        putBoolean(DEV_MODE_KEY, serverPort.isDevMode());
        putBoolean(DEV_H5_KEY, serverPort.isDevH5());
        putBoolean(ENABLE_SSL_KEY, serverPort.isEnableSSL());
        putBoolean(H5_LOGIN_MODE, serverPort.isH5LoginMode());
        putBoolean(SHOW_IN_BACKGROUND, serverPort.isShowInBackground());
    }

    /**
     * Resets the registration address and the dev mode, H5 development and SSL flags.
     * H5_LOGIN_MODE and SHOW_IN_BACKGROUND keep their stored values.
     */
    @Override
    public void clear() {
        putString(REG_ADDRESS_KEY, "http://reg.app.example:80");
        putBoolean(DEV_MODE_KEY, false);
        putBoolean(DEV_H5_KEY, false);
        putBoolean(ENABLE_SSL_KEY, false);
    }
}
