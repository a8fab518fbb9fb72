// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * Something added to a map: a marker or a line.
 */
public abstract class Overlay {

    BaiduMap map;

    /**
     * Takes this overlay off its map.
     */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
