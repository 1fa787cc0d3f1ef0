/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) interface com.baidu.location.BDLocationListener.
 * LocationClient calls it with each fix it delivers; no fix is delivered as null.
 */
package com.baidu.location;

/**
 * Receives the fixes a LocationClient delivers.
 */
public interface BDLocationListener {

	/**
	 * Called after LocationClient.requestLocation(); location is null when there is no fix.
	 */
	void onReceiveLocation(BDLocation location);

	/**
	 * Called after LocationClient.requestPoi(); poiLocation is null when there is no fix.
	 */
	void onReceivePoi(BDLocation poiLocation);
}
