/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKTransitRouteResult: the answer
 * of MKSearch.transitSearch, one plan along the direct line from start to end.
 */
package com.baidu.mapapi.search;

/**
 * The public-transport plans found between two places.
 */
public class MKTransitRouteResult {
	private MKPlanNode mStart;
	private MKTransitRoutePlan mPlan;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		mStart = start;
		mPlan = plan;
	}

	/** The search's start. */
	public MKPlanNode getStart() {
		return mStart;
	}

	/** A plan found; the stand-in gives only index 0. */
	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? mPlan : null;
	}
}
