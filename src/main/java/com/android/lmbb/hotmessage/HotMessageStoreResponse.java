/*
 * Lists the stores that responded to one demand. The demand's id, category name and content come
 * from the extras. load() requests the list with reply code 1, and getResponseStoreList stops the
 * XListView indicators and binds the rows. A pull down or a pull up runs load() again. Tapping a
 * store opens HotMessageActivity with that store as a ChatContact.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.listviewadapter.StoreResponseListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.objects.ChatContact;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotMessageStoreResponse extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private TextView mTitleText, mCateNameText, mRequestContentText;
	private Button mRequestCount;
	private MyAsyncTaskGetHelper myAsync;
	private ImageButton mCancel;
	private XListView mListView;
	private LmbbApplication app;
	private String latitude, longitude, currentPage, pagePer, count, mCateName, mContent;
	private String mId;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg;
			switch (msg.what) {
			// Only code 1 is used by load().
			case 1:
				responseMsg = msg.obj.toString();
				getResponseStoreList(responseMsg);
				break;
			case 2:
				responseMsg = msg.obj.toString();
				break;
			default:
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_message_store_list);

		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText("响应商家");
		mCateNameText = (TextView) findViewById(R.id.request_cate);
		mRequestContentText = (TextView) findViewById(R.id.request_content);

		mListView = (XListView) findViewById(R.id.xListView);
		// 设置下拉刷新 上拉刷新
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// 设置监听
		mListView.setXListViewListener(HotMessageStoreResponse.this);
		mListView.setOnItemClickListener(this);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// These extras are the ones HotMessageServiceActivity puts in when its count button is
		// pressed.
		Bundle bundle = getIntent().getExtras();
		mId = bundle.getString("id");
		mCateName = bundle.getString("cate_name");
		mContent = bundle.getString("content");
		mCateNameText.setText(mCateName);
		mRequestContentText.setText(mContent);
		// The first load runs as soon as the views and extras are set.
		load();
	}

	/** Asks for the stores that responded to demand mId; the reply comes as code 1. */
	private void load() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("method", "chnyuesao.demand.store.items.get");
		reqMap.put("BaobaoDemandStore__demand_id", mId);
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, HotMessageStoreResponse.this);
		myAsync.execute(Tools.getRequestUrl(reqMap).toString());
	}

	/**
	 * items is read by onItemClick, so it must match the rows the adapter shows.
	 */
	StoreResponseListAdapter adapter;
	ArrayList<HashMap<String, Object>> items;

	private void getResponseStoreList(String respStr) {
		Map<String, Object> respMap = Tools.parseResponseStoreList(respStr);
		boolean done = (Boolean) respMap.get("done");
		// The refresh and load-more indicators stop on success and on failure alike, so a failed
		// reload does not leave them spinning.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Only a successful reply replaces items, so a failed reload keeps the rows the taps read.
		if (done) {
			items = (ArrayList<HashMap<String, Object>>) respMap.get("list");
			adapter = new StoreResponseListAdapter(this, items);
			mListView.setAdapter(adapter);
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The responses are not paged: a pull down or up asks for the whole list again.
	 */
	@Override
	public void onRefresh() {
		load();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one, so position 1 reads items.get(0).
		int i = position - 1;
		String storeId = items.get(i).get("store_id").toString();
		String storeName = items.get(i).get("store_name").toString();
		Intent intent = new Intent(HotMessageStoreResponse.this, HotMessageActivity.class);
		Bundle bundle = new Bundle();
		// HotMessageActivity reads the store as its chat contact
		ChatContact contact = new ChatContact();
		contact.setUserId(storeId);
		contact.setUserName(storeName);
		// Each row must carry tel and store_logo, as well as store_id and store_name.
		contact.setPhone(items.get(i).get("tel").toString());
		contact.setImage(items.get(i).get("store_logo").toString());
		bundle.putSerializable("contact", contact);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
