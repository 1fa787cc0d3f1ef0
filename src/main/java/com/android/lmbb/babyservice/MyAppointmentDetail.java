/*
 * Shows the detail of one appointment. onCreate reads the "id" extra and starts a
 * MyAsyncTaskGetHelper GET for that item with flag 0. The reply comes back through mHandler into
 * updateAppointmentDetail, which hides the progress bar and fills the name, time and state. It
 * then starts the image load and adds one inflated row per content entry to the appointment_detail
 * layout.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAppointmentDetail extends Activity implements View.OnClickListener {

	private MyAsyncTaskGetHelper myAsync;
	private String id;

	private TextView goodsNameText;
	private ImageView goodsImage;
	private TextView stateText;
	private TextView timeText;

	private ImageButton mCancel;

	// 异步加载图片
	private AsyncImageLoader loader;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_appointment_detail);

		loader = new AsyncImageLoader(getResources().getDrawable(R.drawable.logo));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		goodsNameText = (TextView) findViewById(R.id.goods_name);
		goodsImage = (ImageView) findViewById(R.id.store_image);
		stateText = (TextView) findViewById(R.id.state);
		timeText = (TextView) findViewById(R.id.time);

		// getExtras() must return a Bundle holding "id", as MyAppointmentList.onItemClick
		// supplies; opening this screen without extras throws here.
		id = this.getIntent().getExtras().getString("id");

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.goods.appointment.item.get");
		map.put("BaobaoGoodsAppointment__id", id);

		// mHandler is a field initializer, so it is already set while onCreate runs even though it
		// is declared below. The reply is handled on the main thread only after onCreate returns,
		// so the views found later in onCreate are set by then.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only flag 0 is handled, the flag onCreate passes to the helper.
			switch (msg.what) {
			case 0: {
				String responseMsg = msg.obj.toString();
				updateAppointmentDetail(responseMsg);
			}
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {
		case R.id.cancel:
			onBackPressed();
			break;
		}
	}

	public void updateAppointmentDetail(String respStr) {

		progressBar.setVisibility(View.GONE);

		Map<String, Object> map = Tools.parseMyAppointmentDetail(respStr);
		// "done" must be present as a Boolean, since a missing value fails when it is unboxed
		// here.
		boolean done = (Boolean) map.get("done");

		if (done) {

			String goods_name = map.get("goods_name").toString();
			String default_image = map.get("default_image").toString();
			String state = map.get("state").toString();
			String time = map.get("create_time").toString();
			ArrayList<String> contentList = (ArrayList<String>) map.get("content_list");

			goodsNameText.setText(goods_name);
			timeText.setText(Tools.formatTime(time));

			// Server states "0" and "1" become localized labels; any other value is shown as sent.
			if (state.equals("0")) {
				state = getResources().getString(R.string.not_confirm);
			} else if (state.equals("1")) {
				state = getResources().getString(R.string.confirm);
			}

			stateText.setText(state);

			loadImage(default_image, goodsImage);

			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.appointment_detail);

			for (int i = 0; i < contentList.size(); i++) {
				// Each entry has the form "name#value": "Address#Main St" gives a row named
				// "Address" with value "Main St".
				String valueArr[] = contentList.get(i).toString().split("#");
				View detailItem = View.inflate(MyAppointmentDetail.this, R.layout.my_appointment_detail_item, null);

				TextView nameText = (TextView) detailItem.findViewById(R.id.name);
				nameText.setText(valueArr[0]);

				TextView valueText = (TextView) detailItem.findViewById(R.id.value);
				valueText.setText(valueArr[1]);

				// Rows are appended to the layout without clearing it, so each call adds its rows
				// after any already there.
				linearLayout.addView(detailItem);
			}

		} else {

			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * loadDrawable may return a drawable at once, which is shown here; when it returns null, the
	 * image is left to CallbackImpl, which was built with the view.
	 */
	private void loadImage(String url, ImageView image) {
		CallbackImpl callbackImpl = new CallbackImpl(image);
		Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
		if (cacheImage != null) {
			image.setImageDrawable(cacheImage);
		}
	}

}
