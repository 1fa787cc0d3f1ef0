/*
 * Login screen that checks the typed name and password, posts a login request from a background
 * thread and handles the reply on the UI thread through mHandler. HttpUtils is given mHandler and
 * code 0, the code that mHandler sends to updateLoginInfo. That method parses the reply with
 * Tools.parseUser. On success it saves the user into the LOGIN_STATUS preferences and into
 * LmbbApplication, then closes the screen; on failure it shows the server's message. The other
 * buttons open the registration screen (closing this one) or the forgot-code screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.ForgetCode;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录的activity
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private ProgressDialog progDialog;
	private Button mLogBtn;
	private ImageButton mCancelBtn;
	private Button mRegBtn;
	/**
	 * 忘记验证码
	 */
	private TextView forgetCodeText;
	/**
	 * 用户名密码输入框
	 */
	private EditText mLogNameEditText, mLogPasswordEditText;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 密码
	 */
	private String password;
	private LmbbApplication mApp;
	private MyAsyncTaskGetHelper myAsync;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mLogNameEditText = (EditText) findViewById(R.id.login_name);
		mLogPasswordEditText = (EditText) findViewById(R.id.login_password);

		mLogBtn = (Button) findViewById(R.id.login_btn);
		mRegBtn = (Button) findViewById(R.id.register_btn);
		mCancelBtn = (ImageButton) findViewById(R.id.cancel);
		
		mRegBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mLogBtn.setOnClickListener(this);
		
		forgetCodeText = (TextView) findViewById(R.id.forget_code);
		forgetCodeText.setOnClickListener(this);
		progDialog = new ProgressDialog(this);
		// The cast needs the application object to be LmbbApplication, where the login result is
		// stored.
		mApp = (LmbbApplication) getApplicationContext();
	}

	/*** 点击事件监听 ***/
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent intent;
		switch (viewId) {
		case R.id.login_btn:
			userName = mLogNameEditText.getText().toString().trim();
			password = mLogPasswordEditText.getText().toString().trim();
			// The input is already trimmed, so whitespace-only input counts as empty.
			if (userName.trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.login_name_error), Toast.LENGTH_LONG)
						.show();
			} else if (password.trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.login_password_error),
						Toast.LENGTH_LONG).show();
			} else {// 用户登录
				progDialog.setMessage(getResources().getString(R.string.loging));
				// The dialog stays up until updateLoginInfo dismisses it when the reply reaches
				// the handler.
				progDialog.show();
				// Final so the anonymous Runnable can capture it; the keys name the server method
				// and the login form fields.
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("method", "user.login"));
				params.add(new BasicNameValuePair("LoginForm__username", userName));
				params.add(new BasicNameValuePair("LoginForm__password", password));
				Runnable networkTask = new Runnable() {
					@Override
					public void run() {
						HttpUtils httpUtils = new HttpUtils(mHandler,
								0, LoginActivity.this);
						httpUtils.createPostRequest(httpUtils.getFinalParams(params));
					}
				};
				// The request runs off the UI thread because Android does not allow network calls
				// on the main thread; the reply returns through mHandler.
				new Thread(networkTask).start();
			}
			break;

		case R.id.cancel:// 取消登录，回到主界面
			onBackPressed();
			break;

		case R.id.register_btn:// 跳到注册界面
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// Closes login so that Back from the registration screen does not return here.
			finish();
			break;

		case R.id.forget_code:// 忘记验证码
			openForgetCode();
			break;
		}
	}

	/*** 处理忘记验证码的逻辑 ***/
	public void openForgetCode() {
		Intent intent;
		intent = new Intent(LoginActivity.this, ForgetCode.class);
		startActivity(intent);
	}

	/**
	 * 用户登录请求返回后，执行更新用户登录状态
	 * 
	 * @param response
	 */
	public void updateLoginInfo(String response) {
		progDialog.dismiss();
		HashMap<String, Object> map = Tools.parseUser(response);
		// Unboxing needs parseUser to put a Boolean under "done"; a missing value would throw a
		// NullPointerException.
		boolean done = (Boolean) map.get("done");
		if (done) {// 登录成功
			User user = (User) map.get("user");
			SharedPreferences setInfo = this.getSharedPreferences("LOGIN_STATUS",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = setInfo.edit();
			edit.putBoolean("done", done);
			// The name stored is the trimmed text the user typed, not a value from the parsed
			// User.
			edit.putString("user_name", userName);
			edit.putString("user_id", user.getUserID());
			edit.putString("gender", user.getGender());
			edit.putString("birthday", user.getBirthday());
			edit.putString("phone_mob", user.getPhone());
			edit.putString("nick_name", user.getNickName());
			edit.putString("url", user.getUrl());
			edit.putString("access_token", user.getToken());
			// commit writes the preferences synchronously before the app state is updated and the
			// screen closes.
			edit.commit();
			mApp.setIsLogin(true);
			mApp.setUserID(user.getUserID());
			mApp.setUser(user);
			finish();
		} else {// 登录失败
			// String.valueOf turns a missing message into the text "null" instead of throwing.
			String msg = String.valueOf(map.get("msg"));
			Toast toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * 事件的handler
	 */
	private Handler mHandler = new Handler() {

		// Created at field initialisation on the UI thread, so it runs on the main looper; only
		// code 0 is handled, and msg.obj must be non-null.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 登录请求返回
				updateLoginInfo(msg.obj.toString());
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
