/*
 * Lists the user's appointments of one type, ten per page, in an XListView with pull-to-refresh
 * and load-more. Every request goes through MyAsyncTaskGetHelper with the shared query map
 * currentMap. Flag 0 replies replace the list via updateListView, and flag 1 replies append to it
 * via updateListViewAdd. Both stop the pull spinners, store count, current page and page size, and
 * enable load-more only while the current page is below the page count. Tapping a row opens
 * MyAppointmentDetail with that row's id.
 */
package com.android.lmbb.babyservice;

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
import com.android.lmbb.listviewadapter.AppointmentListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAppointmentList extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Read from the caller's "type" extra and sent as the type filter in every request.
	 */
	private String mType;

	private XListView mListView;

	/**
	 * Paging values as strings from the last successful reply; onLoadMore asks for currentPage
	 * plus one.
	 */
	private String currentPage;
	private String pagePer;
	private String count;

	/**
	 * Backs the adapter: updateListView swaps in a new list, updateListViewAdd appends to it, and
	 * onItemClick reads ids from it.
	 */
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * Kept between requests, so refresh and load-more change only the page parameter.
	 */
	private Map<String, Object> currentMap;

	AppointmentListAdapter adapter;

	private ImageButton mCancel;
	private TextView mTitle;

	private String lastUpdateTime = "";

	private ProgressBar progressBar;
	private TextView emptyText;

	private MyAsyncTaskGetHelper myAsync;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_business_list);

		mType = getIntent().getExtras().getString("type");

		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		items = new ArrayList<HashMap<String, Object>>();

		currentMap = new HashMap<String, Object>();
		currentMap.put("method", "chnyuesao.goods.appointment.items.get");
		currentMap.put("BaobaoGoodsAppointment__type", mType);
		currentMap.put("BaobaoGoodsAppointment__pageSize", "10");

		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		// The first request carries no page parameter; only onRefresh and onLoadMore set one.
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

		mListView = (XListView) findViewById(R.id.xListview);
		// Load-more is turned on by a reply that tells of more pages.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.my_subscribe));

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0: {
				String responseMsg = msg.obj.toString();
				updateListView(responseMsg);
			}
				break;
			case 1: {
				String responseMsg = msg.obj.toString();
				updateListViewAdd(responseMsg);
			}
				break;
			}
		}
	};

	public void updateListView(String respStr) {

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		// onLoad stops both spinners, so whichever pull started the request stops, even on a
		// network error.
		this.onLoad();

		// The helper passes the network error code string when there is no network or the request
		// failed; it is compared by value.
		if (respStr.equals(getResources().getString(R.string.network_error_code))) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> respMap = Tools.parseMyAppointmentList(respStr);
			boolean done = (Boolean) respMap.get("done");

			if (done) {
				count = respMap.get("count").toString();
				currentPage = respMap.get("page").toString();
				pagePer = respMap.get("pageSize").toString();
				items = (ArrayList<HashMap<String, Object>>) respMap.get("list");

				// A new adapter over the new list makes a refresh replace all rows.
				adapter = new AppointmentListAdapter(MyAppointmentList.this, items);
				mListView.setAdapter(adapter);

				// A count of zero or less shows the empty text and keeps load-more off.
				if (Integer.parseInt(count) <= 0) {
					emptyText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {
					// Example: count "25" and pageSize "10" give ceil(2.5) = 3, so page "2" turns
					// load-more on and page "3" turns it off. A non-numeric field throws
					// NumberFormatException.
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

	public void updateListViewAdd(String respStr) {

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		this.onLoad();

		if (respStr.equals(getResources().getString(R.string.network_error_code))) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> map = Tools.parseMyAppointmentList(respStr);
			boolean done = (Boolean) map.get("done");

			if (done) {
				count = map.get("count").toString();
				// Appended replies are read with the keys "curr_page" and "page_per".
				currentPage = map.get("curr_page").toString();
				pagePer = map.get("page_per").toString();
				ArrayList<HashMap<String, Object>> appointList = (ArrayList<HashMap<String, Object>>) map.get("list");
				// Appends to the list the adapter already holds, then notifies it so the new rows
				// appear; an earlier updateListView must have created the adapter.
				items.addAll(appointList);
				adapter.notifyDataSetChanged();

				if (Integer.parseInt(count) <= 0) {
					emptyText.setVisibility(View.VISIBLE);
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
				String msg = map.get("msg").toString();
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {
		case R.id.cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

		// The item is read at position - 1, so list position 1 maps to the first item.
		String id = items.get(position - 1).get("id").toString();

		Bundle bundle = new Bundle();
		bundle.putString("id", id);

		Intent intent = new Intent(MyAppointmentList.this, MyAppointmentDetail.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	@Override
	public void onRefresh() {

		// Refresh sets page "1" and uses flag 0, so its reply replaces the list.
		currentMap.put("BaobaoGoodsAppointment__page", "1");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onLoadMore() {

		// currentPage is the page the server last reported, set by the reply that turned
		// load-more on.
		currentMap.put("BaobaoGoodsAppointment__page", String.valueOf(Integer.parseInt(currentPage) + 1));
		// Flag 1 routes the reply to updateListViewAdd.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}
}
