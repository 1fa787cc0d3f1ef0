/*
 * Shows the personal area, with login state, account rows, daily sign-in and the collect list.
 * updateUserView reads login state and the user from LmbbApplication in onCreate and again in
 * onResume, so returning from LoginActivity refreshes the header. Account rows open their page
 * when logged in and LoginActivity otherwise. sign() starts MyAsyncTaskGetHelper with mHandler and
 * code 0, and the handler passes the response text to updateSignInfo, which shows it as a toast.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.main.User;
import com.android.lmbb.util.ImageLoader;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人专区
 *
 */
public class BabyServicePersonalZone extends Activity implements View.OnClickListener{
	
	private View myBusiness,myCustomers,signView,collectView,userInfoView,myCoin;
	private View myClubCard,myShoppingCartView,myWallet,notLoginView,userNameView;
	private TextView userNameText,locationText;
	private ImageView userPhoto;
	private String userID;
	private User user;
	private boolean isLogin;
	private LmbbApplication lmbb;
	private MyAsyncTaskGetHelper myAsync;
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and can update
	 * views. Code 0 matches the code passed in sign().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String responseMsg = msg.obj.toString();
				updateSignInfo(responseMsg);
				break;
			default:
				break;
			}
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_service_personal_zone);
        
        lmbb = (LmbbApplication)getApplicationContext();
        
        notLoginView = findViewById(R.id.not_login_layout);
        userNameView = findViewById(R.id.user_name_layout);
        
        userInfoView = findViewById(R.id.user_layout);
        userInfoView.setOnClickListener(this);
        locationText = (TextView)findViewById(R.id.location);
        userNameText = (TextView)findViewById(R.id.user_name);
        userPhoto = (ImageView)findViewById(R.id.user_photo); 
        // Runs only after the header views above are found, because it writes to them.
        updateUserView();
        
        myBusiness = findViewById(R.id.my_business);
        myBusiness.setOnClickListener(this);
        myCustomers = findViewById(R.id.my_customers);
        myCustomers.setOnClickListener(this);
        myClubCard = findViewById(R.id.my_club_card);
        myClubCard.setOnClickListener(this);
        myShoppingCartView = findViewById(R.id.my_shopping_cart);
        myShoppingCartView.setOnClickListener(this);
        myWallet = findViewById(R.id.my_wallet);
        myWallet.setOnClickListener(this);
        myCoin = findViewById(R.id.my_coin);
        myCoin.setOnClickListener(this);
        
        signView = findViewById(R.id.sign_layout);
        signView.setOnClickListener(this);
        collectView = findViewById(R.id.collect_layout);
        collectView.setOnClickListener(this);
    }

	public void onClick(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// user is attached before the login check, so it is null if nobody has logged in yet.
		bundle.putSerializable("user", user);
		int id = view.getId();
		switch (id) {
		case R.id.user_layout:
			// isLogin is the value cached by the last updateUserView, not a fresh read.
			if(isLogin){
				intent.setClass(this, MyAccount.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				login();
			}
			break;
		case R.id.sign_layout:
			sign();
			break;
		case R.id.collect_layout:
			collect();
			break;
		case R.id.my_business:
			if(isLogin){
				intent.setClass(this, MyAppointmentList.class);
				// Tells MyAppointmentList which list type to show.
				bundle.putString("type", "appointment");
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				login();
			}
			break;
		case R.id.my_customers:
			if(isLogin){
				intent.setClass(this, MyOrderList.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				login();
			}
			break;
		case R.id.my_club_card:
			if(isLogin){
				intent.setClass(this, MyClubCardList.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				login();
			}
			break;
		case R.id.my_shopping_cart:
			if(isLogin){
				intent.setClass(this, MyShoppingCart.class);
				startActivity(intent);
			}else{
				login();
			}
			break;
		case R.id.my_wallet:
			if(isLogin){
				intent.setClass(this, MyBalance.class);
				startActivity(intent);
			}else{
				login();
			}
			break;
		case R.id.my_coin:
			if(isLogin){
				intent.setClass(this, MyCoin.class);
				startActivity(intent);
			}else{
				login();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes the header so a login or logout done elsewhere shows when the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateUserView();
	}
	
	/**
	 * Clears the saved login flags and credentials but keeps user_id, then marks the application
	 * logged out and redraws the header.
	 */
	private void exit(){
		SharedPreferences pref=getSharedPreferences("LOGIN_STATUS", MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putBoolean("done", false);
		editor.putBoolean("auto_login", false);
		editor.putString("username", "");
		editor.putString("userpassword", "");
		editor.putString("user_id", userID);
		editor.commit();
		lmbb.setIsLogin(false);
		updateUserView();
	}
	
	private void collect(){
		Intent intent = new Intent(this, MyCollectActivity.class);
		startActivity(intent);
	}
	
	private void login(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	private void sign(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "user.sign.item.add");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		// Tools.getRequestUrl builds the request from the method name, and the response arrives
		// through mHandler.
		myAsync.execute(Tools.getRequestUrl(map).toString());
	}
	//更新签到信息
	private void updateSignInfo(String respStr){
		// Expects a Boolean "done", plus "coin" on success (formatted into sign_suc, for example a
		// coin value of 5) or "msg" on failure.
		HashMap<String , Object> map = Tools.parseSignResult(respStr);
		String msg = "";
		if((Boolean) map.get("done")){
			String coin = map.get("coin").toString();
			msg = String.format(getResources().getString(R.string.sign_suc), coin);
		}else{
			msg = map.get("msg").toString();
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	//更新用户信息
	private void updateUserView(){
		// Every view change depends on this flag, so both branches set both layouts' visibility.
		isLogin = lmbb.getIsLogin();
		if(isLogin){
			user = lmbb.getLoginUser();
			locationText.setText(lmbb.getAddress());
			userNameText.setText(user.getUserName());
			// A new ImageLoader is created for each refresh and started with the user's photo URL.
			ImageLoader imageLoader = new ImageLoader(this,userPhoto);
			imageLoader.execute(user.getUrl());
			userID = user.getUserID();
			userNameView.setVisibility(View.VISIBLE);
			notLoginView.setVisibility(View.GONE);
		}else{
			notLoginView.setVisibility(View.VISIBLE);
			userNameView.setVisibility(View.GONE);
			// Clears the avatar so a previous user's photo does not stay after logout.
			userPhoto.setImageDrawable(null);
		}
	}
}
