/*
 * Sends the card request once, in onCreate, and on a reply with code 0 builds a
 * ClubCardListAdapter over the parsed list. items is replaced only when the reply's done is true,
 * and onItemClick reads each card's id and card_no from that same list. Coming back to this screen
 * does not reload the list.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ClubCardListAdapter;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's own club cards. A row opens ClubCardDetail as "my card" (card_type "3") with
 * the card's id and number.
 */
public class MyClubCardList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Starts empty rather than null, and is only ever replaced by the parsed list, never added to
	 * in place.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private ClubCardListAdapter mAdapter;
	private View emptyLayout;
	private ProgressBar progressBar;
	private ImageButton mCancel;
	private MyAsyncTaskGetHelper myAsync;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String responseMsg = msg.obj.toString();
				updateListView(responseMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_club_card_list);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		emptyLayout = findViewById(R.id.empty_layout);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.card.items.get");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
	}

	@SuppressWarnings("unchecked")
	private void updateListView(String respStr) {
		// The spinner is hidden whether or not the reply succeeded.
		progressBar.setVisibility(View.GONE);
		HashMap<String, Object> map = Tools.parseClubCardList(respStr);
		boolean done = (Boolean) map.get("done");
		if (done) {
			// The cast requires the parser to put an ArrayList of maps under list; each successful
			// reply gets a new adapter rather than refreshing an old one.
			items = (ArrayList<HashMap<String, Object>>) map.get("list");
			mAdapter = new ClubCardListAdapter(this, items);
			mListView.setAdapter(mAdapter);
			// With no card the no_card text shows instead of the list.
			if (items.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// On failure no adapter is set and emptyLayout is not shown, so only the toast
			// explains the empty screen.
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items directly, which holds because the adapter was built on this same
		// list; tapping the third row, for example, passes the id and card_no of items.get(2).
		Bundle bundle = new Bundle();
		bundle.putString("card_type", "3");
		bundle.putString("card_id", items.get(position).get("id").toString());
		bundle.putString("card_no", items.get(position).get("card_no").toString());
		Intent intent = new Intent(this, ClubCardDetail.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
