/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.BDLocation: one fix.
 * LocationClient builds it from the setting lmbb.location.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One location fix with its address parts.
 */
public class BDLocation {
	/** Location type of a fix made through the network (the kind that carries an address). */
	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String addrStr;
	private String time;
	private int locType;
	private float radius;

	BDLocation(double latitude, double longitude, String city, String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		this.locType = TypeNetWorkLocation;
		this.radius = 0f;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** City of the fix, or null when the setting names none. */
	public String getCity() {
		return city;
	}

	/** District of the fix, or null when the setting names none. */
	public String getDistrict() {
		return district;
	}

	/** Full address of the fix, or null when the setting names none. */
	public String getAddrStr() {
		return addrStr;
	}

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	/** How the fix was made (TypeNetWorkLocation). */
	public int getLocType() {
		return locType;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** The stand-in knows no POIs. */
	public boolean hasPoi() {
		return false;
	}

	/** POIs near the fix as the SDK's JSON text; the stand-in knows none. */
	public String getPoi() {
		return null;
	}
}
