/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKWalkingRouteResult: the answer
 * of MKSearch.walkingSearch, one plan along the direct line from start to end.
 */
package com.baidu.mapapi.search;

/**
 * The walking routes found between two places.
 */
public class MKWalkingRouteResult {
	private MKPlanNode mStart;
	private MKRoutePlan mPlan;

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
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
