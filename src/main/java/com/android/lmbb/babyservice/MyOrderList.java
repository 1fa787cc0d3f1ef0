/*
 * Loads the user's orders with one request when the screen is created and lists them. Tapping an
 * order opens MyOrderDetail for its order_id. The reply comes back through mHandler with code 0 to
 * updateListView. updateListView replaces orderList and its adapter together, so the click
 * listener indexes the same rows that are shown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.OrderListAdapter;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderList extends Activity implements View.OnClickListener{
	private MyAsyncTaskGetHelper myAsync;
	private ProgressBar progressBar;
	private ImageButton mCancel;
	private ListView mListView;
	private List<HashMap<String,Object>> orderList=new ArrayList<HashMap<String,Object>>();
	OrderListAdapter orderListAdapter;
	private TextView mTitle;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String responseMsg = msg.obj.toString();
					updateListView(responseMsg);
					break;
				default:
					break;
			}						
	    }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		Map<String,Object> map = new HashMap<String,Object>();
		// Only the method is sent, with no page entry, and the list is loaded once each time the
		// screen is created.
		map.put("method", "order.info.items.get");
		myAsync = new MyAsyncTaskGetHelper(mHandler,0,MyOrderList.this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A plain ListView has no offset, so the position indexes orderList directly.
				// This reads the field, so it always sees the latest list.
				String orderId = orderList.get(position).get("order_id").toString();
				// The bundle carries only the order_id, which MyOrderDetail reads from its extras.
				Bundle bundle = new Bundle();
				bundle.putString("order_id", orderId);
				Intent intent = new Intent(MyOrderList.this,MyOrderDetail.class);
				intent.putExtras(bundle);
				MyOrderList.this.startActivity(intent);
			}  				
		});  
		mTitle=(TextView) findViewById(R.id.title);
		mTitle.setText(this.getResources().getString(R.string.my_order));
    	mCancel=(ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}
	
	public void updateListView(String respStr) {
		progressBar.setVisibility(View.GONE);
		// On a done reply, the new list and adapter replace the old ones. Otherwise the msg text
		// is shown in a toast and the rows already shown stay.
		Map<String,Object> map =Tools.parseMyOrderList(respStr);
		boolean done = (Boolean)map.get("done");
		if(done){
			orderList= (ArrayList<HashMap<String, Object>>)map.get("list");
			orderListAdapter = new OrderListAdapter(this,orderList);
			mListView.setAdapter(orderListAdapter);
		}else{
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.cancel:
				// The cancel button, wired in onCreate, goes back the same way as the system back
				// key.
				this.onBackPressed();
				break;
			default:
				break;
		}		
	}
}
