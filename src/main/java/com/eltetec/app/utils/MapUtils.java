/*
 * Static helpers for map markers: one grows a box of coordinates in millionths of a degree by a
 * fixed screen distance, and the other renders a detached view into a bitmap.
 */
package com.eltetec.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.eltetec.app.model.MBound;

/**
 * 地图工具: grid boxes for marker clustering and views drawn into marker bitmaps.
 */
public class MapUtils {

    /**
     * 纬度一度的长度(米)
     */
    private static final double METERS_PER_DEGREE = 111319.49;

    /**
     * Widens the box by gridSize screen pixels on every side at the map's current zoom. At Baidu
     * zoom level z one pixel covers 2^(18 - z) meters.
     */
    public static MBound getExtendedBounds(MapView mapView, MBound bound, int gridSize) {
        float zoom = mapView.getMap().getMapStatus().zoom;
        // Example: gridSize 60 at zoom 16 gives 60 * 2^2 = 240 meters.
        double meters = gridSize * Math.pow(2, 18 - zoom);
        // 240 m / 111319.49 m per degree ≈ 0.002156 degrees, so latE6 ≈ 2156 after scaling by 1E6
        // and truncating.
        int latE6 = (int) (meters / METERS_PER_DEGREE * 1E6);
        double centerLat = (bound.getRightTopLat() + bound.getLeftBottomLat()) / 2 / 1E6;
        // A degree of longitude shrinks by cos(latitude), so the longitude margin is the latitude
        // margin divided by it; at 30° this is 2156 / 0.866 ≈ 2489.
        int lngE6 = (int) (latE6 / Math.cos(Math.toRadians(centerLat)));
        return new MBound(bound.getRightTopLat() + latE6, bound.getRightTopLng() + lngE6,
                bound.getLeftBottomLat() - latE6, bound.getLeftBottomLng() - lngE6);
    }

    /**
     * Measures and lays out a view that is not attached to a window, then draws it into a bitmap
     * of its own size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, ...) keeps createBitmap from throwing on a zero width or height when the
        // view measures empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
