// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A place near a searched point.
 */
public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
