/*
 * Shows the history-record title and a back button on the goods-list layout, and loads no data.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.lmbb.R;

public class RequestHistoryRecordInfo extends Activity{
	private TextView mTitleText;
	private ImageButton mCancel;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is shared with HotMessageServiceActivity, but only the title and the cancel
		// button are filled here.
		setContentView(R.layout.hot_message_service_list);
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText(getResources().getString(R.string.history_record));
		
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
