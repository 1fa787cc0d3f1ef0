package com.android.lmbb.babyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.gallery.MyGallery;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.objects.Store;
import com.android.lmbb.xlistview.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The search tab's jobs: start-up data, home ads, keyword search, categories, the
 * stores and services lists with their filters, offers, lottery with the prize address, feedback page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	private BabyServiceSearchNew search;
	private LmbbApplication app;

	@Before
	public void setUp() {
		TestSupport.server();
		System.setProperty("lmbb.location", "22.5431,114.0379,深圳市,福田区,香蜜湖路18号");
	}

	@After
	public void tearDown() {
		System.clearProperty("lmbb.location");
	}

	/** Starts the app on its search tab, online, and waits for the start-up data. */
	private BabyServiceSearchNew home() {
		search = TestSupport.currentTab(Robolectric.buildActivity(BabyService.class).setup().get());
		app = (LmbbApplication) search.getApplication();
		search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> app.getCateNameArr().length > 0 && app.getParentRegionName().size() > 2
				&& app.getLatitude() != null && app.getLocalVersionName() != null);
		return search;
	}

	/** The activity a screen started last, launched. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) {
		return (T) TestSupport.launch(shadowOf(from).getNextStartedActivity());
	}

	private static String shown(Activity a) {
		return TestSupport.shownText(a.getWindow().getDecorView());
	}

	/** The row count of an XListView once its first reply has come (without header and footer). */
	private static int rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of the rows of the XListView. */
	private static String rowText(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= rows(a); i++)
			sb.append(TestSupport.shownText(lv.getAdapter().getView(i, null, lv)));
		return sb.toString();
	}

	/** Runs an action that reloads the list, waits for the new list and gives its row count. */
	private static int reload(Activity a, Runnable action) {
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		Object before = lv.getAdapter();
		action.run();
		TestSupport.waitFor(() -> lv.getAdapter() != before);
		return rows(a);
	}

	/** Taps the XListView's footer ("load more"), waits for the next page and gives the row count. */
	private static int loadMore(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		int n = rows(a);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		TestSupport.waitFor(() -> rows(a) > n);
		return rows(a);
	}

	/** Opens filter tab i of the screen's bar and gives its menu. */
	private static View menu(Activity a, int i) {
		((ViewGroup) a.findViewById(R.id.expandtab_view)).getChildAt(i * 2).performClick();
		return ((ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
	}

	/** Taps row pos of the menu's list listId. */
	private static void tap(View menu, int listId, int pos) {
		ListView lv = (ListView) menu.findViewById(listId);
		lv.getAdapter().getView(pos, null, lv).performClick();
	}

	/** Pulls the list to refresh while the server refuses it (a page it cannot read): its message shows, the rows stay. */
	private static void refusedRefresh(Activity a) {
		String base = System.getProperty("lmbb.api.url");
		System.setProperty("lmbb.api.url", base + "X__page=x&");
		try {
			ShadowToast.reset();
			((XListView.IXListViewListener) a).onRefresh();
			TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("lmbb.api.url", base);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("参数错误"));
	}

	/** Taps row i (from 0) of the XListView. */
	private static void tapRow(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		lv.performItemClick(null, i + 1, 0);
	}

	@Test
	public void startUpRestoresLoginAndLoadsData() {
		// a saved login, the ads, regions, categories, the location fix and the version check
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE).edit().putBoolean("done", true)
				.putString("user_id", "42").putString("access_token", "tok42").commit();
		home();
		assertTrue(app.getIsLogin());
		assertEquals("tok42", app.getToken());
		assertEquals("42", app.getLoginUser().getUserID());
		assertEquals(3, ((MyGallery) search.findViewById(R.id.gallery)).getAdapter().getCount());
		assertEquals("[全部地区, 附近, 福田区, 南山区, 罗湖区, 宝安区]", app.getParentRegionName().toString());
		assertEquals("[香蜜湖街道, 莲花街道, 华强北街道]", app.getChildrenRegionName().get(2).toString());
		assertEquals("331", app.getRegionInitMap().get("莲花街道"));
		assertEquals("26", app.getCategoryInitMap().get("早教"));
		assertEquals(22.5431, app.getLatitude(), 1e-6);
		assertTrue(app.getIsUpdate());
	}

	/**
	 * A server failure at start-up shows the server's message, and the region menu keeps its fixed entries;
	 * the next network change loads the categories.
	 */
	@Test
	public void refusedStartUpDataShowsTheMessage() {
		String base = System.getProperty("lmbb.api.url");
		// a page size the server cannot read makes its list methods (ads, regions, categories) answer done=false
		System.setProperty("lmbb.api.url", base + "X__pageSize=x&");
		try {
			search = TestSupport.currentTab(Robolectric.buildActivity(BabyService.class).setup().get());
			app = (LmbbApplication) search.getApplication();
			Object noCategories = app.getCategoryInitMap();
			search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			TestSupport.waitFor(() -> app.getParentRegionName().size() > 0 && app.getCategoryInitMap() != noCategories);
		} finally {
			System.setProperty("lmbb.api.url", base);
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("参数错误"));
		assertEquals("[全部地区, 附近]", app.getParentRegionName().toString());
		search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> app.getCateNameArr().length > 0);
	}

	/**
	 * A list whose first load fails, offline or with the server unreachable, shows the network error, stops
	 * its spinner and offers no "load more".
	 */
	@Test
	public void failedFirstLoadShowsTheNetworkError() {
		home();
		ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		StoreAndServiceTab tab = category("1");
		Activity stores = TestSupport.currentTab(tab);
		tab.findViewById(R.id.radio_button1).performClick();
		Activity goods = TestSupport.currentTab(tab);
		shadowOf(cm).setActiveNetworkInfo(online);
		((EditText) search.findViewById(R.id.searchEditText)).setText("月嫂");
		search.findViewById(R.id.search_btn).performClick();
		Activity found = TestSupport.unreachable(() -> next(search));
		for (Activity a : new Activity[] { stores, goods, found }) {
			TextView empty = (TextView) a.findViewById(R.id.empty_result);
			TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals(a.getString(R.string.network_error), empty.getText().toString());
			assertEquals(View.GONE, a.findViewById(R.id.buffer).getVisibility());
			TestSupport.pullUp((ListView) a.findViewById(R.id.xListView));
		}
	}

	@Test
	public void adsOpenTheWebPageTheStoreAndTheGoods() {
		home();
		MyGallery gallery = (MyGallery) search.findViewById(R.id.gallery);
		TestSupport.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
		gallery.performItemClick(null, 0, 0);
		SuggestionActivity web = next(search);
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/web?name=ad1"));
		gallery.performItemClick(null, 1, 0);
		Intent store = shadowOf(search).getNextStartedActivity();
		assertEquals(StoreInfoDetail.class.getName(), store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("store_id"));
		assertEquals("2", store.getStringExtra("cate_id"));
		gallery.performItemClick(null, 2, 0);
		Intent goods = shadowOf(search).getNextStartedActivity();
		assertEquals(StoreServiceInfo.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("goods_id"));
	}

	@Test
	public void keywordSearchPagesAndOpensTheGoods() {
		home();
		EditText box = (EditText) search.findViewById(R.id.searchEditText);
		box.setText("  ");
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		box.setText("月嫂");
		search.findViewById(R.id.search_btn).performClick();
		SearchServiceList list = next(search);
		assertEquals(10, rows(list));
		assertEquals(12, loadMore(list));
		String text = rowText(list);
		for (int id = 101; id <= 112; id++)
			assertTrue(text, text.contains(goodsName(id)));
		refusedRefresh(list);
		tapRow(list, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(StoreYuesaoInfo.class.getName(), open.getComponent().getClassName());
		assertTrue(TestSupport.shownText(((ListView) list.findViewById(R.id.xListView)).getAdapter().getView(1, null, null))
				.contains(goodsName(Integer.parseInt(open.getStringExtra("goods_id")))));
	}

	/** The name of a goods item on the server. */
	private static String goodsName(int id) {
		List<JSONObject> goods = TestSupport.server().table("goods");
		synchronized (goods) {
			for (JSONObject g : goods)
				if (g.optInt("goods_id") == id)
					return g.optString("goods_name");
		}
		return null;
	}

	/** A home category tile (implicit action) opens its category, as "more" and the category list do. */
	@Test
	public void categoryTileAndMoreOpenTheCategory() {
		home();
		((ViewGroup) search.findViewById(R.id.category_mother)).findViewById(2).performClick();
		Intent tile = shadowOf(search).getNextStartedActivity();
		tile.setClassName(search, search.getPackageManager().resolveActivity(tile, 0).activityInfo.name);
		StoreAndServiceTab tab = (StoreAndServiceTab) TestSupport.launch(tile);
		assertTrue(shown(tab), shown(tab).contains("月子中心"));
		Activity stores = TestSupport.currentTab(tab);
		assertEquals(10, rows(stores));
		assertTrue(rowText(stores).contains("喜喜月子中心"));

		ViewGroup baby = (ViewGroup) search.findViewById(R.id.category_baby);
		baby.getChildAt(baby.getChildCount() - 1).performClick();
		BabyServiceAllCategories all = next(search);
		((ListView) all.findViewById(R.id.listview)).performItemClick(null, 8, 0);
		tab = next(all);
		assertTrue(shown(tab), shown(tab).contains("早教"));
		assertTrue(rowText(TestSupport.currentTab(tab)).contains("启智早教中心"));
	}

	/** The stores of a category: paging, street and distance filters, sort, and a row opens the store; region and keyword lists. */
	@Test
	public void storesNearMeFilterSortAndOpen() throws Exception {
		home();
		StoreListnew stores = TestSupport.currentTab(category("2"));
		assertEquals(10, rows(stores));
		assertEquals(12, loadMore(stores));
		// each region choice clears the one before: 500 m, then a street, then all regions
		View region = menu(stores, 0);
		tap(region, R.id.listView, 1);
		assertEquals(1, reload(stores, () -> tap(region, R.id.listView2, 0)));
		assertTrue(rowText(stores).contains("爱帝宫月子会所"));
		tap(region, R.id.listView, 2);
		assertEquals(2, reload(stores, () -> tap(menu(stores, 0), R.id.listView2, 0)));
		assertTrue(rowText(stores).contains("佳贝月子中心"));
		tap(region, R.id.listView, 0);
		assertEquals(10, reload(stores, () -> tap(menu(stores, 0), R.id.listView2, 0)));
		// more ratings than all others together make the last store the most rated while the sort is asked for
		JSONObject rating = new JSONObject().put("store_id", 12).put("store_score", 1);
		List<JSONObject> comments = TestSupport.server().table("comments");
		int n;
		synchronized (comments) {
			n = comments.size() + 1;
			comments.addAll(java.util.Collections.nCopies(n, rating));
		}
		try {
			assertEquals(10, reload(stores, () -> tap(menu(stores, 1), R.id.listView, 2)));
		} finally {
			synchronized (comments) {
				comments.removeIf(c -> c == rating);
			}
		}
		refusedRefresh(stores);
		tapRow(stores, 0);
		Intent open = shadowOf(stores).getNextStartedActivity();
		assertEquals(StoreInfoDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("宝岛月子会所", ((Store) open.getSerializableExtra("store")).getStoreName());
		assertEquals("12", open.getStringExtra("store_id"));
		assertEquals(String.valueOf(n), open.getStringExtra("evaluationCount"));

		// all regions and keyword mode: a street picked among all regions, and a keyword, list their stores
		Activity regions = TestSupport.launch(new Intent(search, BabyServiceAllRegions.class).putExtra("position", 2));
		((ListView) regions.findViewById(R.id.subListView)).performItemClick(null, 1, 1);
		StoreListnew street = next(regions);
		assertEquals(3, rows(street));
		assertTrue(shown(street).contains("莲花街道") && rowText(street).contains("好月嫂家政"));
		StoreListnew keyword = (StoreListnew) TestSupport.launch(new Intent(search, StoreListnew.class)
				.putExtra("search_by_keyword", "爱帝宫"));
		assertEquals(3, rows(keyword));
	}

	/** StoreAndServiceTab for a category, as the home tiles open it. */
	private StoreAndServiceTab category(String id) {
		return (StoreAndServiceTab) TestSupport.launch(new Intent("com.android.lmbb.GET_STORE_AND_STORE_LIST")
				.setClass(search, StoreAndServiceTab.class).putExtra("cate_id", id));
	}

	/** A category's services: paging, attribute filter, sort and the row opening the goods; region on another. */
	@Test
	public void categoryServicesFilterSortAndOpen() {
		home();
		StoreAndServiceTab tab = category("1");
		tab.findViewById(R.id.radio_button1).performClick();
		StoreServiceList goods = TestSupport.currentTab(tab);
		assertEquals(10, rows(goods));
		assertEquals(12, loadMore(goods));
		View attrs = menu(goods, 0);
		tap(attrs, R.id.listView, 0);
		tap(attrs, R.id.listView2, 0);
		assertEquals(3, reload(goods, () -> attrs.findViewById(R.id.complete).performClick()));
		assertTrue(rowText(goods).contains("月嫂李阿姨"));
		assertEquals(3, reload(goods, () -> tap(menu(goods, 1), R.id.listView, 2)));
		assertTrue(shown(goods).contains("价格最低"));
		refusedRefresh(goods);
		tapRow(goods, 0);
		Intent open = shadowOf(goods).getNextStartedActivity();
		assertEquals(StoreYuesaoInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("109", open.getStringExtra("goods_id"));

		tab = category("2");
		tab.findViewById(R.id.radio_button1).performClick();
		StoreServiceList centre = TestSupport.currentTab(tab);
		assertEquals(2, rows(centre));
		View region = menu(centre, 1);
		tap(region, R.id.listView, 1);
		assertEquals(1, reload(centre, () -> tap(region, R.id.listView2, 0)));
		assertTrue(rowText(centre).contains("28天豪华套餐"));
		tap(region, R.id.listView, 2);
		assertEquals(1, reload(centre, () -> tap(menu(centre, 1), R.id.listView2, 1)));
		assertTrue(rowText(centre).contains("42天标准套餐"));
		tap(region, R.id.listView, 0);
		assertEquals(2, reload(centre, () -> tap(menu(centre, 1), R.id.listView2, 0)));
	}

	@Test
	public void offersListPrePayAndPanicBuying() {
		home();
		search.findViewById(R.id.pre_pay).performClick();
		StoreServiceList coupons = next(search);
		assertEquals(2, rows(coupons));
		String shown = shown(coupons) + rowText(coupons);
		assertTrue(shown, shown.contains("月嫂预付") && shown.contains("月嫂预付定金券") && shown.contains("金牌月嫂预约券"));
		TestSupport.login("pw1234");
		tapRow(coupons, 0);
		StoreServiceInfo offer = next(coupons);
		TestSupport.waitFor(() -> offer.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		offer.findViewById(R.id.appointment).performClick();
		Appointment form = next(offer);
		TestSupport.waitFor(() -> shown(form).contains("预产期"));
		search.findViewById(R.id.panic_buying).performClick();
		StoreServiceList panic = next(search);
		assertEquals(2, rows(panic));
		shown = shown(panic) + rowText(panic);
		assertTrue(shown, shown.contains("一元抢购") && shown.contains("金牌月嫂王阿姨") && shown.contains("婴儿游泳体验"));
	}

	/** The lottery asks for a login first; its prize link opens the address form, which saves and reads back. */
	@Test
	public void lotteryAfterLoginSavesThePrizeAddress() {
		home();
		search.findViewById(R.id.lottery).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		TestSupport.login("pw1234");
		search.findViewById(R.id.lottery).performClick();
		SuggestionActivity web = next(search);
		assertTrue(shown(web).contains("抽奖"));
		WebView view = (WebView) web.findViewById(R.id.web_view);
		assertEquals(TestSupport.server().webUrl() + "/baobaoActivityTtcj/0/client/app?access_token=" + app.getToken(),
				shadowOf(view).getLastLoadedUrl());
		assertTrue(app.getToken().length() > 1);
		String phone = TestSupport.newPhone();
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.appshop.example/applottery"));
		RecipientInfoActivity form = next(web);
		((EditText) form.findViewById(R.id.name)).setText("王女士");
		((EditText) form.findViewById(R.id.address)).setText("福田区莲花路1号");
		((EditText) form.findViewById(R.id.phone)).setText(phone);
		form.findViewById(R.id.commit).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		assertEquals("收货信息提交成功", ShadowToast.getTextOfLatestToast());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.appshop.example/applottery");
		RecipientInfoActivity again = next(web);
		EditText mobile = (EditText) again.findViewById(R.id.phone);
		TestSupport.waitFor(() -> mobile.getText().toString().equals(phone));
		assertEquals("福田区莲花路1号", ((EditText) again.findViewById(R.id.address)).getText().toString());
		assertEquals("王女士", ((EditText) again.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void feedbackPageOpens() {
		home();
		search.findViewById(R.id.suggestion).performClick();
		SuggestionActivity web = next(search);
		assertTrue(shown(web).contains("意见反馈"));
		assertEquals(TestSupport.server().webUrl() + "/Feedback/create/client/app",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
