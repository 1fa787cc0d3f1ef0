/*
 * Rating screen for one goods item that loads two evaluation trees, service items and then store
 * items, and builds a rating row per item. The service request runs in onCreate (what 1); its
 * reply builds the service rows and only then requests the store tree (what 2), so the two loads
 * happen in sequence. createRatingBar gives each RatingBar the item id as its view id and records
 * type, id and name in scoreMap. commit reads each rating back through that id, checks the ratings
 * and both comments, and posts them from a background thread. response either closes the screen or
 * re-enables the commit button.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Evaluate extends Activity implements View.OnClickListener {
	private String cateID;
	private MyAsyncTaskGetHelper myAsync;
	private Button mCommit;
	private ImageButton mCancel;
	/**
	 * Keyed by item id, which is also the RatingBar's view id; the value holds evaluation type, id
	 * as text, display name and "0".
	 */
	private Map<Integer, String[]> scoreMap;
	private String goodsID;
	private EditText serviceContentEdit, storeContentEdit;
	private ProgressBar serviceProBar, storeProBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);

		Bundle bundle = this.getIntent().getExtras();
		// Both extras come from the launching screen: cate_id picks the service tree and goods_id
		// is sent with the comment.
		cateID = bundle.getString("cate_id");
		goodsID = bundle.getString("goods_id");
		scoreMap = new HashMap<Integer, String[]>();

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.commit);
		mCommit.setOnClickListener(this);

		serviceContentEdit = (EditText) findViewById(R.id.service_content);
		storeContentEdit = (EditText) findViewById(R.id.store_content);

		serviceProBar = (ProgressBar) findViewById(R.id.service_progress_bar);
		storeProBar = (ProgressBar) findViewById(R.id.store_progress_bar);

		Map<String, Object> reqServiceMap = new HashMap<String, Object>();
		reqServiceMap.put("method", "chnyuesao.evaluateItem.items.tree");
		reqServiceMap.put("BaobaoEvaluateItem__cate_id", cateID);
		reqServiceMap.put("BaobaoEvaluateItem__type", "2");// 服务评价
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(reqServiceMap).toString());

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String respStr;
			switch (msg.what) {
			case 0:
				respStr = msg.obj.toString();
				response(respStr);
				break;
			case 1:
				respStr = msg.obj.toString();
				loadServiceEvaluate(respStr);
				break;
			case 2:
				respStr = msg.obj.toString();
				loadStoreEvaluate(respStr);
				break;
			}
		}
	};

	/**
	 * 加载服务评价
	 * 
	 * @param respStr
	 */
	private void loadServiceEvaluate(String respStr) {
		// Builds the service rows and then starts the store request, so store rows are always
		// added after service rows.
		serviceProBar.setVisibility(View.GONE);
		HashMap<String, Object> map = Tools.parseEvaluateItems(respStr);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.service_evaluate_layout);
		createRatingBar(linearLayout, map, "2");

		// 加载店铺评价
		Map<String, Object> reqStoreMap = new HashMap<String, Object>();
		reqStoreMap.put("method", "chnyuesao.evaluateItem.items.tree");
		// The store tree is fetched with cate_id "0" and type "1", whatever the screen's own
		// category is.
		reqStoreMap.put("BaobaoEvaluateItem__cate_id", "0");
		reqStoreMap.put("BaobaoEvaluateItem__type", "1");// 店铺评价
		myAsync = new MyAsyncTaskGetHelper(mHandler, 2, this);
		myAsync.execute(Tools.getRequestUrl(reqStoreMap).toString());
	}

	/**
	 * 加载店铺评价
	 * 
	 * @param respStr
	 */
	private void loadStoreEvaluate(String respStr) {
		storeProBar.setVisibility(View.GONE);
		HashMap<String, Object> map = Tools.parseEvaluateItems(respStr);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.store_evaluate_layout);
		createRatingBar(linearLayout, map, "1");
	}

	/**
	 * 
	 * @param linearLayout
	 *            布局
	 * @param map
	 *            评价列表
	 * @param evaluateType
	 *            评价类型
	 */
	public void createRatingBar(LinearLayout linearLayout, Map<String, Object> map, String evaluateType) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> parentMap = list.get(i);
			int evaluateID = Integer.parseInt(parentMap.get("evaluate_item_id").toString());
			String evaluateName = parentMap.get("evaluate_item_name").toString();
			List<Map<String, Object>> childList = (List<Map<String, Object>>) parentMap.get("child_list");

			// An item with children gets a title row plus one rating row per child, and only the
			// children are rated; an item without children gets a single rating row of its own.
			if (childList.size() > 0) {
				View parentView = View.inflate(Evaluate.this, R.layout.evaluate_list_item2, null);
				TextView tvName = (TextView) parentView.findViewById(R.id.listitem_title);
				tvName.setText(evaluateName);
				linearLayout.addView(parentView);

				for (int j = 0; j < childList.size(); j++) {
					Map<String, Object> childMap = childList.get(j);
					int childID = Integer.parseInt(childMap.get("child_item_id").toString());
					String childName = childMap.get("child_item_name").toString();

					View view = View.inflate(Evaluate.this, R.layout.evaluate_list_item3, null);
					TextView tv = (TextView) view.findViewById(R.id.listitem_title);
					tv.setText(childName);

					RatingBar ratingBar = (RatingBar) view.findViewById(R.id.listitem_content);
					ratingBar.setIsIndicator(false);
					ratingBar.setStepSize(1.0f);
					// The view id set here lets commit find this bar with findViewById.
					ratingBar.setId(childID);
					// 暂且存储这些数据，提交评论时使用
					scoreMap.put(childID, new String[] { evaluateType, String.valueOf(childID), childName, "0" });

					linearLayout.addView(view);
				}
			} else {
				View view = View.inflate(Evaluate.this, R.layout.evaluate_list_item3, null);
				TextView tv = (TextView) view.findViewById(R.id.listitem_title);
				tv.setText(evaluateName);

				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.listitem_content);
				ratingBar.setIsIndicator(false);
				ratingBar.setStepSize(1.0f);
				// A parent with no children is rated under its own evaluate_item_id.
				ratingBar.setId(evaluateID);
				// 暂且存储这些数据，提交评论时使用
				scoreMap.put(evaluateID, new String[] { evaluateType, String.valueOf(evaluateID), evaluateName, "0" });

				linearLayout.addView(view);
			}
		}
	}

	/**
	 * 提交评论
	 */
	private void commit() {
		StringBuffer stringBuffer = new StringBuffer();
		// HashMap order decides both the order of the evaluations string and which unrated item is
		// reported first.
		Iterator<Integer> it = scoreMap.keySet().iterator();
		while (it.hasNext()) {
			int itemID = it.next();
			RatingBar ratingBar = (RatingBar) findViewById(itemID);
			float score = ratingBar.getRating();
			int ratingScore = (int) score;
			// An unrated bar reads 0; the name at index 2 goes into the prompt and nothing is
			// sent.
			if (score == 0) {
				String[] arrStr = scoreMap.get(itemID);
				String info = getResources().getString(R.string.please_evaluate);
				String infoString = String.format(info, arrStr[2]);
				Toast.makeText(Evaluate.this, infoString, Toast.LENGTH_LONG).show();
				return;
			}
			String[] arrStr = scoreMap.get(itemID);
			// Each entry is "type,id,score", joined by ";" with none after the last; for example
			// "2,15,4;1,3,5". The float rating is cut to an int, and the step size of 1 keeps it
			// whole.
			stringBuffer.append(arrStr[0]).append(",").append(arrStr[1]).append(",").append(String.valueOf(ratingScore));
			if (it.hasNext()) {
				stringBuffer.append(";");
			}
		}

		String serviceContent = Tools.collapseWhitespace(serviceContentEdit.getText().toString());
		String storeContent = Tools.collapseWhitespace(storeContentEdit.getText().toString());
		// Both comments must be at least 10 characters after collapseWhitespace, checked after the
		// ratings.
		if (serviceContent.length() < 10) {
			Toast.makeText(Evaluate.this, getResources().getString(R.string.service_evaluate_string_error), Toast.LENGTH_LONG).show();
			return;
		}

		if (storeContent.length() < 10) {
			Toast.makeText(Evaluate.this, getResources().getString(R.string.store_evaluate_string_error), Toast.LENGTH_LONG).show();
			return;
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chnyuesao.goods.comment.item.add"));
		params.add(new BasicNameValuePair("BaobaoGoodsComment__evaluations", stringBuffer.toString()));
		params.add(new BasicNameValuePair("BaobaoGoodsComment__goods_id", goodsID));
		params.add(new BasicNameValuePair("BaobaoGoodsComment__goodsComment", serviceContent));
		params.add(new BasicNameValuePair("BaobaoGoodsComment__storeComment", storeContent));

		Runnable networkTask = new Runnable() {
			@Override
			public void run() {
				HttpUtils httpRequest = new HttpUtils(mHandler, 0, Evaluate.this);
				// Runs off the main thread; HttpUtils gets mHandler with what 0, and that case
				// calls response.
				httpRequest.createPostRequest(httpRequest.getFinalParams(params));
			}
		};
		// 启动线程
		new Thread(networkTask).start();
		// Disabled once the request has started, so a second tap cannot send it twice until a
		// failed reply re-enables it.
		mCommit.setEnabled(false);

	}

	private void response(String respStr) {
		HashMap<String, Object> respMap = Tools.parseCommitEvaluate(respStr);
		boolean done = (Boolean) (respMap.get("done"));
		// On success the screen closes; on failure the server's message is shown and the button
		// works again.
		if (done) {
			Toast.makeText(Evaluate.this, getResources().getString(R.string.evaluate_commit_successful), Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(Evaluate.this, respMap.get("msg").toString(), Toast.LENGTH_LONG).show();
			mCommit.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.commit:
			commit();
			break;
		case R.id.cancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
