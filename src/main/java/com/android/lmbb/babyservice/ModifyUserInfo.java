/*
 * Edits one field of the logged-in user's profile, chosen by the modify_category extra: password,
 * birth, email, nickname, phone or gender. onCreate picks the server method and form key for that
 * category. It shapes the form as one text field, three password fields or the gender radio group.
 * save builds a request map, starts MyAsyncTaskGetHelper with a reply code and shows a progress
 * dialog. mHandler routes code 0 to modifyPassword and code 1 to modifyUserInfo, which dismiss the
 * dialog, toast the outcome and finish on success. The profile path also copies the returned
 * fields into the User object, the application and the LOGIN_STATUS preferences.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.User;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserInfo extends Activity implements View.OnClickListener {
	/**
	 * Taken from the application in onCreate; modifyUserInfo writes the server's returned fields
	 * into it and stores it back.
	 */
	private User user;
	private LmbbApplication lmbb;

	// UI from layout
	private ImageButton mCancel;
	private TextView titleTextView;
	/**
	 * editText1 is the only input for profile fields; for a password change it holds the old
	 * password, and editText2 and editText3 hold the new one and its confirmation.
	 */
	private EditText editText1, editText2, editText3;

	private Button saveBtn; // commit button
	private MyAsyncTaskGetHelper myAsync;
	/**
	 * Shown by save while a request runs and dismissed by whichever reply handler runs.
	 */
	private ProgressDialog proDialog;

	/**
	 * Holds the text fields; it is hidden for the gender category, when userGenderLayout is shown
	 * instead.
	 */
	private View userInfoLayout;
	private View userGenderLayout;

	// UI for gender
	private RadioGroup genderRadioGroup; 
	/**
	 * Starts true; the preselection of female and the radio listener change it, so saving gender
	 * without touching the radios sends the gender shown (1 when neither is).
	 */
	private boolean isMale = true;
	private RadioButton maleBtn;
	private RadioButton femaleBtn;

	/**
	 * category is the raw modify_category extra; modifyCategory is the localized title shown in
	 * titleTextView.
	 */
	private String category;
	private String modifyCategory;
	/**
	 * method is the server method name and param the form key for the edited field; the password
	 * branch sets no param because its three keys are fixed in save.
	 */
	private String method;
	private String param;
	private String password;
	private String userID;

	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_info);
		lmbb = (LmbbApplication) getApplicationContext();
		user = lmbb.getLoginUser();
		if (user != null) {
			userID = user.getUserID();
		}
		
		userInfoLayout = findViewById(R.id.user_info_layout);
		userGenderLayout = findViewById(R.id.gender_layout);
		proDialog = new ProgressDialog(this);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.message);

		editText1 = (EditText) findViewById(R.id.old_password);
		editText2 = (EditText) findViewById(R.id.new_password);
		editText3 = (EditText) findViewById(R.id.new_password_again);

		saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(this);

		// The intent must carry modify_category, and for gender also gender, since equals is
		// called on both; MyAccount sends password, nickname and gender.
		bundle = getIntent().getExtras();
		category = bundle.getString("modify_category");
		// Only these six values set method, which save reads; each text-based profile field reuses
		// editText1 and hides the other two fields.
		if (category.equals("password")) {
			method = "user.pwd.update";
			modifyCategory = getResources().getString(R.string.modify_password);
			editText1.setHint(getResources().getString(R.string.hint_old_password));
		} else if (category.equals("birth")) {
			method = "user.item.profile";
			param = "User__birthday";
			modifyCategory = getResources().getString(R.string.modify_birth);
			// Switches editText1 to plain text input, replacing whatever input type the layout
			// gives it, so the value is visible.
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
			editText2.setVisibility(View.GONE);
			editText3.setVisibility(View.GONE);
		} else if (category.equals("email")) {
			method = "user.item.profile";
			param = "User__email";
			modifyCategory = getResources().getString(R.string.modify_email);
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
			editText2.setVisibility(View.GONE);
			editText3.setVisibility(View.GONE);
		} else if (category.equals("nickname")) {
			method = "user.item.profile";
			param = "User__nickname";
			modifyCategory = getResources().getString(R.string.modify_nickname);
			editText1.setInputType(InputType.TYPE_CLASS_TEXT);
			editText2.setVisibility(View.GONE);
			editText3.setVisibility(View.GONE);
		} else if (category.equals("phone")) {
			method = "user.item.profile";
			param = "User__phone_mob";
			modifyCategory = getResources().getString(R.string.modify_phone);
			// Phone keypad for the mobile number, which is sent under User__phone_mob.
			editText1.setInputType(InputType.TYPE_CLASS_PHONE);
			editText2.setVisibility(View.GONE);
			editText3.setVisibility(View.GONE);
		} else if (category.equals("gender")) {
			userInfoLayout.setVisibility(View.GONE);
			userGenderLayout.setVisibility(View.VISIBLE);
			
			modifyCategory = getResources().getString(R.string.modify_gender);
			
			genderRadioGroup = (RadioGroup) findViewById(R.id.radio_group_sex);
			maleBtn = (RadioButton) findViewById(R.id.male);
			femaleBtn = (RadioButton) findViewById(R.id.female);
			
			// Gender codes: 1 checks male, 2 checks female and clears isMale; any other value,
			// such as 0, leaves both unchecked.
			String gender = bundle.getString("gender");
			if (gender.equals("1")) {
				maleBtn.setChecked(true);
			} else if (gender.equals("2")) {
				femaleBtn.setChecked(true);
				isMale = false;
			}
			
			// Keeps isMale in step with the radios after the preselection above, so save reads the
			// current choice.
			genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == maleBtn.getId()) {
						isMale = true;
					} else if (checkedId == femaleBtn.getId()) {
						isMale = false;
					}
				}
			});
			
			method = "user.item.profile";
			param = "User__gender";
		}
		titleTextView.setText(modifyCategory);
	}

	/**
	 * Builds the request map from the method chosen in onCreate and the current inputs, then sends
	 * it; the password path validates first and only toasts on bad input, while the profile path
	 * sends whatever is entered, even an empty or unchanged value.
	 */
	private void save() {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("method", method);
		if (method.equals("user.pwd.update")) { // modify password
			String oldPw = editText1.getText().toString().trim();
			String newPw = editText2.getText().toString().trim();
			String confirmPw = editText3.getText().toString().trim();
			// Inputs are trimmed before comparing, so " abc" and "abc" match. When this fails, the
			// branches below report only the first problem in this order: mismatch, then empty
			// old, then empty new. For old "", new "a", confirm "a" the old-password toast shows.
			// With all three empty it is also the old-password toast, because the two empty new
			// values match.
			if (newPw.equals(confirmPw)&&!oldPw.equals("")&&!newPw.equals("")) {
				map.put("UpdatePwdForm__old_password", oldPw);
				map.put("UpdatePwdForm__password", newPw);
				map.put("UpdatePwdForm__confirm_password", confirmPw);
				
				// send request to server
				myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
				myAsync.execute(Tools.getRequestUrl(map).toString());
				proDialog.setMessage(getResources().getString(R.string.committing));
				proDialog.show();
			} else if (!newPw.equals(confirmPw)){
				Toast.makeText(this, "输入的新密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			} else if (oldPw.equals("")) {
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
			} else if (newPw.equals("")) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			}
		} else { // modify user information
			
			if (category.equals("gender")) {
				// Gender is sent as the Integer 1 for male or 2 for female, read from isMale; the
				// other fields send editText1 untrimmed.
				map.put(param, isMale ? 1 : 2);
			} else {
				map.put(param, editText1.getText().toString());
			}
			
			// send request to server
			myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
			proDialog.setMessage(getResources().getString(R.string.committing));
			proDialog.show();
		}
	}

	/**
	 * msg.what is the reply code given to MyAsyncTaskGetHelper in save; codes other than 0 and 1
	 * are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String passwordResponse = msg.obj.toString();
				modifyPassword(passwordResponse);
				break;
			case 1:
				String profileResponse = msg.obj.toString();
				modifyUserInfo(profileResponse);
				break;
			}
		}
	};

	/**
	 * Reads only done and msg from the parsed reply; on success the user object is stored back as
	 * it is.
	 */
	private void modifyPassword(String resp) {
		proDialog.dismiss();
		HashMap<String, Object> map = Tools.parseModifyUserPassword(resp);
		// Expects the parser to supply done, since unboxing a missing value would throw.
		boolean isSuccess = (Boolean) map.get("done");
		
		if (isSuccess) {
			
			lmbb.setUser(user);
			
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_done),		Toast.LENGTH_SHORT);
			toast.show();
			finish();
		} else {
			// String.valueOf turns a missing msg into the text "null".
			String msg = String.valueOf(map.get("msg"));
			Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void modifyUserInfo(String respMsg) {
		proDialog.dismiss();
		HashMap<String, Object> map = Tools.parseModifyUserInfo(respMsg);
		boolean isSuccess = (Boolean) map.get("done");
		if (isSuccess) {
			// On success the reply must carry gender, nickname, phone_mob and portrait, since
			// toString is called on each. These overwrite the cached user whichever field was
			// edited, so a birthday or email edit still refreshes them.
			user.setGender(map.get("gender").toString());
			user.setNickName(map.get("nickname").toString());
			user.setPhone(map.get("phone_mob").toString());
			user.setUrl(map.get("portrait").toString());

			// Mirrors the new values into LOGIN_STATUS; user_name is rewritten from the cached
			// user.
			SharedPreferences pref = getSharedPreferences("LOGIN_STATUS", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("user_name", user.getUserName());
			editor.putString("nick_name", map.get("nickname").toString());
			editor.putString("url", map.get("portrait").toString());
			editor.putString("gender", map.get("gender").toString());
			editor.putString("phone_mob", map.get("phone_mob").toString());
			// commit writes synchronously, so the values are stored before finish closes the
			// screen.
			editor.commit();

			// set values to User object and store it
			lmbb.setUser(user);

			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_done),	Toast.LENGTH_SHORT);
			toast.show();
			finish();
		} else {
			String msg = String.valueOf(map.get("msg"));
			Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.save:
			save();
			break;
		}
	}

}
