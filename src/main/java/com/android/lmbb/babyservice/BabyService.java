/*
 * Hosts five screens as tabs: search, customers, hot messages, personal zone and more, each run as
 * its own activity. It switches between them from a row of five radio buttons rather than the tab
 * indicators. onCreate builds the five intents first because setupIntent hands them to
 * buildTabSpec, and setupIntent stores mHost, which onCheckedChanged needs.
 */
package com.android.lmbb.babyservice;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.android.lmbb.R;
import com.android.lmbb.hotmessage.BabyServiceHotMessage;

public class BabyService extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private Intent mSearchIntent;
	private Intent mCustomersIntent;
	private Intent mHotMessageIntent;
	private Intent mPersonalZoneIntent;
	private Intent mMoreIntent;

	/**
	 * Set in setupIntent and used by buildTabSpec and onCheckedChanged.
	 */
	private TabHost mHost;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baby_service_new);

		mSearchIntent = new Intent(BabyService.this, BabyServiceSearchNew.class);
		mCustomersIntent = new Intent(BabyService.this, BabyServiceCustomersNew.class);
		mHotMessageIntent = new Intent(BabyService.this, BabyServiceHotMessage.class);
		mPersonalZoneIntent = new Intent(BabyService.this,
				BabyServicePersonalZone.class);
		mMoreIntent = new Intent(BabyService.this, BabyServiceMore.class);

		initRadios();
		setupIntent();

	}

	/**
	 * All five buttons share this activity as listener, and onCheckedChanged tells them apart by
	 * view id.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button3)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button4)).setOnCheckedChangeListener(this);
	}

	private void setupIntent() {
		this.mHost = getTabHost();

		// Tags here must match those in onCheckedChanged. The search tab, added first, is the tab
		// shown when the screen opens.
		this.mHost.addTab(buildTabSpec("search_tab", R.string.search,
				R.drawable.doctor_info_bg, this.mSearchIntent));
        this.mHost.addTab(buildTabSpec("customers_tab", R.string.customers,
                R.drawable.doctor_info_bg, this.mCustomersIntent));
		this.mHost.addTab(buildTabSpec("hot_message_tab", R.string.hot_message,
				R.drawable.doctor_info_bg, this.mHotMessageIntent));
		this.mHost.addTab(buildTabSpec("personal_tab",
				R.string.personal_zone, R.drawable.doctor_info_bg,
				this.mPersonalZoneIntent));
		this.mHost.addTab(buildTabSpec("more_tab", R.string.more,
				R.drawable.doctor_info_bg, this.mMoreIntent));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A radio switch also reports the button being unchecked; acting only when isChecked is
		// true switches once, to the newly chosen tab.
		if (isChecked) {
			switch (buttonView.getId()) {

			case R.id.radio_button0:
				this.mHost.setCurrentTabByTag("search_tab");
				break;

            case R.id.radio_button1:
                this.mHost.setCurrentTabByTag("customers_tab");
                break;

			case R.id.radio_button2:
				this.mHost.setCurrentTabByTag("hot_message_tab");
				break;

			case R.id.radio_button3:
				this.mHost.setCurrentTabByTag("personal_tab");
				break;

			case R.id.radio_button4:
				this.mHost.setCurrentTabByTag("more_tab");
				break;
			}
		}
	}

	/**
	 * Each tab's indicator shows the resLabel string and the resIcon drawable, and the tab runs
	 * the given intent as its content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
