/*
 * Robolectric tests of the account screen reached from the personal tab. They cover viewing the
 * profile, changing the password, nickname, gender, phone and portrait, logging out, and signing
 * in after logout. Before each test a new user is logged in and the personal tab is built from the
 * host's fourth tab. openAccount keeps MyAccount's controller in account, so open and answer must
 * only run after it. stored and prefs read the server row and the login preferences, so tests can
 * check that a change reached both.
 */
package com.android.lmbb.babyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * From the personal tab: the profile, changing password, nickname, gender, phone and
 * portrait, logging out, the daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	/**
	 * The logged-in user's phone, set anew for each test by setUp.
	 */
	private String phone;
	/**
	 * Kept as a controller so tests can pause and resume the tab.
	 */
	private ActivityController<BabyServicePersonalZone> zone;
	/**
	 * Null until openAccount runs.
	 */
	private ActivityController<MyAccount> account;

	@Before
	public void setUp() {
		TestSupport.server();
		phone = TestSupport.login("pass11");
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		host.findViewById(R.id.radio_button3).performClick();
		Intent tab = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		zone = Robolectric.buildActivity(BabyServicePersonalZone.class, tab).setup();
	}

	private MyAccount openAccount() {
		zone.get().findViewById(R.id.user_layout).performClick();
		// MyAccount is built from the exact intent the tab started, so it gets the same extras.
		account = Robolectric.buildActivity(MyAccount.class, shadowOf(zone.get()).getNextStartedActivity()).setup();
		return account.get();
	}

	/** Taps a row of MyAccount and builds the screen it opens. */
	private Activity open(int row) {
		// Needs openAccount first, because account is null before it.
		account.get().findViewById(row).performClick();
		return TestSupport.launch(shadowOf(account.get()).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// waitFor throws AssertionError on timeout; the catch re-asserts so that a failure shows
		// the expected toast next to the actual one.
		try {
			TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	/** The server's row of this user. */
	private JSONObject stored() {
		List<JSONObject> users = TestSupport.server().table("users");
		synchronized (users) {
			for (JSONObject u : users)
				if (u.optString("user_name").equals(phone))
					return u;
		}
		// Fails the test if no server row has this phone as user_name.
		throw new AssertionError(phone);
	}

	private SharedPreferences prefs() {
		// Reads the LOGIN_STATUS preferences through the tab's context, where the login state is
		// checked after a change.
		return zone.get().getSharedPreferences("LOGIN_STATUS", Activity.MODE_PRIVATE);
	}

	@Test
	public void viewProfile() {
		MyAccount acc = openAccount();
		// A new user's nickname and mobile both start as the phone.
		assertEquals(phone, text(acc, R.id.account));
		assertEquals(phone, text(acc, R.id.nickname));
		assertEquals(phone, text(acc, R.id.mobile));
		assertEquals(acc.getString(R.string.secret), text(acc, R.id.gender));
		// The invitation code shown is the server's user_id.
		assertEquals(stored().optString("user_id"), text(acc, R.id.invitation_code));
		ImageView portrait = acc.findViewById(R.id.portrait);
		TestSupport.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void changePasswordNicknameGender() {
		MyAccount acc = openAccount();
		Activity pw = open(R.id.modify_password_layout);
		// The old and new passwords carry a trailing space; the repeat is first typed wrong to
		// trigger the mismatch toast.
		type(pw, R.id.old_password, "pass11 ");
		type(pw, R.id.new_password, "pass22 ");
		type(pw, R.id.new_password_again, "pass23");
		pw.findViewById(R.id.save).performClick();
		toast("输入的新密码不一致，请重新输入");
		type(pw, R.id.new_password_again, "pass22 ");
		pw.findViewById(R.id.save).performClick();
		// A successful save finishes the screen, and the toast is then checked once.
		TestSupport.waitFor(() -> pw.isFinishing());
		assertEquals(acc.getString(R.string.modify_done), ShadowToast.getTextOfLatestToast());

		Activity nick = open(R.id.nick_name_layout);
		// The nickname screen reuses the old_password field, with no hint set.
		assertNull(((EditText) nick.findViewById(R.id.old_password)).getHint());
		type(nick, R.id.old_password, "宝妈");
		nick.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> nick.isFinishing());
		Activity gender = open(R.id.gender_layout);
		// The male button's text is not white, so male is not the selected option.
		assertNotEquals(Color.WHITE, ((RadioButton) gender.findViewById(R.id.male)).getCurrentTextColor());
		gender.findViewById(R.id.female).performClick();
		gender.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> gender.isFinishing());
		// saved again untouched, the female shown stays
		Activity again = open(R.id.gender_layout);
		assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
		again.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> again.isFinishing());
		// MyAccount re-reads the profile on resume.
		account.pause().resume();
		assertEquals("宝妈", text(acc, R.id.nickname));
		assertEquals(acc.getString(R.string.female), text(acc, R.id.gender));
		assertEquals("宝妈", prefs().getString("nick_name", null));
		// Female is stored as "2", both locally and on the server.
		assertEquals("2", prefs().getString("gender", null));
		assertEquals("2", stored().optString("gender"));
		// the new password was typed with a trailing space
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, "pass22 ");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
	}

	@Test
	public void changePhone() {
		openAccount();
		Activity edit = open(R.id.phone_layout);
		type(edit, R.id.phone, phone);
		edit.findViewById(R.id.get_code).performClick();
		toast(edit.getString(R.string.phone_has_been_used));
		type(edit, R.id.phone, "1234");
		edit.findViewById(R.id.get_code).performClick();
		toast(edit.getString(R.string.mobile_number_fault));

		String next = TestSupport.newPhone();
		type(edit, R.id.phone, next);
		edit.findViewById(R.id.get_code).performClick();
		toast(edit.getString(R.string.verify_code_send_success));
		type(edit, R.id.verify_code, TestSupport.server().captchaFor(next));
		edit.findViewById(R.id.commit).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals(edit.getString(R.string.modify_done), ShadowToast.getTextOfLatestToast());
		assertEquals(next, stored().optString("phone_mob"));
	}

	/**
	 * The picker and the crop screen return while MyAccount is stopped, as on a device: the result
	 * comes before onResume.
	 */
	private Intent answer(Intent data) {
		// MyAccount is stopped first so the result arrives before onResume, as the comment above
		// the method describes.
		account.pause().stop();
		// Takes the last intent started for a result, which is the one the picker, camera or crop
		// would answer.
		ShadowActivity.IntentForResult started = shadowOf(account.get()).getNextStartedActivityForResult();
		shadowOf(account.get()).receiveResult(started.intent, Activity.RESULT_OK, data);
		account.restart().resume();
		// the portrait loader started on resume has finished once a later task has
		boolean[] done = new boolean[1];
		// execute() runs tasks one after another on the serial executor, so this empty task's
		// onPostExecute runs after the portrait loader started earlier.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		TestSupport.waitFor(() -> done[0]);
		// Returned so callers can check the action and extras of what was started.
		return started.intent;
	}

	@Test
	public void changePortrait() throws Exception {
		MyAccount acc = openAccount();
		ImageView portrait = acc.findViewById(R.id.portrait);
		File pic = new File(acc.getCacheDir(), "pick.png");
		// An 8×8 image written to the cache stands for the picked picture.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", pic);

		acc.findViewById(R.id.user_head_pic).performClick();
		// Item 0 picks from the gallery with ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Answering the pick with the file Uri makes the screen start a crop, which the next
		// answer receives.
		assertEquals(Intent.ACTION_GET_CONTENT, answer(new Intent().setData(Uri.fromFile(pic))).getAction());
		Bitmap cropped = BitmapFactory.decodeFile(pic.getPath());
		Intent crop = answer(new Intent().putExtra("data", cropped));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(pic), crop.getData());
		// The crop asks for an output width of 320.
		assertEquals(320, crop.getIntExtra("outputX", 0));
		// The screen shows the very bitmap returned in the crop's "data" extra.
		assertSame(cropped, ((BitmapDrawable) portrait.getDrawable()).getBitmap());

		// Storage is reported as mounted so the camera option can use a file there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric has no media provider for the platform's file-to-content conversion of the
		// camera's output Uri, which only apps targeting below R get
		acc.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		File face = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
		// The camera writes into faceImage.jpg, so its directory must exist.
		face.getParentFile().mkdirs();
		acc.findViewById(R.id.user_head_pic).performClick();
		// Item 1 starts the camera with EXTRA_OUTPUT set to faceImage.jpg.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The camera result carries no data, and the screen then starts a crop of the output file.
		Intent camera = answer(null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(face), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera's picture is written only now, before the crop's answer.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", face);
		Bitmap photo = BitmapFactory.decodeFile(face.getPath());
		// The crop works on the camera's output file, and its returned bitmap is the one shown.
		assertEquals(Uri.fromFile(face), answer(new Intent().putExtra("data", photo)).getData());
		assertSame(photo, ((BitmapDrawable) portrait.getDrawable()).getBitmap());
	}

	@Test
	public void logOut() {
		MyAccount acc = openAccount();
		acc.findViewById(R.id.exit).performClick();
		// Confirms the logout dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> acc.isFinishing());
		// Logout sets done to false, empties the access token and marks the application as logged
		// out.
		assertFalse(prefs().getBoolean("done", true));
		assertEquals("", prefs().getString("access_token", null));
		assertFalse(((LmbbApplication) acc.getApplication()).getIsLogin());

		// The tab re-reads the login state on resume.
		zone.pause().resume();
		zone.get().findViewById(R.id.sign_layout).performClick();
		// The server refuses sign-in after logout, so no coins are added.
		toast("请先登录");
		assertEquals(0, stored().optLong("coins"));
		// The tab shows its not-logged-in layout again.
		assertEquals(View.VISIBLE, zone.get().findViewById(R.id.not_login_layout).getVisibility());
	}
}
