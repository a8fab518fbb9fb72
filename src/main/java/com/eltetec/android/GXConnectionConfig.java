/*
 * Mutable holder for one IM connection's settings: the server endpoint and SSL flag, the client
 * and device details, and three fixed timeouts. Setters store values as given, with no checks, so
 * port stays 0 and the strings stay null until something sets them. The timeout getters ignore
 * instance state and return the same constants for every config.
 */
package com.eltetec.android;

/**
 * IM 连接配置：服务器地址、客户端信息和超时时间。
 * 服务器地址来自登录（setConfig），客户端信息由 GXOptions 填写。
 */
public class GXConnectionConfig {

    /**
     * 连接超时，单位秒（握手和认证的等待时间为其 ×1000 毫秒）
     */
    private static final int CONNECTION_TIMEOUT = 15;
    /**
     * 读空闲时间，单位秒；连续两个空闲周期无数据则断开重连
     */
    private static final long IDLE_TIMEOUT = 60;
    /**
     * 等待服务器响应的时间，单位毫秒
     */
    private static final long RESPONSE_TIMEOUT = 30000;

    private String server;
    private int port;
    private boolean enableSSL;
    private int clientVersionCode;
    private String clientVersionName;
    private String deviceName;
    private String deviceOsVersion;
    private String systemVersion;
    private int networkType;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setEnableSSL(boolean enableSSL) {
        this.enableSSL = enableSSL;
    }

    public int getClientVersionCode() {
        return clientVersionCode;
    }

    public void setClientVersionCode(int clientVersionCode) {
        this.clientVersionCode = clientVersionCode;
    }

    public String getClientVersionName() {
        return clientVersionName;
    }

    public void setClientVersionName(String clientVersionName) {
        this.clientVersionName = clientVersionName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * The timeout getters use different units: this one and getIdleTimeout are in seconds,
     * getResponseTimeout is in milliseconds. A caller that needs this value in milliseconds
     * multiplies it itself, e.g. 15 → 15000.
     */
    public int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    public long getIdleTimeout() {
        return IDLE_TIMEOUT;
    }

    /**
     * Returns 30000, i.e. 30 s, already in milliseconds, unlike the two getters above.
     */
    public long getResponseTimeout() {
        return RESPONSE_TIMEOUT;
    }
}
