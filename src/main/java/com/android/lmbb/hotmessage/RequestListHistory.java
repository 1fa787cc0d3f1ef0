/*
 * Requests the list of demands once in onCreate with reply code 1 and shows the rows through
 * RequestListAdapter when the reply succeeds. Tapping a row opens HotMessageServiceActivity in
 * history mode, and the cancel button goes back.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestListHistory extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MyAsyncTaskGetHelper myAsync;
	private ListView listView;
	private List<HashMap<String, Object>> list;
	private RequestListAdapter requestAdapter;
	private ProgressBar progressBar;
	private ImageButton mCancel;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg;
			switch (msg.what) {
			case 1:
				responseMsg = msg.obj.toString();
				updateRequestList(responseMsg);
				break;
			default:
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_list_history);
		progressBar = (ProgressBar) findViewById(R.id.buffer);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		// list starts empty so that it is never null before the reply arrives.
		list = new ArrayList<HashMap<String, Object>>();
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);

		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("method", "chnyuesao.demand.items.get");

		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, RequestListHistory.this);
		myAsync.execute(Tools.getRequestUrl(reqMap).toString());
	}

	private void updateRequestList(String resp) {
		// The progress bar is hidden whatever the outcome, before parsing.
		progressBar.setVisibility(View.GONE);
		Map<String, Object> map = Tools.parseRequestList(resp);
		boolean done = (Boolean) map.get("done");
		// On failure no message is shown, and list and the adapter stay as they were.
		if (done) {
			list = (ArrayList<HashMap<String, Object>>) map.get("list");
			requestAdapter = new RequestListAdapter(this, list);
			listView.setAdapter(requestAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions here index list directly, with no offset of one.
		String cateId = list.get(position).get("cate_id").toString();
		// The category name is the first ';'-separated field of content (as RequestSendActivityNew
		// sends it): "A;B;C" gives "A".
		String cateName = list.get(position).get("content").toString().split(";")[0];
		String content = list.get(position).get("content").toString();
		String demandId = list.get(position).get("id").toString();
		Intent intent = new Intent(RequestListHistory.this, HotMessageServiceActivity.class);
		Bundle bundle = new Bundle();
		// Putting "content" in the extras makes HotMessageServiceActivity take its history path,
		// where it fetches demand id and its response count.
		bundle.putString("id", demandId);
		bundle.putString("cate_id", cateId);
		bundle.putString("cate_name", cateName);
		bundle.putString("content", content);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
