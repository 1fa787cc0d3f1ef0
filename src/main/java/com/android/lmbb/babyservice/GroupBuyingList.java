/*
 * Lists group-buying items from the server and lets the user filter by category and change the
 * sort order through two tabs of an ExpandTabView. Requests are built from the shared currentMap
 * of query parameters, turned into a URL by Tools.getRequestUrl and run by a new
 * MyAsyncTaskGetHelper. Tag 0 replies replace the list via updateListView, and tag 1 replies
 * append to it via updateListViewAdd. Filter and sort choices edit currentMap in place, so earlier
 * choices persist, and they drop the page key to start again at page one. Paging values from each
 * reply decide whether pull-to-load-more is enabled, and tapping a row opens CustomersDetail with
 * that row's ids.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.GroupBuyingListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.popupwindow.ExpandTabView;
import com.android.lmbb.popupwindow.ViewMiddle;
import com.android.lmbb.popupwindow.ViewRight;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupBuyingList extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mListView;
	private GroupBuyingListAdapter mAdapter;
	// 应用对象
	private LmbbApplication app;
	// 展开菜单视图
	private ExpandTabView expandTabView;
	// 服务分类-中间
	private ViewMiddle viewMiddleServCate;
	// 排序方式-右侧
	private ViewRight viewRight;
	// ExpandTabView初始化必须数组
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private static final int VIEW_LEFT_POSITION = 0;
	private static final int VIEW_MIDDLE_POSITION = 1;
	private static final int VIEW_RIGHT_POSITION = 2;

	// 左侧上一层菜单
	private ArrayList<String> parentRegion;
	private ArrayList<String> parentRegionName = new ArrayList<String>();
	// 左侧下一层菜单
	private SparseArray<LinkedList<String>> childrenRegion;
	private SparseArray<LinkedList<String>> childrenRegionName = new SparseArray<LinkedList<String>>();
	private HashMap<String, String> regionInitMap = new HashMap<String, String>();
	private HashMap<String, String> categoryInitMap;

	private TextView mTitleText;
	private View mTitleBar;
	private TextView noDataText;
	private ProgressBar progressBar;

	private Bundle bundle;
	private String storeId = "";
	
	private String currentRegionName = "";
	private List<HashMap<String, Object>> mArrayListView = new ArrayList<HashMap<String, Object>>();
	// 当前请求参数
	private Map<String, Object> currentMap;
	
	// 下载内容处理类
	private MyAsyncTaskGetHelper myAsync;

	private String latitude;
	private String longitude;
	
	/**
	 * Formatted time of the latest reply; it is set again at the start of both reply handlers and
	 * shown by onLoad as the refresh time.
	 */
	private String lastUpdateTime = "";

	/**
	 * Paging values from the last successful reply, kept as strings and parsed where used;
	 * onLoadMore asks for currentPage + 1.
	 */
	private String count;
	private String currentPage;
	private String pagePer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_buying_list);

		progressBar = (ProgressBar) findViewById(R.id.buffer);
		noDataText = (TextView) findViewById(R.id.empty_result);
		noDataText.setVisibility(View.GONE);
		mTitleBar = findViewById(R.id.title_bar);
		mTitleText = (TextView) findViewById(R.id.title);

		mListView = (XListView) findViewById(R.id.xListView);
		// Load-more waits for a reply that tells of more pages; until then currentPage is unknown.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));

		bundle = getIntent().getExtras();
		// 获取应用对象
		app = (LmbbApplication) this.getApplication();
		// 获取区域
		parentRegion = app.getParentRegionName();
		childrenRegion = app.getChildrenRegionName();
		// 获取区域编号与分类编号
		regionInitMap = app.getRegionInitMap();
		categoryInitMap = app.getCategoryInitMap();
		// 获取经纬度
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());

		// items starts empty and is replaced by the parsed list on each successful tag 0 reply.
		items = new ArrayList<HashMap<String, Object>>();
		// The first request asks for page one with a fixed city value, the coordinates taken from
		// the application object and ratesum.desc as the sort order. Later filter and sort choices
		// add to or remove from this same map.
		currentMap = new HashMap<String, Object>();
		currentMap.put("method", "chnyuesao.goods.tuan.items.get");
		currentMap.put("BaobaoGoodsTuan__city", "319");
		currentMap.put("BaobaoGoodsTuan__latitude", latitude);
		currentMap.put("BaobaoGoodsTuan__longitude", longitude);
		currentMap.put("BaobaoGoodsTuan__order_by", "ratesum.desc");
		// Tag 0 routes the reply through mHandler to updateListView. The request is started before
		// initView, initValue and initListener build and wire the tab menus.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, GroupBuyingList.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

		initView();
		initValue();
		initListener();
	}

	private ArrayList<HashMap<String, Object>> items;

	/**
	 * Handles a tag 0 reply. It stops the refresh and load-more indicators, then either shows the
	 * network-error text when resp equals the network_error_code string, or parses the reply and
	 * installs a new adapter on the parsed list, replacing earlier rows. Load-more is enabled only
	 * while pages remain: with count 45 and page_per 20, ceil(2.25) gives 3 pages, so curr_page 2
	 * enables it and curr_page 3 disables it. A count of 0 or less shows the empty text and
	 * disables load-more.
	 */
	@SuppressWarnings("unchecked")
	private void updateListView(String resp) {
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		onLoad();
		if (resp.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseCustomersList(resp);
			boolean done = (Boolean) respMap.get("done");
			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();

				// items now refers to the parsed list, so later appends in updateListViewAdd and
				// lookups in onItemClick use it.
				items = (ArrayList<HashMap<String, Object>>) respMap.get("list");
				mAdapter = new GroupBuyingListAdapter(this, items);
				mListView.setAdapter(mAdapter);

				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					double pageCount = Math.ceil(Double.parseDouble(count) / Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}
			} else {
				// A reply with done false keeps the previous adapter and rows and only shows the
				// server's msg.
				String msg = respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Handles a tag 1 (load-more) reply with the same paging rules as updateListView, but it
	 * appends the parsed rows to items and notifies the existing adapter instead of creating a new
	 * one. It relies on updateListView having set mAdapter and items first. That holds because
	 * load-more can first be enabled only by a tag 0 reply.
	 */
	@SuppressWarnings("unchecked")
	private void updateListViewAdd(String respStr) {
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));

		progressBar.setVisibility(View.GONE);
		onLoad();
		if (respStr.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseCustomersList(respStr);
			boolean done = (Boolean) respMap.get("done");
			ArrayList<HashMap<String, Object>> customerList = (ArrayList<HashMap<String, Object>>) respMap.get("list");

			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();

				// The rows already shown stay in place, and the new page follows them.
				items.addAll(customerList);
				mAdapter.notifyDataSetChanged();

				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					double pageCount = Math.ceil(Double.parseDouble(count) / Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}
			} else {
				String msg = respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created on the main thread, so list and view updates run there; only what 0 and what 1
	 * change the screen.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateListView(msg.obj.toString());
				break;
			case 1:
				updateListViewAdd(msg.obj.toString());
				break;
			// 服务类型
			case 2:
				String responseMsg = msg.obj.toString();
				break;
			}
		}
	};

	/**
	 * 加载菜单
	 */
	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// 团购类型
		viewMiddleServCate = new ViewMiddle(this, Tools.customer_category_name, Tools.customer_category_id, "全部");
		// 排序方式
		viewRight = new ViewRight(this, Tools.group_buying_order_by_name, Tools.group_buying_order_by_id);

	}

	/**
	 * 初始化按钮显示
	 */
	private void initValue() {
		// The order added here gives the tab indices: category is 0 and sort is 1. The setTitle
		// calls below and getPosition depend on it.
		mViewArray.add(viewMiddleServCate);
		mViewArray.add(viewRight);

		// Tab labels, one per view in mViewArray and in the same order; the setTitle calls below
		// then replace each with the menu's current shown text.
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部");
		mTextArray.add("排序");

		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewMiddleServCate.getShowText(), 0);
		expandTabView.setTitle(viewRight.getShowText(), 1);
	}

	/**
	 * 监听
	 */
	private void initListener() {
		// Each selection passes the chosen id and label to the matching refresh method: the middle
		// menu drives the category filter and the right menu the sort order.
		viewMiddleServCate.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String id, String showText) {
				onRefreshMiddleServiceCate(viewMiddleServCate, id, showText);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String id, String showText) {
				onRefreshRight(viewRight, id, showText);
			}
		});
	}

	/**
	 * 获取View 的position
	 * 
	 * @param tView
	 * @return
	 */
	private int getPosition(View tView) {
		// Compares by identity, not equals, so only the exact view instances added in initValue
		// are found; an unknown view gives -1, which callers check before calling setTitle.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 选择左侧菜单（地区/商圈）
	 * 
	 * @param view
	 * @param showText
	 */
	private void onRefreshLeft(View view, String[] showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText[0], position);
		}

		int parentPosition = Integer.parseInt(showText[1]);
		int childPosition = Integer.parseInt(showText[2]);

		String url = "";

		switch (position) {

		// 左侧左边一级菜单
		case VIEW_LEFT_POSITION:
			if (!showText[0].equals(currentRegionName)) {
				if (showText[0].equals(getResources().getString(R.string._500))) {
					if (currentMap.containsKey("BaobaoStore__district"))
						currentMap.remove("BaobaoStore__district");
					else if (currentMap.containsKey("BaobaoStore__street"))
						currentMap.remove("BaobaoStore__street");
					currentMap.put("BaobaoStore__distance", "500");
				} else if (showText[0].equals(getResources().getString(R.string._1000))) {
					if (currentMap.containsKey("BaobaoStore__district"))
						currentMap.remove("BaobaoStore__district");
					else if (currentMap.containsKey("BaobaoStore__street"))
						currentMap.remove("BaobaoStore__street");
					currentMap.put("BaobaoStore__distance", "1000");
				} else if (showText[0].equals(getResources().getString(R.string._2000))) {
					if (currentMap.containsKey("BaobaoStore__district"))
						currentMap.remove("BaobaoStore__district");
					else if (currentMap.containsKey("BaobaoStore__street"))
						currentMap.remove("BaobaoStore__street");
					currentMap.put("BaobaoStore__distance", "2000");
				} else if (showText[0].equals(getResources().getString(R.string._5000))) {
					if (currentMap.containsKey("BaobaoStore__district"))
						currentMap.remove("BaobaoStore__district");
					else if (currentMap.containsKey("BaobaoStore__street"))
						currentMap.remove("BaobaoStore__street");
					currentMap.put("BaobaoStore__distance", "5000");
				} else if (!showText[0].equals(getResources().getString(R.string.all_regions))) {
					String regionID = regionInitMap.get(showText[0]);
					boolean isDistrict = false;
					for (int i = 0; i < parentRegion.size(); i++) {
						if (showText[0].equals(parentRegion.get(i))) {
							isDistrict = true;
							break;
						}
					}

					if (isDistrict) {
						currentMap.put("BaobaoGoodsTuan__district", regionID);
					} else {
						currentMap.put("BaobaoGoodsTuan__street", regionID);
					}

					url = Tools.getRequestUrl(currentMap).toString();
				} else if (currentMap.containsKey("BaobaoStore__district"))
					currentMap.remove("BaobaoStore__district");
				else if (currentMap.containsKey("BaobaoStore__street"))
					currentMap.remove("BaobaoStore__street");
				currentRegionName = showText[0];
				myAsync = new MyAsyncTaskGetHelper(mHandler, 0, GroupBuyingList.this);
				myAsync.execute(url);

				progressBar.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择中间菜单（服务分类）
	 * 
	 * @param view
	 * @param cateID
	 * @param cateName
	 */
	private void onRefreshMiddleServiceCate(View view, String cateID, String cateName) {
		// Closes the open menu and retitles the category tab, then rewrites the category filter in
		// currentMap and reloads from page one with tag 0. The sort order and any other keys
		// already in the map are kept.
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(cateName)) {
			expandTabView.setTitle(cateName, position);
		}

		currentMap.put("method", "chnyuesao.goods.tuan.items.get");
		currentMap.put("BaobaoGoodsTuan__cate_id", cateID);
		currentMap.put("BaobaoGoodsTuan__latitude", latitude);
		currentMap.put("BaobaoGoodsTuan__longitude", longitude);
		currentMap.remove("BaobaoGoodsTuan__page");
		// An id of "0" means all categories: the key just added is removed, so the request carries
		// no category filter. For example, picking id 12 sends BaobaoGoodsTuan__cate_id=12, and
		// then picking id 0 drops it.
		if (cateID.equals("0")) {
			currentMap.remove("BaobaoGoodsTuan__cate_id");
		}

		String url = Tools.getRequestUrl(currentMap).toString();
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, GroupBuyingList.this);
		myAsync.execute(url);

		// The progress bar shows until updateListView hides it on the reply; the empty-result text
		// is hidden meanwhile.
		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);

	}

	/**
	 * 选择中间菜单（优惠分类）
	 * 
	 * @param view
	 * @param showText
	 */
	private void onRefreshMiddlePromCate(View view, String showText) {
		String url = "";
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		expandTabView.setTitle("全部分类", 1);

		Toast.makeText(GroupBuyingList.this, showText, Toast.LENGTH_SHORT).show();

		mListView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		mArrayListView.clear();

		if (showText.equals("团购")) {
			if (!storeId.equals(""))
				currentMap.put("BaobaoGoodsTuan__store_id", bundle.getString("store_id"));
			currentMap.put("BaobaoGoodsTuan__latitude", latitude);
			currentMap.put("BaobaoGoodsTuan__longitude", longitude);

			viewRight.setInitItems(GroupBuyingList.this, Tools.group_buying_order_by_name, Tools.group_buying_order_by_id, "排序");
			url = Tools.getRequestUrl(currentMap).toString();
		}

		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, GroupBuyingList.this);
		myAsync.execute(url);
	}

	/**
	 * 选择右侧菜单（排序规则）
	 * 
	 * @param view
	 * @param orderByID
	 * @param orderByName
	 */
	private void onRefreshRight(View view, String orderByID, String orderByName) {
		// Only the sort key changes, and the first page is asked for. Any category already in
		// currentMap stays in the query.
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(orderByName)) {
			expandTabView.setTitle(orderByName, position);
		}

		// The chosen id becomes the order_by value, replacing the initial ratesum.desc or any
		// earlier choice.
		currentMap.put("BaobaoGoodsTuan__order_by", orderByID);
		currentMap.remove("BaobaoGoodsTuan__page");
		String url = Tools.getRequestUrl(currentMap).toString();
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, GroupBuyingList.this);
		myAsync.execute(url);

		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * 加载完成后停止刷新并更新时间
	 */
	private void onLoad() {
		// Called at the start of both reply handlers, whether or not the reply succeeded, so the
		// pull indicators stop after each reply that reaches them.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	/**
	 * Pull-to-refresh: dropping the page key asks for page one with the current filters, and tag 0
	 * makes updateListView replace all rows, including any pages appended earlier.
	 */
	@Override
	public void onRefresh() {
		currentMap.remove("BaobaoGoodsTuan__page");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, GroupBuyingList.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after currentPage from the last reply, so "2" becomes page "3",
		// keeping the current filters; tag 1 makes updateListViewAdd append the result. The page
		// key stays in currentMap until a refresh, a filter change or a sort change removes it.
		currentMap.put("BaobaoGoodsTuan__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, GroupBuyingList.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is shifted down by one before indexing items, so list position 1 opens items
		// index 0.
		position = position - 1;
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		String goods_id = items.get(position).get("goods_id").toString();
		String store_id = items.get(position).get("store_id").toString();
		bundle.putString("goods_id",goods_id);
		bundle.putString("store_id",store_id);
		// CustomersDetail receives the goods_id and store_id of the tapped row as string extras.
		intent.setClass(GroupBuyingList.this, CustomersDetail.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
