/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.map.TransitOverlay: a public-transport
 * plan over a MapView. The stand-in's route search finds no plan, so it is never given one.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Shows one MKTransitRoutePlan on a map.
 */
public class TransitOverlay extends Overlay {

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
	}
}
