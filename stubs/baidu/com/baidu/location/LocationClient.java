/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.LocationClient.
 * Its fix is the Java system property lmbb.location = "latitude,longitude[,city,district,address]",
 * read in currentFix() only; unset, there is no fix and the listeners are given null. A request is
 * answered asynchronously on the main looper, as the SDK answers.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Client of the location service: requests fixes and hands them to its listeners.
 */
public class LocationClient {
	/** Name of the setting that gives the fix. */
	static final String SETTING = "lmbb.location";

	private boolean mStarted = false;
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	/** The developer key; the stand-in sends no requests that need it. */
	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * Asks for a fix; every listener's onReceiveLocation gets it on the main looper.
	 * @return 0 when the request is sent, 1 when the client is not started
	 */
	public int requestLocation() {
		return request(false);
	}

	/**
	 * Asks for a fix with the POIs around it; every listener's onReceivePoi gets it on the main looper.
	 * @return 0 when the request is sent, 1 when the client is not started
	 */
	public int requestPoi() {
		return request(true);
	}

	private int request(final boolean poi) {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			public void run() {
				BDLocation location = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					if (poi) {
						listener.onReceivePoi(location);
					} else {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
		return 0;
	}

	/**
	 * The fix the setting gives: "latitude,longitude" optionally followed by ",city,district,address"
	 * (the address may itself hold commas). Null when the setting is unset or empty.
	 */
	static BDLocation currentFix() {
		String value = System.getProperty(SETTING);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",", 5);
		double latitude = Double.parseDouble(parts[0].trim());
		double longitude = Double.parseDouble(parts[1].trim());
		String city = parts.length > 2 ? parts[2] : null;
		String district = parts.length > 3 ? parts[3] : null;
		String address = parts.length > 4 ? parts[4] : null;
		return new BDLocation(latitude, longitude, city, district, address);
	}
}
