/*
 * Changes the user's mobile number in two steps guarded by a verification code. The get_code
 * button runs getVerifyCode, which rejects the current number and malformed numbers, then requests
 * a code with reply code 1. The commit button runs save, which sends the new number and the typed
 * code with reply code 0. mHandler routes each reply to updateGetVerifyCode or modifyPhone, which
 * toast the outcome, and a successful change closes the screen. Both steps read the phone field
 * again, so the number may be edited between them.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserPhone extends Activity implements View.OnClickListener {
	private EditText editTextPhone;
	private EditText editTextCode;

	private ImageButton mCancel;
	private Button codeBtn;

	private MyAsyncTaskGetHelper myAsync;
	private Bundle bundle;
	private String code;
	/**
	 * Phone passed by MyAccount as original_phone; it must be present, as getVerifyCode calls
	 * equals on it.
	 */
	private String originalPhone;
	/**
	 * Written by both save and getVerifyCode from the trimmed phone field.
	 */
	private String newPhone;
	/**
	 * Shown only while a code is being requested; both reply handlers dismiss it.
	 */
	private ProgressDialog progDialogSendCode;
	private Button commitBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_phone);

		bundle = getIntent().getExtras();
		originalPhone = bundle.getString("original_phone");
		progDialogSendCode = new ProgressDialog(this);
		progDialogSendCode.setMessage(getResources().getString(
				R.string.sending_verify_code));

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		editTextPhone = (EditText) findViewById(R.id.phone);
		editTextCode = (EditText) findViewById(R.id.verify_code);

		commitBtn = (Button) findViewById(R.id.commit);
		commitBtn.setOnClickListener(this);

		codeBtn = (Button) findViewById(R.id.get_code);
		codeBtn.setOnClickListener(this);
	}

	/**
	 * msg.what is the reply code given to MyAsyncTaskGetHelper: 0 for the phone change, 1 for the
	 * code request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String phoneResponse = msg.obj.toString();
				modifyPhone(phoneResponse);
				break;
			case 1:
				String codeResponse = msg.obj.toString();
				updateGetVerifyCode(codeResponse);
				break;
			}
		}
	};

	/**
	 * Reads the code untrimmed and the phone trimmed. An invalid number sends nothing and shows no
	 * message, and the number is not compared with originalPhone here.
	 */
	private void save() {
		code = editTextCode.getText().toString();
		newPhone = editTextPhone.getText().toString().trim();

		if (Tools.isMobileNumber(newPhone)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "user.edit.phone");
			map.put("User__phone_mob", newPhone);
			map.put("User__captcha", code);
			myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
		}
	}

	/**
	 * Parses the reply with the parser used for password changes and reads only done and msg; the
	 * cached user and LOGIN_STATUS are not updated here.
	 */
	private void modifyPhone(String resp) {
		progDialogSendCode.dismiss();

		HashMap<String, Object> map = Tools.parseModifyUserPassword(resp);
		boolean isSuccess = (Boolean) map.get("done");
		if (isSuccess) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.modify_done),
					Toast.LENGTH_SHORT);
			toast.show();
			finish();
		} else {
			String msg = String.valueOf(map.get("msg"));
			Toast toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void updateGetVerifyCode(String resp) {
		progDialogSendCode.dismiss();

		HashMap<String, Object> map = Tools.parseGetCode(resp);
		// Expects done in the parsed reply; on failure msg is shown, or the text "null" if it is
		// absent.
		boolean isSuccess = (Boolean) map.get("done");
		if (isSuccess) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.verify_code_send_success),
					Toast.LENGTH_LONG).show();

		} else {
			String msg = String.valueOf(map.get("msg"));
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The phone is sent as RegForm__user_name to user.captcha. For example, if the typed number
	 * equals originalPhone, only the phone_has_been_used toast shows and no request is made.
	 */
	public void getVerifyCode() {
		newPhone = editTextPhone.getText().toString().trim();

		if (originalPhone.equals(newPhone)) {
			// prompt cannot use original phone number
			Toast.makeText(this,
					getResources().getString(R.string.phone_has_been_used),
					Toast.LENGTH_LONG).show();
		} else {
			// check the phone number if right
			boolean isRight = Tools.isMobileNumber(newPhone);
			if (isRight) {
				progDialogSendCode.show();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("method", "user.captcha");
				map.put("RegForm__user_name", newPhone);
				myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
				myAsync.execute(Tools.getRequestUrl(map).toString());
			} else {
				// prompt phone number is not right
				Toast.makeText(this,
						getResources().getString(R.string.mobile_number_fault),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.commit:
			save();
			break;
		case R.id.get_code:
			getVerifyCode();
			break;
		}
	}

}
