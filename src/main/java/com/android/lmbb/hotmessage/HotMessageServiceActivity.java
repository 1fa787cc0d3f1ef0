/*
 * Shows the goods that match a demand and a live count of store responses to it. The extras choose
 * the path. With "request_info", the goods are requested at once (code 2). With "content", the
 * demand record (code 1) and the response count (code 3) are requested, and the record's reply
 * then starts the goods request. mHandler sends each reply to its parser, and the chat_message
 * broadcast receiver raises curRespNum. The count button opens HotMessageStoreResponse with mId,
 * mCateName and mContent only while curRespNum is above zero.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.babyservice.StoreServiceInfo;
import com.android.lmbb.listviewadapter.ServiceListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotMessageServiceActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView mTitleText, mCateNameText, mRequestContentText;
	private Button mRequestCount;
	private int curRespNum = 0;
	private MyAsyncTaskGetHelper myAsync;
	private ImageButton mCancel;
	private ListView mListView;
	private LmbbApplication app;
	private String latitude, longitude, currentPage, pagePer, count, mCateName, mCateId, mContent;
	private String mId;

	/**
	 * Replies from MyAsyncTaskGetHelper arrive here, keyed by the code given to its constructor: 1
	 * is the demand record, 2 the goods list, 3 the response count. Each case reads msg.obj as a
	 * string.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg;
			switch (msg.what) {
			case 1:
				responseMsg = msg.obj.toString();
				getRecordInfo(responseMsg);
				break;
			case 2:
				responseMsg = msg.obj.toString();
				updateServiceList(responseMsg);
				break;
			case 3:
				responseMsg = msg.obj.toString();
				updateStoreNum(responseMsg);
				break;
			default:
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_message_service_list);
		// The receiver registered here stays registered until onDestroy unregisters it.
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("chat_message");
		registerReceiver(receiver, intFilter);
		mTitleText = (TextView) findViewById(R.id.title);

		app = (LmbbApplication) getApplication();
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());

		mCateNameText = (TextView) findViewById(R.id.request_cate);
		mRequestContentText = (TextView) findViewById(R.id.request_content);
		mRequestCount = (Button) findViewById(R.id.store_num);
		mRequestCount.setOnClickListener(this);
		// The button shows 0 until a code 3 reply or a chat_message broadcast raises curRespNum.
		mRequestCount.setText(String.valueOf(curRespNum));
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The extras must carry cate_name and cate_id in both modes.
		Bundle bundle = getIntent().getExtras();
		mCateName = bundle.getString("cate_name");
		mCateId = bundle.getString("cate_id");
		// Fresh-request mode fetches goods at once, filtered by category, attrs and location.
		// The demand text is kept in mContent for the response screen.
		if (bundle.containsKey("request_info")) {
			mContent = bundle.getString("request_info");
			mRequestContentText.setText(mContent);
			mId = bundle.getString("id");
			String attrs = bundle.getString("attrs");

			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("method", "chnyuesao.goods.items.get");
			requestMap.put("BaobaoGoods__attrs", attrs);
			requestMap.put("BaobaoGoods__is_join_laxin", "1");
			requestMap.put("BaobaoGoods__cate_id", mCateId);
			requestMap.put("BaobaoGoods__latitude", latitude);
			requestMap.put("BaobaoGoods__longitude", longitude);
			// The reply to this request goes to updateServiceList through code 2.
			MyAsyncTaskGetHelper myAsync = new MyAsyncTaskGetHelper(mHandler, 2, HotMessageServiceActivity.this);
			myAsync.execute(Tools.getRequestUrl(requestMap).toString());
		} else if (bundle.containsKey("content")) {
			mTitleText.setText(getResources().getString(R.string.history_record));
			String id = bundle.getString("id");
			String content = bundle.getString("content");
			mRequestContentText.setText(content);

			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("method", "chnyuesao.demand.item.get");
			reqMap.put("BaobaoDemand__id", id);
			// The code 1 reply goes to getRecordInfo, which sets mId and mContent before
			// requesting the goods.
			myAsync = new MyAsyncTaskGetHelper(mHandler, 1, HotMessageServiceActivity.this);
			myAsync.execute(Tools.getRequestUrl(reqMap).toString());

			// The first URL has already been built into a string, so clearing and reusing the map
			// does not change the request sent.
			reqMap.clear();
			reqMap.put("method", "chnyuesao.demand.store.item.count");
			reqMap.put("BaobaoDemandStore__demand_id", id);
			myAsync = new MyAsyncTaskGetHelper(mHandler, 3, HotMessageServiceActivity.this);
			myAsync.execute(Tools.getRequestUrl(reqMap).toString());
		}
		// The category label is set in both modes, and also when the extras carry neither key.
		mCateNameText.setText(mCateName);
	}

	/**
	 * The adapter and items hold the goods rows last parsed, which onItemClick reads by index.
	 */
	ServiceListAdapter adapter;
	ArrayList<HashMap<String, Object>> items;

	/**
	 * Parses the goods reply with Tools. On success it binds a new ServiceListAdapter over the
	 * parsed list, and on failure it shows the server's msg in a toast.
	 */
	private void updateServiceList(String respStr) {
		items = new ArrayList<HashMap<String, Object>>();
		Map<String, Object> respMap = Tools.parseStoreServiceList(respStr);
		boolean done = (Boolean) respMap.get("done");
		// items takes the parsed list whatever the outcome, before done is checked.
		items = (ArrayList<HashMap<String, Object>>) respMap.get("list");
		if (done) {
			adapter = new ServiceListAdapter(this, items, false);
			mListView.setAdapter(adapter);
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets the button label and curRespNum from the same reply, so the check in onClick matches
	 * what the user sees.
	 */
	private void updateStoreNum(String respStr) {
		Map<String, Object> respMap = Tools.parseResponseStoreNum(respStr);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			String count = respMap.get("count").toString();
			mRequestCount.setText(count);
			// The count must be an integer string; for example "3" sets curRespNum to 3, which
			// lets the button open the responses.
			curRespNum = Integer.parseInt(count);
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores mId and mContent for the response screen, then requests goods by category, attribute
	 * and location.
	 */
	private void getRecordInfo(String respStr) {
		Map<String, Object> respMap = Tools.parseRequestRecordInfo(respStr);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			mId = respMap.get("id").toString();
			mContent = respMap.get("content").toString();
			String cateId = respMap.get("cate_id").toString();
			String attribute = respMap.get("attribute").toString();
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("method", "chnyuesao.goods.items.get");
			requestMap.put("BaobaoGoods__attrs", attribute);
			requestMap.put("BaobaoGoods__is_join_laxin", "1");
			requestMap.put("BaobaoGoods__cate_id", cateId);
			requestMap.put("BaobaoGoods__latitude", latitude);
			requestMap.put("BaobaoGoods__longitude", longitude);
			MyAsyncTaskGetHelper myAsync = new MyAsyncTaskGetHelper(mHandler, 2, HotMessageServiceActivity.this);
			myAsync.execute(Tools.getRequestUrl(requestMap).toString());
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The refresh and load-more callbacks do nothing here, because the goods list is shown in a
	 * plain ListView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Maps the tapped row to its goods and opens StoreServiceInfo with the row's ids, brief and
	 * booking flags.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one, so tapping position 3 reads items.get(2).
		int i = position - 1;
		String goods_id = items.get(i).get("goods_id").toString();
		String store_id = items.get(i).get("store_id").toString();
		String brief = items.get(i).get("brief").toString();
		String cate_id = items.get(i).get("cate_id").toString();
		// is_book and is_buy must be stored as Boolean values in each row for these casts.
		boolean is_book = (Boolean) items.get(i).get("is_book");
		boolean is_buy = (Boolean) items.get(i).get("is_buy");
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		bundle.putString("store_id", store_id);
		bundle.putString("cate_id", cate_id);
		bundle.putString("brief", brief);
		bundle.putBoolean("is_book", is_book);
		bundle.putBoolean("is_buy", is_buy);
		Intent intent = new Intent(HotMessageServiceActivity.this, StoreServiceInfo.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_num:
			// The response screen opens only when at least one response is counted. In history
			// mode mId is set only after getRecordInfo succeeds.
			if (curRespNum > 0) {
				Intent intent = new Intent(HotMessageServiceActivity.this, HotMessageStoreResponse.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", mId);
				bundle.putString("cate_name", mCateName);
				bundle.putString("content", mContent);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before super.onDestroy, matching the registration in
		// onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras must hold a string array under chat_message with at least two elements,
			// and the second is the message text.
			if (intent.getAction().equals("chat_message")) {
				Bundle b = intent.getExtras();
				String[] message = b.getStringArray("chat_message");
				String msg = message[1];
				// The text before the first "____" is tested; for example "---{a}---____b" becomes
				// "---{a}---", which is counted. Text with no "____" is tested whole.
				String[] msgs = msg.split("____");
				msg = msgs[0];
				// Messages framed as ---{...}--- count as store responses
				if (msg.trim().startsWith("---{") && msg.trim().endsWith("}---")) {
					Log.e("----- 广播监听 -----", "------");
					// Each framed message adds one to the local count without asking the server.
					curRespNum++;
					mRequestCount.setText(String.valueOf(curRespNum));
				}

			}
		}
	};
}
