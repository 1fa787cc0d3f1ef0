/*
 * Password-reset screen: the phone field is first used to ask the server for a captcha, then the
 * captcha, a new password and its confirmation are posted to reset the password. The captcha
 * request goes through MyAsyncTaskGetHelper with tag 0. The reset goes through HttpUtils on a new
 * thread with tag 1. Both are given mHandler, whose cases 0 and 1 pass msg.obj to
 * updateGetVerifyCode and updateGetCode. Replies are shown as toasts, and a successful reset
 * closes the activity.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetCode extends Activity implements View.OnClickListener {

	private ImageButton mCancel;
	
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private EditText codeEdit;
	private EditText confirmCodeEdit;
	private Button verifyBtn;
	private Button getCodeBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_code);
		
		mCancel = (ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		phoneEdit = (EditText)findViewById(R.id.phone);
		verifyCodeEdit = (EditText)findViewById(R.id.verify_code);
		
		verifyBtn = (Button)findViewById(R.id.get_verify_code);
		verifyBtn.setOnClickListener(this);
		
		codeEdit = (EditText)findViewById(R.id.new_code);
		confirmCodeEdit = (EditText)findViewById(R.id.confirm_code);
		
		getCodeBtn = (Button)findViewById(R.id.get_code);
		getCodeBtn.setOnClickListener(this);
	}

	/**
	 * Dispatches the three click listeners set in onCreate by view id; the cancel button behaves
	 * like the back key.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
			case R.id.cancel:
				onBackPressed();
				break;
			case R.id.get_verify_code:
				getVerifyCode();
				break;
			case R.id.get_code:
				getCode();
				break;
				default:
					break;
		}
	}

	private MyAsyncTaskGetHelper myAsync;
	
	/**
	 * Builds the captcha request from the trimmed phone text as a GET URL from the map; only a
	 * non-empty phone after trimming sends a request.
	 */
	private void getVerifyCode(){
		String phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "user.get.pwd.captcha");
			map.put("User__user_name", phone);
			myAsync = new MyAsyncTaskGetHelper(mHandler, 0, ForgetCode.this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
		}
	}

	/**
	 * Checks in order and stops at the first failure: empty captcha, then either password field
	 * empty, then a mismatch. Values are trimmed first, so "abc " and "abc" count as equal. The
	 * phone text is not checked here; its trimmed text is sent as the user name.
	 */
	private void getCode() {
		String phone = phoneEdit.getText().toString().trim();
		String verifyCodeStr = verifyCodeEdit.getText().toString().trim();
		String newCode = codeEdit.getText().toString().trim();
		String confirmCode = confirmCodeEdit.getText().toString().trim();
		
		if (verifyCodeStr.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_verify_code), Toast.LENGTH_LONG).show();
		} else if (newCode.equals("") || confirmCode.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_code), Toast.LENGTH_LONG).show();
		} else {
			if (!newCode.equals(confirmCode)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.inconsistent_password), Toast.LENGTH_LONG).show();
			} else {
				// params must be final because the anonymous Runnable below reads it.
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("method", "user.get.pwd"));
				params.add(new BasicNameValuePair("User__user_name", phone));
				params.add(new BasicNameValuePair("User__captcha", verifyCodeStr));
				params.add(new BasicNameValuePair("User__password", newCode));
				params.add(new BasicNameValuePair("User__confirm_password", confirmCode));
				
				Runnable networkTask = new Runnable() {

					@Override
					public void run() {
						// HttpUtils is given mHandler and tag 1, the case that mHandler hands to
						// updateGetCode; this code runs on the new thread started below, not on
						// the UI thread.
						HttpUtils httpUtils = new HttpUtils(mHandler, 1, ForgetCode.this);
						httpUtils.createPostRequest(httpUtils.getFinalParams(params));
					}
				};
				new Thread(networkTask).start();
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; any what other than 0 or 1 is ignored.
	 */
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String captchaResponse = msg.obj.toString();
				updateGetVerifyCode(captchaResponse);
				break;
			case 1:
				String resetResponse = msg.obj.toString();
				updateGetCode(resetResponse);
				break;
				
			}
		}
	};
	
	/**
	 * 更新获取验证码
	 * @param resp
	 */
	private void updateGetVerifyCode(String resp){
		// The parsed map must hold done as a Boolean, and result as a Boolean when done is true,
		// since unboxing a missing key throws NullPointerException. done true with result false
		// shows no message; done false shows the server's msg text.
		Map<String, Object> respMap = Tools.parseGetCodeVerifyCode(resp);
		boolean done = (Boolean) respMap.get("done");
		if (done) {
			boolean suc = (Boolean)respMap.get("result");
			if (suc) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.verify_code_send_success), Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 更新获取密码
	 * @param resp
	 */
	private void updateGetCode(String resp){
		Map<String, Object> respMap = Tools.parseGetCodeBack(resp);
		boolean done = (Boolean) respMap.get("done");
		
		if (done) {
			boolean suc = (Boolean)respMap.get("result");
			if (suc) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_code_suc), Toast.LENGTH_LONG).show();
				// finish runs only after a successful reset, so on any other reply the screen
				// stays open and the user can correct the fields and retry.
				finish();
			}
		} else {
			String msg = respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
