/*
 * Shows a paged list of stores fetched from the server. The list is filtered by keyword, category,
 * branch or region from the launching intent and, unless it is a branch list, by a region tab and
 * a sort tab. Every request is built from currentMap, a shared map of query parameters that filter
 * choices edit and that page requests extend with BaobaoStore__page. MyAsyncTaskGetHelper runs
 * each request and hands the reply to mHandler. Replies for a fresh list rebuild the adapter,
 * replies for the next page append to it, and both recompute whether pull-to-load-more is allowed.
 * Tapping a row opens StoreInfoDetail for that store.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.StoreListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.objects.Store;
import com.android.lmbb.popupwindow.ExpandTabView;
import com.android.lmbb.popupwindow.ViewLeft;
import com.android.lmbb.popupwindow.ViewRight;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class StoreListnew extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private View titleBarView;
	private TextView noDataText;
	private ProgressBar progressBar;
	private LmbbApplication app;
	private String latitude, longitude;
	private XListView mListView;
	private TextView mTitle;
	private ImageView mCancel;
	private Bundle mBundle;
	/**
	 * Rows shown by mAdapter. A fresh reply replaces this list and a next-page reply appends to
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private StoreListAdapter mAdapter;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	/**
	 * Filter views in tab order. getPosition returns an index into this list, so viewLeft must
	 * stay at 0 to match VIEW_LEFT_POSITION.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private static final int VIEW_LEFT_POSITION = 0;
	private static final int VIEW_MIDDLE_POSITION = 1;
	private static final int VIEW_RIGHT_POSITION = 2;

	private ArrayList<String> parentRegionID = new ArrayList<String>();
	private SparseArray<LinkedList<String>> childrenRegionID = new SparseArray<LinkedList<String>>();
	private ArrayList<String> parentRegionName = new ArrayList<String>();
	private SparseArray<LinkedList<String>> childrenRegionName = new SparseArray<LinkedList<String>>();
	/**
	 * Maps a region name, as shown in viewLeft, to the id sent as the district or street filter.
	 */
	private HashMap<String, String> regionInitMap = new HashMap<String, String>();
	
	private String[] cateName, cateId;
	private String currentCateId, currentCateName = "全部服务",
			currentRegionName = "全部地区";

	private String lastUpdateTime = "";

	private String currentRegionId;

	/**
	 * Query parameters shared by every request. Filter handlers edit it in place and then resend
	 * it.
	 */
	private Map<String, Object> currentMap;
	private MyAsyncTaskGetHelper myAsync;
	/**
	 * Paging values from the last successful reply, kept as strings. onLoadMore asks for
	 * currentPage plus one.
	 */
	private String count;
	private String currentPage;
	private String pagePer;
	
	
	private boolean isRecommend = false;

	 private Handler mHandler = new Handler() {
	
			public void handleMessage(Message msg) {
	
				// what 0 carries a reply for a fresh list and what 1 a reply for the next page. In
				// this class only onLoadMore passes 1 to MyAsyncTaskGetHelper.
				switch (msg.what) {
				case 0:
					String responseMsg = msg.obj.toString();
					updateListView(responseMsg);
					break;
	
				case 1:
					String responseMsgAdd = msg.obj.toString();
					updateListViewAdd(responseMsgAdd);
					break;
				}
			}
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_list);
		progressBar = (ProgressBar) findViewById(R.id.buffer);
		noDataText = (TextView) findViewById(R.id.empty_result);
		noDataText.setVisibility(View.GONE);
		titleBarView = findViewById(R.id.title_bar);
		items = new ArrayList<HashMap<String, Object>>();
		currentMap = new HashMap<String, Object>();
		mTitle = (TextView) findViewById(R.id.title);
		mCancel = (ImageView) findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		mListView = (XListView) findViewById(R.id.xListView);
		// load-more waits for a reply that tells of more pages
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// lastUpdateTime is refreshed on every reply and shown as the list's refresh time by
		// onLoad.
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System
				.currentTimeMillis()));

		app = (LmbbApplication) getApplication();
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());
		
		
		parentRegionID = app.getParentRegionID();
		childrenRegionID = app.getChildrenRegionID();
		parentRegionName = app.getParentRegionName();
		childrenRegionName = app.getChildrenRegionName();
		regionInitMap = app.getRegionInitMap();
		cateName = app.getCateNameArr();
		cateId = app.getCateIdArr();
		mBundle = getIntent().getExtras();
		
		// Keyword, category, branch and region are checked in that order and only the first present
		// one becomes a filter; category mode also hides the title bar.
		if (mBundle.containsKey("search_by_keyword")) {
			String keyword = mBundle.getString("search_by_keyword");
			currentMap.put("BaobaoStore__filterProperties", keyword);
		} else if (mBundle.containsKey("cate_id")) {
			titleBarView.setVisibility(View.GONE);
			currentCateId = mBundle.getString("cate_id");
			currentMap.put("BaobaoStore__cate_id", currentCateId);
		} else if (mBundle.containsKey("branch_layout")) {
			String storeId = mBundle.getString("store_id");
			currentMap.put("BaobaoStore__branch_id", storeId);
		} else if (mBundle.containsKey("region_only")) {
			// A region picked in BabyServiceAllRegions: its search_by_ key names the filter for
			// current_region_id, and its name is the title.
			for (String key : new String[] { "street", "district", "distance" }) {
				if (mBundle.containsKey("search_by_" + key)) {
					currentMap.put("BaobaoStore__" + key, mBundle.getString("current_region_id"));
				}
			}
			currentRegionName = mBundle.getString("current_region_name");
			mTitle.setText(currentRegionName);
		}
		// These parameters are set in every mode. order_by starts as ratesum.desc until the sort
		// tab replaces it.
		currentMap.put("method", "chnyuesao.store.items.get");
		currentMap.put("BaobaoStore__latitude", latitude);
		currentMap.put("BaobaoStore__longitude", longitude);
		currentMap.put("BaobaoStore__pageSize", "10");
		currentMap.put("BaobaoStore__order_by", "ratesum.desc");
		
		// A branch list gets no region or sort tabs, so expandTabView, viewLeft and viewRight stay
		// null for it and their select handlers never run.
		if (!isRecommend && !mBundle.containsKey("branch_layout")) {
			initView();
			initValue();
			initListener();
		}
		// The first request carries no page parameter, and its reply (what 0) creates mAdapter,
		// which updateListViewAdd relies on later.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0,this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		progressBar.setVisibility(View.VISIBLE);
	}

	private void updateListViewAdd(String respStr) {
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System
				.currentTimeMillis()));

		progressBar.setVisibility(View.GONE);
		onLoad();
		// A reply equal to the network error code string shows the error text and leaves the rows
		// as they were.
		if (respStr.equals(getResources()
				.getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources()
					.getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseStoreList(respStr);
			// done decides the branch: only when it is true are count, curr_page, page_per and
			// list read.
			boolean done = (Boolean) (respMap.get("done"));
			ArrayList<HashMap<String, Object>> storeList = (ArrayList<HashMap<String, Object>>) respMap
					.get("list");
			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				
				
				// mAdapter exists here because load-more is enabled only after updateListView has
				// built it.
				items.addAll(storeList);
				mAdapter.notifyDataSetChanged();
				
				
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					// Load-more stays on while pages remain. For example, count 23 with page_per
					// 10 gives ceil(2.3) = 3 pages, so page 2 enables it and page 3 turns it off.
					double pageCount = Math.ceil(Double.parseDouble(count)
							/ Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}

			} else {
				String msg = respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void updateListView(String respStr) {
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System
				.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		onLoad();
		if (respStr.equals(getResources()
				.getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources()
					.getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseStoreList(respStr);
			boolean done = (Boolean) (respMap.get("done"));
			if (done) {
				// onItemClick reads from items, so only a successful reply replaces it.
				items = (ArrayList<HashMap<String, Object>>) respMap.get("list");
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				// A new adapter is bound for each fresh list rather than notifying the old one,
				// since items now refers to a different list.
				mAdapter = new StoreListAdapter(this, items);
				mListView.setAdapter(mAdapter);
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					double pageCount = Math.ceil(Double.parseDouble(count)
							/ Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}

			} else {
				// On a failed reply the server's msg is shown, and items and the adapter keep
				// their previous rows.
				String msg = respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Called on every reply, whichever request sent it, to end both the refresh and load-more
	 * indicators and to show the time of this reply.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	public void onRefresh() {
		// Dropping the page parameter makes the refresh ask without a page number, with all
		// current filters kept.
		currentMap.remove("BaobaoStore__page");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0,this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

	}

	public void onLoadMore() {
		
		// For example, currentPage "2" asks for page "3". The parameter stays in currentMap until
		// a refresh or filter change removes it.
		currentMap.put("BaobaoStore__page",
				String.valueOf(Integer.parseInt(currentPage) + 1));
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1,this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

	}

	private void initView() {

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		
		viewLeft = new ViewLeft(this,parentRegionName,childrenRegionName);

		// The sort options offered depend on the category id; the two groups get different name
		// and id lists from Tools, and a list without a category gets those of the other categories.
		int id = currentCateId == null ? 0 : Integer.parseInt(currentCateId);
		switch(id){
			case 1:
			case 2:
			case 23:
			case 24:
			case 26:
					viewRight = new ViewRight(this, Tools.store_order_by_name_2, Tools.store_order_by_id_2);
					break;
			default:
			case 11:
			case 25:
			case 27:
			case 29:
			case 43:
					viewRight = new ViewRight(this, Tools.store_order_by_name_1, Tools.store_order_by_id_1);
					break;
		}
		

	}

	private void initValue() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("地区");
		mTextArray.add("排序");

		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("地区", VIEW_LEFT_POSITION);
		// The sort tab sits at index 1 in mViewArray, which equals VIEW_MIDDLE_POSITION, and its
		// title starts as viewRight's current choice.
		expandTabView.setTitle(viewRight.getShowText(), VIEW_MIDDLE_POSITION);
	}

	private void initListener() {
		
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			public void getValue(String[] showText) {
				onRefreshLeft(viewLeft, showText);
			}
		});
	

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			public void getValue(String distance, String showText) {
				onRefreshRight(viewRight, distance, showText);
			}
		});
	}

	/**
	 * Finds a view by identity in mViewArray, giving its tab index, or -1 when the view is not
	 * there.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unused")
	private void onRefreshMiddle(View view, String cateID, String cateName) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(cateName)) {
			expandTabView.setTitle(cateName, position);
		}
		currentMap.put("BaobaoStore__cate_id", cateID);
		currentMap.remove("BaobaoStore__page");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0,this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		mTitle.setText(cateName);
		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * showText[0] is the chosen name. showText[1] and showText[2] must parse as integers.
	 */
	private void onRefreshLeft(View view, String[] showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText[0]))
			expandTabView.setTitle(showText[0], position);
	
		int parentIndex = Integer.parseInt(showText[1]);
		int childIndex = Integer.parseInt(showText[2]);
		
		// Only the region tab is handled here. Choosing the same name as currentRegionName sends
		// no request.
		switch (position) {
			case VIEW_LEFT_POSITION:
				if (!showText[0].equals(currentRegionName)) {
					// Each choice clears district, street and distance before it applies its own.
					currentMap.remove("BaobaoStore__district");
					currentMap.remove("BaobaoStore__street");
					currentMap.remove("BaobaoStore__distance");
					// The four distance labels map to a radius of 500, 1000, 2000 or 5000. The
					// all-regions label adds no filter, so all three keys stay cleared.
					if (showText[0].equals(getResources().getString(
							R.string._500))) {
						currentMap.put("BaobaoStore__distance", "500");
					} else if (showText[0].equals(getResources().getString(
							R.string._1000))) {
						currentMap.put("BaobaoStore__distance", "1000");
					} else if (showText[0].equals(getResources().getString(
							R.string._2000))) {
						currentMap.put("BaobaoStore__distance", "2000");
					} else if (showText[0].equals(getResources().getString(
							R.string._5000))) {
						currentMap.put("BaobaoStore__distance", "5000");
					} else if (!showText[0].equals(getResources().getString(
							R.string.all_regions))) {
						// Any other name is looked up in regionInitMap and first set as a street
						// filter.
						String regionID = regionInitMap.get(showText[0]);
						Log.e("------ 其他地区 ------", showText[0]+","+regionID);
						currentMap.put("BaobaoStore__street", regionID);
						// a top-level region filters by district instead of street
						for (int i = 0; i < parentRegionName.size(); i++) {
							if (showText[0].equals(parentRegionName.get(i))) {
								currentMap.put("BaobaoStore__district",
										regionID);
								currentMap.remove("BaobaoStore__street");
								break;
							}
						}
					}
					// Remembering the name lets the same choice be skipped next time. The page
					// parameter is dropped so that the reply, sent with what 0, replaces the list.
					currentRegionName = showText[0];
					currentMap.remove("BaobaoStore__page");
					myAsync = new MyAsyncTaskGetHelper(mHandler, 0,this);
					myAsync.execute(Tools.getRequestUrl(currentMap).toString());
					progressBar.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				}
	
				break;
	
		}

	}

	/**
	 * Applies a sort choice: orderByID replaces order_by, and the list is fetched again without a
	 * page while keeping the region filter.
	 */
	private void onRefreshRight(View view, String orderByID, String orderByName) {
		expandTabView.onPressBack();
	
		currentMap.put("BaobaoStore__order_by", orderByID);
		currentMap.remove("BaobaoStore__page");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0,this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	
		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list positions are shifted by one for the pull-to-refresh header
		Store store = (Store) items.get(position -1).get("store");
		String evaluationCount = items.get(position -1).get("evaluationCount").toString();
		
		// These extras are passed on by StoreInfoDetail to every tab; cate_id is the list's category,
		// or the store's own when the list has none.
		Bundle bundle = new Bundle();
		bundle.putString("store_id", store.getStoreID());
		bundle.putString("store_name", store.getStoreName());
		bundle.putString("cate_id", currentCateId != null ? currentCateId : store.getCateID());
		bundle.putString("evaluationCount", evaluationCount);
		
		// The Store is put in as a Serializable extra, so the activities behind each tab can read
		// it back from the bundle.
		bundle.putSerializable("store", store);
		Intent intent = new Intent(this, StoreInfoDetail.class);
		intent.putExtras(bundle);
		startActivity(intent);
	
	}

}
