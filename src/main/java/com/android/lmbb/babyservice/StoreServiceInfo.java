package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.htmlimageloader.URLImageGetter;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Goods detail: one goods item by goods_id with its photos, name, price, attributes, description
 * and rating. It offers booking (is_book, opens Appointment), buying (is_buy, opens CommitOrder),
 * collecting and the evaluation list; buying, booking and collecting need a login first. Given
 * coin and coinCount (from the gift list), the goods is a gift: buying becomes exchanging it for
 * coins. Only goods_id is always given; store_id, cate_id, is_book and is_buy come from the reply
 * when missing, and collect_id (from the favourites) means the goods is already collected.
 * StoreYuesaoInfo shows maternity nurses with this code and its own layout.
 */
public class StoreServiceInfo extends Activity implements View.OnClickListener {

	// Message codes for server responses
	private static final int MSG_GOODS_INFO = 0;
	private static final int MSG_EXCHANGE = 3;

	private LmbbApplication app;

	private String goodsID;
	private String goodsName;
	private String storeID;
	private String cateID;
	/** The user's coins and the gift's price in coins; both null unless opened from the gift list. */
	private String coinCount;
	private String coin;
	/** Null until the extras or the reply tell. */
	private Boolean isBook;
	private Boolean isBuy;
	private String evaluation;
	private String detailScore;

	private ImageButton mCancel;
	private TextView titleText;
	private ProgressBar progressBar;
	private LinearLayout imageLayout;
	private TextView sellingPointText;
	private RatingBar totalEvaluateBar;
	private TextView evaluateNumText;
	private View bottomLayout;
	private Button appointmentBtn;
	private Button buyBtn;

	/** The views whose ids differ between this layout and the yuesao one (see findDetailViews). */
	protected View infoView;
	protected TextView nameText;
	protected LinearLayout attriLayout;
	protected TextView descriptionText;
	protected View evaluateView;
	protected TextView priceText;

