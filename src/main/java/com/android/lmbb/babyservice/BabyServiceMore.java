/*
 * Shows the "more" screen, which displays the installed version name and sends taps on five rows
 * to their screens. onCreate registers this activity as the single click listener, and onClick
 * picks the action by view ID. The update row checks the application's update flag: when it is
 * set, UpdateManager checks for an update; otherwise a dialog reports that this is the latest
 * version.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.update.UpdateManager;

public class BabyServiceMore extends Activity implements View.OnClickListener{
	
	private View aboutLmbbLayout,contactUsLayout,checkNewEdition,shareLayout,proposalLayout;
	private TextView versionNameText;
	private int serviceVersionCode = 0;
	private String localVersionName,serviceVersionName;
	private LmbbApplication app;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_service_more);
        
        versionNameText = (TextView)findViewById(R.id.version_name);
        // The version values come from the application object, and only the local name is
        // displayed.
        app = (LmbbApplication)getApplicationContext();
        serviceVersionCode = app.getServiceVersionCode();
        serviceVersionName = app.getServiceVersionName();
        localVersionName = app.getLocalVersionName();
        versionNameText.setText(localVersionName);
        
        aboutLmbbLayout = findViewById(R.id.about_lmbb_layout);
        aboutLmbbLayout.setOnClickListener(this);
        contactUsLayout = findViewById(R.id.contact_us_layout);
        contactUsLayout.setOnClickListener(this);
        checkNewEdition = findViewById(R.id.check_new_edition_layout);
        checkNewEdition.setOnClickListener(this);
        
        shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);
        proposalLayout = findViewById(R.id.proposal_layout);
        proposalLayout.setOnClickListener(this);
    }

	public void onClick(View view) {
		// One intent and bundle are prepared for every case; only the about page receives extras,
		// and the share case builds its own intent.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		int id = view.getId();
		switch (id) {
		case R.id.about_lmbb_layout:
			Log.e("--- BabyServiceMore ---", "--- onClick aboutlmbb ---");
			// The title and body are passed as resolved strings, so AboutLmbb shows whatever text
			// is passed in.
			bundle.putString("title", this.getResources().getString(R.string.about_lmbb));
			bundle.putString("content", getResources().getString(R.string.about_lmbb_text));
			intent.putExtras(bundle);
			intent.setClass(this, AboutLmbb.class);
			startActivity(intent);
			break;
		case R.id.contact_us_layout:
			intent.setClass(this, ContactUs.class);
			startActivity(intent);
			break;
		case R.id.check_new_edition_layout:
			// The update flag is read from the application object at tap time.
			if(app.getIsUpdate()){
				UpdateManager manager = new UpdateManager(this);
	    		manager.checkUpdateInfo();
			}else{
				showDialog();
			}
			break;
		case R.id.share_layout:
			// An implicit ACTION_SEND with text/plain lets the system pick the app that receives
			// the share text.
			Intent it = new Intent();
			it.setAction(Intent.ACTION_SEND);
			it.setType("text/plain");
			String msg=getResources().getString(R.string.share_detail);
			it.putExtra(Intent.EXTRA_TEXT,msg); 
			startActivity(it);
			break;
		case R.id.proposal_layout:
			intent.setClass(this, ProposalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a plain information dialog whose only button dismisses it.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.last_version));
		builder.setTitle(getResources().getString(R.string.dialog_title));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
