// Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One fix from a LocationClient.
 */
public class BDLocation {

    /** 卫星定位结果 */
    public static final int TypeGpsLocation = 61;
    /** 离线定位结果 */
    public static final int TypeOffLineLocation = 66;
    /** 网络定位结果 */
    public static final int TypeNetWorkLocation = 161;

    int locType;
    long time;
    double latitude;
    double longitude;
    float radius;
    String province;
    String city;

    public int getLocType() {
        return locType;
    }

    /**
     * The fix time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The accuracy radius in metres.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * The province, when the option asked for the address and it was found; else null.
     */
    public String getProvince() {
        return province;
    }

    /**
     * The city, when the option asked for the address and it was found; else null.
     */
    public String getCity() {
        return city;
    }
}
