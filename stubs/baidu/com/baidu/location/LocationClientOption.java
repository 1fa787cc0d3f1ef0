/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.LocationClientOption.
 * It takes the settings the app makes and keeps none: the stand-in's fix comes from the setting
 * lmbb.location whatever they are.
 */
package com.baidu.location;

/**
 * Settings of a LocationClient.
 */
public class LocationClientOption {
	/** Whether GPS may be used. */
	public void setOpenGps(boolean open) {
	}

	/** "all" asks for the address with each fix. */
	public void setAddrType(String type) {
	}

	/** Coordinate system of the fixes, e.g. "bd09ll". */
	public void setCoorType(String type) {
	}

	/** Interval between fixes in milliseconds. */
	public void setScanSpan(int span) {
	}

	/** Whether cached fixes are refused. */
	public void disableCache(boolean disable) {
	}

	/** Largest number of POIs a POI request returns. */
	public void setPoiNumber(int number) {
	}

	/** Radius of a POI request in metres. */
	public void setPoiDistance(float distance) {
	}

	/** Whether POIs carry phone and address. */
	public void setPoiExtraInfo(boolean extra) {
	}
}
