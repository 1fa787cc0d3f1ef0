/*
 * Shows a fixed list of service category names and turns a tap into a category id and title. Names
 * are looked up in the application's category map, so a name missing there yields a null cate_id.
 * Without a hot_message extra, the choice opens StoreAndServiceTab. With that extra, the choice
 * goes back to the caller as an activity result and this screen closes.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.lmbb.R;
import com.android.lmbb.hotmessage.RequestSendActivityNew;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.MD5;
import com.android.lmbb.util.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BabyServiceAllCategories extends Activity {

	private String currentCategoryID = "";
	private String currentCategoryName = "";

	private Double latitude = 0.0;
	private Double longitude = 0.0;
	private ArrayList<String> cateList = new ArrayList<String>();
	private ListView listView;
	private ImageButton mCancel;

	/**
	 * Maps category name to id; onCreate replaces it with the application's shared map.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private LmbbApplication app;

	/**
	 * Chooses between opening the store tab and returning a result. It is set from the presence of
	 * the hot_message extra, not from its value.
	 */
	private boolean isHotMessage = false;
	private Bundle bundle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.baby_service_all_categories);
		app = (LmbbApplication) this.getApplication();
		map = app.getCategoryInitMap();
		latitude = app.getLatitude();
		longitude = app.getLongitude();

		// Extras must be present, since containsKey is called on them directly.
		bundle = getIntent().getExtras();
		if (bundle.containsKey("hot_message")) {
			isHotMessage = true;
		} else {
			isHotMessage = false;
		}

		listView = (ListView) findViewById(R.id.listview);
		// The adapter shows the list that getData returns, the same object cateList refers to, so
		// a row position indexes cateList directly.
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.baby_service_all_categories_item, R.id.name, getData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentCategoryName = cateList.get(position);
				// The displayed name is the map key; the id is null if the application map lacks
				// that name.
				currentCategoryID = map.get(currentCategoryName);

				Bundle bund = new Bundle();
				bund.putString("cate_id", currentCategoryID);
				bund.putString("title", currentCategoryName);

				if (!isHotMessage) {
					Intent intent = new Intent(BabyServiceAllCategories.this,
							StoreAndServiceTab.class);
					bundle.putString("cate_id", currentCategoryID);
					intent.putExtras(bund);
					startActivity(intent);
				} else {
					Intent intentHotMsg = new Intent(
							BabyServiceAllCategories.this,
							RequestSendActivityNew.class);
					// When the caller passed a key extra, its whole bundle goes back with cate_id
					// and title added; otherwise only those two values are returned.
					if (bundle.containsKey("key")) {
						bundle.putString("cate_id", currentCategoryID);
						bundle.putString("title", currentCategoryName);
						intentHotMsg.putExtras(bundle);
					} else {
						intentHotMsg.putExtras(bund);
					}
					// The caller receives RESULT_OK with the chosen category in the intent's
					// extras.
					BabyServiceAllCategories.this.setResult(RESULT_OK,
							intentHotMsg);
					BabyServiceAllCategories.this.finish();
				}
			}
		});
		
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	public ArrayList<String> getData() {
		// A fresh list on each call. The names must match keys of the application's category map
		// for taps to resolve an id.
		cateList = new ArrayList<String>();
		cateList.add("月嫂");
		cateList.add("月子中心");
		cateList.add("月子餐");
		cateList.add("催乳");
		cateList.add("产后恢复");
		cateList.add("母婴用品");
		cateList.add("儿童摄影");
		cateList.add("婴儿游泳");
		cateList.add("早教");
		cateList.add("儿童乐园");
		return cateList;
	}

	private URL createURL(Map reqMap) {
		String str = "";
		String strBefore = Tools.getApiUrl();
		final String[] keyAndValues = new Tools().createStoreList(reqMap);
		String regInfo = "";
		regInfo = keyAndValues[0].substring(0,
				keyAndValues[0].length() - 1);
		String sign = keyAndValues[1];
		// The sign parameter is the upper-cased MD5 of element 1 from createStoreList.
		str = MD5.GetMD5Code(sign);
		str = str.toUpperCase();
		URL url = null;
		try {
			url = new URL(strBefore + regInfo + "&sign=" + str);
		} catch (Exception e) {
			Log.e("createRegisterURL", "exception");
			e.printStackTrace();
		}
		return url;
	}

}
