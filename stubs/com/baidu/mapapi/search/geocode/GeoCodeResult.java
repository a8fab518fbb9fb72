// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The answer to an address-to-point search. This app never starts one.
 */
public class GeoCodeResult extends SearchResult {
}
