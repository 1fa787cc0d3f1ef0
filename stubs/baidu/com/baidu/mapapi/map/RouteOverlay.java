/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.map.RouteOverlay: a driving or walking
 * route over a MapView. It keeps the route; the stand-in map draws nothing.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/**
 * Shows one MKRoute on a map.
 */
public class RouteOverlay extends Overlay {
	private MapView mMapView;
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		mMapView = mapView;
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}
}
