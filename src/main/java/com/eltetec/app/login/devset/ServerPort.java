/*
 * Holds one set of server settings: a registration address, an IM server host and port, and flags
 * for SSL, H5 development, H5 login mode and showing in the background. ServerPortSPUtil builds
 * one from stored preferences and writes one back, and the settings screen creates a new one from
 * its form fields when the user confirms.
 */
package com.eltetec.app.login.devset;

public class ServerPort {

    /**
     * 注册地址
     */
    private String regAddress;
    /**
     * im服务地址
     */
    private String server;
    /**
     * im服务端口
     */
    private Integer port;
    /**
     * 开发模式
     */
    private final boolean devMode = true;

    /**
     * 开启https
     */
    private boolean enableSSL = false;

    /**
     * 开发h5页面
     */
    private boolean devH5;

    /**
     * H5登录模式
     */
    private boolean h5LoginMode;

    /**
     * 显示在后台
     */
    private boolean showInBackground;

    /**
     * Sets every field except server and port. Those two stay null until their setters are called.
     * getServerPort passes in values that already have defaults applied.
     */
    public ServerPort(String regAddress, boolean devH5, boolean enableSSL,
                      boolean h5LoginMode, boolean showInBackground) {
        this.regAddress = regAddress;
        this.devH5 = devH5;
        this.enableSSL = enableSSL;
        this.h5LoginMode = h5LoginMode;
        this.showInBackground = showInBackground;
    }

    public String getRegAddress() {
        return regAddress;
    }

    public void setRegAddress(String regAddress) {
        this.regAddress = regAddress;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Returns the boxed Integer, which is null unless setPort was called, so callers that unbox it
     * must check for null first.
     */
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Always returns true, because devMode is a final field set to true and has no setter. update
     * therefore always stores true under DEV_MODE_KEY.
     */
    public boolean isDevMode() {
        return devMode;
    }

    public boolean isEnableSSL() {
        return enableSSL;
    }

    public void setEnableSSL(boolean enableSSL) {
        this.enableSSL = enableSSL;
    }

    public boolean isDevH5() {
        return devH5;
    }

    public void setDevH5(boolean devH5) {
        this.devH5 = devH5;
    }

    public boolean isH5LoginMode() {
        return h5LoginMode;
    }

    public void setH5LoginMode(boolean h5LoginMode) {
        this.h5LoginMode = h5LoginMode;
    }

    public boolean isShowInBackground() {
        return showInBackground;
    }

    public void setShowInBackground(boolean showInBackground) {
        this.showInBackground = showInBackground;
    }
}
