package com.android.lmbb.babyservice;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.objects.ServiceCategory;

import java.util.HashMap;

/**
 * One category's stores and services as two tabs, StoreListnew and StoreServiceList, both given
 * only cate_id (their category mode, which hides their own title bar). Started by
 * BabyServiceAllCategories with cate_id and title, and by the action
 * com.android.lmbb.GET_STORE_AND_STORE_LIST from the home page's category buttons with cate_id only.
 */
public class StoreAndServiceTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;
	private Intent mStoreIntent;
	private Intent mServiceIntent;

	private TextView mTitle;
	private ImageButton mCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_and_service_tab);

		Bundle bundle = getIntent().getExtras();
		String cateID = bundle.getString("cate_id");
		String title = bundle.getString("title");
		// The home page's category buttons send no title; the category's name is shown then.
		HashMap<String, Object> cateMap = ((LmbbApplication) getApplication()).getCategoryObjectMap();
		if (title == null && cateMap != null && cateMap.get(cateID) != null) {
			title = ((ServiceCategory) cateMap.get(cateID)).getCateName();
		}

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Only cate_id goes to the tabs: both lists pick their mode by the first key they know.
		Bundle tabBundle = new Bundle();
		tabBundle.putString("cate_id", cateID);
		mStoreIntent = new Intent(StoreAndServiceTab.this, StoreListnew.class);
		mStoreIntent.putExtras(tabBundle);
		mServiceIntent = new Intent(StoreAndServiceTab.this, StoreServiceList.class);
		mServiceIntent.putExtras(tabBundle);

		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
	}

	/**
	 * The store tab is added first, so it shows first; the tags must match those used in
	 * onCheckedChanged.
	 */
	private void setupIntent() {
		this.mHost = getTabHost();

		this.mHost.addTab(buildTabSpec("store_tab", R.string.store,
				R.drawable.doctor_info_bg, this.mStoreIntent));
		this.mHost.addTab(buildTabSpec("service_tab", R.string.store_service,
				R.drawable.doctor_info_bg, this.mServiceIntent));
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button switches tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				this.mHost.setCurrentTabByTag("store_tab");
				break;

			case R.id.radio_button1:
				this.mHost.setCurrentTabByTag("service_tab");
				break;
			}
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
