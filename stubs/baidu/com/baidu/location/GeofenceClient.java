/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.GeofenceClient.
 * The app only creates one and keeps it; no geofence is ever added.
 */
package com.baidu.location;

import android.content.Context;

/**
 * Manager of geofences.
 */
public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
