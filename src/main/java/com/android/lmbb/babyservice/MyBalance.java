/*
 * Shows the user's account balance and a paged list of bills. onCreate starts two
 * MyAsyncTaskGetHelper requests: the balance under flag 0, handled by updateBalanceInfo, and the
 * first bills page under flag 1, handled by updateMyTradeList, which replaces the list. Load-more
 * asks for the next page under flag 2, and updateListViewAdd appends it. After onCreate,
 * currentMap holds the bills query that refresh and load-more reuse. The paging fields from each
 * successful reply decide whether load-more stays on.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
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
import com.android.lmbb.listviewadapter.MyTradeListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBalance extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ProgressBar progressBar;
	private TextView noDataText;
	private TextView mBalanceText;

	private XListView mListView;

	private MyAsyncTaskGetHelper myAsync;

	private MyTradeListAdapter mAdapter;

	private ImageButton mCancel;

	private String lastUpdateTime = "";

	private ArrayList<HashMap<String, Object>> items;

	/**
	 * After onCreate this holds only the bills query; the balance query is not kept.
	 */
	private Map<String, Object> currentMap;

	/**
	 * Paging values as strings from the last successful bills reply; onLoadMore asks for
	 * currentPage plus one.
	 */
	private String currentPage;
	private String pagePer;
	private String count;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance);

		progressBar = (ProgressBar) findViewById(R.id.buffer);
		noDataText = (TextView) findViewById(R.id.empty_result);
		noDataText.setVisibility(View.GONE);

		mListView = (XListView) findViewById(R.id.xListView);
		// Load-more is turned on by a reply that tells of more pages.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));

		items = new ArrayList<HashMap<String, Object>>();

		currentMap = new HashMap<String, Object>();
		currentMap.put("method", "user.balance.item.get");

		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		// The URL string is built before the map is cleared below, so clearing does not change the
		// balance request.
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

		// Cleared so the balance method name does not carry into the bills query.
		currentMap.clear();
		currentMap.put("method", "user.bills.items.get");
		currentMap.put("UserBills__pageSize", 10);

		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

		// Found after the requests start; replies reach the handler on the main thread only after
		// onCreate returns, so it is set by then.
		mBalanceText = (TextView) findViewById(R.id.balance);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Flags 0, 1 and 2 go to the balance, replace and append handlers; other values are
			// ignored.
			case 0: {// 账户余额
				String respMsg = msg.obj.toString();
				updateBalanceInfo(respMsg);
				break;
			}
			case 1: {
				String respMsg = msg.obj.toString();
				updateMyTradeList(respMsg);
				break;
			}
			case 2: {
				String respMsg = msg.obj.toString();
				updateListViewAdd(respMsg);
				break;
			}
			}
		}
	};

	/**
	 * This reply is not compared with the network error code and does not touch the progress bar
	 * or the list spinners.
	 */
	private void updateBalanceInfo(String respMsg) {
		Map<String, Object> map = Tools.parseBalanceInfo(respMsg);

		// "done" must be present as a Boolean, since a missing value fails when it is unboxed.
		boolean done = (Boolean) map.get("done");

		if (done) {
			String balance = map.get("balance").toString();
			mBalanceText.setText(balance);

		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	private void updateMyTradeList(String respMsg) {

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		this.onLoad();

		// On a network error the message appears in the empty-result text and the current rows
		// stay.
		if (respMsg.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> map = Tools.parseMyTradeList(respMsg);
			boolean done = (Boolean) map.get("done");

			if (done) {
				count = map.get("count").toString();
				currentPage = map.get("curr_page").toString();
				pagePer = map.get("page_per").toString();
				items = (ArrayList<HashMap<String, Object>>) map.get("list");

				// A new adapter each time makes a refresh replace all rows.
				mAdapter = new MyTradeListAdapter(MyBalance.this, items);
				mListView.setAdapter(mAdapter);

				// A count of zero or less shows the empty text and turns load-more off.
				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {// set loadMore
					// Example: count "35" and page_per "10" give ceil(3.5) = 4; page "3" keeps
					// load-more on and page "4" turns it off.
					double pageCount = Math.ceil(Double.parseDouble(count) / Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}

			} else {
				String msg = map.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void updateListViewAdd(String respMsg) {

		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progressBar.setVisibility(View.GONE);
		this.onLoad();

		if (respMsg.equals(getResources().getString(R.string.network_error_code))) {
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.network_error));
		} else {
			Map<String, Object> map = Tools.parseMyTradeList(respMsg);
			boolean done = (Boolean) map.get("done");
			// Read before done is checked, but used only when done is true.
			ArrayList<HashMap<String, Object>> tradeList = (ArrayList<HashMap<String, Object>>) map.get("list");

			if (done) {
				count = map.get("count").toString();
				currentPage = map.get("curr_page").toString();
				pagePer = map.get("page_per").toString();
				// Appends to the list mAdapter already holds; an earlier updateMyTradeList must
				// have created the adapter.
				items.addAll(tradeList);
				mAdapter.notifyDataSetChanged();

				if (Integer.parseInt(count) <= 0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else {// set loadMore
					double pageCount = Math.ceil(Double.parseDouble(count) / Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage) < pageCount) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}

			} else {
				String msg = map.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Stops both spinners, so whichever pull started the request stops.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	@Override
	public void onRefresh() {
		// Refresh asks for the first page again under flag 1, whose reply replaces the list;
		// load-more asks for the next page under flag 2, whose reply is appended.
		currentMap.remove("UserBills__page");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());

	}

	@Override
	public void onLoadMore() {
		// Example: currentPage "2" sends page 3, stored as an Integer, and the flag 2 reply is
		// appended.
		currentMap.put("UserBills__page", Integer.parseInt(currentPage) + 1);
		myAsync = new MyAsyncTaskGetHelper(mHandler, 2, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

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
}
