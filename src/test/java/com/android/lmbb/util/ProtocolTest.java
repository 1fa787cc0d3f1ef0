package com.android.lmbb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.lmbb.TestSupport;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.main.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server protocol: a GET through MyAsyncTaskGetHelper, a POST through HttpUtils, and the rules
 * of Tools that every job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	private Context context;
	private final List<Message> replies = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() {
		TestSupport.server();
		context = RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
	}

	private void post(int what, String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		HttpUtils u = new HttpUtils(handler, what, context);
		u.createPostRequest(u.getFinalParams(params));
	}

	@Test
	public void getReachesTheHandlerAndListsCarryPagingFigures() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", "chnyuesao.goods.items.get");
		map.put("BaobaoGoods__cate_id", "2");
		map.put("BaobaoGoods__latitude", null);
		new MyAsyncTaskGetHelper(handler, 7, context).execute(Tools.getRequestUrl(map));
		TestSupport.waitFor(() -> !replies.isEmpty());
		assertEquals(7, replies.get(0).what);
		HashMap<String, Object> parsed = Tools.parseStoreServiceList(replies.get(0).obj.toString());
		assertTrue((Boolean) parsed.get("done"));
		List<?> list = (List<?>) parsed.get("list");
		assertFalse(list.isEmpty());
		int count = Integer.parseInt(parsed.get("count").toString());
		assertTrue(count >= list.size());
		assertEquals("1", parsed.get("curr_page"));
		assertEquals(parsed.get("page_per"), parsed.get("pageSize"));
	}

	@Test
	public void postLogsInAndTheIssuedTokenIsSaved() {
		String phone = TestSupport.newPhone();
		post(1, "method", "user.captcha", "RegForm__user_name", phone);
		String captcha = TestSupport.server().captchaFor(phone);
		assertNotNull(captcha);
		post(2, "method", "user.add", "RegForm__user_name", phone, "RegForm__password", "secret1",
				"RegForm__confirm_password", "secret1", "RegForm__user_type", "1", "RegForm__captcha", captcha);
		post(3, "method", "user.login", "LoginForm__username", phone, "LoginForm__password", "wrong");
		post(4, "method", "user.login", "LoginForm__username", phone, "LoginForm__password", "secret1");
		TestSupport.waitFor(() -> replies.size() == 4);

		HashMap<String, Object> refused = Tools.parseUser(replies.get(2).obj.toString());
		assertFalse((Boolean) refused.get("done"));
		assertFalse(refused.get("msg").toString().isEmpty());

		HashMap<String, Object> login = Tools.parseUser(replies.get(3).obj.toString());
		assertTrue((Boolean) login.get("done"));
		User user = (User) login.get("user");
		assertEquals(phone, user.getPhone());
		assertFalse(user.getToken().isEmpty());
		assertEquals(user.getToken(), context.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE)
				.getString("access_token", null));
	}

	@Test
	public void repliesThatAreNotJsonNeverReachTheHandler() {
		new MyAsyncTaskGetHelper(handler, 1, context).execute(Tools.getApiUrl().replace("/rest.php", "/web"));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("method", "no.such.method");
		new MyAsyncTaskGetHelper(handler, 2, context).execute(Tools.getRequestUrl(map));
		TestSupport.waitFor(() -> !replies.isEmpty());
		assertEquals(1, replies.size());
		assertEquals(2, replies.get(0).what);
		HashMap<String, Object> failed = Tools.parseBalanceInfo(replies.get(0).obj.toString());
		assertFalse((Boolean) failed.get("done"));
		assertNotNull(failed.get("msg"));
		// a body that is no envelope at all still gives done false and a message
		HashMap<String, Object> broken = Tools.parseUser("<html>");
		assertFalse((Boolean) broken.get("done"));
		assertNotNull(broken.get("msg"));
		assertNull(broken.get("user"));
	}

	@Test
	public void mobileNumbersAndDealTimes() {
		assertTrue(Tools.isMobileNumber("13912345678"));
		assertFalse(Tools.isMobileNumber("1391234567"));
		assertFalse(Tools.isMobileNumber("23912345678"));
		assertFalse(Tools.isMobileNumber("1391234567a"));
		long now = System.currentTimeMillis() / 1000L;
		assertEquals(0, Tools.isTimeValidate(String.valueOf(now - 60), String.valueOf(now + 60)));
		assertEquals(1, Tools.isTimeValidate(String.valueOf(now + 60), String.valueOf(now + 120)));
		assertEquals(2, Tools.isTimeValidate(String.valueOf(now - 120), String.valueOf(now - 60)));
	}
}
