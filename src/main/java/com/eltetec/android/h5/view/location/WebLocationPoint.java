/*
 * Serializable value of a latitude, longitude and address; the coordinates default to 0 and the
 * address to null until set.
 */
package com.eltetec.android.h5.view.location;

import java.io.Serializable;

/**
 * 一个位置点：经纬度和地址
 */
public class WebLocationPoint implements Serializable {

    private double latitude;
    private double longitude;
    private String address;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
