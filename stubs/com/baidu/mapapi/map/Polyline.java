// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A line through points on the map.
 */
public class Polyline extends Overlay {

    private List<LatLng> points;
    private int width;
    private int color;
    private boolean dottedLine;
    private BitmapDescriptor customTexture;

    Polyline(List<LatLng> points, int width, int color, boolean dottedLine, BitmapDescriptor customTexture) {
        this.points = points;
        this.width = width;
        this.color = color;
        this.dottedLine = dottedLine;
        this.customTexture = customTexture;
    }

    /**
     * Read by checks; the app itself does not call it.
     */
    public List<LatLng> getPoints() {
        return points;
    }
}