	private AsyncImageLoader loader;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg = msg.obj.toString();
			switch (msg.what) {
			case MSG_GOODS_INFO:
				updateGoodsInfo(responseMsg);
				break;
			case MSG_EXCHANGE:
				updateExchange(responseMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		app = (LmbbApplication) getApplicationContext();

		Bundle bundle = getIntent().getExtras();
		goodsID = bundle.getString("goods_id");
		storeID = bundle.getString("store_id");
		cateID = bundle.getString("cate_id");
		coinCount = bundle.getString("coinCount");
		coin = bundle.getString("coin");
		if (bundle.containsKey("is_book")) {
			isBook = bundle.getBoolean("is_book");
		}
		if (bundle.containsKey("is_buy")) {
			isBuy = bundle.getBoolean("is_buy");
		}

		loader = new AsyncImageLoader(getResources().getDrawable(R.drawable.logo));

		findDetailViews();
		evaluateView.setOnClickListener(this);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		// The collect button takes its own clicks and replies.
		new DetailHelper(this, "goods", goodsID, bundle.getString("collect_id"));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		imageLayout = (LinearLayout) findViewById(R.id.goods_image_layout);
		sellingPointText = (TextView) findViewById(R.id.selling_point);
		priceText = (TextView) findViewById(R.id.price);
		totalEvaluateBar = (RatingBar) findViewById(R.id.total_evaluate);
		evaluateNumText = (TextView) findViewById(R.id.evaluate_num);
		bottomLayout = findViewById(R.id.bottom_layout);
		appointmentBtn = (Button) findViewById(R.id.appointment);
		appointmentBtn.setOnClickListener(this);
		buyBtn = (Button) findViewById(R.id.buy);
		buyBtn.setOnClickListener(this);

		if (coin != null) {
			titleText.setText(getResources().getString(R.string.gift_exchange));
			buyBtn.setText(getResources().getString(R.string.exchange_immediately));
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.goods.item.get");
		map.put("BaobaoGoods__goods_id", goodsID);
		new MyAsyncTaskGetHelper(mHandler, MSG_GOODS_INFO, this).execute(Tools.getRequestUrl(map).toString());
	}

	/**
	 * The layout of this screen; StoreYuesaoInfo gives its own.
	 */
	protected int getLayoutId() {
		return R.layout.store_service_info;
	}

	/**
	 * Finds the views whose ids differ between the layouts: the content, the name, the attribute
	 * list, the description and the evaluation entry. Here the description and the evaluation
	 * entry are their own layouts, added to dynamic_layout.
	 */
	protected void findDetailViews() {
		infoView = findViewById(R.id.service_info_layout);
		nameText = (TextView) findViewById(R.id.goods_name);
		attriLayout = (LinearLayout) findViewById(R.id.attri_layout);

		LinearLayout dynamicLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
		evaluateView = getLayoutInflater().inflate(R.layout.service_info_evaluation_list, dynamicLayout, false);
		dynamicLayout.addView(evaluateView);
		View descriptionView = getLayoutInflater().inflate(R.layout.service_info_description, dynamicLayout,
				false);
		dynamicLayout.addView(descriptionView);
		descriptionText = (TextView) descriptionView.findViewById(R.id.content);
	}

	/**
	 * One row of the attribute list.
	 */
	protected View newAttributeRow(String name, String value) {
		View row = getLayoutInflater().inflate(R.layout.service_field, attriLayout, false);
		((TextView) row.findViewById(R.id.service_field_title)).setText(name);
		((TextView) row.findViewById(R.id.goods_field)).setText(value);
		return row;
	}

	private void updateGoodsInfo(String respStr) {
		progressBar.setVisibility(View.GONE);
		// The reply's retval keys come back under the same names (Tools' generic detail parse).
		HashMap<String, Object> goodsMap = Tools.parseCustomerDetail(respStr);
		boolean done = (Boolean) goodsMap.get("done");
		if (done) {
			infoView.setVisibility(View.VISIBLE);
			showGoods(goodsMap);
		} else {
			String msg = goodsMap.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the goods item of the reply and the actions it allows.
	 */
	@SuppressWarnings("unchecked")
	protected void showGoods(HashMap<String, Object> goodsMap) {
		goodsName = goodsMap.get("goods_name").toString();
		nameText.setText(goodsName);
		sellingPointText.setText(goodsMap.get("brief").toString());
		// A gift is priced in coins.
		if (coin != null) {
			priceText.setText(coin + getResources().getString(R.string.coin));
		} else {
			priceText.setText(Tools.formatPrice(goodsMap.get("price").toString()));
		}

		ArrayList<Object> images = (ArrayList<Object>) goodsMap.get("images");
		for (int i = 0; i < images.size(); i++) {
			imageLayout.addView(DetailHelper.newImageView(this, loader, images.get(i).toString(), 200,
					R.drawable.logo));
		}

		ArrayList<Object> attriList = (ArrayList<Object>) goodsMap.get("attri_list");
		for (int i = 0; i < attriList.size(); i++) {
			HashMap<String, Object> attri = (HashMap<String, Object>) attriList.get(i);
			attriLayout.addView(newAttributeRow(attri.get("name").toString(), attri.get("content").toString()));
		}

		// The description is HTML; its pictures are fetched into the text as they arrive.
		descriptionText.setText(Html.fromHtml(goodsMap.get("description").toString(),
				new URLImageGetter(this, descriptionText), null));

		evaluation = goodsMap.get("evaluation").toString();
		detailScore = goodsMap.get("detail_score").toString();
		totalEvaluateBar.setRating(Float.parseFloat(evaluation));
		evaluateNumText.setText(getResources().getString(R.string.evaluate_num,
				goodsMap.get("evaluationCount").toString()));

		if (storeID == null) {
			storeID = goodsMap.get("store_id").toString();
		}
		if (cateID == null || cateID.equals("")) {
			cateID = goodsMap.get("cate_id").toString();
		}
		if (isBook == null) {
			isBook = (Boolean) goodsMap.get("is_book");
		}
		if (isBuy == null) {
			isBuy = (Boolean) goodsMap.get("is_buy");
		}
		appointmentBtn.setVisibility(isBook ? View.VISIBLE : View.GONE);
		buyBtn.setVisibility(isBuy ? View.VISIBLE : View.GONE);
		bottomLayout.setVisibility(isBook || isBuy ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		if (v == evaluateView) {
			showEvaluations();
			return;
		}
		switch (v.getId()) {
		case R.id.cancel:
			onBackPressed();
			break;
		// Booking, buying and exchanging act for the user (as collecting does, see DetailHelper), so
		// a logged-out tap opens the login screen instead.
		case R.id.appointment:
			if (app.getIsLogin()) {
				appointment();
			} else {
				login();
			}
			break;
		case R.id.buy:
			if (!app.getIsLogin()) {
				login();
			} else if (coin != null) {
				exchange();
			} else {
				buy();
			}
			break;
		}
	}

	private void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void appointment() {
		Intent intent = new Intent(this, Appointment.class);
		Bundle bundle = new Bundle();
		bundle.putString("cate_id", cateID);
		bundle.putString("goods_id", goodsID);
		// The same type the user's appointment list asks for.
		bundle.putString("type", "appointment");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void buy() {
		Intent intent = new Intent(this, CommitOrder.class);
		Bundle bundle = new Bundle();
		bundle.putString("good_id", goodsID);
		bundle.putString("good_name", goodsName);
		bundle.putString("store_id", storeID);
		// One item, as a string because CommitOrder reads it with getString.
		bundle.putString("quantity", "1");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Exchanges the gift on the server, unless the user's coins already fall short of its price.
	 */
	private void exchange() {
		if (Double.parseDouble(coinCount) < Double.parseDouble(coin)) {
			Toast.makeText(this, getResources().getString(R.string.coin_not_enough), Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "user.coin.exchange");
		map.put("UserCoin__goods_id", goodsID);
		new MyAsyncTaskGetHelper(mHandler, MSG_EXCHANGE, this).execute(Tools.getRequestUrl(map).toString());
	}

	private void updateExchange(String respStr) {
		// The reply carries the user's new coin balance, as user.coin.balance.get does.
		HashMap<String, Object> map = Tools.parseCoinInfo(respStr);
		boolean done = (Boolean) map.get("done");
		if (done) {
			coinCount = map.get("balance").toString();
			Toast.makeText(this, getResources().getString(R.string.exchange_suc), Toast.LENGTH_LONG).show();
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	private void showEvaluations() {
		Intent intent = new Intent(this, ServiceEvaluateList.class);
		Bundle bundle = new Bundle();
		bundle.putString("good_id", goodsID);
		bundle.putString("total_score", evaluation);
		bundle.putString("detail_score", detailScore);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
