/*
 * Stand-in for the Baidu map SDK (2.x) interface com.baidu.mapapi.MKGeneralListener: the engine's
 * reports of network errors and of the key (licence) check.
 */
package com.baidu.mapapi;

/**
 * Receives BMapManager's general events.
 */
public interface MKGeneralListener {

	/**
	 * @param iError 2: network error, 3: wrong search input
	 */
	void onGetNetworkState(int iError);

	/**
	 * @param iError 0 when the key is accepted, else the reason it is refused
	 *        (BMapManager.ERROR_PERMISSION_DENIED)
	 */
	void onGetPermissionState(int iError);
}
