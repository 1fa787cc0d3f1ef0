/*
 * Runs the buying flow end to end against the server: buying from a deal detail, the shopping
 * cart, paying through AffirmOrder, my orders, refunds and evaluations. The PayTask answer is
 * switched with setAnswerPaid. The helpers at the bottom chain together. buy launches CommitOrder
 * and returns the AffirmOrder intent, and order and pay carry that intent through to an unpaid or
 * a paid order. orders and detail open the order list and one order, and mine reads back the
 * server rows of one user. tearDown resets PayTask to unpaid, so a paid answer never carries into
 * the next test.
 */
package com.android.lmbb.babyservice;

import static com.android.lmbb.TestSupport.launch;
import static com.android.lmbb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.main.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Buy a deal now, the cart, paying, my orders, a refund and an evaluation, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

	/**
	 * As the buy calls pair them, DEAL is goods 301 of store 1, DEAL2 goods 302 of store 4 and
	 * DEAL3 goods 303 of store 13.
	 */
	private static final String DEAL = "月子会所参观体验团", DEAL2 = "月子中心7天体验", DEAL3 = "月嫂服务26天团购";

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@After
	public void tearDown() {
		PayTask.setAnswerPaid(false);
	}

	/**
	 * Buying needs a login; then the deal goes into the cart and commit opens AffirmOrder with its rec_id.
	 * While the cart add fails (server unreachable) there is nothing to commit.
	 */
	@Test
	public void buyNow() {
		// The detail is launched directly with its goods and store extras.
		CustomersDetail detail = (CustomersDetail) launch(new Intent(app(), CustomersDetail.class)
				.putExtra("goods_id", "301").putExtra("store_id", "1"));
		waitFor(() -> detail.findViewById(R.id.customer_info).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.buy_immediately).performClick();
		// Without a login, buying opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		// login returns the user's phone, which mine uses to find this user's server rows.
		String phone = TestSupport.login("secret1");
		detail.findViewById(R.id.buy_immediately).performClick();
		// While the server is unreachable, the cart add fails: CommitOrder shows its info, but its
		// commit button stays disabled.
		CommitOrder failed = TestSupport.unreachable(() -> (CommitOrder) launch(next(detail)));
		waitFor(() -> failed.findViewById(R.id.order_info_layout).getVisibility() == View.VISIBLE);
		assertFalse(failed.findViewById(R.id.commit).isEnabled());
		detail.findViewById(R.id.buy_immediately).performClick();
		CommitOrder commit = (CommitOrder) launch(next(detail));
		waitFor(() -> text(commit, R.id.price_text).length() > 0);
		assertEquals("199.00", text(commit, R.id.price_text));
		// Exactly one cart row exists, so the failed attempt added nothing.
		List<JSONObject> cart = mine("cart", phone);
		assertEquals(1, cart.size());
		assertEquals("301", cart.get(0).opt("goods_id").toString());
		commit.findViewById(R.id.commit).performClick();
		Intent affirm = next(commit);
		assertEquals(AffirmOrder.class.getName(), affirm.getComponent().getClassName());
		assertEquals(DEAL, affirm.getStringExtra("good_name"));
		// The rec_id passed on is the server's id for the cart row.
		assertEquals(cart.get(0).opt("rec_id").toString(), affirm.getStringExtra("rec_id"));
		assertTrue(commit.isFinishing());
	}

	/** The cart lists its rows; empty cart, nothing ticked, check out two, delete one, check out one and come back. */
	@Test
	public void cart() {
		String phone = TestSupport.login("secret1");
		BabyServicePersonalZone zone = Robolectric.buildActivity(BabyServicePersonalZone.class).setup().get();
		zone.findViewById(R.id.my_shopping_cart).performClick();
		Intent open = next(zone);
		MyShoppingCart empty = (MyShoppingCart) launch(open);
		// The progress bar disappearing is the sign that the cart has loaded.
		waitFor(() -> empty.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		empty.findViewById(R.id.delete).performClick();
		assertEquals(str(R.string.empty_shopping_cart), ShadowToast.getTextOfLatestToast());
		// The reset makes the next assertion depend on a new toast from the balance click.
		ShadowToast.reset();
		empty.findViewById(R.id.balance).performClick();
		assertEquals(str(R.string.empty_shopping_cart), ShadowToast.getTextOfLatestToast());

		// Each buy adds a row to the cart; the returned AffirmOrder intents are never launched, so
		// the rows stay in the cart.
		buy("301", "1", DEAL);
		buy("302", "4", DEAL2);
		buy("303", "13", DEAL3);
		MyShoppingCart cart = (MyShoppingCart) launch(open);
		ListView list = (ListView) cart.findViewById(R.id.listview);
		// This list has no header, so the adapter count equals the cart size.
		waitFor(() -> list.getAdapter().getCount() == 3);
		List<JSONObject> rows = mine("cart", phone);
		// The list shows the newest row first: row 0 is DEAL3 and row 2 is DEAL. mine keeps server
		// order, so rows.get(1) is DEAL2 and rows.get(2) is DEAL3, which are the two ticked below.
		assertTrue(rowText(list, 0).contains(DEAL3) && rowText(list, 2).contains(DEAL));
		cart.findViewById(R.id.balance).performClick();
		assertEquals(str(R.string.please_choose_goods), ShadowToast.getTextOfLatestToast());
		android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		cart.findViewById(R.id.delete).performClick();
		// Deleting with nothing ticked opens no dialog: the latest dialog is still the same
		// object.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		tick(list, 0);
		tick(list, 1);
		cart.findViewById(R.id.balance).performClick();
		Intent two = next(cart);
		assertEquals(AffirmOrder.class.getName(), two.getComponent().getClassName());
		// The rec_ids arrive comma-joined, and the names "|"-joined in either order, which is why
		// the regex accepts both orders.
		List<String> sent = List.of(two.getStringExtra("rec_id").split(","));
		assertTrue(sent.size() == 2 && sent.contains(rows.get(1).opt("rec_id").toString())
				&& sent.contains(rows.get(2).opt("rec_id").toString()));
		assertTrue(two.getStringExtra("good_name").matches(DEAL2 + "\\|" + DEAL3 + "|" + DEAL3 + "\\|" + DEAL2));

		// Tapping row 1 again unticks DEAL2, leaving only DEAL3 ticked for the delete.
		tick(list, 1);
		cart.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The server now holds 2 cart rows, so the delete reached it.
		assertEquals(2, mine("cart", phone).size());
		assertFalse(rowText(list, 0).contains(DEAL3));
		// After the delete, nothing is ticked, so a second delete opens no dialog.
		shown = ShadowAlertDialog.getLatestAlertDialog();
		cart.findViewById(R.id.delete).performClick();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		// Row 1 is now DEAL.
		tick(list, 1);
		cart.findViewById(R.id.balance).performClick();
		Intent one = next(cart);
		assertEquals(DEAL, one.getStringExtra("good_name"));
		AffirmOrder affirm = (AffirmOrder) launch(one);
		// Opening AffirmOrder makes the order, and DEAL's row leaves the cart, as payFromTheCart
		// checks; that is why the reload below finds one row.
		waitFor(() -> affirm.findViewById(R.id.pay).isEnabled());
		// reloading (here with the network down) the cart shows no rows, and their ticks are gone with them
		ConnectivityManager net = (ConnectivityManager) cart.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// onResume is called directly to make the cart reload with the network down.
		cart.onResume();
		ShadowToast.reset();
		cart.findViewById(R.id.balance).performClick();
		// The failed reload shows no rows, and no ticks survive it.
		assertEquals(str(R.string.please_choose_goods), ShadowToast.getTextOfLatestToast());
		shadowOf(net).setActiveNetworkInfo(on);
		cart.onResume();
		// Back online, the reload shows the one remaining row (DEAL2), and it is not ticked
		// either.
		waitFor(() -> list.getAdapter().getCount() == 1);
		ShadowToast.reset();
		cart.findViewById(R.id.balance).performClick();
		assertEquals(str(R.string.please_choose_goods), ShadowToast.getTextOfLatestToast());
	}

	/** The order is made from the cart; Alipay answers unpaid (pay_fail, the order stays unpaid), then paid. */
	@Test
	public void payFromTheCart() {
		String phone = TestSupport.login("secret1");
		AffirmOrder affirm = (AffirmOrder) launch(buy("301", "1", DEAL));
		waitFor(() -> affirm.findViewById(R.id.pay).isEnabled());
		// The rows from mine are the server's own objects, so `order` reflects later status
		// changes without being read again.
		JSONObject order = mine("orders", phone).get(0);
		assertEquals(order.optString("order_sn"), text(affirm, R.id.order_id_text));
		assertEquals("199.00", text(affirm, R.id.total_price_text));
		assertTrue(mine("cart", phone).isEmpty());
		affirm.findViewById(R.id.pay).performClick();
		waitFor(() -> affirm.findViewById(R.id.pay_success).getVisibility() == View.VISIBLE);
		assertEquals(str(R.string.pay_fail), text(affirm, R.id.pay_success));
		// In these checks, an order_status of "1" means unpaid and "2" means paid.
		assertEquals("1", order.opt("order_status").toString());
		PayTask.setAnswerPaid(true);
		// The wait lets the screen re-enable pay after the failed attempt before trying again.
		waitFor(() -> affirm.findViewById(R.id.pay).isEnabled());
		affirm.findViewById(R.id.pay).performClick();
		waitFor(() -> affirm.isFinishing());
		assertEquals(str(R.string.pay_success), text(affirm, R.id.pay_success));
		assertEquals("2", order.opt("order_status").toString());
	}

	/** An unpaid order is paid from the order list's pay button and from the order detail (order_buy). */
	@Test
	public void payFromTheOrderListAndDetail() {
		String phone = TestSupport.login("secret1");
		// Two unpaid orders, DEAL first and then DEAL2.
		order(DEAL, false);
		order(DEAL2, false);
		// From here on, every payment is answered as paid.
		PayTask.setAnswerPaid(true);
		ListView list = (ListView) orders().findViewById(R.id.listview);
		// The list shows the newest first, so row 1 is DEAL's order.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.pay_btn).performClick();
		Intent pay = next(list);
		assertEquals("order_buy", pay.getStringExtra("buy_type"));
		assertEquals(DEAL, pay.getStringExtra("good_name"));
		pay(pay);
		// mine returns orders in creation order, so index 0 is DEAL's order.
		assertEquals("2", mine("orders", phone).get(0).opt("order_status").toString());

		// Row 0 is DEAL2's unpaid order, which this time is paid from its detail.
		MyOrderDetail detail = detail(list, 0);
		waitFor(() -> detail.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.pay).performClick();
		pay = next(detail);
		assertEquals(DEAL2, pay.getStringExtra("good_name"));
		pay(pay);
		assertEquals("2", mine("orders", phone).get(1).opt("order_status").toString());
	}

	/** My orders list the paid and the unpaid one; a paid order's detail shows its line and unused ticket. */
	@Test
	public void myOrders() {
		String phone = TestSupport.login("secret1");
		order(DEAL, true);
		order(DEAL2, false);
		ListView list = (ListView) orders().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The newest order is first, so the unpaid DEAL2 sits at row 0 and the paid DEAL at row 1.
		String paid = rowText(list, 1), unpaid = rowText(list, 0);
		List<JSONObject> mine = mine("orders", phone);
		assertTrue(paid, paid.contains(mine.get(0).optString("order_sn")) && paid.contains(DEAL)
				&& paid.contains(str(R.string.already_pay)) && paid.contains("199.00") && paid.contains("数量：1"));
		assertTrue(unpaid, unpaid.contains(DEAL2) && unpaid.contains("6800.00") && !unpaid.contains(str(R.string.already_pay)));
		MyOrderDetail detail = detail(list, 1);
		assertEquals(mine.get(0).optString("order_sn"), text(detail, R.id.order_sn));
		assertEquals("199.00", text(detail, R.id.order_amount));
		// A paid order's detail hides its pay button.
		assertEquals(View.GONE, detail.findViewById(R.id.pay).getVisibility());
		String line = rowText((ListView) detail.findViewById(R.id.listview), 0);
		assertTrue(line, line.contains(DEAL) && line.contains(str(R.string.not_used)));
	}

	/** Nothing ticked sends nothing; a ticked ticket's refund is accepted and shows on the order. */
	@Test
	public void refund() {
		String phone = TestSupport.login("secret1");
		order(DEAL, true);
		MyOrderDetail detail = detail((ListView) orders().findViewById(R.id.listview), 0);
		waitFor(() -> detail.findViewById(R.id.order_refund).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.order_refund).performClick();
		OrderRefund refund = (OrderRefund) launch(next(detail));
		ListView list = (ListView) refund.findViewById(R.id.listview);
		assertTrue(rowText(list, 0).contains(DEAL));
		// With nothing ticked, the refund click does nothing: the button stays enabled and the
		// screen stays open.
		refund.findViewById(R.id.refund).performClick();
		assertTrue(refund.findViewById(R.id.refund).isEnabled());
		assertFalse(refund.isFinishing());
		tick(list, 0);
		refund.findViewById(R.id.refund).performClick();
		waitFor(() -> refund.isFinishing());
		assertEquals(str(R.string.refund_request_has_accept), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mine("refunds", phone).size());
		// onResume is called directly so that the detail reloads the order after the refund.
		detail.onResume();
		waitFor(() -> detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		String line = rowText((ListView) detail.findViewById(R.id.listview), 0);
		assertTrue(line, line.contains(str(R.string.refunding)));
		assertEquals(View.GONE, detail.findViewById(R.id.order_refund).getVisibility());
	}

	/** A used service is evaluated: a rating at 0, short comments, then the comment shows in its evaluations. */
	@Test
	public void evaluate() throws Exception {
		String phone = TestSupport.login("secret1");
		order(DEAL, true);
		// The store has taken the order's tickets: the service is used.
		synchronized (TestSupport.server().table("tickets")) {
			for (JSONObject t : mine("tickets", phone))
				t.put("ticket_state", 2);
		}
		MyOrderDetail detail = detail((ListView) orders().findViewById(R.id.listview), 0);
		ListView lines = (ListView) detail.findViewById(R.id.listview);
		// The evaluate button sits inside the order line's row view.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.evaluate).performClick();
		Evaluate evaluate = (Evaluate) launch(next(lines));
		waitFor(() -> evaluate.findViewById(R.id.store_progress_bar).getVisibility() == View.GONE);
		// The rating items' ids are the bars' ids: service 3 专业, 4; store 11, 12 (under 1), 2.
		for (int id : new int[] { 4, 11, 12, 2 })
			((RatingBar) evaluate.findViewById(id)).setRating(4);
		evaluate.findViewById(R.id.commit).performClick();
		// The refusal names the item whose rating is missing.
		assertEquals(app().getString(R.string.please_evaluate, "专业"), ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(3)).setRating(5);
		EditText service = (EditText) evaluate.findViewById(R.id.service_content);
		EditText store = (EditText) evaluate.findViewById(R.id.store_content);
		// The service comment of repeated, space-padded words is refused, while this store comment
		// is accepted at this step.
		service.setText("  很好  很好  ");
		store.setText("店铺环境很干净，服务周到");
		evaluate.findViewById(R.id.commit).performClick();
		assertEquals(str(R.string.service_evaluate_string_error), ShadowToast.getTextOfLatestToast());
		// Appending the phone makes the comment unique, so it can be found in the evaluation list.
		String comment = "护理专业，讲座很实用 " + phone;
		service.setText(comment);
		store.setText("干净 整洁");
		evaluate.findViewById(R.id.commit).performClick();
		assertEquals(str(R.string.store_evaluate_string_error), ShadowToast.getTextOfLatestToast());
		store.setText("店铺环境很干净，服务周到");
		evaluate.findViewById(R.id.commit).performClick();
		waitFor(() -> evaluate.isFinishing());
		assertEquals(str(R.string.evaluate_commit_successful), ShadowToast.getTextOfLatestToast());

		StoreServiceInfo info = (StoreServiceInfo) launch(new Intent(app(), StoreServiceInfo.class)
				.putExtra("goods_id", "301").putExtra("store_id", "1").putExtra("cate_id", "2"));
		// evaluateView is read as a field of StoreServiceInfo, and the wait holds until it is
		// shown.
		waitFor(() -> info.evaluateView.isShown());
		info.evaluateView.performClick();
		ServiceEvaluateList evaluations = (ServiceEvaluateList) launch(next(info));
		ListView list = (ListView) evaluations.findViewById(R.id.xListView);
		// The wait needs the header wrapper and at least one wrapped row, because the adapter is
		// wrapped only once the list has a header or footer.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// Position 1 is the first row after the header.
		String first = rowText(list, 1);
		assertTrue(first, first.contains(comment));
	}

	/** Of an order's two lines, the used one shows its evaluate button within the list, for its own goods. */
	@Test
	public void evaluateOneOfTwoLines() throws Exception {
		String phone = TestSupport.login("secret1");
		buy("301", "1", DEAL);
		buy("302", "4", DEAL2);
		BabyServicePersonalZone zone = Robolectric.buildActivity(BabyServicePersonalZone.class).setup().get();
		zone.findViewById(R.id.my_shopping_cart).performClick();
		MyShoppingCart cart = (MyShoppingCart) launch(next(zone));
		ListView rows = (ListView) cart.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Both cart rows are ticked, so one order with two lines is made and paid.
		tick(rows, 0);
		tick(rows, 1);
		cart.findViewById(R.id.balance).performClick();
		PayTask.setAnswerPaid(true);
		pay(next(cart));
		// The store has taken the tickets of the second line (302) only.
		String used = mine("order_goods", phone).get(1).optString("rec_id");
		synchronized (TestSupport.server().table("tickets")) {
			for (JSONObject t : mine("tickets", phone))
				if (t.optString("rec_id").equals(used))
					t.put("ticket_state", 2);
		}
		ListView lines = (ListView) detail((ListView) orders().findViewById(R.id.listview), 0).findViewById(R.id.listview);
		// getChildAt reads laid-out children, unlike rowText, so the wait holds until both lines
		// are on screen.
		waitFor(() -> lines.getChildCount() == 2);
		View second = lines.getChildAt(1);
		assertTrue(TestSupport.shownText(second), TestSupport.shownText(second).contains(DEAL2)
				&& TestSupport.shownText(lines.getChildAt(0)).contains(str(R.string.not_used)));
		// The second line must end within the list's height, so its evaluate button is reachable
		// without scrolling; the message shows both numbers.
		assertTrue(second.getBottom() + " > " + lines.getHeight(), second.getBottom() <= lines.getHeight());
		second.findViewById(R.id.evaluate).performClick();
		assertEquals("302", next(lines).getStringExtra("goods_id"));
	}

	// ---------------------------------------------------------------- the steps the jobs share

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent next(View view) {
		// The view's context is cast to Activity, so the view must have been inflated with its
		// activity as context.
		return next((Activity) view.getContext());
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position) {
		return TestSupport.shownText(list.getAdapter().getView(position, null, list));
	}

	/** Taps a list row as the user would. */
	private static void tick(ListView list, int position) {
		// The row view is built fresh and clicked through the list's listener; in the cart and
		// refund lists a second tap unticks the row, as the cart test shows.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The rows of a server table that belong to the user with this phone (through its orders for tickets and refunds). */
	private static List<JSONObject> mine(String table, String phone) {
		// The method first matches the phone to a user_name to get a user_id; if several users
		// match, the last one is used. It then collects that user's order ids. Rows of the table
		// are kept, in table order, when their user_id matches, or when they have no user_id but
		// their order_id belongs to the user.
		List<JSONObject> out = new ArrayList<JSONObject>();
		Object user = null, orders = null;
		for (JSONObject u : TestSupport.server().table("users"))
			if (phone.equals(u.optString("user_name")))
				user = u.opt("user_id");
		List<String> ids = new ArrayList<String>();
		for (JSONObject o : TestSupport.server().table("orders"))
			if (String.valueOf(user).equals(o.optString("user_id")))
				ids.add(o.optString("order_id"));
		synchronized (TestSupport.server().table(table)) {
			for (JSONObject row : TestSupport.server().table(table))
				if (row.has("user_id") ? String.valueOf(user).equals(row.optString("user_id")) : ids.contains(row.optString("order_id")))
					out.add(row);
		}
		return out;
	}

	/** CommitOrder as CustomersDetail starts it: the deal goes into the cart; returns the AffirmOrder intent of commit. */
	private static Intent buy(String goodsId, String storeId, String name) {
		// CommitOrder reads good_id, not goods_id, and buys a quantity of 1.
		CommitOrder commit = (CommitOrder) launch(new Intent(app(), CommitOrder.class).putExtra("good_id", goodsId)
				.putExtra("store_id", storeId).putExtra("good_name", name).putExtra("quantity", "1"));
		// order_info_layout turning visible is the sign that the cart add has answered.
		waitFor(() -> commit.findViewById(R.id.order_info_layout).getVisibility() == View.VISIBLE);
		commit.findViewById(R.id.commit).performClick();
		// The AffirmOrder intent is returned without being launched, so the caller decides whether
		// to pay, only make the order, or leave the row in the cart.
		return next(commit);
	}

	/** Buys a deal (DEAL: goods 301 of store 1, else DEAL2: 302 of store 4) and makes its order in AffirmOrder; pays it when paid. */
	private static void order(String name, boolean paid) {
		// Any name other than DEAL buys DEAL2.
		Intent affirm = name.equals(DEAL) ? buy("301", "1", DEAL) : buy("302", "4", DEAL2);
		if (paid) {
			// A paid answer is set only around this payment, then put back to unpaid.
			PayTask.setAnswerPaid(true);
			pay(affirm);
			PayTask.setAnswerPaid(false);
		} else {
			AffirmOrder a = (AffirmOrder) launch(affirm);
			// The pay button turning enabled is the sign that AffirmOrder has made the order on
			// the server.
			waitFor(() -> a.findViewById(R.id.pay).isEnabled());
		}
	}

	/** Opens AffirmOrder and pays; it closes once the server has the order paid. */
	private static void pay(Intent affirm) {
		AffirmOrder a = (AffirmOrder) launch(affirm);
		waitFor(() -> a.findViewById(R.id.pay).isEnabled());
		a.findViewById(R.id.pay).performClick();
		// The screen finishes only after a paid answer, so callers set PayTask to paid before
		// calling this.
		waitFor(() -> a.isFinishing());
	}

	/** My orders, opened from the personal tab, once loaded. */
	private static MyOrderList orders() {
		// A fresh personal zone is built on every call.
		BabyServicePersonalZone zone = Robolectric.buildActivity(BabyServicePersonalZone.class).setup().get();
		zone.findViewById(R.id.my_customers).performClick();
		MyOrderList orders = (MyOrderList) launch(next(zone));
		waitFor(() -> orders.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		return orders;
	}

	/** Taps an order row and opens its detail, once loaded. */
	private static MyOrderDetail detail(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		MyOrderDetail detail = (MyOrderDetail) launch(next(list));
		// Both a filled order_sn and a hidden progress bar are needed before the detail counts as
		// loaded.
		waitFor(() -> ((TextView) detail.findViewById(R.id.order_sn)).length() > 0
				&& detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		return detail;
	}
}
