/*
 * Registration screen that sends two kinds of server calls, and both replies come back through
 * mHandler. register checks the form on the device: the two passwords must match, the name must be
 * a mobile number and a network must be available. It then posts the registration form from a
 * background thread with code 0. getVerifyCode checks only the number format, then requests an SMS
 * code through MyAsyncTaskGetHelper with code 1. A successful registration saves the user to the
 * LOGIN_STATUS preferences and to LmbbApplication under the same keys as the login screen, then
 * opens the personal zone screen with the User in the extras.
 */
package com.android.lmbb.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.BabyServicePersonalZone;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * 注册用户名
	 */
	private EditText mRegNameEditText;
	/**
	 * 注册密码
	 */
	private EditText mRegPasswordEditText;
	/**
	 * 注册二次密码
	 */
	private EditText mRegConfirmPasswordEditText;
	private EditText mVerifyCodeText;
	private EditText mInvitationCodeText;
	private Button mGetCode;
	private Button mRegBtn;
	private ImageButton mCancelBtn;
	private LmbbApplication mApp;
	private ProgressDialog progDialogRegis;
	private ProgressDialog progDialogSendCode;
	private MyAsyncTaskGetHelper myAsync;
	
	private String mRegiName = "";
	private String mRegiPassword = "";
	private String mRegiConfirmPassword = "";
	private String mVerifyCode = "";
	private String mInvitationCode = "";
	
	private URL mFinalURL = null;
	private boolean done = false;
	private String respMsg = "";
	
	/**
	 * Shared field filled on the UI thread and read by the background thread in register; it is
	 * cleared before each fill.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mApp = (LmbbApplication) getApplicationContext();
		done = false;
		respMsg = "";
		progDialogRegis = new ProgressDialog(this);
		progDialogRegis
				.setMessage(getResources().getString(R.string.registing));

		progDialogSendCode = new ProgressDialog(this);
		progDialogSendCode.setMessage(getResources().getString(
				R.string.sending_verify_code));
		
		// 初始化控件
		mRegNameEditText = (EditText) findViewById(R.id.register_name);
		mRegPasswordEditText = (EditText) findViewById(R.id.register_password);
		

		mRegConfirmPasswordEditText = (EditText) findViewById(R.id.register_confirm_password);

		mVerifyCodeText = (EditText) findViewById(R.id.verify_code);
		mGetCode = (Button) findViewById(R.id.get_code);
		// The get-code button goes through this activity's onClick; the cancel and register
		// buttons get their own anonymous listeners below.
		mGetCode.setOnClickListener(this);

		mRegBtn = (Button) findViewById(R.id.register_btn);
		mCancelBtn = (ImageButton) findViewById(R.id.cancel);
		mInvitationCodeText = (EditText) findViewById(R.id.invitation_code);

		mCancelBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				onBackPressed(); // 图片按钮，来关闭注册Activity
			}
		});
		// Calls register() directly, so the register_btn case in onClick is not used for this
		// button.
		mRegBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * 更新注册接口返回的信息
	 */
	public void updateRegistInfo(String result) {
		progDialogRegis.dismiss();
		User user;
		Intent intent;
		HashMap<String, Object> map = Tools.parseUser(result);
		// This local variable, not the field of the same name, picks the branch; unboxing needs
		// parseUser to return a Boolean under "done".
		boolean done = (Boolean) map.get("done");
		if (done) {// 注册成功
			user = (User) map.get("user");
			SharedPreferences setInfo = this.getSharedPreferences("LOGIN_STATUS",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = setInfo.edit();
			edit.putBoolean("done", done);
			// Unlike the login screen, the user name comes from the parsed User; the nine keys
			// match the ones LoginActivity writes.
			edit.putString("user_name", user.getUserName());
			edit.putString("user_id", user.getUserID());
			edit.putString("nick_name", user.getNickName());
			edit.putString("url", user.getUrl());
			edit.putString("gender", user.getGender());
			edit.putString("birthday", user.getBirthday());
			edit.putString("phone_mob", user.getPhone());
			edit.putString("access_token", user.getToken());
			edit.commit();
			mApp.setIsLogin(true);
			mApp.setUserID(user.getUserID());
			mApp.setUser(user);
			intent = new Intent(RegisterActivity.this, BabyServicePersonalZone.class);
			Bundle bundle = new Bundle();
			// putSerializable only compiles because User implements Serializable; the personal
			// zone screen receives it under the key "user".
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			startActivity(intent);
			// Registration is closed so Back from the personal zone does not return to the form.
			finish();
		} else {// 注册失败
			String msg = String.valueOf(map.get("msg"));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 更新获取手机验证码信息
	 */
	public void updateGetVerifyCode(String resp) {
		progDialogSendCode.dismiss();
		// Parsed with parseUserPhone rather than parseUser, and the same "done"/"msg" keys decide
		// success and the message shown.
		HashMap<String, Object> map = Tools.parseUserPhone(resp);
		boolean done = (Boolean) map.get("done");
		if (done) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.verify_code_send_success), Toast.LENGTH_SHORT).show();
		} else {
			String msg = String.valueOf(map.get("msg"));
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
 	}

	
	public boolean adjustUserRegInfo(String userName, String userPassword,
			String userEmail) {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 用户注册
	 */
	public void register() {
		mRegiName = mRegNameEditText.getText().toString().trim();
		mRegiPassword = mRegPasswordEditText.getText().toString().trim();
		mRegiConfirmPassword = mRegConfirmPasswordEditText.getText().toString().trim();
		mVerifyCode = mVerifyCodeText.getText().toString().trim();
		mInvitationCode = mInvitationCodeText.getText().toString().trim();
		
		// The checks run in order and only the first failure shows a message; for example,
		// matching passwords with a malformed number show only mobile_number_fault.
		if (!mRegiPassword.equals(mRegiConfirmPassword)) {// 两次密码输入不一致
			Toast.makeText(
					this,
					getResources().getString(
							R.string.inconsistent_password), Toast.LENGTH_LONG).show();
		} else if (!Tools.isMobileNumber(mRegiName)) {// 手机号格式不正确
			Toast.makeText(this,
					getResources().getString(R.string.mobile_number_fault), Toast.LENGTH_LONG)
					.show();
		} else if (!Tools.isNetworkAvailable(this)) {// 网络不可用
			Toast.makeText(this,
					getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
		} else {
			// Without clear(), a second tap after a failed reply would send every pair twice.
			params.clear();
			params.add(new BasicNameValuePair("method", "user.add"));
	 		params.add(new BasicNameValuePair("RegForm__user_name", mRegiName));

			params.add(new BasicNameValuePair("RegForm__password",
					mRegiPassword));
						
			// The account type is fixed to "1" for every registration from this screen.
			params.add(new BasicNameValuePair("RegForm__user_type", "1"));
		
			params.add(new BasicNameValuePair("RegForm__confirm_password",
					mRegiConfirmPassword));
			
			params.add(new BasicNameValuePair("RegForm__captcha",
					mVerifyCode));
			
			// The invitation code is sent even when it is empty.
			params.add(new BasicNameValuePair("RegForm__invite_user_id",
					mInvitationCode));
			
			Runnable networkTask = new Runnable() {
				@Override
				public void run() {
					HttpUtils httpUtils = new HttpUtils(mHandler,
							0, RegisterActivity.this);
					httpUtils.createPostRequest(httpUtils.getFinalParams(params));
				}
			};
			new Thread(networkTask).start();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.register_btn:// 点击注册
			register();
			break;
		case R.id.get_code:// 获取验证码
			getVerifyCode();
			break;
		}
	}
	
	/**
	 * Requests an SMS code for the number in the name field; unlike register it does not check the
	 * network, and it sends a GET URL built by Tools.getRequestUrl through an async task instead
	 * of a POST.
	 */
	public void getVerifyCode() {
		mRegiName = mRegNameEditText.getText().toString().trim();
		if (!Tools.isMobileNumber(mRegiName)) {// 手机号格式不正确
			Toast.makeText(this,
					getResources().getString(R.string.mobile_number_fault), Toast.LENGTH_LONG)
					.show();
		} else {
			// Dismissed in updateGetVerifyCode when the code-1 reply arrives.
			progDialogSendCode.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "user.captcha");
			map.put("RegForm__user_name", mRegiName);
			myAsync = new MyAsyncTaskGetHelper(mHandler,
					1, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
		}
	}

	/**
	 * 事件的handler
	 */
	private Handler mHandler = new Handler() {

		// Code 0 carries the registration reply and code 1 the verification-code reply; any other
		// code is ignored, and msg.obj must be non-null.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 用户注册返回后更新注册信息
				updateRegistInfo(msg.obj.toString());
				break;
			case 1:// 获取验证码返回
				updateGetVerifyCode(msg.obj.toString());
				break;
			}
		}
	};

}
