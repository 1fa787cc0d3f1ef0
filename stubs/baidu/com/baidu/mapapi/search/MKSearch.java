/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.search.MKSearch, reduced to the route
 * searches. A route search needs the developer key, and the BMapManager given to init has its key
 * refused (the stand-in always refuses it), so every search is answered with no result and
 * ERROR_PERMISSION_DENIED, delivered to the listener on the main looper as the SDK delivers its answers.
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
	 * @return 0, the search is sent
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetDrivingRouteResult(null, BMapManager.ERROR_PERMISSION_DENIED);
			}
		});
		return 0;
	}

	/**
	 * @return 0, the search is sent
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetTransitRouteResult(null, BMapManager.ERROR_PERMISSION_DENIED);
			}
		});
		return 0;
	}

	/**
	 * @return 0, the search is sent
	 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetWalkingRouteResult(null, BMapManager.ERROR_PERMISSION_DENIED);
			}
		});
		return 0;
	}
}
