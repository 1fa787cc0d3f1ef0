/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.platform.comapi.basestruct.GeoPoint: a point
 * in microdegrees. The stand-in map draws nothing, so nothing reads it.
 */
package com.baidu.platform.comapi.basestruct;

/**
 * A point on the map, latitude and longitude times 1E6.
 */
public class GeoPoint {

	public GeoPoint(int latitudeE6, int longitudeE6) {
	}
}
