/*
 * Stand-in for the Baidu map SDK (2.x) view com.baidu.mapapi.map.MapView. It draws nothing (there
 * are no map tiles); it keeps the overlays put on it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view of a layout.
 */
public class MapView extends FrameLayout {
	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/** The overlays drawn over the map, in drawing order. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Redraws the map after its overlays changed. */
	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Frees the map; called from the activity's onDestroy. */
	public void destroy() {
		mOverlays.clear();
	}
}
