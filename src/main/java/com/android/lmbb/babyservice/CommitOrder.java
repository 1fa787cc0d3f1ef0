/*
 * Adds one product to the shopping cart, then lets the user go on to confirm the order. onCreate
 * sends the add request tagged 0 with the goods, store and quantity from the intent, and keeps the
 * order details hidden behind a progress bar. updateResponseMsg reveals them, stores the returned
 * rec_id and price, and enables commit only if the add succeeded. commit hands the name, rec_id
 * and payment type to AffirmOrder and finishes this screen.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class CommitOrder extends Activity implements View.OnClickListener{
	
	private TextView goodNameText;
	private TextView priceText;
	
	private TextView countText;
	
	private ImageView mCancel;
	
	private String goodName;
	private String goodID;
	private String storeID;
	private String price;
	private String quantity;
	private String recID;
	
	private Button commitBtn;
	
	private ProgressBar progressBar;
	
	/**
	 * Shown in the count view when the screen opens.
	 */
	private int curNum = 1;
	
	/**
	 * Passed unchanged to AffirmOrder as pay_type.
	 */
	private String payType = "3";
	
	private MyAsyncTaskGetHelper myAsync;
	
	private View orderInfoView;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg;
			switch(msg.what) {
			case 0:
				responseMsg = msg.obj.toString();
				updateResponseMsg(responseMsg);
				break;
			case 1:
				responseMsg = msg.obj.toString();
				break;
			}
			
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customers_commit_order);
		
		orderInfoView = findViewById(R.id.order_info_layout);
		orderInfoView.setVisibility(View.GONE);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		Bundle bundle = getIntent().getExtras();
		goodID =bundle.getString("good_id");
		goodName =bundle.getString("good_name");
		storeID =bundle.getString("store_id");
		// Kept as a string and sent as-is; CustomersDetail always passes "1".
		quantity =bundle.getString("quantity");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "cart.item.add");
		map.put("Cart__store_id", storeID);
		map.put("Cart__goods_id", goodID);
		map.put("Cart__quantity", quantity);
		
		// Tag 0 matches the handler case that calls updateResponseMsg.
		myAsync = new MyAsyncTaskGetHelper(mHandler,0, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
		
		// These views are looked up after the request has started. That still works because the
		// reply is delivered through the main-thread handler, which only runs after onCreate
		// returns.
		goodNameText = (TextView) findViewById(R.id.name_text);
		goodNameText.setText(goodName);
		
		priceText = (TextView) findViewById(R.id.price_text);
		
		countText = (TextView) findViewById(R.id.count);
		countText.setText(String.valueOf(curNum));
		
		mCancel = (ImageView) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		commitBtn = (Button) findViewById(R.id.commit);
		commitBtn.setOnClickListener(this);
	}
	
	private void updateResponseMsg(String response) {
		progressBar.setVisibility(View.GONE);
		orderInfoView.setVisibility(View.VISIBLE);
		HashMap<String, Object> map = Tools.parseShoppingCart(response);
		boolean done = (Boolean) map.get("done");
		// without a rec_id there is nothing to confirm
		commitBtn.setEnabled(done);
		if (done) {
			recID = map.get("rec_id").toString();
			price = map.get("price").toString();
			// The raw price string from the cart reply is kept in price, and only the formatted
			// value is displayed.
			priceText.setText(Tools.formatPrice(price));
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.commit:
			commit();
			break;
		}
	}
	
	/**
	 * recID is set only when the cart add succeeded, and the commit button is enabled only then,
	 * so a tap always carries a rec_id.
	 */
	private void commit() {
		Bundle bundle = new Bundle();
		bundle.putString("good_name", goodName);
		bundle.putString("rec_id", recID);
		bundle.putString("pay_type", payType);
		
		Intent intent = new Intent(this, AffirmOrder.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
		finish();
	}

}
