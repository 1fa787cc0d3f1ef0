package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The store tab of StoreInfoDetail: one store by store_id with its photos, rating, address and
 * description. From here the user collects the store (logged in), opens its evaluations and lists
 * its branches. The extras are whatever StoreInfoDetail was given; only store_id is always there,
 * and collect_id (from the favourites) means the store is already collected.
 */
public class StoreInfo extends Activity implements View.OnClickListener {

	// Message codes for server responses
	private static final int MSG_STORE_INFO = 0;

	private String storeID;
	private String evaluation;
	private String detailScore;

	private ImageButton mCancel;
	private TextView titleText;
	private ProgressBar progressBar;
	private View storeInfoView;
	private LinearLayout imageLayout;
	private View evaluateView;
	private RatingBar evaluateBar;
	private TextView totalScoreText;
	private TextView nonEvaluateText;
	private TextView addressText;
	private TextView descriptionText;
	private Button branchBtn;

	private AsyncImageLoader loader;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg = msg.obj.toString();
			switch (msg.what) {
			case MSG_STORE_INFO:
				updateStoreInfo(responseMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_info);

		Bundle bundle = getIntent().getExtras();
		storeID = bundle.getString("store_id");

		loader = new AsyncImageLoader(getResources().getDrawable(R.drawable.store_default_logo));

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		// The store list sends the name along, so it shows before the detail arrives.
		if (bundle.getString("store_name") != null) {
			titleText.setText(bundle.getString("store_name"));
		}
		// The collect button takes its own clicks and replies.
		new DetailHelper(this, "store", storeID, bundle.getString("collect_id"));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		storeInfoView = findViewById(R.id.service_info);
		imageLayout = (LinearLayout) findViewById(R.id.store_image_layout);
		evaluateView = findViewById(R.id.store_evaluate);
		evaluateView.setOnClickListener(this);
		evaluateBar = (RatingBar) findViewById(R.id.evaluate_progress_bar);
		totalScoreText = (TextView) findViewById(R.id.total_score_text);
		nonEvaluateText = (TextView) findViewById(R.id.non_evaluate);
		addressText = (TextView) findViewById(R.id.store_address);
		descriptionText = (TextView) findViewById(R.id.store_description);
		branchBtn = (Button) findViewById(R.id.branch);
		branchBtn.setOnClickListener(this);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.store.item.get");
		map.put("BaobaoStore__store_id", storeID);
		new MyAsyncTaskGetHelper(mHandler, MSG_STORE_INFO, this).execute(Tools.getRequestUrl(map).toString());
	}

	@SuppressWarnings("unchecked")
	private void updateStoreInfo(String respStr) {
		progressBar.setVisibility(View.GONE);
		// The reply's retval keys come back under the same names (Tools' generic detail parse).
		HashMap<String, Object> storeMap = Tools.parseCustomerDetail(respStr);
		boolean done = (Boolean) storeMap.get("done");
		if (done) {
			storeInfoView.setVisibility(View.VISIBLE);
			titleText.setText(storeMap.get("store_name").toString());

			ArrayList<Object> images = (ArrayList<Object>) storeMap.get("images");
			for (int i = 0; i < images.size(); i++) {
				imageLayout.addView(DetailHelper.newImageView(this, loader, images.get(i).toString(), 160,
						R.drawable.store_default_logo));
			}

			evaluation = storeMap.get("evaluation").toString();
			detailScore = storeMap.get("detail_score").toString();
			String evaluationCount = storeMap.get("evaluationCount").toString();
			// Without comments there is no score to show, only the "none" text.
			if (Integer.parseInt(evaluationCount) > 0) {
				evaluateBar.setRating(Float.parseFloat(evaluation));
				totalScoreText.setText(getResources().getString(R.string.evaluate_score, evaluation,
						evaluationCount));
			} else {
				evaluateBar.setVisibility(View.GONE);
				totalScoreText.setVisibility(View.GONE);
				nonEvaluateText.setVisibility(View.VISIBLE);
			}

			addressText.setText(storeMap.get("address").toString());
			descriptionText.setText(storeMap.get("description").toString());

			// Only a store that has branches offers the branch list.
			if (Integer.parseInt(storeMap.get("branch_count").toString()) > 0) {
				branchBtn.setVisibility(View.VISIBLE);
			}
		} else {
			String msg = storeMap.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.store_evaluate:
			showEvaluations();
			break;
		case R.id.branch:
			showBranches();
			break;
		}
	}

	private void showEvaluations() {
		Intent intent = new Intent(this, StoreEvaluateList.class);
		Bundle bundle = new Bundle();
		bundle.putString("store_id", storeID);
		bundle.putString("total_score", getResources().getString(R.string.comprehensive_evaluate) + "  "
				+ evaluation);
		bundle.putString("detail_score", detailScore);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * StoreListnew lists the stores whose branch_id is this store when branch_layout is present;
	 * no cate_id may go along, since StoreListnew checks that first.
	 */
	private void showBranches() {
		Intent intent = new Intent(this, StoreListnew.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("branch_layout", true);
		bundle.putString("store_id", storeID);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
