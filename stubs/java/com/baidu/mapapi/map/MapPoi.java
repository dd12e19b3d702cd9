// Stand-in for the Baidu map SDK's MapPoi (a labelled point on the base map); the app only receives it.
package com.baidu.mapapi.map;

public class MapPoi {
}
