/*
 * Stand-in for the Baidu map SDK (2.x) class com.baidu.mapapi.map.MapController: it answers the
 * zoom it is given and keeps no centre (the stand-in map draws nothing).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms a MapView.
 */
public class MapController {
	private float mZoom = 12;

	MapController() {
	}

	/**
	 * @param zoom level 3 to 19
	 * @return the level set
	 */
	public float setZoom(float zoom) {
		mZoom = Math.max(3, Math.min(19, zoom));
		return mZoom;
	}

	public void setCenter(GeoPoint point) {
	}

	/** Moves the centre to point (without animation in the stand-in). */
	public void animateTo(GeoPoint point) {
	}
}
