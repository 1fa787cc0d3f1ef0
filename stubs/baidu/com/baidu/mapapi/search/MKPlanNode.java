/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKPlanNode: the start or end of
 * a route search.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A route end: a name and a point.
 */
public class MKPlanNode {
	/** Name of the place, shown with the route. */
	public String name;
	/** Where the place is. */
	public GeoPoint pt;
}
