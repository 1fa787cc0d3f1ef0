/*
 * Shopping cart screen. onCreate sends a store-list request for page 1 with an empty category,
 * building the URL with getResponseData and handing it to MyAsyncTaskGetHelper with mHandler and
 * the tag 0. mHandler passes what 0 replies to updateListView. Tapping a list row opens the
 * CustomersDetail screen, and the delete and settle buttons send their clicks to onClick.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.MD5;
import com.android.lmbb.util.MyEditText;
import com.android.lmbb.util.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description:ShoppingCart
 *
 */
public class ShoppingCart extends Activity implements View.OnClickListener{
	private Button settleAccount;
	private Button delete;
	private ProgressBar progressBar;
	private TextView totalPriceText;
	private ListView mListView;
	private MyEditText myEditText;
	private LmbbApplication app;
	private MyAsyncTaskGetHelper myAsync;
	/**
	 * Never read or written.
	 */
	private List<HashMap<String, Object>> mArrayListView = new ArrayList<HashMap<String, Object>>();
	
	ServiceListAdapter1 imageAdapter;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("------ handler -------", "0");
				String responseMsg = msg.obj.toString();
				updateListView(responseMsg);
				break;
			default:
				break;
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		// The request goes out before the views are looked up.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(getResponseData("", 1).toString());
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		delete = (Button)findViewById(R.id.delete);
		delete.setOnClickListener(this);
		settleAccount = (Button)findViewById(R.id.settle_accounts);
		settleAccount.setOnClickListener(this);
		totalPriceText = (TextView)findViewById(R.id.total_price_text);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				Intent intent=new Intent(ShoppingCart.this,CustomersDetail.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		

	}
	/**获取返回的URL*/
	private URL getResponseData(String cateID, int pageNo) {
		// Joins the API base URL and the request parameters from Tools.createStoreList, then adds
		// a sign made from the upper-cased MD5 of the separate sign source. If the URL cannot be
		// built the exception is logged and null is returned.
		String baseUrl = Tools.getApiUrl();
		Tools tools = new Tools();
		/**创建请求用的字符串*/
		String[] regStr = tools.createStoreList(cateID, pageNo);
		String regParams = regStr[0];	//String对象：请求参数
		String signSource = regStr[1];	//String对象：签名使用的数据源
		// Drops the final character of the parameter string before the sign parameter is appended.
		String regInfo = regParams.substring(0, regParams.length()-1);
		/**取得签名后的字符串*/
		MD5 mMD5 = new MD5();
		String finalStr = mMD5.GetMD5Code(signSource).toUpperCase();
		URL finalURL = null;
		try {
			String urlStr = baseUrl + regInfo + "&sign=" + finalStr;
			finalURL = new URL(urlStr);
		} catch (Exception e) {
			Log.e("createRegisterURL","exception");
			e.printStackTrace();
		}
		return finalURL;
	}

	/** 取消AsyncTask任务*/
	@SuppressWarnings("unused")
	private void cancelAsync() {
		
		myAsync.cancel(true);
	}
	
	
	private void updateListView(String respStr) {
	}

	public void delete() {
	}
	
	public void addShoppingCart() {
	}
	
	
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			return;
		}
	}
}
