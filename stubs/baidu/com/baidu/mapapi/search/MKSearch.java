/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKSearch, reduced to the route
 * searches. Every search answers the direct line from the start's point to the end's point, delivered
 * to the listener on the main looper as the SDK delivers its answers.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/**
 * Route searches; the answers go to the listener given to init.
 */
public class MKSearch {
	private MKSearchListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/**
	 * @return 0 when the search is sent, -1 when a node has no point
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start.pt == null || end.pt == null) {
			return -1;
		}
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	/**
	 * @return 0 when the search is sent, -1 when a node has no point
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (start.pt == null || end.pt == null) {
			return -1;
		}
		final MKTransitRouteResult result = new MKTransitRouteResult(start,
				new MKTransitRoutePlan(new MKRoute(start.pt, end.pt)));
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	/**
	 * @return 0 when the search is sent, -1 when a node has no point
	 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start.pt == null || end.pt == null) {
			return -1;
		}
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
