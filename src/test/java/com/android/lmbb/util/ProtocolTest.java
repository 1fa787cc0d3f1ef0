package com.android.lmbb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.lmbb.TestSupport;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;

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
 * The server protocol's error path: a reply that is no JSON envelope never reaches the handler, and
 * Tools' parsers read a refused or broken reply as done false with a message.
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
}
