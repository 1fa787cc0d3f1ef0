/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.LocationClientOption.
 * It keeps the settings the app makes; the stand-in's fix comes from the setting lmbb.location
 * whatever they are.
 */
package com.baidu.location;

/**
 * Settings of a LocationClient.
 */
public class LocationClientOption {
	private boolean openGps;
	private String addrType = "";
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean disableCache;
	private int poiNumber;
	private float poiDistance;
	private boolean poiExtraInfo;

	/** Whether GPS may be used. */
	public void setOpenGps(boolean open) {
		openGps = open;
	}

	/** "all" asks for the address with each fix. */
	public void setAddrType(String type) {
		addrType = type;
	}

	/** Coordinate system of the fixes, e.g. "bd09ll". */
	public void setCoorType(String type) {
		coorType = type;
	}

	/** Interval between fixes in milliseconds. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	/** Whether cached fixes are refused. */
	public void disableCache(boolean disable) {
		disableCache = disable;
	}

	/** Largest number of POIs a POI request returns. */
	public void setPoiNumber(int number) {
		poiNumber = number;
	}

	/** Radius of a POI request in metres. */
	public void setPoiDistance(float distance) {
		poiDistance = distance;
	}

	/** Whether POIs carry phone and address. */
	public void setPoiExtraInfo(boolean extra) {
		poiExtraInfo = extra;
	}
}
