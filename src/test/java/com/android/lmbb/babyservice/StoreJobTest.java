package com.android.lmbb.babyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.main.LmbbApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Store and goods detail jobs: a store's tabs, branches and evaluations, goods
 * detail, collecting, booking and gift exchange, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

	private BabyServiceSearchNew search;

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** The home tab, online: it loads the categories and regions the lists read. */
	private void home() {
		search = TestSupport.currentTab(Robolectric.buildActivity(BabyService.class).setup().get());
		search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> ((LmbbApplication) search.getApplication()).getCateNameArr().length > 0);
	}

	/** The activity the screen started last, launched. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) TestSupport.launch(intent);
	}

	private static String shown(Activity a) {
		return TestSupport.shownText(a.getWindow().getDecorView());
	}

	/** The list's rows (without the XListView header and footer). */
	private static int rows(Activity a, int listId) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	/** The texts of all rows of a list. */
	private static String listText(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			sb.append(TestSupport.shownText(lv.getAdapter().getView(i, null, lv)));
		return sb.toString();
	}

	/** Taps the first row that shows the text. */
	private static void tap(Activity a, int listId, String text) {
		ListView lv = (ListView) a.findViewById(listId);
		TestSupport.waitFor(() -> listText(a, listId).contains(text));
		int i = 1;
		while (!TestSupport.shownText(lv.getAdapter().getView(i, null, lv)).contains(text))
			i++;
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Taps the "load more" footer, then waits for more rows than before. */
	private static void loadMore(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		int before = rows(a, listId);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		TestSupport.waitFor(() -> rows(a, listId) > before);
	}

	/** An evaluation list of more than ten comments: ten first, the rest (with the oldest) after "load more". */
	private static void pages(Activity a, String key, String id, String oldest) {
		long n;
		synchronized (table("comments")) {
			n = table("comments").stream().filter(c -> id.equals(c.optString(key))).count();
		}
		TestSupport.waitFor(() -> rows(a, R.id.xListView) == 10);
		assertFalse(listText(a, R.id.xListView).contains(oldest));
		loadMore(a, R.id.xListView);
		assertEquals(Math.min(n, 20), rows(a, R.id.xListView));
		assertTrue(listText(a, R.id.xListView).contains(oldest));
	}

	private static void waitShown(Activity a, String text) {
		TestSupport.waitFor(() -> shown(a).contains(text));
	}

	private static void waitToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static StoreInfoDetail storeDetail(String storeId) {
		Intent intent = new Intent().setClassName("com.android.lmbb", StoreInfoDetail.class.getName());
		return (StoreInfoDetail) TestSupport.launch(intent.putExtra("store_id", storeId).putExtra("cate_id", "2"));
	}

	private static StoreServiceInfo goods(String goodsId) {
		Intent intent = new Intent().setClassName("com.android.lmbb", StoreServiceInfo.class.getName());
		StoreServiceInfo info = (StoreServiceInfo) TestSupport.launch(intent.putExtra("goods_id", goodsId));
		TestSupport.waitFor(() -> info.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		return info;
	}

	private static List<JSONObject> table(String name) {
		return TestSupport.server().table(name);
	}

	/** A store from the category's store list, with its four tabs. */
	@Test
	public void viewStore() {
		home();
		Intent cate = new Intent(search, StoreAndServiceTab.class).putExtra("cate_id", "2");
		StoreListnew list = TestSupport.currentTab((StoreAndServiceTab) TestSupport.launch(cate));
		tap(list, R.id.xListView, "爱帝宫月子会所");
		StoreInfoDetail detail = next(list);
		StoreInfo store = TestSupport.currentTab(detail);
		waitShown(store, "五星级月子会所，24小时护理团队。");
		String s = shown(store);
		assertTrue(s, s.contains("爱帝宫月子会所") && s.contains("福田区香蜜湖路18号"));
		assertTrue(s, store.findViewById(R.id.branch).getVisibility() == View.VISIBLE);

		((RadioButton) detail.findViewById(R.id.radio_button0)).setChecked(true);
		StoreServiceList services = TestSupport.currentTab(detail);
		TestSupport.waitFor(() -> listText(services, R.id.xListView).contains("28天豪华套餐"));
		((RadioButton) detail.findViewById(R.id.radio_button1)).setChecked(true);
		BabyServiceCustomersNew deals = TestSupport.currentTab(detail);
		TestSupport.waitFor(() -> listText(deals, R.id.xListView).contains("月子会所参观体验团"));
		assertFalse(listText(deals, R.id.xListView).contains("月子中心7天体验"));
		((RadioButton) detail.findViewById(R.id.radio_button2)).setChecked(true);
		ClubCardDetail card = TestSupport.currentTab(detail);
		waitShown(card, "会员享受全部服务9折");
	}

	/** A store's branches (a branch's services tab), and its evaluations page by page. */
	@Test
	public void branchesAndStoreEvaluations() {
		home();
		StoreInfo store = TestSupport.currentTab(storeDetail("1"));
		TestSupport.waitFor(() -> store.findViewById(R.id.branch).getVisibility() == View.VISIBLE);
		store.findViewById(R.id.branch).performClick();
		StoreListnew branches = next(store);
		TestSupport.waitFor(() -> rows(branches, R.id.xListView) > 0);
		String b = listText(branches, R.id.xListView);
		assertTrue(b, b.contains("爱帝宫南山分店") && b.contains("爱帝宫罗湖分店") && !b.contains("喜喜月子中心"));
		tap(branches, R.id.xListView, "爱帝宫南山分店");
		StoreInfoDetail branch = next(branches);
		((RadioButton) branch.findViewById(R.id.radio_button0)).setChecked(true);
		waitShown(TestSupport.currentTab(branch), "月子会所");

		StoreInfo other = TestSupport.currentTab(storeDetail("13"));
		waitShown(other, "好月嫂家政");
		other.findViewById(R.id.store_evaluate).performClick();
		StoreEvaluateList evals = next(other);
		pages(evals, "store_id", "13", "家政公司服务周到");
	}

	/** Goods detail from a category's list (a nurse shows the yuesao screen) and from an ad. */
	@Test
	public void goodsDetail() {
		home();
		Intent cate = new Intent(search, StoreServiceList.class).putExtra("cate_id", "1");
		StoreServiceList list = (StoreServiceList) TestSupport.launch(cate);
		tap(list, R.id.xListView, "金牌月嫂王阿姨");
		StoreYuesaoInfo nurse = next(list);
		waitShown(nurse, "已预约：2014-03-01至2014-03-26");
		String s = shown(nurse);
		assertTrue(s, s.contains("金牌月嫂王阿姨") && s.contains("元/26天") && s.contains("持证上岗"));

		AdapterView<?> gallery = (AdapterView<?>) search.findViewById(R.id.gallery);
		TestSupport.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 2);
		gallery.performItemClick(null, 2, 2);
		StoreServiceInfo info = next(search);
		waitShown(info, "十年经验，擅长新生儿护理");
	}

	/** A goods item's evaluations, page by page. */
	@Test
	public void serviceEvaluations() {
		StoreServiceInfo info = goods("101");
		((View) info.findViewById(R.id.evaluate_num).getParent()).performClick();
		ServiceEvaluateList evals = next(info);
		pages(evals, "goods_id", "101", "王阿姨非常专业，宝宝护理得很好");
	}

	/** With the server unreachable each evaluation list closes its wait dialog and offers no "load more". */
	@Test
	public void evaluationsWithTheServerUnreachable() {
		StoreInfo store = TestSupport.currentTab(storeDetail("13"));
		waitShown(store, "好月嫂家政");
		StoreServiceInfo info = goods("101");
		Activity[] from = { store, info };
		View[] buttons = { store.findViewById(R.id.store_evaluate), (View) info.findViewById(R.id.evaluate_num).getParent() };
		for (int i = 0; i < from.length; i++) {
			buttons[i].performClick();
			Activity screen = from[i];
			Activity evals = TestSupport.unreachable(() -> next(screen));
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			TestSupport.pullUp((ListView) evals.findViewById(R.id.xListView));
			assertEquals(0, rows(evals, R.id.xListView));
		}
	}

	/** Book a service (a bad mobile and an empty field are refused), then see it in 我的预约. */
	@Test
	public void bookService() {
		TestSupport.login("pw123456");
		StoreServiceInfo info = goods("204");
		// with the server unreachable the form's fields cannot load, and its progress bar stops
		info.findViewById(R.id.appointment).performClick();
		Appointment empty = TestSupport.unreachable(() -> next(info));
		TestSupport.waitFor(() -> empty.findViewById(R.id.appointment_progress_bar).getVisibility() == View.GONE);
		info.findViewById(R.id.appointment).performClick();
		Appointment form = next(info);
		waitShown(form, "联系人\n联系电话\n");
		assertTrue(shown(form).contains("预约日期\n") && shown(form).contains("备注\n"));
		String[] values = { "王女士", "1380013", "2014-05-01", "请上午来" };
		for (int i = 0; i < 4; i++)
			((EditText) form.findViewById(i + 1)).setText(values[i]);
		form.findViewById(R.id.commit).performClick();
		assertEquals(form.getString(R.string.input_mobile_number), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(2)).setText("13800138000");
		((EditText) form.findViewById(4)).setText(" ");
		form.findViewById(R.id.commit).performClick();
		assertEquals(form.getString(R.string.empty_appointment_info), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(4)).setText("请上午来");
		// with the server unreachable the wait dialog closes, and the form stays for another try
		TestSupport.unreachable(() -> {
			form.findViewById(R.id.commit).performClick();
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			return null;
		});
		assertFalse(form.isFinishing());
		form.findViewById(R.id.commit).performClick();
		waitToast(form.getString(R.string.appointment_success));
		assertTrue(form.isFinishing());

		// the personal tab's 我的预约 lists it, and its row opens the detail
		BabyServicePersonalZone zone = Robolectric.buildActivity(BabyServicePersonalZone.class).setup().get();
		zone.findViewById(R.id.my_business).performClick();
		MyAppointmentList mine = next(zone);
		TestSupport.waitFor(() -> listText(mine, R.id.xListview).contains("上门催乳"));
		assertTrue(listText(mine, R.id.xListview).contains(mine.getString(R.string.not_confirm)));
		tap(mine, R.id.xListview, "上门催乳");
		Activity detail = next(mine);
		waitShown(detail, "联系人\n王女士");
		assertTrue(shown(detail).contains("备注\n请上午来"));
		// MyBusiness (no launcher in the app, no extras) opens the same list
		Activity business = Robolectric.buildActivity(MyBusiness.class).setup().get();
		business.findViewById(R.id.my_subscribe_layout).performClick();
		MyAppointmentList fromBusiness = next(business);
		TestSupport.waitFor(() -> rows(fromBusiness, R.id.xListview) == 1);
	}

	/** Exchange a gift with enough coins; a dearer one is refused with coin_not_enough. */
	@Test
	public void giftExchange() throws Exception {
		String phone = TestSupport.login("pw123456");
		synchronized (table("users")) {
			for (JSONObject u : table("users"))
				if (phone.equals(u.optString("user_name")))
					u.put("coins", 5);
		}
		BabyServicePersonalZone zone = Robolectric.buildActivity(BabyServicePersonalZone.class).setup().get();
		zone.findViewById(R.id.my_coin).performClick();
		MyCoin coin = next(zone);
		TestSupport.waitFor(() -> coin.findViewById(R.id.gift_exchange).isEnabled());
		coin.findViewById(R.id.gift_exchange).performClick();
		StoreServiceList gifts = next(coin);
		tap(gifts, R.id.xListView, "婴儿浴盆");
		StoreServiceInfo info = next(gifts);
		waitShown(info, "可折叠浴盆");
		info.findViewById(R.id.buy).performClick();
		waitToast(info.getString(R.string.exchange_suc));
		TestSupport.waitFor(() -> table("users").stream().anyMatch(u -> phone.equals(u.optString("user_name"))
				&& u.optLong("coins") == 0));

		tap(gifts, R.id.xListView, "婴儿推车");
		StoreServiceInfo dear = next(gifts);
		waitShown(dear, "轻便可折叠");
		dear.findViewById(R.id.buy).performClick();
		assertEquals(dear.getString(R.string.coin_not_enough), ShadowToast.getTextOfLatestToast());
	}
}
