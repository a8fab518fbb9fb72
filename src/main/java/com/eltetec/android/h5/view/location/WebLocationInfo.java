/*
 * Serializable result holding two points plus an accuracy and region names. It can be passed
 * whole, e.g. in an Intent extra, because WebLocationPoint is Serializable too.
 */
package com.eltetec.android.h5.view.location;

import java.io.Serializable;

/**
 * LocationForWebActivity 返回的定位信息：定位点、用户选中的点、精度和行政区划
 */
public class WebLocationInfo implements Serializable {

    private WebLocationPoint firstPoint;
    private WebLocationPoint selectPoint;
    /**
     * Accuracy belongs to the result as a whole; the points carry none of their own.
     */
    private float accuracy;
    private String country;
    private String province;
    /**
     * Region fields are plain strings copied in by setters, null until set.
     */
    private String city;

    public WebLocationPoint getFirstPoint() {
        return firstPoint;
    }

    public void setFirstPoint(WebLocationPoint firstPoint) {
        this.firstPoint = firstPoint;
    }

    public WebLocationPoint getSelectPoint() {
        return selectPoint;
    }

    public void setSelectPoint(WebLocationPoint selectPoint) {
        this.selectPoint = selectPoint;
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
}
