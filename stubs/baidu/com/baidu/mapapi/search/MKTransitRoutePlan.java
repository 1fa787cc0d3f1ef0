/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKTransitRoutePlan: one
 * public-transport plan, here made of the direct line from start to end.
 */
package com.baidu.mapapi.search;

/**
 * A public-transport plan.
 */
public class MKTransitRoutePlan {
	private MKRoute mRoute;

	MKTransitRoutePlan(MKRoute route) {
		mRoute = route;
	}

	/** The plan's route; the stand-in's plans have only index 0. */
	public MKRoute getRoute(int index) {
		return index == 0 ? mRoute : null;
	}
}
