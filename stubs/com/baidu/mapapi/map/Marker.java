// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * An icon at a point on the map.
 */
public class Marker extends Overlay {

    private LatLng position;
    private int zIndex;
    private BitmapDescriptor icon;
    private String title;

    Marker(LatLng position, int zIndex, BitmapDescriptor icon) {
        this.position = position;
        this.zIndex = zIndex;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
