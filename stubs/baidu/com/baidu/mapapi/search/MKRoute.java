/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKRoute: one route. The
 * stand-in's routes are the direct line from start to end.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * A route as the points of its line and its length.
 */
public class MKRoute {
	private ArrayList<ArrayList<GeoPoint>> mPoints = new ArrayList<ArrayList<GeoPoint>>();
	private int mDistance;

	/**
	 * The direct line from start to end; its length is the great-circle distance.
	 */
	MKRoute(GeoPoint start, GeoPoint end) {
		ArrayList<GeoPoint> line = new ArrayList<GeoPoint>();
		line.add(start);
		line.add(end);
		mPoints.add(line);
		double lat1 = Math.toRadians(start.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(end.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((end.getLongitudeE6() - start.getLongitudeE6()) / 1E6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		mDistance = (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** The route's lines, each a list of points. */
	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return mPoints;
	}

	/** Length in metres. */
	public int getDistance() {
		return mDistance;
	}
}
