/*
 * Screen with a text field and two buttons: cancel goes back, and commit calls commit().
 * createRequestUrl builds a signed API URL from the two strings returned by Tools.createStoreList,
 * and mHandler passes replies posted with what 0 to response().
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.lmbb.R;
import com.android.lmbb.main.MD5;
import com.android.lmbb.util.Tools;

import java.net.URL;

/**
 *
 * 错误反馈界面
 */
public class ErrorReport extends Activity implements View.OnClickListener {

	private EditText contentEdit;
	private Button commitBtn;
	private ImageButton mCancel;
	private MyAsyncTaskGetHelper myAsync;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_report);

		contentEdit = (EditText) findViewById(R.id.content);
		commitBtn = (Button) findViewById(R.id.commit);
		commitBtn.setOnClickListener(this);
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

	}

	private void commit() {
	}

	private URL createRequestUrl(String reqStr) {
		String url = Tools.getApiUrl();
		String sign = "";
		String regMsg = "";
		String[] createStore = new Tools().createStoreList(reqStr, 1);
		regMsg = createStore[0];
		sign = createStore[1];
		// Drops the last character of the query string before the signature is appended.
		regMsg = regMsg.substring(0, regMsg.length() - 1);
		MD5 md5 = new MD5();
		// The second string is hashed with MD5 and upper-cased to form the sign parameter.
		sign = md5.GetMD5Code(sign).toUpperCase();
		URL signedUrl = null;
		try {
			url = url + regMsg + "&sign=" + sign;
			// If the URL cannot be built, the error is logged and null is returned.
			signedUrl = new URL(url);
		} catch (Exception e) {
			Log.e("createRegisterURL", "exception");
			e.printStackTrace();
		}
		return signedUrl;
	}

	private void response(String respStr) {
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

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String respStr;
			switch (msg.what) {
			case 0:
				Log.e("------ handler -------", "0");
				respStr = msg.obj.toString();
				response(respStr);
				break;
			}
		}
	};
}
