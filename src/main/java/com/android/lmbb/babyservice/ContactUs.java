package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.android.lmbb.R;

/**
 * The company's address and phone numbers, all in the layout contact_us. Started with no extras.
 */
public class ContactUs extends Activity implements View.OnClickListener {

	// 关闭按钮
	private ImageButton mCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	// 关闭按钮处理
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.cancel:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
}
