package com.android.lmbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lmbb.main.LoginActivity;

import com.android.lmbb.server.StubServer;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * What the tests and the start share: the stub server with the settings pointing at it, waiting for
 * the app's background replies, and the part of a tab host that Robolectric leaves out.
 */
public final class TestSupport {

	private static StubServer server;

	private TestSupport() {
	}

	/**
	 * Starts the stub server once and points the app's settings at this machine.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			System.setProperty("lmbb.api.url", server.baseUrl());
			System.setProperty("lmbb.web.url", server.webUrl());
			System.setProperty("lmbb.xmpp.host", "127.0.0.1");
		}
		return server;
	}

	/**
	 * A mobile number no test has used yet.
	 */
	public static String newPhone() {
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/**
	 * Runs a step with the server unreachable (the setting lmbb.api.url on a closed port), then points
	 * the setting back at the server; the requests the step sends fail.
	 */
	public static <T> T unreachable(Callable<T> step) {
		String base = server().baseUrl();
		System.setProperty("lmbb.api.url", base.replaceFirst(":\\d+/", ":1/"));
		try {
			return step.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			System.setProperty("lmbb.api.url", base);
		}
	}

	/**
	 * Registers a user with the server (the SMS captcha read from it); returns the phone, which is
	 * the user name.
	 */
	public static String register(String password) {
		String phone = newPhone();
		send("method=user.captcha&RegForm__user_name=" + phone);
		send("method=user.add&RegForm__user_type=1&RegForm__user_name=" + phone + "&RegForm__password=" + password
				+ "&RegForm__confirm_password=" + password + "&RegForm__captcha=" + server().captchaFor(phone));
		return phone;
	}

	/**
	 * Registers a user and logs in through the app's own LoginActivity; returns the phone.
	 */
	public static String login(String password) {
		String phone = register(password);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.isFinishing());
		return phone;
	}

	/**
	 * Posts form fields to the stub server and returns its reply.
	 */
	public static String send(String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl()).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Launches the activity of the tab host's current tab, as the real host would.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T currentTab(TabActivity host) {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return (T) launch(intent);
	}

	/**
	 * Launches the activity an intent names, with its extras.
	 */
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A finger's pull down a list from its top: the list scrolls to its top, then the header opens.
	 */
	public static void pullDown(ListView list) {
		pull(list, 10, 900);
	}

	/**
	 * A finger's pull up a list from its bottom: the footer rises, and let go it asks for more when the list offers it.
	 */
	public static void pullUp(ListView list) {
		pull(list, 900, 10);
	}

	private static void pull(ListView list, int from, int to) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 3; i++)
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 3, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/**
	 * The texts of the shown text views under a view, one per line.
	 */
	public static String shownText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
