/*
 * Menu screen with three tappable rows that open the user's order list, appointment list or
 * shopping cart, and a cancel image that goes back. onCreate makes this activity the click
 * listener of every row, and onClick picks the screen to start by the id of the tapped view.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.lmbb.R;

/**
 * 我的事务列表，包括购物车、订单列表、服务申请列表
 * 
 */
public class MyBusiness extends Activity implements View.OnClickListener {

	public ImageView mCancel;
	private View mySubscribeLayout;
	private View myOrderLayout;
	private View myShoppingCart;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_business);
		mCancel = (ImageView) this.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		myOrderLayout = this.findViewById(R.id.my_order_layout);
		myOrderLayout.setOnClickListener(this);
		mySubscribeLayout = this.findViewById(R.id.my_subscribe_layout);
		mySubscribeLayout.setOnClickListener(this);
		myShoppingCart=findViewById(R.id.my_shopping_cart);
		myShoppingCart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		switch (id) {
		// The cancel view starts no activity; it acts like the system back key, and the intent
		// built above goes unused.
		case R.id.cancel:
			this.onBackPressed();
			break;
		case R.id.my_order_layout:
			intent.setClass(this,MyOrderList.class);
			this.startActivity(intent);
			break;
		case R.id.my_subscribe_layout:
			intent.setClass(this,MyAppointmentList.class);
			// Only the appointment list is started with an extra, the type key set to appointment.
			intent.putExtra("type", "appointment");
			this.startActivity(intent);
			break;
		case R.id.my_shopping_cart:
			intent.setClass(this, MyShoppingCart.class);
			this.startActivity(intent);
			break;
		}
	}

}
