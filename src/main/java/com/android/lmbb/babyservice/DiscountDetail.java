/*
 * The coupon request is sent once, in onCreate, and its reply and the later download reply both
 * reach mHandler. The download button is turned on only by a successful coupon load, turned off
 * while a download is pending, and back on only if that download fails. Success and failure are
 * both read from the done flag of the parsed reply, and a failure shows the server's msg as a
 * toast.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one coupon, fetched by the "id" extra, under the "store_name" extra, and lets a logged-in
 * user download it to the phone, which the server counts. Handler codes: 0 the coupon, 1 the
 * download.
 */
public class DiscountDetail extends Activity implements View.OnClickListener {

	private ProgressBar progressBar;
	private View contentLayout;
	private ImageButton mCancel;

	private TextView mStoreNameText;
	private TextView mDiscountText;
	private TextView mDiscountInfoText;
	private TextView mDownloadCountText;
	private ImageView mContentImage;
	private Button mDownloadBtn;

	private String mID;
	private String mStoreName;

	private LmbbApplication lmbb;
	private AsyncImageLoader loader;
	private MyAsyncTaskGetHelper myAsync;

	/**
	 * Created on the main thread, so the update methods may touch views; msg.obj holds the raw
	 * reply text, and a code other than 0 or 1 is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg;
			switch (msg.what) {
			case 0:
				responseMsg = msg.obj.toString();
				updateDiscount(responseMsg);
				break;
			case 1:
				responseMsg = msg.obj.toString();
				updateDownload(responseMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_detail);

		lmbb = (LmbbApplication) getApplication();
		loader = new AsyncImageLoader(getResources().getDrawable(R.drawable.logo));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		contentLayout = findViewById(R.id.content_layout);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		mStoreNameText = (TextView) findViewById(R.id.store_name);
		mDiscountText = (TextView) findViewById(R.id.discount_text);
		mDiscountInfoText = (TextView) findViewById(R.id.discount_info);
		mDownloadCountText = (TextView) findViewById(R.id.download_count);
		mContentImage = (ImageView) findViewById(R.id.content_image);

		// Enabled once the coupon has loaded.
		mDownloadBtn = (Button) findViewById(R.id.download);
		mDownloadBtn.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		mID = bundle.getString("id");
		mStoreName = bundle.getString("store_name");
		mStoreNameText.setText(mStoreName);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.promo.item.get");
		map.put("BaobaoPromo__id", mID);
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
	}

	private void updateDiscount(String response) {
		// The spinner is hidden on either outcome; on failure contentLayout is not made visible,
		// so only the toast explains the empty screen.
		progressBar.setVisibility(View.GONE);
		HashMap<String, Object> map = Tools.parseDiscountDetail(response);
		// done is unboxed from the parsed map, so the parser must put a Boolean under it, or this
		// line throws.
		boolean done = (Boolean) map.get("done");
		if (done) {
			contentLayout.setVisibility(View.VISIBLE);
			mDiscountText.setText(map.get("title").toString());
			mDiscountInfoText.setText(map.get("content").toString());
			mDownloadCountText.setText(map.get("downloadCount").toString());
			loadImage(map.get("default_image").toString(), mContentImage);
			mDownloadBtn.setEnabled(true);
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A download shows the new count and disables the button, so one visit downloads once.
	 */
	private void updateDownload(String response) {
		// The download reply goes through the same parser as the coupon, and only done,
		// downloadCount and msg are read from it.
		HashMap<String, Object> map = Tools.parseDiscountDetail(response);
		boolean done = (Boolean) map.get("done");
		if (done) {
			mDownloadCountText.setText(map.get("downloadCount").toString());
			mDownloadBtn.setEnabled(false);
		} else {
			// onClick turned the button off before sending, so it is turned back on here to let
			// the user try again.
			mDownloadBtn.setEnabled(true);
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.download:
			// The coupon goes to the user's own phone, so the user must be logged in.
			if (lmbb.getIsLogin()) {
				// Turned off before the request, so a second tap cannot send another download
				// while this one is pending.
				mDownloadBtn.setEnabled(false);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("method", "chnyuesao.promo.item.download");
				map.put("BaobaoPromo__id", mID);
				myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
				myAsync.execute(Tools.getRequestUrl(map).toString());
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * A cached image is shown at once; otherwise the view keeps what it has, and the image is left
	 * to the CallbackImpl given to the loader.
	 */
	private void loadImage(String url, ImageView imageView) {
		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
