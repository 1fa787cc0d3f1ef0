/*
 * Drives the login, registration and password-reset screens against the stub server started by
 * TestSupport.server(). Each flow triggers its validation toasts one by one, in the order the
 * screen checks them, before taking the successful path. Success is confirmed by the activity
 * finishing and by the LOGIN_STATUS shared preferences and LmbbApplication state. The
 * LoginActivity built in setUp serves as the entry screen, as the context for reading preferences,
 * and as the screen the reset flow returns to.
 */
package com.android.lmbb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.babyservice.BabyServicePersonalZone;
import com.android.lmbb.babyservice.ForgetCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, register with an SMS captcha, reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	private LoginActivity login;

	@Before
	public void setUp() {
		// The stub server has to be running before any screen sends a request.
		TestSupport.server();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Assumes the view with this id is an EditText; any other view type throws ClassCastException.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits until the latest toast reads text. */
	static void toast(String text) {
		try {
			TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Reached only when waitFor gave up; repeating the check as assertEquals makes the
			// failure show both the expected and the latest toast text.
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	private SharedPreferences prefs() {
		// Reads the same preferences file the app writes its login state to, through the login
		// activity's context.
		return login.getSharedPreferences("LOGIN_STATUS", Activity.MODE_PRIVATE);
	}

	@Test
	public void logIn() {
		// Creates an account with this password but leaves the form empty, so the first click
		// below fails the name check.
		String phone = TestSupport.register("secret1");
		login.findViewById(R.id.login_btn).performClick();
		toast(login.getString(R.string.login_name_error));
		type(login, R.id.login_name, phone);
		login.findViewById(R.id.login_btn).performClick();
		toast(login.getString(R.string.login_password_error));
		type(login, R.id.login_password, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// Name and password pass the local checks, and this message comes from the server's
		// refusal of the wrong password.
		toast("用户名或密码错误");
		// A refused login keeps the screen open.
		assertFalse(login.isFinishing());

		type(login, R.id.login_password, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes only after the server's reply arrives, so this waits rather than
		// asserting at once.
		TestSupport.waitFor(() -> login.isFinishing());
		assertTrue(prefs().getBoolean("done", false));
		assertEquals(phone, prefs().getString("user_name", null));
		assertEquals(phone, prefs().getString("phone_mob", null));
		assertEquals("0", prefs().getString("gender", null));
		assertFalse(prefs().getString("access_token", "").isEmpty());
		LmbbApplication app = (LmbbApplication) login.getApplication();
		assertTrue(app.getIsLogin());
		assertEquals(prefs().getString("user_id", null), app.getUserID());
		assertEquals(phone, app.getLoginUser().getPhone());
	}

	@Test
	public void registerWithCaptcha() {
		login.findViewById(R.id.register_btn).performClick();
		// The register button closes the login screen as it opens RegisterActivity.
		assertTrue(login.isFinishing());
		RegisterActivity reg = (RegisterActivity) TestSupport.launch(shadowOf(login).getNextStartedActivity());
		// Five digits are refused locally as a mobile number, before any request is sent.
		type(reg, R.id.register_name, "12345");
		reg.findViewById(R.id.get_code).performClick();
		toast(reg.getString(R.string.mobile_number_fault));

		String phone = TestSupport.newPhone();
		type(reg, R.id.register_name, phone);
		reg.findViewById(R.id.get_code).performClick();
		toast(reg.getString(R.string.verify_code_send_success));
		// captchaFor returns the code the stub server issued for this phone, which exists only
		// after get_code succeeded.
		type(reg, R.id.verify_code, TestSupport.server().captchaFor(phone));
		type(reg, R.id.register_password, "abc123");
		// The confirmation differs in its last character, so registration stops at the password
		// check.
		type(reg, R.id.register_confirm_password, "abc124");
		reg.findViewById(R.id.register_btn).performClick();
		toast(reg.getString(R.string.inconsistent_password));

		type(reg, R.id.register_confirm_password, "abc123");
		reg.findViewById(R.id.register_btn).performClick();
		TestSupport.waitFor(() -> reg.isFinishing());
		assertTrue(((LmbbApplication) reg.getApplication()).getIsLogin());
		assertEquals(phone, prefs().getString("user_name", null));
		Intent next = shadowOf(reg).getNextStartedActivity();
		// The finished registration hands the new User to the personal zone through the intent's
		// "user" extra.
		assertEquals(phone, ((User) next.getSerializableExtra("user")).getUserName());
		BabyServicePersonalZone zone = (BabyServicePersonalZone) TestSupport.launch(next);
		assertTrue(TestSupport.shownText(zone.findViewById(R.id.user_name_layout)).contains(phone));
	}

	@Test
	public void resetForgottenPassword() {
		String phone = TestSupport.register("old111");
		login.findViewById(R.id.forget_code).performClick();
		ForgetCode forget = (ForgetCode) TestSupport.launch(shadowOf(login).getNextStartedActivity());
		type(forget, R.id.phone, phone);
		forget.findViewById(R.id.get_verify_code).performClick();
		toast(forget.getString(R.string.verify_code_send_success));
		// With no verify code typed, get_code submits the form and stops at the first empty field.
		forget.findViewById(R.id.get_code).performClick();
		toast(forget.getString(R.string.input_verify_code));
		type(forget, R.id.verify_code, TestSupport.server().captchaFor(phone));
		type(forget, R.id.new_code, "new222");
		forget.findViewById(R.id.get_code).performClick();
		toast(forget.getString(R.string.input_code));
		type(forget, R.id.confirm_code, "new223");
		forget.findViewById(R.id.get_code).performClick();
		toast(forget.getString(R.string.inconsistent_password));

		type(forget, R.id.confirm_code, "new222");
		forget.findViewById(R.id.get_code).performClick();
		TestSupport.waitFor(() -> forget.isFinishing());
		// The toast is read right after the screen finishes, with no further wait.
		assertEquals(forget.getString(R.string.modify_code_suc), ShadowToast.getTextOfLatestToast());

		// The login screen from setUp is still open, so the new password is tried there and the
		// old one is no longer used.
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, "new222");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals(phone, prefs().getString("user_name", null));
	}
}
