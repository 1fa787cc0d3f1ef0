/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKRoutePlan: one driving or
 * walking plan, here made of a single route.
 */
package com.baidu.mapapi.search;

/**
 * A driving or walking plan.
 */
public class MKRoutePlan {
	private MKRoute mRoute;

	MKRoutePlan(MKRoute route) {
		mRoute = route;
	}

	/** The plan's route; the stand-in's plans have only index 0. */
	public MKRoute getRoute(int index) {
		return index == 0 ? mRoute : null;
	}
}
