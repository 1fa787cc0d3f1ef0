/*
 * Shows the logged-in user's account: portrait, nickname, account name, gender label, phone and
 * the user ID as invitation code. Tapping a row opens ModifyUserInfo with a modify_category extra,
 * or ModifyUserPhone with the current phone. onResume redraws the fields from the application's
 * user when those screens return. The portrait row offers a gallery pick or a camera shot, and
 * either result goes through a square crop request whose returned bitmap is shown and kept on the
 * user. Exit asks for confirmation and then clears the stored login state.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.User;
import com.android.lmbb.util.ImageLoader;
import com.android.lmbb.util.Tools;

import java.io.File;

public class MyAccount extends Activity implements View.OnClickListener {
	private TextView accountText; // display user name
	private TextView nickNameText; // display user nickname
	private TextView genderText; // display user gender
	private TextView mobileText; // display user phone
	private TextView invitationCode;
	private ImageButton mCancel;
	private Button exitBtn;

	/**
	 * Starts as the User from the intent's user extra and is replaced by the application's login
	 * user on each initUserInfo call.
	 */
	private User user;

	private View modifyPwView;
	private View nickNameView;
	private View phoneView;
	private View genderView;
	private View userHeadPic;
	private LmbbApplication lmbb;
	private ImageView portraitView;

	/**
	 * Order matches the which values in showHeadDialog: 0 opens the gallery, 1 the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求剪切图片的activity */
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Camera output file in the external storage root; the camera result reads the same path back.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	public static final int RESPONSE_CODE = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		portraitView = (ImageView) findViewById(R.id.portrait);
		nickNameText = (TextView) findViewById(R.id.nickname);
		accountText = (TextView) findViewById(R.id.account);
		genderText = (TextView) findViewById(R.id.gender);
		mobileText = (TextView) findViewById(R.id.mobile);

		userHeadPic = findViewById(R.id.user_head_pic);
		userHeadPic.setOnClickListener(this);
		
		modifyPwView = findViewById(R.id.modify_password_layout);
		modifyPwView.setOnClickListener(this);

		nickNameView = findViewById(R.id.nick_name_layout);
		nickNameView.setOnClickListener(this);

		genderView = findViewById(R.id.gender_layout);
		genderView.setOnClickListener(this);

		phoneView = findViewById(R.id.phone_layout);
		phoneView.setOnClickListener(this);

		invitationCode = (TextView) findViewById(R.id.invitation_code);

		exitBtn = (Button) findViewById(R.id.exit);
		exitBtn.setOnClickListener(this);

		lmbb = (LmbbApplication) getApplicationContext();
		// The intent must carry a user extra, because initUserInfo reads its portrait before
		// switching to the application's user.
		user = (User) getIntent().getExtras().get("user");

		initUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreate also calls initUserInfo, so on first start it runs twice; later it picks up
		// edits saved by the modify screens.
		initUserInfo();
	}

	public void initUserInfo() {
		// Must come before the reassignment. On the first call it shows the portrait of the user
		// passed in the intent; later calls use the application's user. The ImageLoader below then
		// replaces it from the URL, unless a portrait was picked here (it is not uploaded).
		portraitView.setImageDrawable(user.getPortrait());
		user = lmbb.getLoginUser();
		nickNameText.setText(user.getNickName());
		accountText.setText(user.getUserName());
		String gender = user.getGender();
		// Gender codes: 0 secret, 1 male, 2 female; any other value, such as 3, is shown as the
		// raw string.
		if (gender.equals("0")) {
			gender = getResources().getString(R.string.secret);
		} else if (gender.equals("1")) {
			gender = getResources().getString(R.string.male);
		} else if (gender.equals("2")) {
			gender = getResources().getString(R.string.female);
		}
		genderText.setText(gender);
		mobileText.setText(user.getPhone());
		invitationCode.setText(user.getUserID());
		ImageLoader imageLoader = new ImageLoader(this, portraitView);
		if (user.getPortrait() == null) {
			imageLoader.execute(user.getUrl());
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// intent and bundle are built on every click but used only by the ModifyUserInfo rows; the
		// phone row builds its own intent for ModifyUserPhone.
		Intent intent = new Intent(MyAccount.this, ModifyUserInfo.class);
		Bundle bundle = new Bundle();
		switch (viewID) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.modify_password_layout:
			bundle.putString("modify_category", "password");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.nick_name_layout:
			bundle.putString("modify_category", "nickname");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.phone_layout:
			Intent intent_phone = new Intent(MyAccount.this, ModifyUserPhone.class);
			Bundle bundle_phone = new Bundle();
			bundle_phone.putString("original_phone", user.getPhone());
			intent_phone.putExtras(bundle_phone);
			startActivity(intent_phone);
			break;
		case R.id.gender_layout:
			bundle.putString("modify_category", "gender");
			// ModifyUserInfo calls equals on this value to preselect a radio button, so the user's
			// gender must be set.
			bundle.putString("gender", user.getGender());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.exit:
			showDialog();
			break;
		case R.id.user_head_pic:
			showHeadDialog();
			break;
		}
	}

	/**
	 * Clears the login entries and the application's token and login flag. The cached user object is
	 * left as is.
	 */
	private void exit() {
		SharedPreferences pref = getSharedPreferences("LOGIN_STATUS", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Only these four entries change; profile entries such as nick_name and gender stay in
		// LOGIN_STATUS.
		editor.putBoolean("done", false);
		editor.putBoolean("auto_login", false);
		editor.putString("username", "");
		editor.putString("access_token", "");
		editor.commit();
		lmbb.setToken("");
		lmbb.setIsLogin(false);
		finish();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 退出时需要清空登录状态的信息，否则重新进入程序会自动登录
				exit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showHeadDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*");
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							// The result comes back to onActivityResult under IMAGE_REQUEST_CODE,
							// with the picked image's URI in data.
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							//判断存储卡是否可以用，可用进行存储
							if(Tools.hasSdcard()){
								// Without a card no output file is given, and onActivityResult
								// then shows the no-card toast instead of cropping.
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a cancel is handled, keyed by the request code used when the
		// activity was started.
		if(resultCode != RESULT_CANCELED) {
			switch(requestCode) {
			case IMAGE_REQUEST_CODE:
				// Gallery result: crop the URI returned in data.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if(Tools.hasSdcard()) {
					// The camera wrote to this file because EXTRA_OUTPUT was set, so the data
					// intent is not read here.
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				}else{
					Toast.makeText(MyAccount.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// Crop result: the bitmap arrives in the extras because startPhotoZoom asked for
				// return-data.
				if(data != null){
					getImageToView(data);
				}
				break;
			}
		}
		// super runs for every result, after the cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a square 320 by 320 image of uri; the reply comes back under
	 * RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data makes the crop activity put the bitmap under the data extra, which
		// getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 将裁剪之后的图片数据显示到头像
	 * 
	 * @param data
	 */
	 private void getImageToView(Intent data) {
	        // The drawable is shown and kept on the user, so the next onResume shows it again. Nothing
	        // is sent here.
	        Bundle extras = data.getExtras();
	        if (extras != null) {
	            Bitmap photo = extras.getParcelable("data");
	            Drawable drawable = new BitmapDrawable(photo);
	            portraitView.setImageDrawable(drawable);
	            user.setPortrait(drawable);
	        }
	 }
	
	
}
