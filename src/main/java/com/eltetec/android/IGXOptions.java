/*
 * Declares, as getters for an implementing class, the settings that GXOptions keeps as static
 * fields, such as SSL, H5 debug and login modes, server addresses and notification assets.
 */
package com.eltetec.android;

import android.graphics.drawable.Drawable;

/**
 * 配置 GXClient 常用的参数
 */
public interface IGXOptions {

    boolean isEnableDebugH5();

    boolean isH5LoginMode();

    boolean isEnableSSL();

    String getRegAddress();

    String getDevRemoteUrl();

    /**
     * 默认通知提示音地址
     */
    String getSoundUrl();

    /**
     * 通知栏图标
     */
    int getNotificationIcon();

    /**
     * 应用icon
     */
    Drawable getAppIcon();

    /**
     * 推荐应用配置
     */
    String getAppInfo();
    String getAppCacheDir();
    String getChannelID();

}
