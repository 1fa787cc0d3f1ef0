/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKRoutePlan: one driving or
 * walking plan. The stand-in never makes one: the search needs the refused key.
 */
package com.baidu.mapapi.search;

/**
 * A driving or walking plan.
 */
public abstract class MKRoutePlan {

	/** A route of the plan. */
	public abstract MKRoute getRoute(int index);
}
