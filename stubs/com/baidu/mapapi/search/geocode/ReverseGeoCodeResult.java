// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * The address of a point and the places found around it. Both are null unless error is NO_ERROR.
 */
public class ReverseGeoCodeResult extends SearchResult {

    String address;
    List<PoiInfo> poiList;

    public String getAddress() {
        return address;
    }

    /**
     * The places around the point, nearest first; the list may be changed by the caller.
     */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
