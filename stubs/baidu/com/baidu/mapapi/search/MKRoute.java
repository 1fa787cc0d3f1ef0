/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKRoute: one route. The
 * stand-in's routes are the direct line from start to end.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * A route as the points of its line.
 */
public class MKRoute {
	private ArrayList<ArrayList<GeoPoint>> mPoints = new ArrayList<ArrayList<GeoPoint>>();

	MKRoute(GeoPoint start, GeoPoint end) {
		ArrayList<GeoPoint> line = new ArrayList<GeoPoint>();
		line.add(start);
		line.add(end);
		mPoints.add(line);
	}
}
