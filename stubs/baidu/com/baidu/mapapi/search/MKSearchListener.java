/*
 * Stand-in for the Baidu map SDK (2.x) interface com.baidu.mapapi.search.MKSearchListener, reduced to
 * the route answers the app receives.
 */
package com.baidu.mapapi.search;

/**
 * Receives MKSearch's answers on the main thread. error is 0 when a route was found.
 */
public interface MKSearchListener {

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
