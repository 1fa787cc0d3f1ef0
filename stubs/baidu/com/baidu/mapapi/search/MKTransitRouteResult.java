/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKTransitRouteResult: the answer
 * of MKSearch.transitSearch. The stand-in never makes one: the search needs the refused key.
 */
package com.baidu.mapapi.search;

/**
 * The public-transport plans found between two places.
 */
public abstract class MKTransitRouteResult {

	/** The search's start. */
	public abstract MKPlanNode getStart();

	/** A plan found. */
	public abstract MKTransitRoutePlan getPlan(int index);
}
