/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKDrivingRouteResult: the answer
 * of MKSearch.drivingSearch. The stand-in never makes one: the search needs the refused key.
 */
package com.baidu.mapapi.search;

/**
 * The driving routes found between two places.
 */
public abstract class MKDrivingRouteResult {

	/** The search's start. */
	public abstract MKPlanNode getStart();

	/** A plan found. */
	public abstract MKRoutePlan getPlan(int index);
}
