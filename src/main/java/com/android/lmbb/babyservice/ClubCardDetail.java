/*
 * Shows one store card's details and lets a logged-in user apply for it. onCreate reads the intent
 * extras, builds a request chosen by card_type, and sends it through MyAsyncTaskGetHelper tagged
 * 1. mHandler hides the progress bar and routes each reply by its what code: 1 goes to
 * updateClubCard and 2 to updateApplyClubCard. Tapping apply either sends an add request tagged 2
 * behind a progress dialog, or opens the login screen. A non-empty mCardNo means the user already
 * holds the card, so both update paths hide the apply button once a number is known.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class ClubCardDetail extends Activity implements View.OnClickListener{
	
	private TextView mTitleText;
	private ProgressBar progressBar;
	private View contentLayout;
	
	private TextView mStoreNameText;
	private TextView mDiscountText;
	private TextView mBriefText;
	private TextView mCardNoText;
	
	private String mStoreName;
	private String mDiscount;
	private String mBrief;
	/**
	 * Starts as the empty string so updateClubCard can compare it with "" when no card_no extra
	 * was given; any non-empty value hides the apply button.
	 */
	private String mCardNo = "";
	private String mCardID;
	private String mStoreID;
	private String cardType;
	
	private TextView noDataText;
	
	private MyAsyncTaskGetHelper myAsync;
	
	private ImageButton mCancel;
	
	private LmbbApplication lmbb;
	
	private Button mApplyBtn;
	
	private ProgressDialog progDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.club_card);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		mTitleText = (TextView) findViewById(R.id.title);
		
		contentLayout = findViewById(R.id.content_layout);
		
		noDataText = (TextView) findViewById(R.id.no_data);
		
		progDialog = new ProgressDialog(this);
		
		lmbb =(LmbbApplication) getApplication();
		
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		mApplyBtn = (Button) findViewById(R.id.apply);
		mApplyBtn.setOnClickListener(this);
		
		mStoreNameText = (TextView) findViewById(R.id.store_name);
		mDiscountText = (TextView) findViewById(R.id.discount);
		mBriefText = (TextView) findViewById(R.id.brief);
		mCardNoText = (TextView) findViewById(R.id.card_no);
		
		Map<String, Object> map = new HashMap<String, Object>();
		Bundle bundle = getIntent().getExtras();
		// Types "1" and "2" query the store's card by store_id, and "1" also takes card_no when
		// the extra is present. Type "3" queries a single card by card_id and always reads
		// card_no, so the number shows and apply is hidden.
		cardType = bundle.getString("card_type");
		if (cardType.equals("1")) {//会员卡列表
			Log.e("------ 会员卡列表 111 -------", "");
			if (bundle.containsKey("card_no")) {
				mCardNo = bundle.getString("card_no");
			}
			
			mStoreID = bundle.getString("store_id");
			map.put("method", "chnyuesao.store.card.item.get");
			map.put("BaobaoStoreCard__store_id", mStoreID);
		} else if (cardType.equals("2")) {//优惠卡列表
			mStoreID = bundle.getString("store_id");
			map.put("method", "chnyuesao.store.card.item.get");
			map.put("BaobaoStoreCard__store_id", mStoreID);
		} else if (cardType.equals("3")) {//我的卡
			String cardId = bundle.getString("card_id");
			mCardNo = bundle.getString("card_no");
			map.put("method", "chnyuesao.card.item.get");
			map.put("BaobaoCard__id", cardId);
		}
		
		// Tag 1 is the value the handler's case 1 passes to updateClubCard; apply() uses 2 for its
		// own reply.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
	}
	
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the Handler, which is the UI thread here, so the views
		// can be touched directly; the progress bar is hidden for every reply.
		public void handleMessage(Message msg) {
			
			progressBar.setVisibility(View.GONE);
			
			// 获取请求结果并更新界面
			String responseMsg;
			switch (msg.what) {
			case 1:
				responseMsg = msg.obj.toString();
				updateClubCard(responseMsg);
				break;
			case 2:
				responseMsg = msg.obj.toString();
				updateApplyClubCard(responseMsg);
				break;
			case 3:
				responseMsg = msg.obj.toString();

				break;
			}
		};
	};
	
	/**
	 * Types 1 and 2 share one parser and type 3 uses another. Each must return a map with a
	 * Boolean "done", and on success the three text keys. For example, opening with card_no "A1"
	 * shows the details plus "A1" and hides apply; with no card number the button stays visible.
	 */
	public void updateClubCard(String resp) {
		Map<String, Object> map = new HashMap<String, Object>();
		// 类型1和2请求的是同一个门店会员卡接口
		if (cardType.equals("1") || cardType.equals("2")) {
			map = Tools.parseClubCardDetail(resp);
		} else if (cardType.equals("3")) {
			map = Tools.parseMyClubCardDetail(resp);
		}
		// The cast unboxes the value, so a map without "done" throws here instead of falling to
		// the no-data branch.
		boolean done = (Boolean) map.get("done");
		if (done) {
			contentLayout.setVisibility(View.VISIBLE);
			mStoreName = map.get("store_name").toString();
			mDiscount = map.get("discount").toString();
			mBrief = map.get("brief").toString();
			
			mStoreNameText.setText(mStoreName);
			mDiscountText.setText(mDiscount);
			mBriefText.setText(mBrief);
			
			if (!mCardNo.equals("")) {
				mCardNoText.setText(mCardNo);
				mApplyBtn.setVisibility(View.GONE);
			}
		} else {
			noDataText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dismisses the dialog that onClick showed before the request was sent. On success the
	 * returned card number replaces mCardNo and apply is hidden so the card cannot be requested
	 * twice; on failure the server's msg is shown.
	 */
	public void updateApplyClubCard(String response) {
		
		progDialog.dismiss();
		
		Map<String, Object> map = Tools.parseApplyCard(response);
		boolean done = (Boolean) map.get("done");
		if (done) {
			Toast.makeText(this, getResources().getString(R.string.apply_success), Toast.LENGTH_LONG).show();
			mCardNo = map.get("card_no").toString();
			mCardNoText.setText(mCardNo);
			
			mApplyBtn.setVisibility(View.GONE);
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
		case R.id.apply:
			// A user who is not logged in is sent to LoginActivity and this screen finishes, so it
			// has to be reopened after logging in.
			if (lmbb.getIsLogin()) {
				progDialog.setMessage(getResources().getString(R.string.committing));
				progDialog.show();
				apply();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			
			break;
		}
	}
	
	/**
	 * Sends mStoreID as the store to add a card for; tag 2 routes the reply to
	 * updateApplyClubCard.
	 */
	public void apply() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.card.item.add");
		map.put("BaobaoCard__store_id", mStoreID);
		myAsync = new MyAsyncTaskGetHelper(mHandler, 2, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
	}
}
