/*
 * Robolectric tests of the personal tab of BabyService against the in-process server from
 * TestSupport. Each test logs a user in, or leaves them out, and reaches BabyServicePersonalZone
 * through the host's fourth tab. It then taps a row to start a screen and waits until the screen's
 * network-backed list or text has filled. The helpers build these screens and read XListView rows,
 * skipping one header and one footer. seed writes rows straight into a server table under the
 * user's id, locking each table list while walking or changing it.
 */
package com.android.lmbb.babyservice;

import static com.android.lmbb.TestSupport.shownText;
import static com.android.lmbb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The personal tab's jobs: its login gate, balance and bills, coins and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobTest {

	@Before
	public void setUp() {
		// Runs before every test, ahead of building any activity.
		TestSupport.server();
	}

	/** The personal tab, reached as the user does: BabyService's fourth button (its controller, to pause and resume it). */
	private static ActivityController<BabyServicePersonalZone> personalTabController() {
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		TestSupport.currentTab(host);
		((RadioButton) host.findViewById(R.id.radio_button3)).setChecked(true);
		// The zone is built from the intent the host registered for the now-checked tab, so it
		// starts as the host would start it.
		return Robolectric.buildActivity(BabyServicePersonalZone.class,
				shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
	}

	private static BabyServicePersonalZone personalTab() {
		return personalTabController().get();
	}

	/** Taps a view and opens the activity it started. */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return TestSupport.launch(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Returns -1 while no adapter is set, which is kept apart from an empty list's 0.
	 */
	private static int rows(XListView list) {
		ListAdapter a = list.getAdapter();
		// The data rows are the adapter count minus the header and footer views; for example a
		// count of 12 with one header and one footer gives 10.
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String row(XListView list, int i) {
		// Data row i sits at adapter position i + 1, after the single header at position 0.
		return shownText(list.getAdapter().getView(i + 1, null, list));
	}

	private static View footer(XListView list) {
		// The footer is the adapter's last position; clicking it asks the list for its next page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Adds rows to a server table for the user with this phone (lists no job of the app fills). */
	private static Object seed(String phone, String table, int n, String brief) throws Exception {
		// The user's id is found by matching user_name to the phone; if nothing matches, id stays
		// null and the rows are added with a null user_id.
		List<JSONObject> users = TestSupport.server().table("users"), rows = TestSupport.server().table(table);
		Object id = null;
		synchronized (users) {
			for (JSONObject u : users)
				if (u.optString("user_name").equals(phone))
					id = u.get("user_id");
		}
		synchronized (rows) {
			// Rows are numbered 1..n with rising dealTime, so row n is the newest; for n = 12 this
			// gives brief1 to brief12.
			for (int i = 1; i <= n; i++)
				rows.add(new JSONObject().put("user_id", id).put("brief", brief + i).put("dealTime", 1400000000 + i)
						.put("property", 2).put("funds", "1.00"));
		}
		// Returned so callers can match or add other rows for the same user.
		return id;
	}

	@Test
	public void personalTabGatesItsRowsUntilLoginThenShowsTheUser() {
		// The location is read from this system property; its address part is checked on the user
		// row after login.
		System.setProperty("lmbb.location", "22.54,114.05,深圳市,福田区,深圳市福田区深南大道1号");
		try {
			ActivityController<BabyServicePersonalZone> tab = personalTabController();
			BabyServicePersonalZone zone = tab.get();
			// Simulates a connectivity change while logged out.
			zone.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			int[] rows = { R.id.user_layout, R.id.my_business, R.id.my_customers, R.id.my_shopping_cart, R.id.my_wallet,
					R.id.my_coin, R.id.my_club_card, R.id.collect_layout };
			Class<?>[] screens = { MyAccount.class, MyAppointmentList.class, MyOrderList.class, MyShoppingCart.class,
					MyBalance.class, MyCoin.class, MyClubCardList.class, MyCollectActivity.class };
			// Only the first seven rows are checked while logged out; collect_layout, the eighth,
			// is checked only after login.
			for (int i = 0; i < 7; i++) {
				zone.findViewById(rows[i]).performClick();
				assertEquals(LoginActivity.class.getName(),
						shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
			}
			// Signing in is not gated: the server refuses it.
			zone.findViewById(R.id.sign_layout).performClick();
			// While logged out, the sign-in row reaches the server, which answers with this
			// refusal as a toast.
			waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

			ImageView photo = (ImageView) zone.findViewById(R.id.user_photo);
			Drawable before = photo.getDrawable();
			// The login happens after the tab is built, so the tab only picks it up in the pause
			// and resume that follows.
			String phone = TestSupport.login("secret1");
			tab.pause().resume();
			String shown = shownText(zone.findViewById(R.id.user_layout));
			assertTrue(shown, shown.contains(phone) && shown.contains("深南大道1号"));
			// The portrait must be replaced by a new drawable, not just keep the one shown before
			// login.
			waitFor(() -> photo.getDrawable() != null && photo.getDrawable() != before);
			for (int i = 0; i < rows.length; i++) {
				zone.findViewById(rows[i]).performClick();
				assertEquals(screens[i].getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
			}
		} finally {
			// Cleared in finally so that the later tests do not see the location.
			System.clearProperty("lmbb.location");
		}
	}

	@Test
	public void balanceAndBillsPageOnToTheNextPage() throws Exception {
		String phone = TestSupport.login("secret2");
		List<JSONObject> users = TestSupport.server().table("users");
		// 12 bills make one full page of 10 and a second page of 2.
		Object id = seed(phone, "bills", 12, "账单");
		// The balance is set on the server row; the screen shows it with two decimals, so 88.5
		// appears as "88.50".
		synchronized (users) {
			for (JSONObject u : users)
				if (u.get("user_id").equals(id))
					u.put("balance", 88.5);
		}
		MyBalance balance = (MyBalance) open(personalTab(), R.id.my_wallet);
		XListView list = (XListView) balance.findViewById(R.id.xListView);
		waitFor(() -> rows(list) == 10 && text(balance, R.id.balance).equals("88.50"));
		// The newest bill (brief 12) comes first, and its funds of 1.00 with property 2 are shown
		// as -1.00.
		assertTrue(row(list, 0), row(list, 0).startsWith("账单12\n") && row(list, 0).contains("-1.00"));
		footer(list).performClick();
		waitFor(() -> rows(list) == 12);
		assertTrue(row(list, 11), row(list, 11).startsWith("账单1\n"));
		// Once the last page is in, the footer no longer has a click listener.
		assertFalse(footer(list).hasOnClickListeners());
	}

	@Test
	public void signInEarnsCoinsListedWithTheirRecords() throws Exception {
		String phone = TestSupport.login("secret3");
		BabyServicePersonalZone zone = personalTab();
		zone.findViewById(R.id.sign_layout).performClick();
		// The first sign-in of the day earns 5 coins; the toast fills R.string.sign_suc with that
		// number.
		waitFor(() -> String.format(zone.getString(R.string.sign_suc), "5").equals(ShadowToast.getTextOfLatestToast()));
		zone.findViewById(R.id.sign_layout).performClick();
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		// 11 seeded records plus the sign-in record give 12 rows, so a first page of 10 and a
		// second page of 2.
		seed(phone, "coins", 11, "兑换");

		MyCoin coin = (MyCoin) open(zone, R.id.my_coin);
		XListView list = (XListView) coin.findViewById(R.id.xListView);
		waitFor(() -> rows(list) == 10 && text(coin, R.id.coin).equals("5"));
		footer(list).performClick();
		waitFor(() -> rows(list) == 12);
		// The sign-in record is the last of the 12 rows and shows +5.
		assertTrue(row(list, 11), row(list, 11).startsWith("每日签到\n") && row(list, 11).contains("+5"));
	}

	@Test
	public void listsPulledUpBeforeAnyPageLoadNone() {
		TestSupport.login("secret6");
		// The test passes if pulling up each list with no network throws nothing.
		BabyServicePersonalZone zone = personalTab();
		// offline, as before a first reply, the bills, coins, favourites and appointments know no page yet
		shadowOf((ConnectivityManager) zone.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.my_wallet, R.id.my_coin, R.id.collect_layout, R.id.my_business }) {
			Activity screen = open(zone, id);
			// The appointment screen's list has the id xListview with a lower-case v; the other
			// screens use xListView.
			TestSupport.pullUp((XListView) screen.findViewById(id == R.id.my_business ? R.id.xListview : R.id.xListView));
		}
	}

	@Test
	public void collectedStoreAndGoodsAreListedAndOpenTheirPages() throws Exception {
		// Seeding zero rows only looks up and returns the user's id.
		Object id = seed(TestSupport.login("secret5"), "collects", 0, "");
		List<JSONObject> collected = TestSupport.server().table("collects");
		synchronized (collected) {
			// Stores 2 to 12 make 11 favourites; collecting store 1 below brings the total to 12,
			// so two pages.
			for (int store = 2; store <= 12; store++)
				collected.add(new JSONObject().put("user_id", id).put("type", "store").put("item_id", store).put("collect_id", 9000 + store));
		}
		Intent goods = new Intent(RuntimeEnvironment.getApplication(), StoreServiceInfo.class).putExtra("goods_id", "201");
		Intent store = new Intent(RuntimeEnvironment.getApplication(), StoreInfo.class).putExtra("store_id", "1");
		for (Intent i : new Intent[] { goods, store }) {
			Activity detail = TestSupport.launch(i);
			detail.findViewById(R.id.collect).performClick();
			waitFor(() -> detail.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
			// Clears the toast so the next wait cannot match the previous collect's toast.
			ShadowToast.reset();
		}

		MyCollectActivity collects = (MyCollectActivity) open(personalTab(), R.id.collect_layout);
		// The goods button's text is not white, so it is not the one selected when the screen
		// opens.
		assertNotEquals(Color.WHITE, ((RadioButton) collects.findViewById(R.id.radio_button1)).getCurrentTextColor());
		XListView list = (XListView) collects.findViewById(R.id.xListView);
		// The first page of stores shows 10 of the 12.
		waitFor(() -> rows(list) == 10);
		// the goods tab, loaded in between, leaves the stores their own next page
		((RadioButton) collects.findViewById(R.id.radio_button1)).setChecked(true);
		// Only the one collected goods is listed.
		waitFor(() -> rows(list) == 1);
		((RadioButton) collects.findViewById(R.id.radio_button0)).setChecked(true);
		footer(list).performClick();
		waitFor(() -> rows(list) == 12);
		// The first row shows the store collected last, store 1.
		assertTrue(row(list, 0), row(list, 0).contains("爱帝宫月子会所"));
		// Position 1 is the first data row, just after the header.
		list.performItemClick(null, 1, 0);
		Intent opened = shadowOf(collects).getNextStartedActivity();
		assertEquals(StoreInfoDetail.class.getName(), opened.getComponent().getClassName());
		StoreInfoDetail storeDetail = (StoreInfoDetail) TestSupport.launch(opened);
		// The store page is the current tab inside StoreInfoDetail.
		StoreInfo storePage = TestSupport.currentTab(storeDetail);
		waitFor(() -> shownText(storePage.getWindow().getDecorView()).contains("福田区香蜜湖路18号"));
		((RadioButton) storeDetail.findViewById(R.id.radio_button0)).setChecked(true);
		// The tab checked above lists the store's own goods.
		XListView storeGoods = (XListView) TestSupport.currentTab(storeDetail).findViewById(R.id.xListView);
		waitFor(() -> rows(storeGoods) == 1 && row(storeGoods, 0).contains("28天豪华套餐"));

		((RadioButton) collects.findViewById(R.id.radio_button1)).setChecked(true);
		waitFor(() -> rows(list) == 1 && row(list, 0).contains("28天豪华套餐"));
		list.performItemClick(null, 1, 0);
		opened = shadowOf(collects).getNextStartedActivity();
		// The goods id goes to the goods page as a string extra.
		assertEquals("201", opened.getStringExtra("goods_id"));
		Activity goodsPage = TestSupport.launch(opened);
		waitFor(() -> shownText(goodsPage.getWindow().getDecorView()).contains("28天豪华套餐"));
		// opened from the favourites the goods is collected: collect again removes it
		int before = TestSupport.server().table("collects").size();
		goodsPage.findViewById(R.id.collect).performClick();
		waitFor(() -> goodsPage.getString(R.string.delete_collect_success).equals(ShadowToast.getTextOfLatestToast()));
		// Collecting again deletes exactly one row from the server table.
		assertEquals(before - 1, TestSupport.server().table("collects").size());
	}
}
