/*
 * Shows the services that match a search keyword passed in the launching intent, sorted by rating
 * and tied to the location stored in the application. onCreate builds one request parameter map,
 * currentMap, which is kept for the whole screen. It hands the request URL to MyAsyncTaskGetHelper
 * along with mHandler and the tag 0. mHandler routes what 0 to updateListView, which replaces the
 * whole list, and what 1 to updateListViewAdd, which appends a page. Pull-to-refresh resends the
 * first-page request with tag 0, and load-more asks for the page after currentPage with tag 1.
 * Both update paths then decide from the reply's counts whether load-more stays enabled.
 */
package com.android.lmbb.babyservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ServiceListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description:搜索结果列表
 *
 */
public class SearchServiceList extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private ImageButton mCancel;
	/**
	 * Static, so it is held by the class rather than by each screen; both update paths hide it
	 * once any reply, error or not, comes back.
	 */
	public static ProgressBar progressBar;
	private MyAsyncTaskGetHelper myAsync;
	private XListView mListView;
	private ArrayList<HashMap<String, Object>> items;
	private LmbbApplication app;
	/**
	 * Request parameters reused by every request from this screen; only the BaobaoGoods__page key
	 * changes between the first page and later pages.
	 */
	private Map<String, Object> currentMap;
	private String latitude;
	private String longitude;
	private ServiceListAdapter adapter;
	/**
	 * count, currentPage and pagePer are the strings from the last reply whose done flag was true;
	 * they drive the load-more decision and the next page number.
	 */
	private String count;
	private String currentPage;
	private String pagePer;
	private String lastUpdateTime = "";
	private TextView mTitleText;
	private TextView noDataText;
	private Bundle mBundle;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String responseMsg = msg.obj.toString();
				updateListView(responseMsg);
				break;
			case 1:
				String responseMsgAdd = msg.obj.toString();
				updateListViewAdd(responseMsgAdd);
			default:
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_service_list);
		progressBar = (ProgressBar)findViewById(R.id.buffer);
		noDataText = (TextView)findViewById(R.id.empty_result);
		noDataText.setVisibility(View.GONE);

		mTitleText = (TextView)findViewById(R.id.title);

		mTitleText.setText(getResources().getString(R.string.search));
		mCancel = (ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(listener);
		app = (LmbbApplication)getApplication();
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());
		items = new ArrayList<HashMap<String, Object>>();
		currentMap = new HashMap<String, Object>();
		currentMap.put("method", "chnyuesao.goods.items.get");
		currentMap.put("BaobaoGoods__latitude", latitude);
		currentMap.put("BaobaoGoods__longitude", longitude);
		currentMap.put("BaobaoGoods__pageSize", "10");
		currentMap.put("BaobaoGoods__order_by", "ratesum.desc");
		mBundle = getIntent().getExtras();
		// The launching intent must carry extras holding search_by_keyword, which is sent as the
		// filter for the search.
		String keywords = mBundle.getString("search_by_keyword");
		currentMap.put("BaobaoGoods__filterProperties", keywords);
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		
		mListView = (XListView)findViewById(R.id.xListView);
		// load-more waits for a reply that tells of more pages
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		
	}
	
	/** 取消AsyncTask任务*/
	@SuppressWarnings("unused")
	private void cancelAsync() {
		
		myAsync.cancel(true);
	}

	/**根据网络访问的返回结果更新listview的显示*/
	@SuppressWarnings("unchecked")
	private void updateListView(String respStr) {
		

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		// Stops both the refresh and the load-more indicators, whichever request this reply
		// answers, and shows the new update time.
		onLoad();
		
		// The helper's reply is compared with the network error code string; on a match the
		// empty-result text is reused to show the network error and the list is left unchanged.
		if (respStr.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseStoreServiceList(respStr);
			boolean done = (Boolean)respMap.get("done");

			if (done){
				// Replaces the item list and builds a new adapter, so any pages loaded earlier are
				// dropped and the list starts again from this reply.
				items = (ArrayList<HashMap<String, Object>>)respMap.get("list");
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				adapter = new ServiceListAdapter(this, items, false);
				mListView.setAdapter(adapter);
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					// Rounds the page count up, for example count 23 with pagePer 10 gives
					// ceil(2.3) = 3; current page 2 keeps load-more on and page 3 turns it off.
					double pageCount = Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));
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

	/**根据网络访问的返回结果更新listview的显示*/
	@SuppressWarnings("unchecked")
	private void updateListViewAdd(String respStr) {
		
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		onLoad();
		
		if (respStr.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseStoreServiceList(respStr);
			boolean done = (Boolean)respMap.get("done");
			// The list is read before done is checked but is used only when done is true.
			ArrayList<HashMap<String, Object>> storeList = (ArrayList<HashMap<String, Object>>)respMap.get("list");

			if (done){
				count = respMap.get("count").toString();
				currentPage = respMap.get("curr_page").toString();
				pagePer = respMap.get("page_per").toString();
				// Appends to the same items list that updateListView gave the adapter, so
				// notifyDataSetChanged is enough to show the new rows; this relies on a successful
				// first page having created the adapter.
				items.addAll(storeList);
				adapter.notifyDataSetChanged();
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					double pageCount = Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));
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
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}
	
	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// 下拉刷新
		currentMap.remove("BaobaoGoods__page");
		// With the page key removed, the request matches the one onCreate sent, and tag 0 makes
		// the reply replace the list.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}
	
	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		// 上拉加载
		currentMap.put("BaobaoGoods__page", (Integer.parseInt(currentPage)+1)+"");
		// The next page number comes from the last reply, for example currentPage "2" requests
		// page "3", and tag 1 makes the reply be appended.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	/**返回上一个界面*/
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View arg0) {
			onBackPressed();
		}
	};


	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// 列表带有头部视图，位置需减一
		int index = position - 1;
		// The row position is reduced by one for the header view, so position 1 maps to items
		// index 0.
		String goods_id = items.get(index).get("goods_id").toString();
		String store_id = items.get(index).get("store_id").toString();
		String brief = items.get(index).get("brief").toString();
		String cateId = items.get(index).get("cate_id").toString();
		boolean isBook = (Boolean)items.get(index).get("is_book");
		boolean isBuy = (Boolean)items.get(index).get("is_buy");
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		bundle.putString("store_id", store_id);
		bundle.putString("cate_id", cateId);
		bundle.putString("brief", brief);
		bundle.putBoolean("is_book", isBook);
		bundle.putBoolean("is_buy", isBuy);
		Intent intent = new Intent();
		// A cate_id of "1" opens the StoreYuesaoInfo screen, and any other category opens
		// StoreServiceInfo; both get the same bundle of row fields.
		if (cateId.equals("1")) {
			intent.setClass(SearchServiceList.this, StoreYuesaoInfo.class);
		}else {
			intent.setClass(SearchServiceList.this, StoreServiceInfo.class);
		}
		
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
