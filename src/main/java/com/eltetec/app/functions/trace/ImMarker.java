/*
 * Mutable holder for one map marker: a map LatLng position with its text and an optional icon
 * Bitmap; it does no drawing or checking itself.
 */
package com.eltetec.app.functions.trace;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上的一个标记: position, title, description and icon.
 */
public class ImMarker {

    private LatLng latLng;
    private String title;
    private String description;
    private Bitmap iconBitmap;

    /**
     * Leaves every field null, so the caller must set the position and text through the setters.
     */
    public ImMarker() {
    }

    /**
     * Takes no icon, so iconBitmap stays null until setIconBitmap is called.
     */
    public ImMarker(LatLng latLng, String title, String description) {
        this.latLng = latLng;
        this.title = title;
        this.description = description;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }
}
