/*
 * Shows one paged list of offers of four kinds (group buying, coupons, club cards and free
 * experiences) and re-requests it as filters change. onCreate picks a mode from the intent extras,
 * puts request keys into that kind's parameter map, builds the filter tabs the mode uses and
 * starts a MyAsyncTaskGetHelper request. handleFlag records the kind on show, and every tab
 * callback edits that kind's map and re-sends it. Replies come back through mHandler, whose update
 * methods parse them, swap in a new adapter over items and turn load-more on while pages remain.
 * Refresh re-sends a copy of the shown map, and load-more adds the next page number to that copy,
 * so its reply is appended to items.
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
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ClubCardListAdapter;
import com.android.lmbb.listviewadapter.DiscountListAdapter;
import com.android.lmbb.listviewadapter.ExperienceListAdapter;
import com.android.lmbb.listviewadapter.GroupBuyingListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.objects.Store;
import com.android.lmbb.popupwindow.ExpandTabView;
import com.android.lmbb.popupwindow.ViewLeft;
import com.android.lmbb.popupwindow.ViewMiddle;
import com.android.lmbb.popupwindow.ViewRight;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 团购list页面
 *
 */
public class BabyServiceCustomersNew extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * The tab views: viewLeft picks a region or distance, viewMiddleServCate a service category,
	 * viewMiddlePromCate the kind of list and viewRight the sort order. Store mode builds only the
	 * last two, and the recommendation entry builds none.
	 */
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddleServCate, viewMiddlePromCate;
	private ViewRight viewRight;

	/**
	 * Tab views in tab order. getPosition finds a view's tab index by identity here, so the order
	 * views are added must match the label list given to expandTabView.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * items is whichever per-kind list is on show. onItemClick reads rows from it, and load-more
	 * appends pages to it.
	 */
	private ArrayList<HashMap<String, Object>> items, customerItems,
			discountItems, cardItems, experienceItems;
	private ArrayList<String> parentRegionID = new ArrayList<String>();
	private SparseArray<LinkedList<String>> childrenRegionID = new SparseArray<LinkedList<String>>();
	private ArrayList<String> parentRegionName = new ArrayList<String>();
	private SparseArray<LinkedList<String>> childrenRegionName = new SparseArray<LinkedList<String>>();
	/**
	 * Maps a region name, as shown in the region tab, to the id sent as the district or street
	 * filter. onCreate replaces it with the application's map.
	 */
	private HashMap<String, String> regionInitMap = new HashMap<String, String>();
	
	/**
	 * Parent region names from the application. A picked name found here is sent as a district.
	 */
	private ArrayList<String> parentRegion;
	private SparseArray<LinkedList<String>> childrenRegion;
	
	private static final int VIEW_LEFT_POSITION = 0;
	private static final int VIEW_MIDDLE_POSITION = 1;
	private static final int VIEW_RIGHT_POSITION = 2;

	private XListView mListView;

	private LmbbApplication app;
	private MyAsyncTaskGetHelper myAsync;

	/**
	 * Paging state from the last successful reply, kept as strings. onLoadMore parses currentPage
	 * and asks for the page after it.
	 */
	private String longitude, latitude, count, currentPage, pagePer;
	/**
	 * Empty except in store mode, where it holds the store_id extra. It is then sent as a filter
	 * and passed on with a clicked row.
	 */
	private String storeId = "";
	private String serviceCateID;

	private Bundle bundle;
	private List<HashMap<String, Object>> mArrayListView = new ArrayList<HashMap<String, Object>>();
	private boolean isClubCardOnly;

	/**
	 * Kind of list on show: 1 group buying, 2 coupons, 3 club cards, 4 free experiences, and -1
	 * before any is set. It picks which request map the filters edit, which parser load-more uses
	 * and which detail page a row opens.
	 */
	private int handleFlag = -1;
	/**
	 * One request map per kind, each holding its method key and the filters picked so far. A
	 * filter change edits the shown kind's map and re-sends it. currentMap is only the copy used
	 * by refresh and load-more.
	 */
	private Map<String, Object> currentMap, customerMap, discountMap,
			cardMap, experienceMap;
	private View titleBarView;
	private TextView mTitle,noDataText;
	private ImageButton mCancel;
	private BaseAdapter currentAdapter;
	/**
	 * Set once in onCreate, and shown as the refresh time each time a reply arrives.
	 */
	private String lastUpdateTime = "";
	private HashMap<String,String> categoryInitMap;
	private Store mStore;
	/**
	 * The last region or distance name picked. Picking the same name again sends no request.
	 */
	private String currentRegionName = "";
	private boolean isRecommend = false;
  private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_service_customers);

		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		// Each map starts with its API method name. All other keys take a per-kind prefix, which
		// putDistance rebuilds from handleFlag.
		customerMap = new HashMap<String, Object>();
		customerMap.put("method", "chnyuesao.goods.tuan.items.get");
		discountMap = new HashMap<String, Object>();
		discountMap.put("method", "chnyuesao.promo.items.get");
		cardMap = new HashMap<String, Object>();
		cardMap.put("method", "chnyuesao.store.card.items.get");
		experienceMap = new HashMap<String, Object>();
		experienceMap.put("method", "chnyuesao.goods.exp.items.get");

		noDataText = (TextView)findViewById(R.id.empty_result);
		mCancel = (ImageButton)findViewById(R.id.cancel);
		mTitle = (TextView)findViewById(R.id.title);
		mListView = (XListView) findViewById(R.id.xListView);
		// Load-more waits for a reply that tells of more pages; until then currentPage is unknown.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Taken once here. onLoad shows this same time after every reply, not the time of that
		// reply.
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		
		titleBarView = findViewById(R.id.title_bar);
		
		items = new ArrayList<HashMap<String, Object>>();
		customerItems = new ArrayList<HashMap<String, Object>>();
		discountItems = new ArrayList<HashMap<String, Object>>();
		cardItems = new ArrayList<HashMap<String, Object>>();
		experienceItems = new ArrayList<HashMap<String, Object>>();
		currentMap = new HashMap<String, Object>();
		// Region names and the name-to-id maps come from the application object, so the tabs use
		// the lists it already holds.
		app = (LmbbApplication) getApplication();
		parentRegion = app.getParentRegionName();
		childrenRegion = app.getChildrenRegionName();
		regionInitMap = app.getRegionInitMap();
		categoryInitMap = app.getCategoryInitMap();

		// The position is read once here. It is sent as strings with group-buying requests and
		// with distance filters.
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());
		bundle = getIntent().getExtras();

		if (bundle != null && bundle.containsKey("discount_type")) {// 首页优惠推荐入口
			// Recommendation entry: no title bar and no filter tabs are built, so only
			// pull-to-refresh and load-more can re-send this request.
			isRecommend = true;
			titleBarView.setVisibility(View.GONE);
			String discountType = bundle.getString("discount_type");
			
			// The kind's own map, so that refresh and load-more re-send this request.
			Map<String,Object> map = discountType.equals("experience") ? experienceMap
					: discountType.equals("group_buying") ? customerMap : discountMap;

			// discount_type must be experience, group_buying or coupon. Any other value leaves
			// handleFlag at -1, so the reply is not shown.
			if(discountType.equals("experience")){
				map.put("method", "chnyuesao.goods.exp.items.get");
				map.put("BaobaoGoodsExp__is_marketing", "1");
				handleFlag = 4;
			}else if(discountType.equals("group_buying")){
				map.put("method", "chnyuesao.goods.tuan.items.get");
				map.put("BaobaoGoodsTuan__is_marketing", "1");
				map.put("BaobaoGoodsTuan__city", "319");
				map.put("BaobaoGoodsTuan__latitude", latitude);
				map.put("BaobaoGoodsTuan__longitude", longitude);
				handleFlag = 1;
			}else if(discountType.equals("coupon")){
				map.put("method", "chnyuesao.promo.items.get");
				handleFlag = 2;
			}
			
			// The request starts before any tab exists. Its reply is handled by mHandler on the
			// main thread, so it runs only after onCreate has returned.
			myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());


		} else if (bundle != null && bundle.containsKey("club_card_only")) {// 首页会员卡入口
			// Club card mode drops the promotion tab in initValue, so this layout has three tabs
			// instead of four.
			isClubCardOnly = true;
			mTitle.setText(getResources().getString(R.string.club_card));
			mCancel.setVisibility(View.VISIBLE);
			mCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}
			});
			// reqMap is the same object as cardMap, so these keys stay for later filter, refresh
			// and load-more requests.
			Map<String,Object> reqMap = cardMap;
			reqMap.put("method", "chnyuesao.store.card.items.get");
			reqMap.put("BaobaoStoreCard__city", "319");
			handleFlag = 3;
			myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
			myAsync.execute(Tools.getRequestUrl(reqMap).toString());
			// initValue reads isClubCardOnly, which is set above, and initListener needs the views
			// that initView creates, so these three run in this order.
			initView();
			initValue();
			initListener();
			// Replaces the group-buying sort options that initView gave viewRight with club card
			// ones.
			viewRight.setInitItems(this, Tools.club_card_order_by_name,
					Tools.club_card_order_by_id, "排序");
			
		}else if (bundle != null && bundle.containsKey("store_id")) {// 店铺页面活动入口
			isClubCardOnly = false;
			storeId = bundle.getString("store_id");
			// Store mode builds its own two tabs instead of calling initView, initValue and
			// initListener, so viewLeft and viewMiddleServCate stay null here.
			initExpandViewByStore();
			
			Map<String,Object> map = customerMap;
			map.put("method", "chnyuesao.goods.tuan.items.get");
			map.put("BaobaoGoodsTuan__city", "319");
			map.put("BaobaoGoodsTuan__latitude", latitude);
			map.put("BaobaoGoodsTuan__longitude", longitude);
			// Limits the list to this store. onRefreshMiddlePromCate puts the same id again when
			// group buying or coupons are picked.
			map.put("BaobaoGoodsTuan__store_id", storeId);
			handleFlag = 1;
			myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
			
		} else {
			// Default entry: group buying with the city key and the position, and all four tabs.
			isClubCardOnly = false;
			customerMap.put("method", "chnyuesao.goods.tuan.items.get");
	    customerMap.put("BaobaoGoodsTuan__city", "319");
			customerMap.put("BaobaoGoodsTuan__latitude", latitude);
	    customerMap.put("BaobaoGoodsTuan__longitude", longitude); 
	    handleFlag = 1;
			myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);

			myAsync.execute(Tools.getRequestUrl(customerMap).toString());
			initView();
			initValue(); 
			initListener();
			
		}

	}

	private void cancelAsync(){
		myAsync.cancel(true);
	}
	
	/**
	 * 更新结构化数组(团购List)
	 * 
	 * @param resp
	 */
	private void updateGroupBuyingList(String resp) {
		
		// Handles flag 1 replies, the first page of a new group-buying request. The list and the
		// adapter are replaced, not appended to.
		progressBar.setVisibility(View.GONE);

		// Stops both the refresh and the load-more indicators, whichever one started this request.
		onLoad();
		
		// A reply equal to the network error code string is shown as a network error text. Any
		// other reply is parsed.
		if (resp.equals(getResources().getString(R.string.network_error_code))){
			noDataText.setVisibility(View.VISIBLE);
      noDataText.setText(getResources().getString(R.string.network_error));
		}else{
					
			Map<String, Object> respMap = Tools.parseCustomersList(resp);
			// The parsed map must hold a Boolean under done. On success it also holds count,
			// curr_page, page_per and list; on failure it holds msg, which is shown as a toast.
			boolean done = (Boolean) respMap.get("done");
			
			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				
				
				// items now refers to this list, so load-more appends to it and row clicks read
				// from it.
				customerItems = (ArrayList<HashMap<String, Object>>) respMap
						.get("list");
				
				items = customerItems;

				currentAdapter = new GroupBuyingListAdapter(this,
						customerItems);

				// A new adapter each time drops the rows of any earlier kind or filter.
				mListView.setAdapter(currentAdapter);
				
			
				// With zero rows, the empty text comes back and load-more stays off.
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {				
					// Example: count 45 and page_per 20 give ceil(2.25) = 3 pages, so load-more is
					// on while curr_page is 1 or 2 and off at 3.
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

	/**
	 * 更新优惠券List
	 * 
	 * @param resp
	 */
	private void updateDiscountList(String resp) {
		
		// The same steps as updateGroupBuyingList, for flag 2 replies, with the coupon parser and
		// adapter.
		progressBar.setVisibility(View.GONE);
		
		onLoad();
		
		if (resp.equals(getResources().getString(R.string.network_error_code))){
			noDataText.setVisibility(View.VISIBLE);
      noDataText.setText(getResources().getString(R.string.network_error));
		}else{
		
			// Coupon replies use the same curr_page and page_per keys as group buying.
			Map<String, Object> respMap = Tools.parseDiscountList(resp);
			boolean done = (Boolean) respMap.get("done");
			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				
				discountItems = (ArrayList<HashMap<String, Object>>) respMap.get("list");
				items = discountItems;
				currentAdapter = new DiscountListAdapter(this, discountItems);
				mListView.setAdapter(currentAdapter);
				
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					double pageCount = Math.ceil(Double.parseDouble(count)
							/ Double.parseDouble(pagePer));
					Log.e("------ pageCount 1 ---", "count," + count
							+ ",curpage," + currentPage + ",pagePer," + pagePer
							+ ",pageCount," + pageCount);
	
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

	/**
	 * 更新会员卡List
	 * 
	 * @param resp
	 */
	private void updateClubCardList(String resp) {

		// The same steps for flag 3 replies, with the club card parser and adapter.
		progressBar.setVisibility(View.GONE);
		
		onLoad();
		
		if (resp.equals(getResources().getString(R.string.network_error_code))){
			noDataText.setVisibility(View.VISIBLE);
      noDataText.setText(getResources().getString(R.string.network_error));
		}else{
		Map<String, Object> respMap = Tools.parseClubCardList(resp);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			count = respMap.get("count").toString();
			// Club card replies name the paging keys page and pageSize, unlike group buying and
			// coupons.
			currentPage = respMap.get("page").toString();
			pagePer = respMap.get("pageSize").toString();
			cardItems = (ArrayList<HashMap<String, Object>>) respMap.get("list");
			items = cardItems;
			currentAdapter = new ClubCardListAdapter(
					this, cardItems);
			mListView.setAdapter(currentAdapter);
			
			if (Integer.parseInt(count) <= 0) {
				noDataText.setVisibility(View.VISIBLE);
				mListView.setPullLoadEnable(false);
			} else {			
				// Example: count 10 and pageSize 10 give ceil(1.0) = 1 page, so load-more is off
				// after page 1.
				double pageCount = Math.ceil(Double.parseDouble(count)
						/ Double.parseDouble(pagePer));
				Log.e("------ pageCount 1 ---", "count," + count
						+ ",curpage," + currentPage + ",pagePer," + pagePer
						+ ",pageCount," + pageCount);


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

	private void updateExperienceList(String resp) {

		// The same steps for flag 4 replies. These use the same page and pageSize keys as club
		// cards.
		progressBar.setVisibility(View.GONE);
		
		onLoad();
		
		if (resp.equals(getResources().getString(R.string.network_error_code))){
			noDataText.setVisibility(View.VISIBLE);
      noDataText.setText(getResources().getString(R.string.network_error));
		}else{
		Map<String, Object> respMap = Tools.parseExperienceList(resp);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			count = respMap.get("count").toString();
			currentPage = respMap.get("page").toString();
			pagePer = respMap.get("pageSize").toString();
			experienceItems = (ArrayList<HashMap<String, Object>>) respMap
					.get("list");
			items = experienceItems;
			currentAdapter = new ExperienceListAdapter(
					this, experienceItems);
			mListView.setAdapter(currentAdapter);
			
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
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		}
		}
	}

	@SuppressWarnings("unchecked")
	private void updateListViewAdd(String respStr) {

		// Handles flag 5 replies, the next page asked for by onLoadMore. The parser is picked by
		// handleFlag, the kind on show when the reply arrives.
		progressBar.setVisibility(View.GONE);
		
		onLoad();

		if (respStr.equals(getResources().getString(R.string.network_error_code))){
			noDataText.setVisibility(View.VISIBLE);
      noDataText.setText(getResources().getString(R.string.network_error));
		}else{
			Map<String, Object> respMap = new HashMap<String, Object>();
			if (handleFlag == 1) {
				respMap = Tools.parseCustomersList(respStr);
			} else if (handleFlag == 2) {
				respMap = Tools.parseDiscountList(respStr);
			} else if (handleFlag == 3) {
				respMap = Tools.parseClubCardList(respStr);
			} else if (handleFlag == 4) {
				respMap = Tools.parseExperienceList(respStr);
			} 
	
			boolean done = (Boolean) respMap.get("done");
			ArrayList<HashMap<String, Object>> pageItems = (ArrayList<HashMap<String, Object>>) respMap
					.get("list");
	
			if (done) {
				count = respMap.get("count").toString();
				// Club card and experience pages carry "page" and "pageSize", as their first page does.
				boolean pageKeys = handleFlag == 3 || handleFlag == 4;
				currentPage = respMap.get(pageKeys ? "page" : "curr_page").toString();
				pagePer = respMap.get(pageKeys ? "pageSize" : "page_per").toString();
			
				// Appends to the list currentAdapter was built from, then notifies the adapter so
				// the new rows show.
				items.addAll(pageItems);
				currentAdapter.notifyDataSetChanged();

				// Unlike the first-page methods, zero rows here does not show the empty text, so
				// the rows already shown stay.
				if (Integer.parseInt(count) <= 0) {
					mListView.setPullLoadEnable(false);
				} else {
					// Example: count 45 and pagePer 20 give 3 pages. The reply for page 3 fails 3
					// < 3, so load-more turns off.
					double pageCount = Math.ceil(Double.parseDouble(count)
							/ Double.parseDouble(pagePer));
					Log.e("------ pageCount -----", "count," + count
							+ ",curpage," + currentPage + ",pagePer," + pagePer
							+ ",pageCount," + pageCount);
	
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

	/**
	 * Store mode tabs: the promotion kind at index 0 and the sort order at index 1. There is no
	 * region or service tab, so onRefreshLeft and onRefreshMiddleServiceCate are never wired here.
	 */
	private void initExpandViewByStore() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

		viewMiddlePromCate = new ViewMiddle(this,
				Tools.promotion_category_name, Tools.promotion_category_id, "团购");
		viewRight = new ViewRight(this, Tools.group_buying_order_by_name,
				Tools.group_buying_order_by_id);

		// Insertion order fixes the tab index: getPosition returns it and setTitle uses it.
		mViewArray.add(viewMiddlePromCate);
		mViewArray.add(viewRight);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("团购");
		mTextArray.add("排序");

		// Titles go to the same tab indexes the views were added at.
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewMiddlePromCate.getShowText(), 0);
		expandTabView.setTitle(viewRight.getShowText(), 1);

		viewMiddlePromCate.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String id, String showText) {
				onRefreshMiddlePromCate(viewMiddlePromCate, showText);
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
	 * Builds the tab views. The sort tab starts with group-buying options, which club card mode
	 * and onRefreshMiddlePromCate later replace.
	 */
	private void initView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

		viewLeft = new ViewLeft(this,parentRegion,childrenRegion);
		viewMiddleServCate = new ViewMiddle(this, Tools.service_category_name,
				Tools.service_category_id, "服务");
		viewMiddlePromCate = new ViewMiddle(this,
				Tools.promotion_category_name, Tools.promotion_category_id, "团购");
		viewRight = new ViewRight(this, Tools.group_buying_order_by_name, Tools.group_buying_order_by_id);
	}

	/**
	 * Adds the views and their labels in the same order, so each label matches its view. Club card
	 * mode leaves out the promotion kind tab.
	 */
	private void initValue() {

		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddleServCate);
		if (!isClubCardOnly) {
			mViewArray.add(viewMiddlePromCate);
		}
		mViewArray.add(viewRight);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("区域");
		mTextArray.add("服务");
		if (!isClubCardOnly) {
			mTextArray.add("团购");
		}
		mTextArray.add("排序");

		expandTabView.setValue(mTextArray, mViewArray);
		// viewLeft's getShowText returns an array, and its first entry is the region name shown.
		expandTabView.setTitle(viewLeft.getShowText()[0], 0);
		expandTabView.setTitle(viewMiddleServCate.getShowText(), 1); 
		if (!isClubCardOnly) {
			expandTabView.setTitle(viewMiddlePromCate.getShowText(), 2);
		}
		expandTabView.setTitle(viewRight.getShowText(), 3);
	}

	/**
	 * Each tab's pick goes to its onRefresh method together with the picking view, from which
	 * getPosition finds the tab to retitle.
	 */
	private void initListener() {
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String[] showText) {
				onRefreshLeft(viewLeft, showText);
			}
		});

		viewMiddleServCate.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String id, String showText) {
				onRefreshMiddleServiceCate(viewMiddleServCate, id, showText);
			}

		});

		viewMiddlePromCate.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String id, String showText) {
				onRefreshMiddlePromCate(viewMiddlePromCate, showText);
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
	 * Handles a region or distance pick. showText holds the name at 0 and the picked parent and
	 * child positions at 1 and 2. A request is sent only from the region tab, and only when the
	 * name differs from currentRegionName.
	 */
	private void onRefreshLeft(View view, String[] showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);

		
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText[0], position);
		}
		// showText must hold the name and the parent and child list positions. Indexes 1 and 2
		// must be integers, or parseInt throws.
		int parentPosition = Integer.parseInt(showText[1]);
		int childPosition = Integer.parseInt(showText[2]);
		boolean isDistrict = false; //判断当前地区是否为区

		String url = "";
		
		// Only VIEW_LEFT_POSITION is handled. A view not found in mViewArray gives -1, and then
		// nothing is sent.
		switch (position) {
		case VIEW_LEFT_POSITION:
			
			if (!showText[0].equals(currentRegionName)) {
				// Any pick drops the distance of the one before; a distance pick puts its own.
				putDistance(null);
				// Distance names are matched against string resources. Example: the 1000 name
				// drops any district and street keys and sends distance 1000 with the latitude and
				// longitude.
				if (showText[0].equals(getResources()
						.getString(R.string._500))) {
					url = putDistance("500");
				}else if (showText[0].equals(getResources()
						.getString(R.string._1000))) {
					url = putDistance("1000");
				}else if (showText[0].equals(getResources()
						.getString(R.string._2000))) {
					url = putDistance("2000");
				}else if (showText[0].equals(getResources()
						.getString(R.string._5000))) {
					url = putDistance("5000");
				} else if (!showText[0].equals(getResources().getString(
						R.string.all_regions))) {
					// regionInitMap turns the shown name into the id sent to the server.
					String regionID = regionInitMap.get(showText[0]);
					
					// A name found in parentRegion is sent as a district filter; any other
					// name is sent as a street filter.
					for (int i = 0; i < parentRegion.size(); i++) {
						if (showText[0].equals(parentRegion.get(i))) {
							isDistrict = true;
							break;
						} else {
							isDistrict = false;
						}
					}
					if (handleFlag == 1) {
						customerMap.put(isDistrict ? "BaobaoGoodsTuan__district" : "BaobaoGoodsTuan__street",regionID);
						url = Tools.getRequestUrl(customerMap).toString();
					} else if (handleFlag == 2) {
						discountMap.put(isDistrict ? "BaobaoPromo__district" : "BaobaoPromo__street", regionID);
						url = Tools.getRequestUrl(discountMap).toString();
					} else if (handleFlag == 3) {
						cardMap.put(isDistrict ? "BaobaoStoreCard__district" : "BaobaoStoreCard__street", regionID);
						url = Tools.getRequestUrl(cardMap).toString();
					}else if (handleFlag == 4) {
						experienceMap.put(isDistrict ? "BaobaoGoodsExp__district" : "BaobaoGoodsExp__street", regionID);
						url = Tools.getRequestUrl(experienceMap).toString();
					}
				} else {
					
					// "All regions" removes both region keys of the kind's map, so the other
					// filters are kept.
					if (handleFlag == 1) {
						customerMap.remove("BaobaoGoodsTuan__street");
						customerMap.remove("BaobaoGoodsTuan__district");
						url = Tools.getRequestUrl(customerMap).toString();
					} else if (handleFlag == 2) {
						discountMap.remove("BaobaoPromo__street");
						discountMap.remove("BaobaoPromo__district");
						url = Tools.getRequestUrl(discountMap).toString();
					} else if (handleFlag == 3) {
						cardMap.remove("BaobaoStoreCard__street");
						cardMap.remove("BaobaoStoreCard__district");
						url = Tools.getRequestUrl(cardMap).toString();
					}else if (handleFlag == 4) {
						experienceMap.remove("BaobaoGoodsExp__street");
						experienceMap.remove("BaobaoGoodsExp__district");
						url = Tools.getRequestUrl(experienceMap).toString();
					}
					
				}
				// Recorded here, so picking the same name again sends nothing.
				currentRegionName = showText[0];
				myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
				myAsync.execute(url);
				
				// The spinner shows until mHandler hides it when a reply arrives.
				progressBar.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
			}
			break;

		}
	}
	
	/**
	 * 服务分类筛选
	 * 
	 * @param view
	 * @param cateID
	 * @param cateName
	 */
	private void onRefreshMiddleServiceCate(View view, String cateID, String cateName) {
		// Service category pick: puts the category id into the shown kind's map and re-sends that
		// map.
		String url = "";
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(cateName)) {
			expandTabView.setTitle(cateName, position);
		}
		
			// The category id is added next to any region and sort filters already in the map.
			if (handleFlag == 1) {
				customerMap.put("method", "chnyuesao.goods.tuan.items.get");
				customerMap.put("BaobaoGoodsTuan__cate_id", cateID);
		    // Group-buying requests send the position again with every category change.
		    customerMap.put("BaobaoGoodsTuan__latitude", latitude);
		    customerMap.put("BaobaoGoodsTuan__longitude", longitude); 
				url = Tools.getRequestUrl(customerMap).toString();
			} else if (handleFlag == 2) {
				discountMap.put("method", "chnyuesao.promo.items.get");
				discountMap.put("BaobaoPromo__cate_id", cateID);
				url = Tools.getRequestUrl(discountMap).toString();
			} else if (handleFlag == 3) {
				cardMap.put("BaobaoStoreCard__cate_id", cateID);
				url = Tools.getRequestUrl(cardMap).toString();
			} else if (handleFlag == 4) {
				experienceMap.put("method", "chnyuesao.goods.exp.items.get");
				experienceMap.put("BaobaoGoodsExp__cate_id", cateID);
				url = Tools.getRequestUrl(experienceMap).toString();
			}
	
		myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
		myAsync.execute(url);
		
		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);

	}

	/**
	 * Switches the kind of list. It sets handleFlag, swaps viewRight's sort options and sends the
	 * new kind's map, keeping any filters that map already had.
	 */
	private void onRefreshMiddlePromCate(View view, String showText) {
		String url = "";
		expandTabView.onPressBack();
		int position = getPosition(view);

		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		// Resets the sort tab to its label, because the sort options change with the category.
		expandTabView.setTitle("排序", getPosition(viewRight));

		// The list stays hidden until mHandler shows it again for the reply.
		mListView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		mArrayListView.clear();
		// The rows and pages of the kind before go, so a failed reply leaves none under the new kind.
		mListView.setAdapter(null);
		mListView.setPullLoadEnable(false);

			
			if (showText.equals("团购")) {
				// In store mode, the store id is kept as a filter when group buying or coupons are
				// picked.
				if(!storeId.equals("")){
					customerMap.put("BaobaoGoodsTuan__store_id", bundle.getString("store_id"));
				}
				customerMap.put("BaobaoGoodsTuan__latitude", latitude);
		    customerMap.put("BaobaoGoodsTuan__longitude", longitude); 
				viewRight.setInitItems(this, Tools.group_buying_order_by_name,
						Tools.group_buying_order_by_id, "排序");
				
				// handleFlag changes before the request, so the new helper below is built with the
				// new kind's flag.
				handleFlag = 1;
				url = Tools.getRequestUrl(customerMap).toString();
			} else if (showText.equals("优惠券")) {	
				if(!storeId.equals("")){
					discountMap.put("BaobaoPromo__store_id", bundle.getString("store_id"));
				}
				viewRight.setInitItems(this, Tools.discount_order_by_name,
						Tools.discount_order_by_id, "排序");
				
				handleFlag = 2;
				url = Tools.getRequestUrl(discountMap).toString();
			} else if (showText.equals("免费体验")) {
				experienceMap.put("method", "chnyuesao.goods.exp.items.get");
				handleFlag = 4;
				viewRight.setInitItems(this, Tools.experience_order_by_name,
						Tools.experience_order_by_id, "排序");
				url = Tools.getRequestUrl(experienceMap).toString();
			}
		

		myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
		myAsync.execute(url);
	}

	/***
	 * 排序分类筛选
	 * 
	 * @param view
	 * @param orderByID
	 * @param orderByName
	 */
	private void onRefreshRight(View view, String orderByID, String orderByName) {
		// Sort pick: puts the order id into the shown kind's map under that kind's prefix and
		// re-sends it. Earlier filters stay in the map.
		String url = "";
		expandTabView.onPressBack();
		int position = getPosition(view);

		if (position >= 0
				&& !expandTabView.getTitle(position).equals(orderByName)) {
			expandTabView.setTitle(orderByName, position);
		}

		if (handleFlag == 1) {
			customerMap.put("BaobaoGoodsTuan__order_by", orderByID);
			url = Tools.getRequestUrl(customerMap).toString();
		} else if (handleFlag == 2) {
			discountMap.put("BaobaoPromo__order_by", orderByID);
			url = Tools.getRequestUrl(discountMap).toString();
		} else if (handleFlag == 3) {
			cardMap.put("BaobaoStoreCard__order_by", orderByID);
			url = Tools.getRequestUrl(cardMap).toString();
		} else if (handleFlag == 4) {
			experienceMap.put("BaobaoGoodsExp__order_by", orderByID);
			url = Tools.getRequestUrl(experienceMap).toString();
		}
		
			myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
			myAsync.execute(url);
			progressBar.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		
	}

	/**
	 * Finds a tab view's index by identity in mViewArray. Returns -1 when the view is not a tab in
	 * this mode.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * 异步请求结果处理队列
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Undoes the request step's spinner, list hiding and cleared text before the update
			// method sets them again for this reply.
			noDataText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// Cases 1 to 4 match the flags given to first-page requests, and 5 matches the flag
			// onLoadMore gives. Any other value is ignored.
			switch (msg.what) {

			case 1:
				updateGroupBuyingList(msg.obj.toString());
				break;
			case 2:
				updateDiscountList(msg.obj.toString());
				break;
			case 3:
				updateClubCardList(msg.obj.toString());
				break;

			case 4:
				updateExperienceList(msg.obj.toString());
				break;
			case 5:
				updateListViewAdd(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// position counts the list's header row, so a tap on the first data row (position 1) reads
		// items index 0.
		position = position - 1;
		// The row's store goes into a local, since a non-empty field storeId means store mode.
		String storeId = this.storeId;
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		
		
			// Outside store mode, each row's own store goes to the detail page.
			if(storeId.equals("")){
				storeId = items.get(position).get("store_id").toString();
			} 
			bundle.putString("store_id", storeId);
		

		// The detail page depends on the kind on show. Only flags 1 to 3 open one.
		switch (handleFlag) {
		case 1:
			String goods_id = items.get(position).get("goods_id").toString();
			bundle.putString("goods_id", goods_id);
			intent.setClass(this, CustomersDetail.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, DiscountDetail.class);
			bundle.putString("id", items.get(position).get("id").toString());
			bundle.putString("store_name", items.get(position).get("store_name").toString());
			intent.putExtras(bundle); 
			startActivity(intent);
			break;
		case 3:
			intent.setClass(this, ClubCardDetail.class);
			String cardId = items.get(position).get("id").toString();
			String cardNo = items.get(position).get("card_no").toString();
			// card_no is passed only when the row has a non-empty one.
			if(!cardNo.equals(""))bundle.putString("card_no", cardNo);
			bundle.putString("store_id", storeId);
			bundle.putString("card_type", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Ends both pull indicators, whichever one was running, and shows the time taken in onCreate.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	/**
	 * Points currentMap at a copy of the map of the list on show, so refresh and load-more re-send
	 * its request, and the page key put into the copy stays out of that map.
	 */
	private void copyCurrentMap() {
		currentMap = new HashMap<String, Object>(shownMap());
	}

	/** The map of the list on show. */
	private Map<String, Object> shownMap() {
		// Any flag other than 1, 2 or 3 gives the experience map.
		return handleFlag == 1 ? customerMap : handleFlag == 2 ? discountMap : handleFlag == 3 ? cardMap : experienceMap;
	}

	/**
	 * Puts a distance (metres from the position, sent with it) into the map of the list on show in
	 * place of its district or street, or with null drops it; returns the map's request.
	 */
	private String putDistance(String metres) {
		// The key prefix for each kind, the same prefixes the other filter methods write. Example:
		// handleFlag 2 with 500 puts BaobaoPromo__distance = 500.
		Map<String, Object> map = shownMap();
		String model = handleFlag == 1 ? "BaobaoGoodsTuan__" : handleFlag == 2 ? "BaobaoPromo__"
				: handleFlag == 3 ? "BaobaoStoreCard__" : "BaobaoGoodsExp__";
		if (metres == null) {
			map.remove(model + "distance");
		} else {
			map.remove(model + "district");
			map.remove(model + "street");
			map.put(model + "latitude", latitude);
			map.put(model + "longitude", longitude);
			map.put(model + "distance", metres);
		}
		return Tools.getRequestUrl(map).toString();
	}

	@Override
	public void onRefresh() {
		// Re-sends the shown kind's request with its filters and no page key, under handleFlag, so
		// the reply replaces the list.
		copyCurrentMap();
		myAsync = new MyAsyncTaskGetHelper(mHandler, handleFlag, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onLoadMore() {
		// Copies the shown map and adds the next page number; for example, currentPage 2 sends
		// page 3. Flag 5 routes the reply to updateListViewAdd, which appends it. currentPage
		// comes only from a successful reply, and load-more stays off before one arrives.
		copyCurrentMap();
		if (handleFlag == 1) {
			currentMap.put("BaobaoGoodsTuan__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		} else if (handleFlag == 2) {
			currentMap.put("BaobaoPromo__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		} else if (handleFlag == 3) {
			currentMap.put("BaobaoStoreCard__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		} else if (handleFlag == 4) {
			currentMap.put("BaobaoGoodsExp__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		}

		myAsync = new MyAsyncTaskGetHelper(mHandler, 5, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

}
