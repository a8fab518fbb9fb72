// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * A place label on the map that was tapped. The stand-in draws no labels, so none is ever made.
 */
public class MapPoi {
}
