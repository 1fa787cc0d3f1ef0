/*
 * Loads one order by the order_id in the starting intent and shows its number, amount, time, goods
 * count and goods rows. The request parameters sit in the field map and are sent through
 * MyAsyncTaskGetHelper on create and again on each resume, and mHandler hands the reply to
 * updateOrderDetail. The order status in the reply decides which action is offered: status 1 shows
 * the pay button, which leads to AffirmOrder, and status 2 with a non-empty refund list shows the
 * refund button, which leads to OrderRefund. pay and orderRefund read fields that
 * updateOrderDetail stores, so a done reply has to come first.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ListViewForScrollView;
import com.android.lmbb.listviewadapter.MyOrderGoodsListAdapter;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderDetail extends Activity implements View.OnClickListener{
	private MyAsyncTaskGetHelper myAsync;
	private ProgressBar progressBar;
	private ImageButton mCancel;
	ServiceListAdapter1 imageAdapter;
	private ListViewForScrollView listView;
	private List<HashMap<String,Object>> goodsList=new ArrayList<HashMap<String,Object>>();
	private Button payBtn;
	private TextView orderSNText;
	private TextView orderAmountText;
	private TextView confirmTimeText;
	private String orderID;
	private String orderSN;
	private String orderAmount;
	private String notifyUrl;
	private String goodsName;
	private String goodsNum;
	private TextView payNameText;
	private TextView goodsNumText;
	private Button refundBtn;
	private ArrayList<String> refundList = new ArrayList<String>();
	private MyOrderGoodsListAdapter adapter;
	/**
	 * Request parameters for the order query, built in onCreate and sent again by onResume.
	 */
	Map<String,Object> map = new HashMap<String,Object>();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String responseMsg = msg.obj.toString();
					updateOrderDetail(responseMsg);
					break;
				default:
					break;
			}						
	    }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		listView = (ListViewForScrollView)findViewById(R.id.listview);
		orderSNText=(TextView)findViewById(R.id.order_sn);
		orderAmountText=(TextView)findViewById(R.id.order_amount);
		confirmTimeText=(TextView)findViewById(R.id.order_time);
		refundBtn=(Button) findViewById(R.id.order_refund);
		payBtn=(Button)findViewById(R.id.pay);
		payBtn.setVisibility(View.GONE);
		payBtn.setOnClickListener(this);
		goodsNumText = (TextView)findViewById(R.id.goods_count);
		// The starting intent must carry extras that hold order_id; it becomes the
		// OrderInfo__order_id parameter.
		orderID = this.getIntent().getExtras().getString("order_id");
		map.put("method", "order.info.item.get");
		map.put("OrderInfo__order_id",orderID);
		myAsync = new MyAsyncTaskGetHelper(mHandler,0,MyOrderDetail.this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
    	mCancel = (ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();  
		// The pay button stays hidden until the fresh reply shows status 1 again, and the progress
		// bar shows while the order reloads. This runs on every resume, including the return from
		// the screens that pay and orderRefund open.
		payBtn.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		myAsync = new MyAsyncTaskGetHelper(mHandler,0,MyOrderDetail.this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.cancel:
				this.onBackPressed();
				break;
			case R.id.pay:
				this.pay();
				break;
			case R.id.order_refund:
				this.orderRefund();
				break;
			default:
				break;
		}
	}
	
	public void updateOrderDetail(String respStr){
		progressBar.setVisibility(View.GONE);
		// This local map holds the parsed reply and hides, inside this method, the field map that
		// holds the request parameters.
		Map<String,Object> map =Tools.parseMyOrderDetail(respStr);
		boolean done = (Boolean)map.get("done");
		if(done){
			goodsList= (ArrayList<HashMap<String, Object>>)map.get("list");
			orderSN = map.get("order_sn").toString();
			String order_status = map.get("order_status").toString();
			map.get("pay_id").toString();
			map.get("pay_name").toString();
			orderAmount = map.get("order_amount").toString();
			String confirmTime = map.get("confirm_time").toString();
			notifyUrl = map.get("notify_url").toString();
			goodsName = map.get("goods_name").toString();
			goodsNum = map.get("goods_num").toString();
			// Only status 1 makes the pay button visible, and only status 2 can make the refund
			// button visible.
			if(order_status.equals("1")){
				this.getResources().getString(R.string.not_pay);
				payBtn.setVisibility(View.VISIBLE);
			}else if(order_status.equals("2")){
				this.getResources().getString(R.string.already_pay);
				// The refund button gets its click listener only here, so orderRefund is reached
				// only when refund_list has at least one entry.
				refundList = (ArrayList<String>) map.get("refund_list");
				if(refundList.size() > 0){
					refundBtn.setVisibility(View.VISIBLE);
					refundBtn.setOnClickListener(this);
				}else{
					if(refundBtn.getVisibility() == View.VISIBLE){
						refundBtn.setVisibility(View.GONE);
					}
				}
			}else if(order_status.equals("6")){
				this.getResources().getString(R.string.canceled);
			}
			orderSNText.setText(orderSN);
			orderAmountText.setText(Tools.formatPrice(orderAmount));
			confirmTimeText.setText(Tools.formatTime(confirmTime));
			goodsNumText.setText(goodsNum);
			// The adapter is told whether the status is 2 and is built on the goods list from this
			// reply.
			adapter = new MyOrderGoodsListAdapter(this,goodsList,order_status.equals("2"));
			listView.setAdapter(adapter);
		}else{
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	public void pay(){
		Bundle bundle = new Bundle();
		bundle.putString("buy_type", "order_buy");
		// This runs only from the pay button, which status 1 shows, so goodsName is set by then.
		// The last character of goods_name is dropped, so a 5-character name passes its first 4,
		// and an empty name would make substring throw.
		bundle.putString("good_name",goodsName.substring(0, goodsName.length()-1));
		bundle.putString("total_price",orderAmount);
		bundle.putString("order_sn",orderSN);
		bundle.putString("pay_type", "3");
		bundle.putString("notify_url", notifyUrl);
		Intent intent = new Intent(this,AffirmOrder.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	public void orderRefund(){
		Bundle bundle = new Bundle();
		bundle.putString("order_id", orderID);
		// refundList is the refund_list from the last status-2 reply that set up the refund
		// button.
		bundle.putStringArrayList("refund_list",refundList);
		Intent intent = new Intent(this,OrderRefund.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
