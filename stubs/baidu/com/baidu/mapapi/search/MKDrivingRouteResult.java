/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKDrivingRouteResult: the answer
 * of MKSearch.drivingSearch, one plan along the direct line from start to end.
 */
package com.baidu.mapapi.search;

/**
 * The driving routes found between two places.
 */
public class MKDrivingRouteResult {
	private MKPlanNode mStart;
	private MKRoutePlan mPlan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		mStart = start;
		mPlan = plan;
	}

	/** The search's start. */
	public MKPlanNode getStart() {
		return mStart;
	}

	/** A plan found; the stand-in gives only index 0. */
	public MKRoutePlan getPlan(int index) {
		return index == 0 ? mPlan : null;
	}
}
