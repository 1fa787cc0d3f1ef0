package com.android.lmbb.baidu.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Plans a drive, transit or walk route from the user's location (the last fix LmbbApplication holds)
 * to a store. Extras: origin (the start's label), terminal (the store's address), cLatitude and
 * cLongitude (the store's point). Without both points only can_not_locate is shown.
 */
public class BaiduMapRoutePlan extends Activity implements View.OnClickListener {

	private MapView mMapView;
	private MKSearch mSearch;

	private TextView startText;
	private TextView endText;
	private Button driveBtn, transitBtn, walkBtn;
	private ImageButton mCancel;

	private LmbbApplication app;

	private String origin;
	private String terminal;
	/**
	 * The store's point, or null when the extras carry no coordinates.
	 */
	private GeoPoint endPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map engine is set up before the map view is inflated.
		app = (LmbbApplication) getApplication();
		if (app.mBMapManager == null) {
			app.initEngineManager(getApplicationContext());
		}

		setContentView(R.layout.baidu_map_routeplan);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		startText = (TextView) findViewById(R.id.start);
		endText = (TextView) findViewById(R.id.end);

		driveBtn = (Button) findViewById(R.id.drive);
		driveBtn.setOnClickListener(this);
		transitBtn = (Button) findViewById(R.id.transit);
		transitBtn.setOnClickListener(this);
		walkBtn = (Button) findViewById(R.id.walk);
		walkBtn.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setZoom(14);

		Bundle bundle = getIntent().getExtras();
		origin = bundle.getString("origin");
		terminal = bundle.getString("terminal");
		startText.setText(origin);
		endText.setText(terminal);
		if (bundle.containsKey("cLatitude") && bundle.containsKey("cLongitude")) {
			endPoint = new GeoPoint((int) (bundle.getDouble("cLatitude") * 1E6),
					(int) (bundle.getDouble("cLongitude") * 1E6));
			mMapView.getController().setCenter(endPoint);
		}

		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error != 0 || res == null) {
					showNoRoute();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(BaiduMapRoutePlan.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				showRoute(routeOverlay, res.getStart().pt);
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				if (error != 0 || res == null) {
					showNoRoute();
					return;
				}
				TransitOverlay transitOverlay = new TransitOverlay(BaiduMapRoutePlan.this, mMapView);
				transitOverlay.setData(res.getPlan(0));
				showRoute(transitOverlay, res.getStart().pt);
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				if (error != 0 || res == null) {
					showNoRoute();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(BaiduMapRoutePlan.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				showRoute(routeOverlay, res.getStart().pt);
			}
		});
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.drive:
		case R.id.transit:
		case R.id.walk:
			searchRoute(id);
			break;
		}
	}

	/**
	 * Sends the search of the pressed button. The user's point is read on each press, so a fix that
	 * arrives after the screen opened is used.
	 */
	private void searchRoute(int id) {
		Double latitude = app.getLatitude();
		Double longitude = app.getLongitude();
		if (latitude == null || longitude == null || endPoint == null) {
			Toast.makeText(this, getResources().getString(R.string.can_not_locate), Toast.LENGTH_LONG).show();
			return;
		}
		MKPlanNode stNode = new MKPlanNode();
		stNode.name = origin;
		stNode.pt = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		MKPlanNode enNode = new MKPlanNode();
		enNode.name = terminal;
		enNode.pt = endPoint;

		// Both ends are in the city of the user's last fix.
		String city = app.getCity();
		if (id == R.id.drive) {
			mSearch.drivingSearch(city, stNode, city, enNode);
		} else if (id == R.id.transit) {
			mSearch.transitSearch(city, stNode, enNode);
		} else if (id == R.id.walk) {
			mSearch.walkingSearch(city, stNode, city, enNode);
		}
	}

	/**
	 * The found route replaces any earlier one and the map moves to its start.
	 */
	private void showRoute(Overlay overlay, GeoPoint start) {
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
		mMapView.getController().animateTo(start);
	}

	private void showNoRoute() {
		Toast.makeText(this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
