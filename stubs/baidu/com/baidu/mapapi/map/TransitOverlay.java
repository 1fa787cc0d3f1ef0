/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.map.TransitOverlay: a public-transport
 * plan over a MapView. It keeps the plan; the stand-in map draws nothing.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Shows one MKTransitRoutePlan on a map.
 */
public class TransitOverlay extends Overlay {
	private MapView mMapView;
	private MKTransitRoutePlan mPlan;

	public TransitOverlay(Activity activity, MapView mapView) {
		mMapView = mapView;
	}

	public void setData(MKTransitRoutePlan plan) {
		mPlan = plan;
	}
}
