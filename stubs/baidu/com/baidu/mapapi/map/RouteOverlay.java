/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.map.RouteOverlay: a driving or walking
 * route over a MapView. The stand-in's route search finds no route, so it is never given one.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/**
 * Shows one MKRoute on a map.
 */
public class RouteOverlay extends Overlay {

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
	}
}
