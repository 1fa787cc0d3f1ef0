/*
 * Shows a pull-to-refresh list of discount items from the server, with two tabs that filter by
 * service category and set the sort order. Every request is built from the shared currentMap
 * through Tools.getRequestUrl and run by MyAsyncTaskGetHelper. Its reply reaches mHandler with a
 * what code that says whether to replace the list or add to it. updateListView parses the reply,
 * rebuilds or extends items, and turns load-more on only while pages remain. Filter picks and
 * refresh remove the page key, so their replies replace the list, while load-more sets that key to
 * the next page.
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
import com.android.lmbb.listviewadapter.DiscountListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.popupwindow.ExpandTabView;
import com.android.lmbb.popupwindow.ViewMiddle;
import com.android.lmbb.popupwindow.ViewRight;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * @description : 惠购折扣商品列表
 */
public class DiscountList extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private ExpandTabView expandTabView;
	/**
	 * Tab views in tab order; getPosition searches this list to turn a view into its tab index.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ViewMiddle viewMiddleServCate;// 服务分类
	private ViewRight viewRight;// 排序条件

	private ArrayList<String> parentRegion = new ArrayList<String>();
	private SparseArray<LinkedList<String>> childrenRegion = new SparseArray<LinkedList<String>>();
	private static final int VIEW_LEFT_POSITION = 0;
	private static final int VIEW_MIDDLE_POSITION = 1;
	private static final int VIEW_RIGHT_POSITION = 2;

	private View mTitleBar;// ActionBar显示标题部分
	private TextView mTitleText;// ActionBar显示标题的文本

	private LmbbApplication app;

	private String latitude;
	private String longitude;

	private MyAsyncTaskGetHelper myAsync;
	/**
	 * Rows on screen, which onItemClick also indexes; a fresh reply swaps in its own list object,
	 * and load-more appends to it.
	 */
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * Paging values from the last successful reply, stored as strings and parsed where used;
	 * currentPage stays null until the first such reply.
	 */
	private String currentPage;
	private String count, pagePer;
	/**
	 * Query parameters shared by every request: method, sort and category persist across requests,
	 * and only the page key is added or removed.
	 */
	private Map<String, Object> currentMap;

	// 程序进度转圈标志
	private ProgressBar progressBar;
	private TextView noDataText;

	private XListView mListView;
	private DiscountListAdapter mAdapter;
	/**
	 * Shown as the list's refresh time; set in onCreate and again on every reply, error replies
	 * included.
	 */
	private String lastUpdateTime = "";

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

		app = (LmbbApplication) getApplication();
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());

		items = new ArrayList<HashMap<String, Object>>();
		currentMap = new HashMap<String, Object>();
		// The first query has the default sort and no category key, so it covers all categories.
		currentMap.put("method", "chnyuesao.promo.items.get");
		currentMap.put("BaobaoPromo__order_by", "downloadCount.desc");
		// Started before the tabs are built, but mHandler runs on the main thread, so the reply is
		// handled only after onCreate has returned.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

		initView();
		initValue();
		initListener();
	}

	/**
	 * What 0 replaces the list and what 1 (load-more) adds the next page to it. Results posted
	 * with 2 are read and dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				String respStr = msg.obj.toString();
				updateListView(respStr, msg.what == 1);
				break;
			case 2:
				respStr = msg.obj.toString();
				break;
			}
		}
	};

	private void updateListView(String respStr, boolean add) {
		// Runs for every reply before it is parsed, so the pull indicators stop even when the
		// reply is an error.
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		onLoad();

		// MyAsyncTaskGetHelper's network failure shows up as this marker string in place of a
		// body; the list keeps its rows and only the empty-text view shows the error.
		if (respStr.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseDiscountList(respStr);
			boolean done = (Boolean) (respMap.get("done"));
			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				// A next page is added to the rows shown; any other response replaces items and the
				// adapter, so the list shows only the rows of this response.
				if (add) {
					// Appending uses the adapter made by an earlier replace; load-more can only be
					// enabled after a successful reply has been handled.
					items.addAll((ArrayList<HashMap<String, Object>>) respMap.get("list"));
					mAdapter.notifyDataSetChanged();
				} else {
					items = (ArrayList<HashMap<String, Object>>) respMap.get("list");
					mAdapter = new DiscountListAdapter(DiscountList.this, items);
					mListView.setAdapter(mAdapter);
				}
				// A count of zero shows the empty-text view over the new, empty adapter and turns
				// off load-more.
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					// Example: count 25 with pagePer 10 gives ceil(2.5) = 3 pages, so page 2 keeps
					// load-more on and page 3 turns it off.
					double pageCount = Math.ceil(Double.parseDouble(count) / Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}
			} else {
				// A reply whose done flag is false leaves items, adapter and load-more state as
				// they were and shows the server's message.
				String msg = respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 初始化窗口
	 */
	private void initView() {
		// 获取该布局对象
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// 实例化二级联动的两个ListView
		viewMiddleServCate = new ViewMiddle(this, Tools.service_category_name, Tools.service_category_id, "服务");
		// 实例化右边排序条件的ListView
		viewRight = new ViewRight(this, Tools.discount_order_by_name, Tools.discount_order_by_id);

	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// The order here must match mTextArray and the title indexes 0 and 1 below, since
		// getPosition uses this list's order.
		mViewArray.add(viewMiddleServCate);// 服务分类
		// The sort view sits at index 1, so its title and getPosition result are 1.
		mViewArray.add(viewRight);

		// 将需要在tab卡上显示的文字列表加入到expandTabView
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("服务");
		mTextArray.add("排序");

		// 将视图队列和标题队列设置到expandTabView中
		expandTabView.setValue(mTextArray, mViewArray);
		// 设置现实的title
		expandTabView.setTitle(viewMiddleServCate.getShowText(), 0);
		expandTabView.setTitle(viewRight.getShowText(), 1);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {

		// 服务分类的列表项选中监听，选中后刷新列表
		viewMiddleServCate.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String id, String showText) {
				onRefreshMiddleServiceCate(viewMiddleServCate, id, showText);
			}
		});

		// 右边排序条件的列表项选中的监听，选中后刷新列表
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String id, String showText) {
				onRefreshRight(viewRight, id, showText);
			}
		});

	}

	// 获取View在mViewArray中的位置，找不到时返回-1
	private int getPosition(View tView) {
		// Views are compared by identity, so only the instances added in initValue match.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}

		}
		return -1;
	}

	/**
	 * 服务分类
	 * 
	 * @param view
	 * @param cateID
	 * @param cateName
	 */
	private void onRefreshMiddleServiceCate(View view, String cateID, String cateName) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		// The tab title changes only when the view was found and the chosen text differs from the
		// current one.
		if (position >= 0 && !expandTabView.getTitle(position).equals(cateName)) {
			expandTabView.setTitle(cateName, position);
		}

		// The category key stays in currentMap, so later sort changes, refreshes and load-more
		// keep this filter.
		currentMap.put("method", "chnyuesao.promo.items.get");
		currentMap.put("BaobaoPromo__cate_id", cateID);
		currentMap.remove("BaobaoPromo__page");
		String urlStr = Tools.getRequestUrl(currentMap).toString();
		// What 0 makes the reply replace the list instead of adding to it.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(urlStr);

		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * 点击排序
	 * 
	 * @param view
	 * @param orderByID
	 * @param orderByName
	 */
	private void onRefreshRight(View view, String orderByID, String orderByName) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(orderByName)) {
			expandTabView.setTitle(orderByName, position);
		}

		// Only the sort key changes; any category picked earlier still applies.
		currentMap.put("BaobaoPromo__order_by", orderByID);
		currentMap.remove("BaobaoPromo__page");
		String urlStr = Tools.getRequestUrl(currentMap).toString();
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(urlStr);

		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
	}

	private void onLoad() {
		// Both indicators are stopped, since one handler serves both refresh and load-more
		// replies.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	@Override
	public void onRefresh() {
		// Repeats the last filters and sort from the first page.
		currentMap.remove("BaobaoPromo__page");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onLoadMore() {
		// currentPage holds the page of the last successful response, and the next page is that
		// plus one. Refresh and the filters drop the key again.
		currentMap.put("BaobaoPromo__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		// What 1 makes updateListView add the reply's rows to items.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's positions run one ahead of items, so position 1 opens items index 0.
		int p = position - 1;
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(DiscountList.this, DiscountDetail.class);
		// The detail screen gets the item id and store name as string extras.
		bundle.putString("id", items.get(p).get("id").toString());
		bundle.putString("store_name", items.get(p).get("store_name").toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
