// Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls.
package com.baidu.location;

/**
 * How a LocationClient locates.
 */
public class LocationClientOption {

    public enum LocationMode {
        /**
         * 高精度：GPS and network fixes both count.
         */
        Hight_Accuracy
    }

    /**
     * This is kept but never read: LocationClient always uses both providers. The real SDK also
     * has battery-saving and device-only modes.
     */
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    /**
     * needDeviceDirect and wifiCacheTimeOut are kept but never read by LocationClient, so unlike
     * in the real SDK they change nothing.
     */
    boolean needDeviceDirect;
    int wifiCacheTimeOut;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /**
     * The coordinate system asked for, e.g. "bd09ll". The stand-in hands back the device's own
     * coordinates unchanged.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Milliseconds between fixes; below 1000 the client locates once per start or request.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Whether fixes carry the province and city.
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {
        this.wifiCacheTimeOut = wifiCacheTimeOut;
    }
}
