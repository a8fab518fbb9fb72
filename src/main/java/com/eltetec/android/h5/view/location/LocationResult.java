/*
 * Mutable bean filled field by field with one position fix and the results of looking it up.
 * Nothing is derived inside, and every getter returns exactly what was last set. The numeric
 * fields default to 0 and the strings and POI list to null until set, so the values alone can't
 * tell a missing fix from coordinates 0,0.
 */
package com.eltetec.android.h5.view.location;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 一次定位的结果：坐标、时间、精度、行政区划，以及反地理编码得到的地址和周边 POI
 */
public class LocationResult {

    private double latitude;
    private double longitude;
    /**
     * No unit is fixed here; the value is stored as given.
     */
    private long time;
    private float accuracy;
    private String country;
    private String province;
    private String city;
    private String address;
    /**
     * The caller's list itself is kept, not a copy, so later changes to it show through
     * getPoiInfoList.
     */
    private List<PoiInfo> poiInfoList;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The list is used as is; callers insert the own position at index 0.
     */
    public List<PoiInfo> getPoiInfoList() {
        return poiInfoList;
    }

    public void setPoiInfoList(List<PoiInfo> poiInfoList) {
        this.poiInfoList = poiInfoList;
    }
}
