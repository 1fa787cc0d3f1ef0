/*
 * Shows a product's detail page and starts its purchase. onCreate requests the product by goods_id
 * tagged 0, and updateCustomerInfo fills the views. It also records whether usable coordinates
 * exist, loads the "simple" page into the WebView and stores the store id in the application. It
 * then disables buying outside the product's time window. Taps open the dialer, a route-planning
 * map, or CommitOrder with quantity "1", which requires login. Web links to other hosts are handed
 * to SuggestionActivity, and the back key steps back through the WebView's history before leaving.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.baidu.map.BaiduMapRoutePlan;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class CustomersDetail extends Activity implements View.OnClickListener{

	private View customerInfoView;
	private ProgressBar progressBar;
	
	private String goodsID;
	private String validity;
	private String price;
	private String nowPrice;
	private String goodsName;
	/**
	 * Taken from the intent and forwarded to CommitOrder, not the store id returned in the reply.
	 */
	private String storeID = "";
	private String brief;
	/**
	 * Defaults to "" so a phone tap before the reply arrives passes the blank check instead of
	 * failing on null.
	 */
	private String phone = "";
	private String address;
	
	private Button buyImmeBtn;
	
	private ImageButton mCancel;
	
	private View phoneLayout;
	private View addressLayout;
	
	private TextView goodNameText;
	private TextView briefText;
	private TextView validityText;
	private TextView phoneText;
	private TextView addressText;
	private TextView priceText;
	private TextView nowPriceText;
	private ImageView customerImage;
	
	private AsyncImageLoader loader;
	
	private LmbbApplication app;
	
	/**
	 * Stays false until the reply carries both coordinates; the address tap checks it before using
	 * latitude and longitude.
	 */
	private boolean hasLocation = false;
	
	/**
	 * Boxed Doubles that are assigned only when hasLocation is set true, and then passed to the
	 * map screen.
	 */
	private Double latitude;
	private Double longitude;
	
	private WebView  webview;
	private String mDetails;
	private String mSimple;
	
	private MyAsyncTaskGetHelper myAsync;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			String responseMsg;
			switch(msg.what) {
			case 0:
				responseMsg = msg.obj.toString();
				updateCustomerInfo(responseMsg);
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customers_detail);
		
		app = (LmbbApplication) getApplicationContext();
		
		Bundle bundle = getIntent().getExtras();
		goodsID = bundle.getString("goods_id");
		storeID = bundle.getString("store_id");
		
		loader = new AsyncImageLoader(getResources().getDrawable(R.drawable.logo));
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		customerInfoView = findViewById(R.id.customer_info);
		// Hidden until updateCustomerInfo runs, so half-filled fields are never shown.
		customerInfoView.setVisibility(View.GONE);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.goods.tuan.item.get");
		map.put("BaobaoGoodsTuan__goods_id", goodsID);
		
		myAsync = new MyAsyncTaskGetHelper(mHandler,0,this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
		
		buyImmeBtn = (Button) findViewById(R.id.buy_immediately);
		buyImmeBtn.setOnClickListener(this);
		
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		phoneLayout  = findViewById(R.id.phone_layout);
		phoneLayout.setOnClickListener(this);
		addressLayout = findViewById(R.id.address_layout);
		addressLayout.setOnClickListener(this);
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		
		customerImage = (ImageView) findViewById(R.id.customer_image);
		nowPriceText = (TextView) findViewById(R.id.now_price);
		priceText = (TextView) findViewById(R.id.price);
		// Draws a line through the original price so it reads as the former price next to
		// now_price.
		priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		phoneText = (TextView) findViewById(R.id.phone);
		addressText = (TextView) findViewById(R.id.address);
		validityText = (TextView) findViewById(R.id.customer_validity);
		goodNameText = (TextView) findViewById(R.id.good_name);
		briefText = (TextView) findViewById(R.id.brief);
	}
	
	/**
	 * Stops the pending detail request when the user backs out with the cancel button.
	 */
	private void cancelAsync() {
		myAsync.cancel(true);
	}
	
	private void updateCustomerInfo(String respStr) {
		progressBar.setVisibility(View.GONE);
		customerInfoView.setVisibility(View.VISIBLE);
		Map<String, Object> customerMap = Tools.parseCustomerDetail(respStr);
		boolean done = (Boolean) customerMap.get("done");
		if (done) {
			
			price = customerMap.get("price").toString();
			nowPrice = customerMap.get("nowprice").toString();
			goodsName = customerMap.get("goods_name").toString();
			brief = customerMap.get("brief").toString();
			phone = customerMap.get("phone").toString();
			address = customerMap.get("address").toString();
			String lati = customerMap.get("latitude").toString();
			String longi = customerMap.get("longitude").toString();
			// The server may send an empty value or the text "null". For example, latitude "31.2"
			// with longitude "null" leaves hasLocation false, while "31.2" and "121.4" are parsed
			// into latitude and longitude.
			if ("".equals(lati) || "".equals(longi) || "null".equals(lati) || "null".equals(longi)) {
				hasLocation = false;
			} else {
				hasLocation = true;
				latitude = Double.valueOf(lati);
				longitude = Double.valueOf(longi);
			}
			
			mSimple = customerMap.get("simple").toString();
			mDetails = customerMap.get("details").toString();
			
			// Only the "simple" page is loaded. The client that filters link clicks is attached
			// right after.
			webview.loadUrl(mSimple);
			webview.setWebViewClient(new MyWebViewClient());
			
			//store_id
			app.setCurrentStoreID(customerMap.get("store_id").toString());

			String beginTime = Tools.formatDate(customerMap.get("begintime").toString());
			String endTime = Tools.formatDate(customerMap.get("overtime").toString());
			String start = customerMap.get("begintime").toString();
			String end = customerMap.get("overtime").toString();
			// 0 means now is inside the window and only then is the validity text built; 1 and 2
			// disable the buy button and label it not started or finished.
			int validate = Tools.isTimeValidate(start, end);//判断是否在活动时间内
			if (validate == 0) {
				validity = beginTime + " " +getResources().getString(R.string.to)+" "+endTime;
			} else if (validate == 1) {
				buyImmeBtn.setEnabled(false);
				buyImmeBtn.setText(getResources().getString(R.string.not_started));
			} else if (validate == 2) {
				buyImmeBtn.setEnabled(false);
				buyImmeBtn.setText(getResources().getString(R.string.been_finished));
			}
			String url = customerMap.get("default_image").toString();
			loadImage(url, customerImage);
			priceText.setText(Tools.formatPrice(price));
			// The strike-through flag is set again when the price text is filled.
			priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			phoneText.setText(phone);
			addressText.setText(address);
			nowPriceText.setText(Tools.formatPrice(nowPrice));
			goodNameText.setText(goodsName);
			briefText.setText(brief);
			validityText.setText(validity);
			
		} else {
			String msg = customerMap.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Quantity is fixed at "1"; CommitOrder sends it as the cart quantity.
	 */
	private void buyImmediately() {
		Intent intent = new Intent(this, CommitOrder.class);
		Bundle bundle = new Bundle();
		bundle.putString("good_id", goodsID);
		bundle.putString("store_id", storeID);
		bundle.putString("good_name", goodsName);
		bundle.putString("quantity", "1");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.cancel:
			cancelAsync();
			onBackPressed();
			break;
		case R.id.buy_immediately:
			// Unlike the card screen, this one is not finished, so the user comes back to it after
			// logging in.
			if (app.getIsLogin()) {
				buyImmediately();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.phone_layout:
			// ACTION_DIAL only opens the dialer with the number filled in; a blank phone does
			// nothing.
			if (phone.trim().length()>0) {
				Uri uri = Uri.parse("tel:"+phone);
				Intent intentCall = new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intentCall);
			} 
			break;
		case R.id.address_layout:
			if (hasLocation) {
				this.searchInMap();
			} else {
				Toast.makeText(this, getResources().getString(R.string.can_not_locate), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * The origin label and the store address name the two ends of the route. The stored
	 * coordinates locate the store and need hasLocation to be true.
	 */
	private void searchInMap() {
		
		Intent intent = new Intent(this, BaiduMapRoutePlan.class);
		Bundle bundle = new Bundle();
		String origin = "我的位置";
		bundle.putString("origin", origin);
		bundle.putString("terminal", address);
		bundle.putDouble("cLatitude", latitude);
		bundle.putDouble("cLongitude", longitude);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * When the loader returns a drawable at once it is set here; otherwise the view is left to the
	 * callback built with it.
	 */
	private void loadImage(String url, ImageView imageView) {
		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url,callbackImpl);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		} 
	}
	
	/**
	 * A link to another host (or none) opens in SuggestionActivity, and the WebView does not load it
	 * (true); the shop's own and the music host's pages load in place (false).
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * The host is parsed from the clicked URL and compared with two fixed hosts. Returning
		 * true also keeps the WebView on its current page, so these links never enter its back
		 * history.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 

			if (!"www.babyshop.example".equals(Uri.parse(url).getHost()) && !"music.baidu.com".equals(Uri.parse(url).getHost())) {
				
				Intent intent = new Intent(CustomersDetail.this, SuggestionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",url);
				intent.putExtras(bundle);
				startActivity(intent);
				
				return true;
			}
			return false;
		}
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own page history; only when no page is left does the key
		// fall through and leave the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack(); 
			return true;
		} 
		// 否则，调用系统的Key Down事件
		return super.onKeyDown(keyCode, event);
	}
}
