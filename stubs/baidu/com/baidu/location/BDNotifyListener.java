/*
 * Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.BDNotifyListener,
 * the position-reminder callback. Nothing in the app registers one, so the stand-in never calls it.
 */
package com.baidu.location;

/**
 * Called when the device comes near a position set for a reminder.
 */
public abstract class BDNotifyListener {

	/**
	 * @param location the current fix
	 * @param distance distance to the reminder's position in metres
	 */
	public void onNotify(BDLocation location, float distance) {
	}
}
