package com.android.lmbb.hotmessage;

import static com.android.lmbb.TestSupport.launch;
import static com.android.lmbb.TestSupport.shownText;
import static com.android.lmbb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.babyservice.BabyService;
import com.android.lmbb.babyservice.StoreServiceInfo;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.main.RegisterActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The hot-message tab with its XMPP login, sending a demand, the matching services and the
 * stores' responses, the demand history, and the chat with a store, against the stub server and prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class HotMessageJobTest {

	/** The goods card store 13 sends over XMPP: "---{" + JSON + "}---". */
	private static final String CARD = "---{{\"goods_id\":\"101\",\"goods_name\":\"金牌月嫂王阿姨\",\"default_image\":\"\",\"brief\":\"十年经验\"}}---";

	private String userId;

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** The hot-message tab as the user opens it, logged in or not. */
	private static BabyServiceHotMessage tab() {
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		host.findViewById(R.id.radio_button2).performClick();
		return TestSupport.currentTab(host);
	}

	/**
	 * Registers a new user through RegisterActivity; returns the tab once the app's XMPP login has gone
	 * through with the chat account the server made for it (u + id, pw + id).
	 */
	private BabyServiceHotMessage chatTab() {
		String phone = TestSupport.newPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.register_name)).setText(phone);
		reg.findViewById(R.id.get_code).performClick();
		waitFor(() -> TestSupport.server().captchaFor(phone) != null);
		((EditText) reg.findViewById(R.id.verify_code)).setText(TestSupport.server().captchaFor(phone));
		((EditText) reg.findViewById(R.id.register_password)).setText("123456");
		((EditText) reg.findViewById(R.id.register_confirm_password)).setText("123456");
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(() -> reg.isFinishing());
		shadowOf(reg).getNextStartedActivity(); // the personal zone it opens
		userId = ((LmbbApplication) reg.getApplication()).getUserID();
		BabyServiceHotMessage tab = tab();
		waitFor(() -> ShadowLog.getLogsForTag("------- 登录 openfire --------").stream()
				.anyMatch(l -> l.msg.equals("u" + userId + ",true")));
		return tab;
	}

	/** A store's XMPP login, as the second account that writes to the user; registered in-band unless an earlier run did. */
	private static XMPPConnection store(String storeId) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection con = new XMPPConnection(config);
		con.connect();
		try {
			con.getAccountManager().createAccount("u" + storeId, "pw" + storeId);
		} catch (XMPPException e) {
			// made by an earlier run, with the same password
		}
		con.login("u" + storeId, "pw" + storeId);
		return con;
	}

	private void say(XMPPConnection store, String text) throws XMPPException {
		store.getChatManager().createChat("u" + userId + "@127.0.0.1", null).sendMessage(text);
	}

	/** The shown texts of all rows of a list, as its adapter gives them. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append(shownText(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A finger's tap on a shown row of a list. */
	private static void touch(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Activity next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return launch(shadowOf(from).getNextStartedActivity());
	}

	/** Publishes a 月嫂 demand (籍贯 湖南 if option, a note) from the tab; returns the screen it opens. */
	private HotMessageServiceActivity publish(BabyServiceHotMessage tab, boolean option) {
		tab.findViewById(R.id.send_request).performClick();
		RequestSendActivityNew send = (RequestSendActivityNew) next(tab);
		// the shown category's fields load without picking it again
		LinearLayout fields = (LinearLayout) send.findViewById(R.id.items_layout);
		waitFor(() -> fields.getChildCount() == 4);
		if (option) {
			fields.getChildAt(0).findViewById(R.id.filed_spinner).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list)).performItemClick(null, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		((EditText) send.findViewById(R.id.et_sendmessage)).setText("会做月子餐");
		send.findViewById(R.id.btn_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return (HotMessageServiceActivity) next(send);
	}

	/** Logged out: the welcome text, and sending a demand asks for a login. */
	@Test
	public void loggedOutTabWelcomesAndAsksForLogin() {
		BabyServiceHotMessage tab = tab();
		waitFor(() -> tab.findViewById(R.id.welcome_hot_message).getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.send_request).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The demand is stored, its matching services show and open; a store's goods card over
	 * XMPP counts as a response, which opens the responding stores and a chat with one.
	 */
	@Test
	public void demandShowsServicesAndStoreResponses() throws Exception {
		XMPPConnection store = store("13");
		HotMessageServiceActivity services = publish(chatTab(), true);
		List<JSONObject> demands = TestSupport.server().table("demands");
		synchronized (demands) {
			JSONObject d = demands.get(demands.size() - 1);
			assertEquals(userId + "|1|1;12,|月嫂;籍贯:湖南;其他要求：会做月子餐", d.opt("user_id") + "|" + d.opt("cate_id") + "|"
					+ d.opt("attrs") + "|" + d.opt("content"));
		}
		ListView goods = (ListView) services.findViewById(R.id.listview);
		waitFor(() -> rows(goods).contains("月嫂孙阿姨"));
		// the confirm dialog and the screen keep the demand's last character
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "|"
				+ shownText(services.getWindow().getDecorView()) + rows(goods);
		assertTrue(shown, shown.startsWith("月嫂;籍贯:湖南;其他要求：会做月子餐|") && shown.contains("其他要求：会做月子餐\n")
				&& shown.contains("金牌月嫂王阿姨") && shown.contains("月嫂刘阿姨") && !shown.contains("月嫂李阿姨"));
		// scrolled down row by row, a row shows its own attributes, not those of the (王阿姨) row it reuses
		for (int i = 2; i <= 3; i++) {
			goods.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String scrolled = shownText(goods);
		assertTrue(scrolled, scrolled.contains("月嫂孙阿姨\n籍贯:\n湖南\n年龄:\n40岁以上") && !scrolled.contains("限时特价"));
		int row = 0;
		while (!shownText(goods.getAdapter().getView(row, null, goods)).contains("金牌月嫂王阿姨")) {
			row++;
		}
		tap(goods, row);
		assertEquals("101", shadowOf(services).getNextStartedActivity().getStringExtra("goods_id"));

		TextView count = (TextView) services.findViewById(R.id.store_num);
		say(store, CARD);
		waitFor(() -> count.getText().toString().equals("1"));
		count.performClick();
		HotMessageStoreResponse responses = (HotMessageStoreResponse) next(services);
		ListView stores = (ListView) responses.findViewById(R.id.xListView);
		waitFor(() -> rows(stores).contains("好月嫂家政") && rows(stores).contains("巧手月嫂中心"));
		assertEquals("月嫂;籍贯:湖南;其他要求：会做月子餐",
				((TextView) responses.findViewById(R.id.request_content)).getText().toString());
		// a store that answers later shows after a pull down, and the header closes
		List<JSONObject> answers = TestSupport.server().table("demand_stores");
		synchronized (answers) {
			answers.add(new JSONObject().put("demand_id", demands.get(demands.size() - 1).get("id")).put("store_id", 4));
		}
		TestSupport.pullDown(stores);
		View header = stores.getAdapter().getView(0, null, stores);
		assertEquals(View.VISIBLE, header.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		waitFor(() -> rows(stores).contains("喜喜月子中心"));
		assertEquals(View.INVISIBLE, header.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		tap(stores, rows(stores).indexOf("好月嫂家政") < rows(stores).indexOf("巧手月嫂中心") ? 1 : 2);
		HotMessageActivity chat = (HotMessageActivity) next(responses);
		assertEquals("好月嫂家政", ((TextView) chat.findViewById(R.id.user_name)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> rows(messages).contains("十年经验，擅长新生儿护理"));
		store.disconnect();
	}

	/** The history lists the demand and reopens it with its category, services and response count. */
	@Test
	public void historyReopensDemand() {
		BabyServiceHotMessage tab = chatTab();
		publish(tab, false);
		tab.findViewById(R.id.history_record).performClick();
		RequestListHistory history = (RequestListHistory) next(tab);
		ListView list = (ListView) history.findViewById(R.id.listview);
		waitFor(() -> rows(list).contains("其他要求：会做月子餐"));
		tap(list, 0);
		HotMessageServiceActivity services = (HotMessageServiceActivity) next(history);
		ListView goods = (ListView) services.findViewById(R.id.listview);
		TextView count = (TextView) services.findViewById(R.id.store_num);
		waitFor(() -> rows(goods).contains("月嫂孙阿姨") && count.getText().toString().equals("2"));
		assertTrue(rows(goods), !rows(goods).contains("28天豪华套餐")); // of 月嫂 only, though the demand has no option
		assertEquals("历史记录|月嫂", ((TextView) services.findViewById(R.id.title)).getText() + "|"
				+ ((TextView) services.findViewById(R.id.request_cate)).getText());
		count.performClick();
		assertTrue(next(services) instanceof HotMessageStoreResponse);
	}

	/**
	 * The stores that answered show as contacts with their unread cards; the chat shows the
	 * history and marks it read; an empty message is refused, a text is stored; a store's text and goods
	 * card over XMPP show, and the card opens the goods, a text nothing. A store's message keeps the
	 * user's draft; once the server refuses the user, a sent message goes back to the draft, and the
	 * reopened chat, its history refused, still shows what comes and sends.
	 */
	@Test
	public void chatWithStore() throws XMPPException {
		XMPPConnection store = store("13");
		BabyServiceHotMessage tab = chatTab();
		ListView contacts = (ListView) tab.findViewById(R.id.listview);
		waitFor(() -> tab.findViewById(R.id.welcome_hot_message).getVisibility() == View.VISIBLE);
		publish(tab, true);
		say(store, "您好");
		waitFor(() -> rows(contacts).contains("好月嫂家政")
				&& tab.findViewById(R.id.welcome_hot_message).getVisibility() == View.GONE);
		int row = rows(contacts).indexOf("好月嫂家政") < rows(contacts).indexOf("巧手月嫂中心") ? 0 : 1;
		View contact = contacts.getAdapter().getView(row, null, contacts);
		assertEquals("1", ((TextView) contact.findViewById(R.id.count)).getText().toString());
		assertTrue(shownText(contact), shownText(contact).contains("[金牌月嫂王阿姨]"));
		tap(contacts, row);
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent open = shadowOf(tab).getNextStartedActivity();
		HotMessageActivity chat = (HotMessageActivity) launch(open);
		ListView messages = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> rows(messages).contains("金牌月嫂王阿姨"));
		List<JSONObject> stored = TestSupport.server().table("messages");
		waitFor(() -> {
			synchronized (stored) {
				return stored.stream().anyMatch(m -> m.optString("to_user_id").equals(userId) && m.optInt("read") == 1);
			}
		});

		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(chat.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请问价格？");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> {
			synchronized (stored) {
				return stored.stream().anyMatch(m -> m.optString("from_user_id").equals(userId)
						&& m.optString("to_user_id").equals("13") && m.optString("content").equals("请问价格？"));
			}
		});

		say(store, CARD);
		say(store, "价格面议");
		// the rows the list shows: the card and the text after it, each its own
		waitFor(() -> messages.getAdapter().getCount() == 4 && shownText(messages).contains("十年经验\n")
				&& shownText(messages).contains("价格面议"));
		// a finger on a text row opens nothing; on the card, its goods
		touch(messages, 3);
		assertNull(shadowOf(chat).getNextStartedActivity());
		touch(messages, 2);
		Intent goods = shadowOf(chat).getNextStartedActivity();
		assertEquals("101", goods.getStringExtra("goods_id"));
		// a card the app cannot read (it lacks the brief) shows as the store wrote it
		String unreadable = CARD.replace(",\"brief\":\"十年经验\"", "");
		say(store, unreadable);
		waitFor(() -> messages.getAdapter().getCount() == 5 && shownText(messages).contains(unreadable));
		StoreServiceInfo info = (StoreServiceInfo) launch(goods);
		waitFor(() -> shownText(info.getWindow().getDecorView()).contains("金牌月嫂王阿姨"));

		EditText draft = (EditText) chat.findViewById(R.id.et_sendmessage);
		draft.setText("还有");
		say(store, "在吗");
		waitFor(() -> messages.getAdapter().getCount() == 6);
		assertEquals("还有", draft.getText().toString());
		// the server no longer knows the user's sign-in, and refuses its requests
		List<JSONObject> users = TestSupport.server().table("users");
		synchronized (users) {
			users.removeIf(u -> u.optString("user_id").equals(userId));
		}
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("6|还有", messages.getAdapter().getCount() + "|" + draft.getText());
		HotMessageActivity again = (HotMessageActivity) launch(open);
		waitFor(() -> again.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		say(store, "您好");
		waitFor(() -> rows((ListView) again.findViewById(R.id.listview)).contains("您好"));
		EditText draft2 = (EditText) again.findViewById(R.id.et_sendmessage);
		draft2.setText("好的");
		again.findViewById(R.id.btn_send).performClick();
		waitFor(() -> draft2.getText().toString().equals("好的"));
		store.disconnect();
	}
}
