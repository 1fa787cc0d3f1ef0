/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.platform.comapi.basestruct.GeoPoint: a point
 * in microdegrees.
 */
package com.baidu.platform.comapi.basestruct;

/**
 * A point on the map, latitude and longitude times 1E6.
 */
public class GeoPoint {
	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
