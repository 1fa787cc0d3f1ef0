package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * What the store detail (StoreInfo) and the goods detail (StoreServiceInfo) share: the collect
 * button of the title bar, which collects the item or removes the collect when it is already
 * collected (the server's replies come back here), and the pictures of the image row.
 */
class DetailHelper extends Handler implements View.OnClickListener {

	// Message codes for server responses
	private static final int MSG_COLLECT = 1;
	private static final int MSG_DELETE_COLLECT = 2;

	private Activity activity;
	private Button collectBtn;
	/** BaobaoCollect__type: "store" or "goods". */
	private String type;
	private String itemID;
	/** Null while the item is not collected. */
	private String collectID;

	DetailHelper(Activity activity, String type, String itemID, String collectID) {
		this.activity = activity;
		this.type = type;
		this.itemID = itemID;
		this.collectID = collectID;
		collectBtn = (Button) activity.findViewById(R.id.collect);
		collectBtn.setOnClickListener(this);
		showCollected();
	}

	public void onClick(View v) {
		// A collect belongs to the user, so a logged-out tap opens the login screen instead.
		if (((LmbbApplication) activity.getApplicationContext()).getIsLogin()) {
			collect();
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Collects the item, or removes the collect when it is already collected.
	 */
	private void collect() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (collectID == null) {
			map.put("method", "chnyuesao.collect.item.add");
			map.put("BaobaoCollect__type", type);
			map.put("BaobaoCollect__item_id", itemID);
			new MyAsyncTaskGetHelper(this, MSG_COLLECT, activity).execute(Tools.getRequestUrl(map).toString());
		} else {
			map.put("method", "chnyuesao.collect.item.delete");
			map.put("BaobaoCollect__id", collectID);
			new MyAsyncTaskGetHelper(this, MSG_DELETE_COLLECT, activity).execute(Tools.getRequestUrl(map)
					.toString());
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Both replies carry the collect's id (collect_id).
		HashMap<String, Object> map = Tools.parseResponseInfo(msg.obj.toString());
		boolean done = (Boolean) map.get("done");
		if (done) {
			if (msg.what == MSG_COLLECT) {
				collectID = map.get("collect_id").toString();
				Toast.makeText(activity, activity.getResources().getString(R.string.collect_success),
						Toast.LENGTH_LONG).show();
			} else {
				collectID = null;
				Toast.makeText(activity, activity.getResources().getString(R.string.delete_collect_success),
						Toast.LENGTH_LONG).show();
			}
			showCollected();
		} else {
			String message = map.get("msg").toString();
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}

	private void showCollected() {
		collectBtn.setBackgroundResource(collectID == null ? R.drawable.collect : R.drawable.collected);
	}

	/**
	 * One photo of the image row, width dp wide, showing defaultImage until the image is loaded in
	 * the background (unless cached).
	 */
	static ImageView newImageView(Activity activity, AsyncImageLoader loader, String url, int width,
			int defaultImage) {
		float density = activity.getResources().getDisplayMetrics().density;
		ImageView imageView = new ImageView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * density),
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.rightMargin = (int) (6 * density);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(defaultImage);
		Drawable cacheImage = loader.loadDrawable(url, new CallbackImpl(imageView));
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
		return imageView;
	}
}
