/*
 * Drives the deals screens through Robolectric: group-buy, coupon and free-trial lists with their
 * filter menus, deal and coupon details, club cards and route planning, with the server ready
 * before each test. The static helpers carry every test. dealsTab builds the host and switches to
 * the loaded deals tab, rows reads the data rows, and filter opens a bar tab and clicks rows in
 * its pop-up menu. tapRow launches whatever screen a row tap started. Loads are asynchronous, so
 * each step waits with waitFor before asserting. Tests that set the lmbb.location property clear
 * it in finally, so later tests run without it.
 */
package com.android.lmbb.babyservice;

import static com.android.lmbb.TestSupport.shownText;
import static com.android.lmbb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.baidu.map.BaiduMapRoutePlan;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.popupwindow.ExpandTabView;
import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The deals tab: group buys, coupons and free trials with their filters, a group-buy deal,
 * a coupon, club cards and my club cards.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsJobTest {

	@Before
	public void setUp() {
		// The server is obtained before any screen is built; the returned object is not needed
		// here.
		TestSupport.server();
	}

	/** The deals tab as the app shows it: BabyService's second button, after the search tab loaded the regions. */
	static BabyServiceCustomersNew dealsTab() {
		// setup() runs create, start and resume, so the host's tab content exists before
		// currentTab reads it.
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		TestSupport.currentTab(host);
		// the network comes up: the search tab loads the regions and starts locating
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The wait holds until the application's parent-region list has more than two entries,
		// which is the sign that the region load triggered by the broadcast has answered.
		waitFor(() -> ((LmbbApplication) host.getApplication()).getParentRegionName().size() > 2);
		((RadioButton) host.findViewById(R.id.radio_button1)).setChecked(true);
		BabyServiceCustomersNew tab = TestSupport.currentTab(host);
		// The tab is handed back only once its first page shows this deal, so callers always start
		// from a loaded list.
		waitFor(() -> rows(tab).contains("月子会所参观体验团"));
		return tab;
	}

	static ListView list(Activity a) {
		// MyClubCardList keeps its list under R.id.listview; every other screen used here keeps it
		// under R.id.xListView.
		return (ListView) a.findViewById(a instanceof MyClubCardList ? R.id.listview : R.id.xListView);
	}

	/** The shown texts of the list's rows (header and footer left out). */
	static String rows(Activity a) {
		ListView lv = list(a);
		StringBuilder out = new StringBuilder();
		// The bounds skip header views at the start and footer views at the end. For example, one
		// header, 10 rows and one footer give a count of 12, and positions 1 to 10 are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			out.append(shownText(lv.getAdapter().getView(i, null, lv)));
		return out.toString();
	}

	/** Taps list position pos and returns the screen it opens. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tapRow(Activity a, int pos) {
		ListView lv = list(a);
		// The position is passed again as the row id; performItemClick calls the list's item-click
		// listener with that row view.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// The started intent is popped from the shadow's queue and launched. The cast to T is
		// unchecked, so a wrong expected type fails only at the caller's assignment.
		return (T) TestSupport.launch(shadowOf(a).getNextStartedActivity());
	}

	/** Opens filter tab i of the bar and taps the rows reading texts, one in each list of its menu. */
	static void filter(Activity a, int i, String... texts) {
		((ViewGroup) a.findViewById(R.id.expandtab_view)).getChildAt(2 * i).performClick();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		// The menu that the click opened is taken as the most recently added window root, the last
		// name from getViewRootNames.
		View menu = wm.getRootView(names[names.length - 1]);
		// The label lets a matched row jump straight to the next text; leaving the inner loop
		// without a match ends in the AssertionError below.
		next: for (int k = 0; k < texts.length; k++) {
			// The first text is looked up in listView and every later one in listView2. For
			// example, filter(tab, 0, "福田区", "香蜜湖街道") picks the district in the first list and the
			// street in the second.
			ListView lv = (ListView) menu.findViewById(k == 0 ? R.id.listView : R.id.listView2);
			for (int row = 0; row < lv.getCount(); row++) {
				View v = lv.getAdapter().getView(row, null, lv);
				// A row's shown text ends with a newline, hence the appended "\n"; the row must
				// equal the whole text, not merely contain it.
				if (shownText(v).equals(texts[k] + "\n")) {
					v.performClick();
					continue next;
				}
			}
			throw new AssertionError(texts[k] + " is not in the menu");
		}
	}

	@Test
	public void browseDealsByTypeServiceRegionAndSort() {
		// The property is set for this test only and cleared in finally, so a failed assertion
		// cannot leave it set for other tests.
		System.setProperty("lmbb.location", "22.54,114.05");
		try {
			browseDeals();
		} finally {
			System.clearProperty("lmbb.location");
		}
	}

	private static void browseDeals() {
		BabyServiceCustomersNew tab = dealsTab();
		// In this tab, bar tab 0 holds the regions, 1 the services, 2 the deal type and 3 the
		// sort, as the texts picked throughout this test show.
		filter(tab, 2, "免费体验");
		waitFor(() -> rows(tab).contains("月子会所免费参观"));
		filter(tab, 1, "月嫂");
		waitFor(() -> !rows(tab).contains("月子会所免费参观"));
		// getCount includes the header and footer views, which the later checks write out as "+
		// 2".
		assertTrue(rows(tab).contains("月嫂免费面试") && list(tab).getCount() == 3);
		filter(tab, 2, "优惠券");
		waitFor(() -> rows(tab).contains("满月宴九折"));
		// the coupons of 香蜜湖街道 only (the stores 1 and 18), then the most downloaded first
		filter(tab, 0, "福田区", "香蜜湖街道");
		waitFor(() -> !rows(tab).contains("满月宴九折"));
		filter(tab, 3, "下载最多");
		// The sort is checked through the first row only.
		waitFor(() -> rows(tab).startsWith("母婴用品9折券"));
		assertTrue(rows(tab), rows(tab).contains("入住立减2000元") && list(tab).getCount() == 4);
		filter(tab, 0, "全部地区", "全部地区");
		waitFor(() -> rows(tab).contains("满月宴九折"));
		// nearby: the coupons, then the group buys, of the stores within the distance; all regions again drops it
		filter(tab, 0, "附近", "2000米");
		// Five coupons plus the header and footer.
		waitFor(() -> list(tab).getCount() == 5 + 2);
		assertTrue(rows(tab), rows(tab).contains("游泳卡送2次") && !rows(tab).contains("乐园门票8折"));
		filter(tab, 2, "团购");
		waitFor(() -> list(tab).getCount() == 10 + 2);
		// After these changes, the service tab still shows the chosen 月嫂, while the sort tab shows
		// its default title again although a sort was picked earlier.
		ExpandTabView bar = tab.findViewById(R.id.expandtab_view);
		assertEquals("月嫂", bar.getTitle(1));
		assertEquals("排序", bar.getTitle(3));
		filter(tab, 0, "附近", "5000米");
		waitFor(() -> list(tab).getCount() == 7 + 2);
		assertTrue(rows(tab), rows(tab).contains("馨月汇春节特惠") && !rows(tab).contains("催乳3次套餐"));
		filter(tab, 0, "全部地区", "全部地区");
		// Choosing all regions drops the nearby limit, and the group buys return to the 10 rows
		// plus header and footer shown before it.
		waitFor(() -> list(tab).getCount() == 10 + 2);
	}

	@Test
	public void refreshAndLoadMoreResendTheShownList() {
		BabyServiceCustomersNew tab = dealsTab();
		filter(tab, 2, "优惠券");
		waitFor(() -> rows(tab).contains("满月宴九折"));
		// GroupBuyingList and DiscountList have no launcher in the app and read no extras
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupBuyingList.class);
		// Each of the three screens runs the same load-more and pull-down steps. The second launch
		// reuses the same intent with its class changed to DiscountList.
		for (Activity a : new Activity[] { tab, TestSupport.launch(i), TestSupport.launch(i.setClass(tab, DiscountList.class)) }) {
			ListView lv = list(a);
			// all is the row count after one load-more: 12 for the group-buy list and 11 for the
			// coupon lists. The tab is showing coupons at this point.
			int all = a instanceof GroupBuyingList ? 12 : 11;
			// Subtracting 2 strips the header and footer; a first page holds 10 rows.
			waitFor(() -> lv.getCount() - 2 == 10);
			// The last position is the footer, so clicking its view asks for the next page.
			lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
			waitFor(() -> lv.getCount() - 2 == all);
			assertTrue(rows(a), rows(a).contains(all == 11 ? "乐园门票8折" : "乐园亲子票"));
			// Pulling down reloads from the first page, so the count drops back to 10 instead of
			// keeping the extra rows.
			TestSupport.pullDown(lv);
			waitFor(() -> lv.getCount() - 2 == 10);
			// The tab only runs the load-more and refresh steps; the sort and category checks run
			// for the two standalone lists.
			if (a == tab)
				continue;
			// after a load-more, a new sort and a new category show their first page
			lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
			waitFor(() -> lv.getCount() - 2 == all);
			// In these lists, bar tab 1 is the sort and tab 0 the category; each list offers its
			// own sort label.
			filter(a, 1, all == 12 ? "销量最高" : "最新发布");
			waitFor(() -> lv.getCount() - 2 == 10);
			lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
			waitFor(() -> lv.getCount() - 2 == all);
			filter(a, 0, "月子中心");
			// The category 月子中心 leaves 3 group buys or 2 coupons.
			waitFor(() -> lv.getCount() - 2 == (all == 12 ? 3 : 2));
		}
		// The tab still shows coupons after its refresh, so the type filter outlived the
		// pull-down.
		assertTrue(rows(tab).contains("满月宴九折"));
	}

	@Test
	public void listsOpenedOfflineLoadNoNextPageUntilAReply() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so that each offline launch can be followed by going back
		// online.
		NetworkInfo online = cm.getActiveNetworkInfo();
		String error = app.getString(R.string.network_error);
		for (Class<?> c : new Class<?>[] { BabyServiceCustomersNew.class, GroupBuyingList.class, DiscountList.class }) {
			// The network is removed before every launch, so each screen's first load fails.
			shadowOf(cm).setActiveNetworkInfo(null);
			// Resetting the toasts lets the wait below see only this launch's error.
			ShadowToast.reset();
			Activity a = TestSupport.launch(new Intent(app, c));
			ListView lv = list(a);
			// The error may appear as a toast or as text in the window; either one ends the wait.
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()) || shownText(a.getWindow().getDecorView()).contains(error));
			// no page is known yet: pulling up asks for none
			TestSupport.pullUp(lv);
			// With no page loaded, the pull-up leaves the list with no data rows.
			assertEquals("", rows(a));
			shadowOf(cm).setActiveNetworkInfo(online);
			// Once the network is back, a pull-down loads the first page of 10 rows.
			TestSupport.pullDown(lv);
			waitFor(() -> lv.getCount() - 2 == 10);
		}
	}

	@Test
	public void groupBuyDealShowsPricesDialsAndOpensLinks() {
		BabyServiceCustomersNew tab = dealsTab();
		// The screen opened from position 1 is launched and then dropped; only the deal at
		// position 3 is checked.
		tapRow(tab, 1);
		CustomersDetail deal = tapRow(tab, 3);
		assertEquals("13", deal.getIntent().getStringExtra("store_id"));
		// customer_info turning visible is the sign that the deal's detail has loaded.
		waitFor(() -> deal.findViewById(R.id.customer_info).getVisibility() == View.VISIBLE);
		String shown = shownText(deal.findViewById(R.id.customer_info));
		assertTrue(shown, shown.contains("月嫂服务26天团购") && shown.contains("16800") && shown.contains("13800")
				&& shown.contains("0755-83000013") && shown.contains("2014"));
		assertTrue(deal.findViewById(R.id.buy_immediately).isEnabled());
		deal.findViewById(R.id.phone_layout).performClick();
		// getNextStartedActivity pops intents in order, so each check reads the intent that the
		// click just before it started.
		Intent dial = shadowOf(deal).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-83000013", dial.getDataString());
		WebView web = deal.findViewById(R.id.webview);
		// A true return means the client handles the link itself, by starting SuggestionActivity
		// with the url extra; a false return lets the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/web?name=a"));
		Intent link = shadowOf(deal).getNextStartedActivity();
		assertEquals(SuggestionActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://127.0.0.1/web?name=a", link.getStringExtra("url"));
		// a link without a host (a mail address) opens there too
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:shop@example.com"));
		assertEquals("mailto:shop@example.com", shadowOf(deal).getNextStartedActivity().getStringExtra("url"));
		// the shop's own pages load in place
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.babyshop.example/goods"));

		// a deal whose detail cannot be loaded (server unreachable) has no number to dial
		Intent again = new Intent(deal, CustomersDetail.class).putExtras(deal.getIntent());
		// unreachable wraps the launch, so the detail request fails while the screen still opens.
		CustomersDetail unloaded = TestSupport.unreachable(() -> (CustomersDetail) TestSupport.launch(again));
		waitFor(() -> unloaded.findViewById(R.id.customer_info).getVisibility() == View.VISIBLE);
		unloaded.findViewById(R.id.phone_layout).performClick();
		// A null intent means the phone click started nothing.
		assertEquals(null, shadowOf(unloaded).getNextStartedActivity());
	}

	@Test
	public void dealNotStartedOrFinishedCannotBeBought() {
		// Each entry holds a goods id, a store id and the label that the buy button must show
		// instead of buying.
		for (String[] deal : new String[][] { { "311", "22", "未开始" }, { "312", "5", "已结束" } }) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomersDetail.class);
			CustomersDetail d = (CustomersDetail) TestSupport.launch(i.putExtra("goods_id", deal[0]).putExtra("store_id", deal[1]));
			waitFor(() -> d.findViewById(R.id.customer_info).getVisibility() == View.VISIBLE);
			Button buy = d.findViewById(R.id.buy_immediately);
			assertFalse(buy.isEnabled());
			assertEquals(deal[2], buy.getText().toString());
		}
	}

	@Test
	public void couponShownAndDownloadedAfterLogin() {
		BabyServiceCustomersNew tab = dealsTab();
		filter(tab, 2, "优惠券");
		waitFor(() -> rows(tab).contains("满月宴九折"));
		DiscountDetail coupon = tapRow(tab, 1);
		// The download button turning enabled is the sign that the coupon has loaded.
		waitFor(() -> coupon.findViewById(R.id.download).isEnabled());
		String shown = shownText(coupon.getWindow().getDecorView());
		assertTrue(shown, shown.contains("爱帝宫月子会所") && shown.contains("入住立减2000元")
				&& shown.contains("预订28天套餐立减2000元"));
		TextView count = coupon.findViewById(R.id.download_count);
		// Every non-digit is stripped, so text around the number does not matter. For example, "12
		// downloads" gives 12.
		int before = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
		coupon.findViewById(R.id.download).performClick();
		// Without a login, the download click opens LoginActivity instead of downloading.
		assertEquals(LoginActivity.class.getName(), shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login("secret9");
		coupon.findViewById(R.id.download).performClick();
		// The wait needs both the disabled button and a changed count; the next line then requires
		// exactly one more download.
		waitFor(() -> !coupon.findViewById(R.id.download).isEnabled()
				&& !count.getText().toString().contains(String.valueOf(before)));
		assertEquals(before + 1, Integer.parseInt(count.getText().toString().replaceAll("\\D", "")));
	}

	@Test
	public void clubCardAppliedThenHeldAndInMyCards() {
		// The club card list has no launcher in the app: it is opened with its extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BabyServiceCustomersNew.class).putExtra("club_card_only", "1");
		BabyServiceCustomersNew cards = (BabyServiceCustomersNew) TestSupport.launch(i);
		waitFor(() -> rows(cards).contains("好月嫂家政"));
		filter(cards, 1, "月子中心");
		waitFor(() -> !rows(cards).contains("好月嫂家政"));
		// Four cards plus the header and footer.
		assertTrue(rows(cards), rows(cards).contains("爱帝宫月子会所") && list(cards).getCount() == 4 + 2);
		ClubCardDetail card = tapRow(cards, 1);
		waitFor(() -> card.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertTrue(shownText(card.findViewById(R.id.content_layout)).contains("会员享受全部服务9折"));
		card.findViewById(R.id.apply).performClick();
		// Applying without a login finishes the detail screen and opens LoginActivity, so after
		// logging in the card is tapped again to open a new detail.
		assertTrue(card.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("secret9");
		ClubCardDetail again = tapRow(cards, 1);
		waitFor(() -> again.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.apply).performClick();
		// The apply button disappearing is the sign that the application succeeded.
		waitFor(() -> again.findViewById(R.id.apply).getVisibility() == View.GONE);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		String cardNo = ((TextView) again.findViewById(R.id.card_no)).getText().toString();
		assertTrue(cardNo, cardNo.startsWith("88001"));

		// my club cards (the personal tab) opens the held card
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		((RadioButton) host.findViewById(R.id.radio_button3)).setChecked(true);
		Activity zone = TestSupport.currentTab(host);
		zone.findViewById(R.id.my_club_card).performClick();
		MyClubCardList mine = (MyClubCardList) TestSupport.launch(shadowOf(zone).getNextStartedActivity());
		waitFor(() -> rows(mine).contains("爱帝宫月子会所"));
		// Here position 0 is tapped, whereas the deal lists above tap from position 1.
		ClubCardDetail held = tapRow(mine, 0);
		waitFor(() -> held.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals(cardNo, ((TextView) held.findViewById(R.id.card_no)).getText().toString());
		// A held card shows its number and no apply button.
		assertEquals(View.GONE, held.findViewById(R.id.apply).getVisibility());
	}

	@Test
	public void routeToTheDealsShopIsRefusedWithTheMapKey() {
		// This value adds place names after the coordinates, which the route screen shows as the
		// user's position.
		System.setProperty("lmbb.location", "22.54,114.05,深圳市,福田区,深南大道1号");
		try {
			BabyServiceCustomersNew tab = dealsTab();
			// The wait holds until the application has a latitude, so the deal's route screen has
			// an origin.
			waitFor(() -> ((LmbbApplication) tab.getApplication()).getLatitude() != null);
			CustomersDetail deal = tapRow(tab, 1);
			waitFor(() -> deal.findViewById(R.id.customer_info).getVisibility() == View.VISIBLE);
			deal.findViewById(R.id.address_layout).performClick();
			BaiduMapRoutePlan route = (BaiduMapRoutePlan) TestSupport.launch(shadowOf(deal).getNextStartedActivity());
			String shown = shownText(route.getWindow().getDecorView());
			assertTrue(shown, shown.contains("我的位置") && shown.contains("福田区香蜜湖路18号"));
			MapView map = route.findViewById(R.id.bmapView);
			// Each travel mode is tried in turn, with the toasts reset so that the wait sees this
			// click's answer only.
			for (int id : new int[] { R.id.drive, R.id.transit, R.id.walk }) {
				ShadowToast.reset();
				route.findViewById(id).performClick();
				// Every mode ends with the 暂无数据 toast and adds no overlay to the map.
				waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals(0, map.getOverlays().size());
			}
		} finally {
			System.clearProperty("lmbb.location");
		}
	}

	@Test
	public void routeWithoutALocationFixCannotLocate() {
		// The route screen is opened directly with the shop's coordinates, and with no
		// lmbb.location property set.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BaiduMapRoutePlan.class).putExtra("origin", "我的位置")
				.putExtra("terminal", "福田区香蜜湖路18号").putExtra("cLatitude", 22.5431).putExtra("cLongitude", 114.0379);
		BaiduMapRoutePlan route = (BaiduMapRoutePlan) TestSupport.launch(i);
		route.findViewById(R.id.walk).performClick();
		// The toast is read straight after the click without waiting.
		assertEquals("无法定位该商家", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((MapView) route.findViewById(R.id.bmapView)).getOverlays().size());
	}
}
