/*
 * Shows one store's details as four tabs (store info, service list, customer contact and club
 * card), each an activity started from an intent that carries the extras this activity was
 * launched with. onCreate builds the four intents, registers the radio buttons and then adds the
 * tabs. The radio buttons switch tabs by tag, so the tags in setupIntent and onCheckedChanged must
 * match.
 */
package com.android.lmbb.babyservice;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.android.lmbb.R;

public class StoreInfoDetail extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	private TabHost mHost;
	private Intent mCustomersIntent;
	private Intent mStoreIntent;
	private Intent mServiceIntent;
	private Intent mClubCardIntent;
	
	private String cateType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_information_tab);
		Bundle bundle = getIntent().getExtras();
		cateType = bundle.getString("cate_type");
		mStoreIntent = new Intent(StoreInfoDetail.this,StoreInfo.class);
		mStoreIntent.putExtras(bundle);
		mServiceIntent = new Intent(StoreInfoDetail.this,StoreServiceList.class);
		mServiceIntent.putExtras(bundle);
		mCustomersIntent = new Intent(StoreInfoDetail.this, BabyServiceCustomersNew.class);
		mCustomersIntent.putExtras(bundle);
		
		// card_type is put into the shared bundle only after the other three intents have copied
		// its extras, so only the club card intent carries it.
		mClubCardIntent = new Intent(StoreInfoDetail.this, ClubCardDetail.class);
		bundle.putString("card_type", "2");
		mClubCardIntent.putExtras(bundle);
		initRadios();
		setupIntent();
	}
	
	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button5)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
	}

	private void setupIntent() {
		this.mHost = getTabHost();

		// The first tab added, the store tab, is the one shown when the activity opens.
		this.mHost.addTab(buildTabSpec("store_tab", R.string.store,
				R.drawable.doctor_info_bg, this.mStoreIntent));
		this.mHost.addTab(buildTabSpec("service_list_tab", R.string.store_service,
				R.drawable.doctor_info_bg, this.mServiceIntent));
		this.mHost.addTab(buildTabSpec("customers_tab", R.string.store_contact,
				R.drawable.doctor_info_bg, this.mCustomersIntent));
		this.mHost.addTab(buildTabSpec("club_card_tab", R.string.club_card,
				R.drawable.doctor_info_bg, this.mClubCardIntent));
		
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the button being checked acts. The uncheck of the previously selected button is
		// ignored, and an id with no case leaves the current tab as it is.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				this.mHost.setCurrentTabByTag("service_list_tab");
				break;

			case R.id.radio_button2:
				this.mHost.setCurrentTabByTag("club_card_tab");
				break;
			case R.id.radio_button1:
				this.mHost.setCurrentTabByTag("customers_tab");
				break;
			case R.id.radio_button5:
				this.mHost.setCurrentTabByTag("store_tab");
				break;
			}
		}
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

}
