// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * The description of an overlay; BaiduMap.addOverlay makes the overlay from it.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
