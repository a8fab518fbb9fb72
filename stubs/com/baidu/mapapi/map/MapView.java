// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map's view. No map is drawn: the view shows a plain land colour, and its BaiduMap keeps
 * what the app puts on the map.
 */
public class MapView extends FrameLayout {

    private static final int LAND_COLOR = Color.rgb(0xF0, 0xED, 0xE5);

    private BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(LAND_COLOR);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * 本替身不画缩放控件，所以无事可做。
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Nothing is drawn, so there is nothing to pause.
     */
    public void onPause() {
    }

    /**
     * Nothing is drawn, so there is nothing to resume.
     */
    public void onResume() {
    }

    /**
     * Takes everything off the map.
     */
    public void onDestroy() {
        // Only clears the BaiduMap here; the Baidu SDK's onDestroy also releases the map's own
        // resources.
        map.clear();
    }
}
