/*
 * Stand-in for the Baidu map SDK (2.x) engine manager com.baidu.mapapi.BMapManager. Its key check is
 * a licence check that the stand-in cannot pass: init always reports the key refused
 * (ERROR_PERMISSION_DENIED) to the listener, asynchronously on the main looper as the SDK does.
 * Nothing can change that answer.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the map engine and checks the developer key.
 */
public class BMapManager {
	/** Code given to onGetPermissionState when the key is refused. */
	public static final int ERROR_PERMISSION_DENIED = 300;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BMapManager(Context context) {
	}

	/**
	 * Starts the engine and checks the key; the listener learns that the key is refused.
	 * @return true, the engine itself starts
	 */
	public boolean init(String strKey, final MKGeneralListener listener) {
		if (listener != null) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
				}
			});
		}
		return true;
	}
}
