/*
 * Lets the user build a service demand by picking one of ten fixed categories, filling in option
 * fields fetched from the server for that category, confirming, and then posting. mHandler ties
 * the steps together on the UI thread: case 4 starts a category's attribute fetch, case 2 rebuilds
 * the field spinners from the reply, case 3 records one option choice, and case 6 handles the
 * post's reply. A category change resets chosenFields, mAttrs and mDialogInfo, while keyMap
 * decodes every option name into its ids. The send button turns the choices into display text and
 * an attrs string, asks for confirmation, then posts from a worker thread, and a successful reply
 * opens HotMessageServiceActivity.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.BabyServiceAllCategories;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.contentprovider.Profile;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.myspinner.CustomerSpinner;
import com.android.lmbb.myspinner.ServiceFiledSpinner;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestSendActivityNew extends Activity implements View.OnClickListener {

	/**
	 * Request code passed when the full category list is opened for a result.
	 */
	public static final int DEFAULT_REQUEST_CODE = 10000;
	/**
	 * Static, so it outlives this activity; onCreate clears it before adding the ten names, so a
	 * recreated screen shows each name once.
	 */
	public static ArrayList<String> list = new ArrayList<String>();
	private ImageButton mCancel;
	private Button mSendBtn;
	private EditText contentText;
	private ArrayAdapter<String> adapter = null;
	private CustomerSpinner spinner;
	/**
	 * Starts as "1", the id cateKeyMap gives 月嫂, which is the category shown first.
	 */
	private String mCateId = "1";
	private LmbbApplication app;
	private MyAsyncTaskGetHelper myAsync;
	private HttpUtils httpUtils;
	private String latitude;
	private String longitude;
	private JSONObject jsonObj;
	private StringBuffer sb;
	private String mCateName;
	private Map<String, Object> requestMap = new HashMap<String, Object>();
	/**
	 * Maps an option name to "optionId:fieldKey:fieldName"; each field-list reply replaces it
	 * wholesale, so it covers only the current category's options.
	 */
	private Map<String, String> keyMap = new HashMap<String, String>();
	/**
	 * Fixed map from category display name to server category id; getRequestCateInfo throws a
	 * NullPointerException for a name that is not in it.
	 */
	private Map<String, String> cateKeyMap = new HashMap<String, String>();
	/**
	 * Field key to chosen option name; because it is keyed by field, a second pick in the same
	 * field replaces the first, leaving at most one choice per field.
	 */
	private Map<String, Object> chosenFields = new HashMap<String, Object>();
	// 发请求参数
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	private Map<String, Object> reqMap = new HashMap<String, Object>();
	/**
	 * Rebuilt by sendRequest as "fieldKey;optionId," pairs and posted as BaobaoDemand__attrs.
	 */
	private StringBuffer mAttrs = new StringBuffer();
	private StringBuffer mChosenOptions = new StringBuffer();
	/**
	 * Confirmation text, which is also posted as the demand content; sendRequest rebuilds it on
	 * each press.
	 */
	private StringBuffer mDialogInfo = new StringBuffer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_send_new);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		app = (LmbbApplication) getApplication();
		latitude = String.valueOf(app.getLatitude());
		longitude = String.valueOf(app.getLongitude());
		jsonObj = new JSONObject();
		sb = new StringBuffer();
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(this);
		contentText = (EditText) findViewById(R.id.et_sendmessage);
		app.getCateIdArr();
		app.getCateNameArr();

		// 添加选项
		list.clear();
		list.add("月嫂");
		list.add("月子中心");
		list.add("月子餐");
		list.add("催乳");
		list.add("产后恢复");
		list.add("母婴用品");
		list.add("儿童摄影");
		list.add("婴儿游泳");
		list.add("早教");
		list.add("儿童乐园");
		
		cateKeyMap.put("月嫂", "1");
		cateKeyMap.put("月子中心", "2");
		cateKeyMap.put("月子餐", "11");
		cateKeyMap.put("催乳", "23");
		cateKeyMap.put("产后恢复", "24");
		cateKeyMap.put("母婴用品", "43");
		cateKeyMap.put("儿童摄影", "27");
		cateKeyMap.put("婴儿游泳", "25");
		cateKeyMap.put("早教", "26");
		cateKeyMap.put("儿童乐园", "29");
		
		spinner = (CustomerSpinner) findViewById(R.id.cate_spinner);
		spinner.setContext(this);

		spinner.setList(list);

		// The adapter wraps the static list itself, so clearing that list also empties the
		// spinner's data.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// 设置下拉框默认的适配器
		spinner.setAdapter(adapter);
		// 设置Handler
		spinner.setHandler(mHandler);
		spinner.setText("月嫂");
		// The shown category is chosen as if picked, so its fields load
		mHandler.sendMessage(mHandler.obtainMessage(4, "月嫂"));
	}

	/**
	 * Created in a field initializer on the main thread, so it binds to the main looper; each case
	 * handles one message code given to the helpers, and every msg.obj must be non-null because
	 * each case calls toString on it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2:
				// 选择服务项回调,更新表单内容
				updateCateFieldList(msg.obj.toString());
				break;
			case 3:
				// 某项的选择
				getRequestInfo(msg.obj.toString());
				break;
			case 4:
				// 分类的选择
				getRequestCateInfo(msg.obj.toString());
				break;
			case 6:
				updateResponseInfo(msg.obj.toString());
				break;
			}

		}
	};

	/**
	 * 更新分类服务项表单
	 * 
	 * @param respMsg
	 */
	private void updateCateFieldList(String respMsg) {
		// The parsed map must hold a Boolean under "done"; on success it also carries "key_map"
		// and "list", otherwise "msg" holds the text to show.
		Map<String, Object> respMap = Tools.parseCateFieldList(respMsg, mCateId);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			keyMap = (HashMap<String, String>) respMap.get("key_map");
			initCateItemsLayout(respMap);
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取每个分类下的一项的选项
	 * 
	 * @param respMsg
	 */
	private void getRequestInfo(String respMsg) {
		// respMsg is an option name and must be a key of keyMap. Example: with "A" mapped to
		// "5:12:Size", chosenFields gets "12" to "A" and the param BaobaoGoods__attrs_12=5 is
		// added.
		String[] arrKey = keyMap.get(respMsg).toString().split(":");
		chosenFields.put(arrKey[1], respMsg);
		// 发请参数
		params.add(new BasicNameValuePair("BaobaoGoods__attrs_" + arrKey[1],
				arrKey[0]));
		mChosenOptions.append(respMsg).append(",");
	}

	/**
	 * 获取当前选择的分类
	 * 
	 * @param respMsg
	 */
	private void getRequestCateInfo(String respMsg) {
		// 清空map
		chosenFields.clear();
		mCateName = respMsg;
		// Everything tied to the previous category is dropped before the fetch, so choices from
		// two categories never mix; code 2 routes the reply to updateCateFieldList.
		mCateId = cateKeyMap.get(respMsg).toString();
		mAttrs = new StringBuffer();
		mDialogInfo = new StringBuffer();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.goods.attribute.items.get");
		map.put("BaobaoGoodsAttribute__cate_id", mCateId);
		MyAsyncTaskGetHelper myAsync = new MyAsyncTaskGetHelper(mHandler, 2,
				this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
	}

	/**
	 * 获取服务商列表
	 * 
	 * @param respMsg
	 */
	private void updateServiceList(String respMsg) {
		Map<String, Object> respMap = Tools.parseStoreServiceList(respMsg);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			Intent intent = new Intent(this, HotMessageServiceActivity.class);
			Bundle bundle = new Bundle();
			String requestInfo = mChosenOptions.toString();
			int length = requestInfo.length();
			if (length > 1) {
				requestInfo = requestInfo.substring(0, length - 1);
			}
			bundle.putString("cate_id", mCateId);
			bundle.putString("cate_name", mCateName);
			bundle.putString("request_info", requestInfo);
			bundle.putString("list", respMsg);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 发布分类后回调
	 * 
	 * @param respStr
	 */
	private void updateResponseInfo(String respStr) {
		Map<String, Object> respMap = Tools.parseResponseInfo(respStr);
		boolean done = (Boolean) respMap.get("done");
		// On success the reply's id is forwarded together with the category, the confirmation text
		// and the attrs string that were posted.
		if (done) {
			String id = respMap.get("id").toString();
			Intent intent = new Intent(this, HotMessageServiceActivity.class);
			Bundle bundle = new Bundle();
			String requestInfo = mDialogInfo.toString();
			bundle.putString("id", id);
			bundle.putString("cate_id", mCateId);
			bundle.putString("cate_name", mCateName);
			bundle.putString("request_info", requestInfo);
			bundle.putString("attrs", mAttrs.toString());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void insertSellerInfoToDB() {
		ContentValues values = new ContentValues();
		values.put("user_id", "1");
		values.put("user_name", "22222");
		values.put("user_name_code", "测试数据库");
		values.put("last_record", "2");
		values.put("last_time", "2014-6-10");
		Uri uri = getContentResolver().insert(
				Profile.SellerInfoColumns.CONTENT_URI, values);
		String lastPath = uri.getPathSegments().get(1);
		if (TextUtils.isEmpty(lastPath)) {
			return;
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// 点击返回
		case R.id.cancel:
			// Empties the shared static list before leaving, as the back key does in onKeyDown.
			list.clear();
			onBackPressed();
			break;
		// 点击发送
		case R.id.btn_send:
			sendRequest();
			break;
		// 选择更多品类
		case R.id.cate_list_layout:
			// Sends the application's category names under "hot_message"; the result returns with
			// DEFAULT_REQUEST_CODE.
			Intent intentCate = new Intent(this, BabyServiceAllCategories.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("hot_message", app.getCateNameArr());
			intentCate.putExtras(bundle);
			startActivityForResult(intentCate, DEFAULT_REQUEST_CODE);
			break;
		}

	}

	private void sendRequest() {
		
		// Both buffers restart on each press, so cancelling the dialog and pressing send again
		// does not duplicate text.
		mDialogInfo=new StringBuffer();
		mAttrs = new StringBuffer();
		mDialogInfo.append(mCateName).append(";");
		// Example: category 月嫂 with choice "A" in field "Size" gives "月嫂;Size:A;" followed by the
		// extra_content string and the typed text. Fields come out in HashMap iteration order, not
		// pick order, and mAttrs keeps its trailing comma.
		Iterator it=chosenFields.keySet().iterator();
		while (it.hasNext()) {
			String fieldKey=it.next().toString();
			String fieldValue=chosenFields.get(fieldKey).toString();
			// Same "optionId:fieldKey:fieldName" layout; sendRequest needs all three parts. For
			// "5:12:Size", mAttrs gains "12;5," and mDialogInfo gains "Size:<option>;".
			String[] arrKey = keyMap.get(fieldValue).toString().split(":");
			String fieldName=arrKey[2];
			mDialogInfo.append(fieldName).append(":")
					   .append(fieldValue).append(";");
			mAttrs.append(arrKey[1]).append(";").append(arrKey[0]).append(",");
		}
		mDialogInfo.append(getResources().getString(R.string.extra_content))
				   .append(contentText.getText().toString());
		String showInfo = mDialogInfo.toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(RequestSendActivityNew.this);
		builder.setTitle("确认发布？");
		builder.setMessage(showInfo);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 发布请求信息到服务器
				sendRequestInfo();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		// Nothing is posted unless the positive button is pressed; the negative button only closes
		// the dialog and keeps the choices.
		builder.create().show();
	}

	private void sendRequestInfo() {
		// The buffers are turned into strings here on the UI thread before the worker starts, so
		// later edits to them cannot change what is posted.
		final List<NameValuePair> myParams = new ArrayList<NameValuePair>();
		myParams.add(new BasicNameValuePair("method",
				"chnyuesao.demand.item.add"));
		myParams.add(new BasicNameValuePair("BaobaoDemand__cate_id", mCateId));
		myParams.add(new BasicNameValuePair("BaobaoDemand__attrs", mAttrs.toString()));
		myParams.add(new BasicNameValuePair("BaobaoDemand__content",
				mDialogInfo.toString()));
		Runnable networkTask = new Runnable() {

			@Override
			public void run() {
				// 在这里进行 http request.网络请求相关操作
				HttpUtils httpUtils = new HttpUtils(mHandler, 6,
						RequestSendActivityNew.this);
				httpUtils.createPostRequest(httpUtils.getFinalParams(myParams));
			}
		};
		new Thread(networkTask).start();

	}

	/**
	 * 填充服务项信息
	 * 
	 * @param map
	 */
	private void initCateItemsLayout(Map<String, Object> map) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.items_layout);
		// Clearing first makes a category change replace the field rows instead of appending to
		// them.
		linearLayout.removeAllViews();
		// This local list shadows the static category list; each entry describes one field, with
		// its "name" and its "array_list" of option names.
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
				.get("list");
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> itemMap = list.get(i);
			itemMap.get("id").toString();
			String name = itemMap.get("name").toString();
			ArrayList<String> arrList = (ArrayList<String>) itemMap
					.get("array_list");
			View childView = View
					.inflate(this, R.layout.hot_message_cate_item_new, null);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, so this gap changes with screen density.
			param.topMargin = 20;
			ServiceFiledSpinner serviceSpinner = (ServiceFiledSpinner) childView
					.findViewById(R.id.filed_spinner);
			serviceSpinner.setContext(this);
			serviceSpinner.setList(arrList);
			// The adapter field is overwritten on each pass; the category spinner keeps the
			// adapter it was given in onCreate.
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrList);
			serviceSpinner.setAdapter(adapter);
			// Every field spinner reports to the same mHandler that drives the category and send
			// steps.
			serviceSpinner.setHandler(mHandler);
			TextView textView = (TextView) childView.findViewById(R.id.filed_name);
			textView.setText(name);
			linearLayout.addView(childView, param);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回后清空list
			list.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 解析发布请求数据
	 * 
	 * @param respMsg
	 */
	private void updateRequestResult(String respMsg) {
		Map<String, Object> respMap = Tools.parseRequestResult(respMsg);
		boolean done = (Boolean) respMap.get("done");
		if (done) {

			String content = respMap.get("content").toString();

			Intent intent = new Intent(this, BabyServiceHotMessage.class);
			Bundle bundle = new Bundle();
			bundle.putString("cate_name", mCateName);
			bundle.putString("content", content);
			bundle.putString("time", Tools.getNowTime());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();

		}
	}

}
