// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A bubble shown above a point, yOffset pixels from it.
 */
public class InfoWindow {

    /**
     * Told when the bubble is tapped.
     */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private View view;
    private BitmapDescriptor bitmapDescriptor;
    private LatLng position;
    private int yOffset;
    /**
     * This listener is kept but never called, since no tap reaches the bubble; the real map calls
     * it when the bubble is tapped.
     */
    private OnInfoWindowClickListener listener;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    /**
     * The view shown, or null for an image bubble. Read by checks; the app itself does not call it.
     */
    public View getView() {
        return view;
    }

    /**
     * Read by checks; the app itself does not call it.
     */
    public LatLng getPosition() {
        return position;
    }
}
