/*
 * Stands in for the app's backend: the data and the methods behind StubServer. Tables are lists of
 * JSON rows, seeded from data.json and filled by the methods; replies use the keys the app's callers read.
 */
package com.android.lmbb.server;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The in-memory backend: tables, shared helpers (paging, filters, sorting, auth) and one handler per method. */
final class Backend {

	/** One server method: returns the retval, or throws Fail for done=false. */
	interface Method {
		Object run(Req r) throws Exception;
	}

	/** A refused request: done=false with this message. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	/** "http://127.0.0.1:PORT", the prefix of every URL in the replies. */
	final String host;
	/** phone → the last captcha "sent" to it. */
	final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> db = new HashMap<String, List<JSONObject>>();
	private final Map<String, Long> lastIds = new HashMap<String, Long>();
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Random random = new Random();

	/**
	 * Loads the data: each table is a list of objects, or {"cols": [...], "rows": [[...], ...]} (an extra
	 * object at the end of a row adds keys); other values are notes.
	 */
	Backend(String json, String host) throws JSONException {
		this.host = host;
		JSONObject d = new JSONObject(json);
		for (Iterator<String> it = d.keys(); it.hasNext();) {
			String t = it.next();
			JSONObject spec = d.optJSONObject(t);
			JSONArray rows = spec == null ? d.optJSONArray(t) : spec.getJSONArray("rows");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				if (row == null) {
					JSONArray a = rows.getJSONArray(i), cols = spec.getJSONArray("cols");
					row = new JSONObject();
					for (int c = 0; c < a.length(); c++)
						if (c < cols.length())
							row.put(cols.getString(c), a.get(c));
						else
							putAll(row, a.getJSONObject(c));
				}
				rows(t).add(row);
			}
		}
		account();
		catalogue();
		deals();
		orders();
		personal();
	}

	/** Answers one request: the envelope around the method's retval. */
	JSONObject call(Map<String, String> p) {
		Req r = new Req(p);
		try {
			Method m = methods.get(String.valueOf(p.get("method")));
			if (m == null)
				throw new Fail("未知的接口：" + p.get("method"));
			Object ret = m.run(r);
			return o("done", true, "retval", ret == null ? new JSONObject() : ret, "access_token", r.issued);
		} catch (Fail e) {
			return o("done", false, "msg", e.getMessage());
		} catch (Exception e) {
			return o("done", false, "msg", "参数错误：" + e);
		}
	}

	/** The request's parameters. */
	final class Req {
		final Map<String, String> p;
		/** A token issued by this request, sent back as access_token. */
		String issued;

		Req(Map<String, String> p) {
			this.p = p;
		}

		/** The value of a field under any model (Model__field), as sent; "" when absent or "null". */
		String f(String field) {
			for (Map.Entry<String, String> e : p.entrySet())
				if (e.getKey().endsWith("__" + field))
					return e.getValue().trim().equals("null") ? "" : e.getValue();
			return "";
		}

		/** The access_token's user: Fail when there is none, else null. */
		JSONObject user(boolean required) {
			JSONObject u = one("users", "user_id", tokens.get(p.get("access_token")));
			if (u == null && required)
				throw new Fail("请先登录");
			return u;
		}

		JSONObject user() {
			return user(true);
		}
	}

	// ---------------------------------------------------------------- shared helpers

	private void on(String method, Method m) {
		methods.put(method, m);
	}

	/** A table (created empty on first use). */
	List<JSONObject> rows(String t) {
		return db.computeIfAbsent(t, k -> new ArrayList<JSONObject>());
	}

	static boolean same(Object a, Object b) {
		return String.valueOf(a).equals(String.valueOf(b));
	}

	static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			if (keep.test(row))
				out.add(row);
		return out;
	}

	static List<JSONObject> map(List<JSONObject> rows, UnaryOperator<JSONObject> f) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			out.add(f.apply(row));
		return out;
	}

	static List<JSONObject> where(List<JSONObject> rows, String key, Object value) {
		return filter(rows, row -> same(row.opt(key), value));
	}

	List<JSONObject> where(String t, String key, Object value) {
		return where(rows(t), key, value);
	}

	JSONObject one(String t, String key, Object value) {
		List<JSONObject> l = where(t, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The row, or Fail(msg). */
	JSONObject need(String t, String key, Object value, String msg) {
		JSONObject row = one(t, key, value);
		if (row == null)
			throw new Fail(msg);
		return row;
	}

	/** The request's user's row of t where key = value, or Fail(msg). */
	JSONObject owned(Req r, String t, String key, String value, String msg) {
		JSONObject u = r.user(), row = one(t, key, value);
		if (row == null || !same(row.opt("user_id"), u.opt("user_id")))
			throw new Fail(msg);
		return row;
	}

	/** The user's rows of t, newest first. */
	List<JSONObject> mine(String t, JSONObject u) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject row : where(t, "user_id", u.opt("user_id")))
			l.add(0, row);
		return l;
	}

	/** The rows of t whose key is in the comma list ids. */
	List<JSONObject> listed(String t, String key, String ids) {
		List<String> l = List.of(ids.split(","));
		return filter(rows(t), row -> l.contains(row.optString(key)));
	}

	/** Adds a row with the next id under idKey, never one issued before; returns the row. */
	JSONObject add(String t, String idKey, JSONObject row) {
		long id = lastIds.getOrDefault(t, 0L);
		for (JSONObject r : rows(t))
			id = Math.max(id, r.optLong(idKey));
		lastIds.put(t, id + 1);
		rows(t).add(put(row, idKey, id + 1));
		return row;
	}

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	static JSONObject putAll(JSONObject to, JSONObject from) {
		for (Iterator<String> k = from.keys(); k.hasNext();) {
			String n = k.next();
			put(to, n, from.opt(n));
		}
		return to;
	}

	/** A new object with the keys of each part (later parts win). */
	static JSONObject copy(JSONObject... parts) {
		JSONObject o = new JSONObject();
		for (JSONObject p : parts)
			putAll(o, p);
		return o;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	String img(String name) {
		return host + "/img?name=" + name;
	}

	/** The number a value starts with ("8.5折" → 8.5), or null. */
	static Double num(Object v) {
		try {
			return Double.valueOf(String.valueOf(v).replaceAll("^(-?[0-9.]+).*", "$1"));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A page of rows: items plus count, curr_page, page_per, page, pageSize (size 0: all rows on one page). */
	static JSONObject page(List<JSONObject> rows, Req r, int size) {
		size = r.f("pageSize").isEmpty() ? size : Integer.parseInt(r.f("pageSize"));
		size = size > 0 ? size : Math.max(1, rows.size());
		int page = r.f("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.f("page")));
		int from = Math.min(rows.size(), (page - 1) * size);
		return o("items", new JSONArray(rows.subList(from, Math.min(rows.size(), from + size))), "count", rows.size(),
				"curr_page", page, "page_per", size, "page", page, "pageSize", size);
	}

	/**
	 * The rows that match the request, sorted and paged (size as page()): each field given (and not "0", which
	 * means all) equal to the row's; filterProperties (a keyword) in the names, brief or address; distance
	 * (metres) from the sent position; order_by "field.asc|desc" (numbers by value before texts).
	 */
	static JSONObject list(List<JSONObject> rows, Req r, int size, String... fields) {
		String kw = r.f("filterProperties"), dist = r.f("distance"), by[] = r.f("order_by").split("\\.");
		List<JSONObject> l = filter(rows, row -> {
			for (String f : fields)
				if (!r.f(f).isEmpty() && !r.f(f).equals("0") && !same(row.opt(f), r.f(f)))
					return false;
			Double d = num(row.opt("distance"));
			return (row.optString("goods_name") + row.optString("store_name") + row.optString("brief")
					+ row.optString("address")).contains(kw) && (dist.isEmpty() || d != null && d <= num(dist));
		});
		if (!by[0].isEmpty())
			l.sort((a, b) -> {
				Double x = num(a.opt(by[0])), y = num(b.opt(by[0]));
				int c = x != null && y != null ? x.compareTo(y) : x != null ? -1 : y != null ? 1
						: a.optString(by[0]).compareTo(b.optString(by[0]));
				return by.length > 1 && by[1].equals("desc") ? -c : c;
			});
		return page(l, r, size);
	}

	/** Metres from the request's latitude/longitude to the row's, or "null" when the request has none. */
	static Object distance(Req r, JSONObject s) {
		Double lat = num(r.f("latitude")), lng = num(r.f("longitude"));
		if (lat == null || lng == null)
			return "null";
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.optDouble("latitude"));
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2)
				* Math.pow(Math.sin(Math.toRadians(s.optDouble("longitude") - lng) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** Score, count and sum of the comments' key score where field = id: evaluation, evaluationCount, ratesum. */
	JSONObject rating(String field, Object id, String key) {
		double sum = 0;
		List<JSONObject> l = where("comments", field, id);
		for (JSONObject c : l)
			sum += c.optDouble(key);
		return o("evaluation", l.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / l.size()), "evaluationCount", l.size(),
				"ratesum", sum);
	}

	/** The top rating items of a type for a category (those of category 0 when it has none of its own). */
	List<JSONObject> evalItems(String type, Object cateId) {
		List<JSONObject> l = filter(rows("evals"), e -> same(e.opt("type"), type) && same(e.opt("parent_id"), 0));
		List<JSONObject> own = where(l, "cate_id", cateId);
		return own.isEmpty() ? where(l, "cate_id", 0) : own;
	}

	/** The average per rating item (the leaves of the type's tree) over the comments where field = id, e.g. "卫生 4.5  设施 4.0". */
	String detailScore(String field, Object id, String type, Object cateId) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject item : evalItems(type, cateId)) {
			List<JSONObject> leaves = where("evals", "parent_id", item.opt("id"));
			for (JSONObject leaf : leaves.isEmpty() ? List.of(item) : leaves) {
				double sum = 0, n = 0;
				for (JSONObject c : where("comments", field, id))
					for (String e : c.optString("evaluations").split(";"))
						if (e.startsWith(type + "," + leaf.opt("id") + ",")) {
							sum += Double.parseDouble(e.split(",")[2]);
							n++;
						}
				if (n > 0)
					sb.append(sb.length() > 0 ? "  " : "").append(leaf.optString("name")).append(String.format(Locale.ROOT, " %.1f", sum / n));
			}
		}
		return sb.toString();
	}

	/** A store as rows show it: its data plus cate_name, city, store_logo, distance and rating. */
	JSONObject store(JSONObject s, Req r) {
		return put(copy(s, rating("store_id", s.opt("store_id"), "store_score")),
				"cate_name", one("cates", "cate_id", s.opt("cate_id")).optString("cate_name"),
				"city", one("regions", "region_id", s.opt("district")).opt("parent_id"),
				"store_logo", img("store" + s.opt("store_id")), "distance", distance(r, s));
	}

	/** A goods item as rows show it: its data plus its store's, its category's and its rating. */
	JSONObject goods(JSONObject g, Req r) {
		JSONObject s = store(one("stores", "store_id", g.opt("store_id")), r), c = one("cates", "cate_id", g.opt("cate_id"));
		JSONArray attri = new JSONArray();
		for (String pair : g.optString("attrs").split(",")) {
			JSONObject a = pair.isEmpty() ? null : one("attrs", "attr_id", pair.split(";")[0]);
			JSONArray opts = a == null ? new JSONArray() : a.optJSONArray("options");
			for (int i = 0; i < opts.length(); i++)
				if (same(opts.optJSONArray(i).opt(0), pair.split(";")[1]))
					attri.put(o("name", a.optString("attr_name"), "content", opts.optJSONArray(i).optString(1)));
		}
		JSONObject row = put(copy(g, rating("goods_id", g.opt("goods_id"), "goods_score")), "store_name",
				s.opt("store_name"), "address", s.opt("address"), "district", s.opt("district"), "street", s.opt("street"),
				"city", s.opt("city"), "distance", s.opt("distance"),
				"point_lat", same(s.opt("distance"), "null") ? "null" : s.opt("latitude"), "point_lng", s.opt("longitude"),
				"default_image", img("goods" + g.opt("goods_id")), "is_book", c.optBoolean("is_book"),
				"is_buy", c.optBoolean("is_buy"), "attri_list", attri, "price_unit", c.optString("price_unit"),
				"begintime", g.optLong("begintime", 1388534400), "overtime", g.optLong("overtime", 2000000000));
		if (g.has("tejia"))
			put(row, "tejia", o("remarks", g.optString("tejia")));
		return g.has("coins") ? put(row, "coins_exchange", o("coins", g.opt("coins"))) : row;
	}

	/** The goods lists (goods, tuan, exp), with the goods-only filters: tejia, coins_exchange, attrs. */
	JSONObject goodsList(Req r, String type) {
		return list(map(filter(rows("goods"), g -> g.optString("type").equals(type) && (r.f("tejia").isEmpty() || g.has("tejia"))
				&& (r.f("coins_exchange").isEmpty() || g.has("coins")) && matches(g, r.f("attrs"))), g -> goods(g, r)), r,
				10, "store_id", "cate_id", "is_marketing", "is_join_laxin", "city", "district", "street");
	}

	/** Whether the goods has every "attrId;optionId," pair of attrs. */
	static boolean matches(JSONObject g, String attrs) {
		for (String pair : attrs.split(","))
			if (!pair.isEmpty() && !("," + g.optString("attrs")).contains("," + pair + ","))
				return false;
		return true;
	}

	/** A user's profile as the app reads it, with the chat account (account, openfire_pw). */
	static JSONObject profile(JSONObject u) {
		JSONObject p = new JSONObject();
		for (String k : new String[] { "user_id", "user_name", "nickname", "gender", "birthday", "phone_mob", "email",
				"portrait", "account", "openfire_pw" })
			put(p, k, u.optString(k));
		return p;
	}

	/** Logs the user in: a new token, answered as access_token, and the profile under "user". */
	JSONObject login(Req r, JSONObject u) {
		r.issued = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(r.issued, u.optString("user_id"));
		return o("user", put(profile(u), "access_token", r.issued));
	}

	/** "Sends" a captcha to a phone: keeps it for captchaFor. */
	void sendCaptcha(String phone) {
		if (!phone.matches("1\\d{10}"))
			throw new Fail("手机号格式不正确");
		captchas.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
	}

	void checkCaptcha(String phone, String code) {
		if (code.isEmpty() || !code.equals(captchas.get(phone)))
			throw new Fail("验证码错误");
	}

	static boolean setPassword(JSONObject u, String pw, String confirm) {
		if (pw.isEmpty() || !pw.equals(confirm))
			throw new Fail("两次输入的密码不一致");
		put(u, "password", pw);
		return true;
	}

	/**
	 * Makes the user's chat account (u + id, pw + id) by in-band registration on the XMPP server the
	 * setting lmbb.xmpp.host names; an account an earlier run made (same password) stays.
	 */
	static void chatAccount(int id) throws XMPPException {
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration(System.getProperty("lmbb.xmpp.host",
				"xmpp.chatserver.example"), 5222));
		con.connect();
		try {
			con.getAccountManager().createAccount("u" + id, "pw" + id);
		} catch (XMPPException e) {
			// made by an earlier run
		} finally {
			con.disconnect();
		}
	}

	/** Adds coins (n < 0 spends them) to the user's balance and a record to the coin ledger. */
	void coin(JSONObject u, long n, String brief) {
		put(u, "coins", u.optLong("coins") + n);
		rows("coins").add(o("user_id", u.opt("user_id"), "brief", brief, "dealTime", now(), "property", n >= 0 ? 1 : 2,
				"funds", Math.abs(n)));
	}

	// ---------------------------------------------------------------- account and wallet

	private void account() {
		on("user.captcha", r -> {
			sendCaptcha(r.f("user_name"));
			return null;
		});
		on("user.add", r -> {
			String name = r.f("user_name"), pw = r.f("password");
			checkCaptcha(name, r.f("captcha"));
			setPassword(new JSONObject(), pw, r.f("confirm_password"));
			if (one("users", "user_name", name) != null)
				throw new Fail("该手机号已注册");
			int id = 10001 + rows("users").size();
			chatAccount(id);
			JSONObject u = o("user_id", id, "user_name", name, "password", pw, "nickname", name, "gender", "0",
					"birthday", "", "phone_mob", name, "email", "", "portrait", img("user" + id), "user_type",
					r.f("user_type"), "invite_user_id", r.f("invite_user_id"), "account", "u" + id, "openfire_pw", "pw" + id,
					"balance", 0, "coins", 0, "sign_day", "", "create_time", now());
			rows("users").add(u);
			return login(r, u);
		});
		on("user.login", r -> {
			JSONObject u = one("users", "user_name", r.f("username"));
			if (u == null || !u.optString("password").equals(r.f("password")))
				throw new Fail("用户名或密码错误");
			return login(r, u);
		});
		on("user.get.pwd.captcha", r -> {
			need("users", "user_name", r.f("user_name"), "该用户不存在");
			sendCaptcha(r.f("user_name"));
			return o("result", true);
		});
		on("user.get.pwd", r -> {
			JSONObject u = need("users", "user_name", r.f("user_name"), "该用户不存在");
			checkCaptcha(r.f("user_name"), r.f("captcha"));
			return o("result", setPassword(u, r.f("password"), r.f("confirm_password")));
		});
		on("user.pwd.update", r -> {
			JSONObject u = r.user();
			if (!u.optString("password").equals(r.f("old_password")))
				throw new Fail("原密码错误");
			return o("result", setPassword(u, r.f("password"), r.f("confirm_password")));
		});
		on("user.item.profile", r -> {
			JSONObject u = r.user();
			for (String k : new String[] { "birthday", "nickname", "phone_mob", "gender" })
				if (!r.f(k).isEmpty())
					put(u, k, r.f(k));
			return profile(u);
		});
		on("user.edit.phone", r -> {
			JSONObject u = r.user();
			checkCaptcha(r.f("phone_mob"), r.f("captcha"));
			return profile(put(u, "phone_mob", r.f("phone_mob")));
		});
		on("user.item.get", r -> profile(r.user()));
		on("user.sign.item.add", r -> {
			JSONObject u = r.user();
			if (LocalDate.now().toString().equals(u.optString("sign_day")))
				throw new Fail("今天已经签到过了");
			put(u, "sign_day", LocalDate.now().toString());
			coin(u, 5, "每日签到");
			return o("coin", 5, "balance", u.optLong("coins"));
		});
		on("user.balance.item.get", r -> o("balance", money(r.user().optDouble("balance"))));
		on("user.bills.items.get", r -> page(mine("bills", r.user()), r, 10));
		on("user.coin.balance.get", r -> o("balance", r.user().optLong("coins")));
		on("user.coin.items.get", r -> page(mine("coins", r.user()), r, 10));
		on("user.coin.exchange", r -> {
			JSONObject u = r.user(), g = need("goods", "goods_id", r.f("goods_id"), "没有该商品");
			if (!g.has("coins"))
				throw new Fail("该商品不能用贝币兑换");
			if (u.optLong("coins") < g.optLong("coins"))
				throw new Fail("贝币不足");
			coin(u, -g.optLong("coins"), "兑换礼品：" + g.optString("goods_name"));
			return o("balance", u.optLong("coins"));
		});
		on("user.address.item.get", r -> {
			JSONObject a = one("addresses", "user_id", r.user().opt("user_id"));
			return a != null ? a : o("consignee", "", "mobile", "", "address", "");
		});
		on("user.address.item.edit", r -> {
			JSONObject u = r.user(), a = one("addresses", "user_id", u.opt("user_id"));
			if (a == null)
				rows("addresses").add(a = o("user_id", u.opt("user_id")));
			return put(a, "consignee", r.f("consignee"), "address", r.f("address"), "mobile", r.f("mobile"));
		});
		on("feedback.item.add", r -> {
			JSONObject u = r.user(false);
			if (r.f("content").isEmpty())
				throw new Fail("请输入内容");
			return add("feedback", "id", o("user_id", u == null ? "" : u.opt("user_id"), "content", r.f("content"),
					"create_time", now()));
		});
	}

	// ---------------------------------------------------------------- catalogue, stores, goods, comments

	private void catalogue() {
		on("app.index.ad.items.list", r -> page(map(rows("ads"), a -> put(copy(a), "image", img(a.optString("image")),
				"link", a.optString("link").isEmpty() ? "" : host + a.optString("link"))), r, 0));
		on("chnyuesao.goods.category.tree", r -> list(rows("cates"), r, 0));
		on("region.items.get", r -> page(map(where("regions", "parent_id", r.f("city").isEmpty() ? "319" : r.f("city")),
				d -> put(copy(d), "children", new JSONArray(where("regions", "parent_id", d.opt("region_id"))))), r, 0));
		on("app.check.last", r -> put(copy(rows("apk").get(0)), "fileUrl", host + rows("apk").get(0).optString("fileUrl")));
		on("chnyuesao.goods.attribute.items.get", r -> page(map(where("attrs", "cate_id", r.f("cate_id")), a -> {
			JSONArray opts = new JSONArray();
			for (int i = 0; i < a.optJSONArray("options").length(); i++)
				opts.put(o("id", a.optJSONArray("options").optJSONArray(i).opt(0), "name",
						a.optJSONArray("options").optJSONArray(i).opt(1)));
			return o("id", a.opt("attr_id"), "name", a.opt("attr_name"), "options", opts);
		}), r, 0));
		on("chnyuesao.store.items.get", r -> list(map(rows("stores"), s -> store(s, r)), r, 10, "cate_id", "branch_id", "district", "street"));
		on("chnyuesao.store.item.get", r -> {
			JSONObject s = store(need("stores", "store_id", r.f("store_id"), "没有该商家"), r);
			return put(s, "telephone", s.opt("tel"), "description", s.optString("description"),
					"images", new JSONArray(List.of(s.get("store_logo"), img("store" + s.get("store_id") + "b"))),
					"detail_score", detailScore("store_id", s.get("store_id"), "1", 0),
					"branch_count", where("stores", "branch_id", s.get("store_id")).size());
		});
		on("chnyuesao.goods.items.get", r -> goodsList(r, r.f("type").isEmpty() ? "goods" : r.f("type")));
		on("chnyuesao.goods.item.get", r -> {
			JSONObject g = goods(need("goods", "goods_id", r.f("goods_id"), "没有该商品"), r);
			return put(g, "images", new JSONArray(List.of(g.get("default_image"), img("goods" + g.get("goods_id") + "b"))),
					"description", g.optString("description").replace("src=\"/", "src=\"" + host + "/"),
					"detail_score", detailScore("goods_id", g.get("goods_id"), "2", g.get("cate_id")),
					"schedule", g.optString("schedule"));
		});
		on("chnyuesao.evaluateItem.items.tree", r -> page(map(evalItems(r.f("type"), r.f("cate_id")), e -> o("evaluate_item_id",
				e.opt("id"), "evaluate_item_name", e.opt("name"), "child_list", new JSONArray(map(where("evals", "parent_id",
						e.opt("id")), c -> o("child_item_id", c.opt("id"), "child_item_name", c.opt("name")))))), r, 0));
		on("chnyuesao.goods.comment.item.add", r -> {
			JSONObject u = r.user(), g = need("goods", "goods_id", r.f("goods_id"), "没有该商品");
			if (r.f("goodsComment").isEmpty() || r.f("storeComment").isEmpty())
				throw new Fail("请填写评价内容");
			double[] sum = new double[3], n = new double[3];
			for (String e : r.f("evaluations").split(";")) {
				int type = Integer.parseInt(e.split(",")[0]);
				sum[type] += Double.parseDouble(e.split(",")[2]);
				n[type]++;
			}
			if (n[1] == 0 || n[2] == 0)
				throw new Fail("请为每一项评分");
			return add("comments", "id", o("goods_id", g.get("goods_id"), "store_id", g.get("store_id"),
					"user_id", u.get("user_id"), "user_name", u.optString("nickname"), "portrait", u.optString("portrait"),
					"goods_score", Math.round(sum[2] * 10 / n[2]) / 10.0, "store_score", Math.round(sum[1] * 10 / n[1]) / 10.0, "goods_content", r.f("goodsComment"),
					"store_content", r.f("storeComment"), "evaluations", r.f("evaluations"), "create_time", now()));
		});
		on("chnyuesao.goods.comment.items.get", r -> comments(r, "goods_"));
		on("chnyuesao.store.comment.items.get", r -> comments(r, "store_"));
	}

	/** A goods' or a store's comments, newest first: user_name, portrait, score, content, create_time. */
	JSONObject comments(Req r, String prefix) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : where("comments", prefix + "id", r.f(prefix + "id")))
			l.add(0, o("user_name", c.optString("user_name"), "portrait", c.optString("portrait"),
					"score", c.opt(prefix + "score"), "content", c.opt(prefix + "content"), "create_time", c.opt("create_time")));
		return page(l, r, 10);
	}

	// ---------------------------------------------------------------- tuan, experience, promos, club cards

	private void deals() {
		on("chnyuesao.goods.tuan.items.get", r -> goodsList(r, "tuan"));
		on("chnyuesao.goods.exp.items.get", r -> goodsList(r, "exp"));
		on("chnyuesao.goods.tuan.item.get", r -> {
			JSONObject g = goods(need("goods", "goods_id", r.f("goods_id"), "没有该团购"), r);
			JSONObject s = one("stores", "store_id", g.get("store_id"));
			return put(g, "phone", s.get("tel"), "latitude", s.get("latitude"), "longitude", s.get("longitude"),
					"simple", host + "/web?name=" + URLEncoder.encode(g.getString("goods_name"), "UTF-8"),
					"details", host + "/web?name=" + URLEncoder.encode(g.getString("brief"), "UTF-8"));
		});
		on("chnyuesao.promo.items.get", r -> list(map(rows("promos"), p -> promo(p, r)), r, 10, "store_id", "cate_id", "city",
				"district", "street"));
		on("chnyuesao.promo.item.get", r -> promo(need("promos", "id", r.f("id"), "没有该优惠券"), r));
		on("chnyuesao.promo.item.download", r -> {
			JSONObject u = r.user(), p = need("promos", "id", r.f("id"), "没有该优惠券");
			rows("downloads").add(o("user_id", u.get("user_id"), "promo_id", p.get("id"), "create_time", now()));
			return o("downloadCount", put(p, "downloadCount", p.optLong("downloadCount") + 1).get("downloadCount"));
		});
		on("chnyuesao.store.card.items.get", r -> list(map(rows("cards"), c -> card(c, r.user(false), r)), r, 10, "cate_id", "city",
				"district", "street"));
		on("chnyuesao.store.card.item.get", r -> card(need("cards", "store_id", r.f("store_id"), "该商家暂无会员卡"), r.user(false), r));
		on("chnyuesao.card.item.get", r -> card(one("cards", "store_id",
				owned(r, "user_cards", "id", r.f("id"), "没有该会员卡").get("store_id")), r.user(), r));
		on("chnyuesao.card.item.add", r -> {
			JSONObject u = r.user(), c = need("cards", "store_id", r.f("store_id"), "该商家暂无会员卡");
			if (!card(c, u, r).optString("card_no").isEmpty())
				throw new Fail("您已申请过该商家的会员卡");
			return add("user_cards", "id", o("user_id", u.get("user_id"), "store_id", c.get("store_id"),
					"card_no", String.format(Locale.ROOT, "88%03d%06d", c.getLong("store_id"), u.getLong("user_id")), "create_time", now()));
		});
		on("chnyuesao.card.items.get", r -> page(map(mine("user_cards", r.user()), m -> put(card(one("cards", "store_id",
				m.opt("store_id")), r.user(), r), "id", m.opt("id"))), r, 10));
	}

	/** A promo as rows show it: its store's data, its own, default_image. */
	JSONObject promo(JSONObject p, Req r) {
		return put(copy(store(one("stores", "store_id", p.opt("store_id")), r), p), "default_image", img("promo" + p.opt("id")));
	}

	/** A store's card offer with its store's data, and the user's card there (card_no "" when none or logged out). */
	JSONObject card(JSONObject c, JSONObject u, Req r) {
		JSONObject row = copy(store(one("stores", "store_id", c.opt("store_id")), r), c);
		for (JSONObject m : u == null ? List.<JSONObject>of() : where("user_cards", "user_id", u.opt("user_id")))
			if (same(m.opt("store_id"), c.opt("store_id")))
				return put(row, "card_no", m.opt("card_no"), "card_id", m.opt("id"));
		return put(row, "card_no", "");
	}

	// ---------------------------------------------------------------- cart and orders

	private void orders() {
		on("cart.item.add", r -> {
			JSONObject u = r.user(), g = need("goods", "goods_id", r.f("goods_id"), "没有该商品");
			return add("cart", "rec_id", o("user_id", u.get("user_id"), "goods_id", g.get("goods_id"), "store_id",
					g.get("store_id"), "quantity", r.f("quantity").isEmpty() ? 1 : Integer.parseInt(r.f("quantity")),
					"price", g.optDouble("nowprice") > 0 ? g.get("nowprice") : g.get("price")));
		});
		on("cart.items.get", r -> page(map(mine("cart", r.user()), c -> {
			JSONObject g = goods(one("goods", "goods_id", c.opt("goods_id")), r);
			return put(copy(c), "goods_name", g.opt("goods_name"), "store_name", g.opt("store_name"),
					"default_image", g.opt("default_image"));
		}), r, 0));
		on("cart.item.del", r -> {
			List<JSONObject> l = where(listed("cart", "rec_id", r.f("rec_id")), "user_id", r.user().get("user_id"));
			if (l.isEmpty())
				throw new Fail("购物车中没有该商品");
			rows("cart").removeAll(l);
			return null;
		});
		on("order.info.item.add", r -> {
			JSONObject u = r.user();
			List<JSONObject> cart = where(listed("cart", "rec_id", r.f("rec_id")), "user_id", u.get("user_id"));
			if (r.f("rec_id").isEmpty() || cart.size() != r.f("rec_id").split(",").length)
				throw new Fail("购物车中没有该商品");
			JSONObject order = add("orders", "order_id", o("user_id", u.get("user_id"), "order_status", 1, "pay_id",
					r.f("pay_id").isEmpty() ? "3" : r.f("pay_id"), "pay_name", "支付宝", "confirm_time", now()));
			double sum = 0;
			for (JSONObject c : cart) {
				JSONObject g = one("goods", "goods_id", c.get("goods_id"));
				add("order_goods", "rec_id", o("order_id", order.get("order_id"), "goods_id", g.get("goods_id"), "goods_name",
						g.get("goods_name"), "cate_id", g.get("cate_id"), "price", c.get("price"), "goods_number", c.get("quantity")));
				sum += c.getDouble("price") * c.getInt("quantity");
			}
			rows("cart").removeAll(cart);
			String sn = String.format(Locale.ROOT, "%tY%<tm%<td%06d", new Date(), order.getLong("order_id"));
			put(order, "order_sn", sn, "order_amount", money(sum), "notify_url", host + "/notify?order_sn=" + sn);
			return o("order_id", order.get("order_id"), "order_sn", sn, "order_amount", money(sum), "notify_url", order.get("notify_url"));
		});
		on("order.info.item.pay", r -> {
			JSONObject order = owned(r, "orders", "order_sn", r.f("order_sn"), "没有该订单");
			if (!same(order.get("order_status"), 1))
				throw new Fail("该订单不是待付款订单");
			put(order, "order_status", 2, "pay_time", now());
			for (JSONObject line : where("order_goods", "order_id", order.get("order_id")))
				for (int i = 0; i < line.getInt("goods_number"); i++)
					add("tickets", "id", o("order_id", order.get("order_id"), "rec_id", line.get("rec_id"), "ticket_state", 1,
							"ticket_no", String.format(Locale.ROOT, "%04d%06d", random.nextInt(10000), rows("tickets").size() + 1)));
			rows("bills").add(o("user_id", order.get("user_id"), "brief", "支付订单" + order.get("order_sn"), "dealTime", now(),
					"property", 2, "funds", order.get("order_amount")));
			return o("order_sn", order.get("order_sn"), "order_status", "2");
		});
		on("order.info.items.get", r -> page(map(mine("orders", r.user()), order -> order(order, null)), r, 0));
		on("order.info.item.get", r -> {
			JSONArray lines = new JSONArray();
			return put(order(owned(r, "orders", "order_id", r.f("order_id"), "没有该订单"), lines), "items", lines);
		});
		on("order.goods.refund.item.add", r -> {
			JSONObject order = owned(r, "orders", "order_id", r.f("order_id"), "没有该订单");
			JSONArray open = order(order, null).getJSONArray("refund_list");
			List<JSONObject> l = where(listed("order_goods", "rec_id", r.f("rec_id")), "order_id", order.get("order_id"));
			for (JSONObject line : l)
				if (!open.toString().contains("#" + line.get("rec_id") + "#"))
					throw new Fail("该商品不能退款");
			if (l.isEmpty())
				throw new Fail("请选择退款的商品");
			for (JSONObject line : l)
				add("refunds", "id", o("order_id", order.get("order_id"), "rec_id", line.get("rec_id"), "refund_state", 1,
						"amount", unused(line).size() * line.getDouble("price"), "create_time", now()));
			return null;
		});
	}

	/** The line's unused tickets. */
	List<JSONObject> unused(JSONObject line) {
		return where(where("tickets", "rec_id", line.opt("rec_id")), "ticket_state", 1);
	}

	/**
	 * An order with its lines' figures: good_name ("A|B"), goods_name ("A|B|", the detail's form), goods_num,
	 * goods_image, refund_list ("goods_name#rec_id#amount" of the lines with unused tickets and no refund);
	 * the lines, with ticket_list and has_refund_list (one refund_state a ticket), go into lines when given.
	 */
	JSONObject order(JSONObject order, JSONArray lines) {
		StringBuilder names = new StringBuilder(), images = new StringBuilder();
		JSONArray refundable = new JSONArray();
		int num = 0;
		for (JSONObject line : where("order_goods", "order_id", order.opt("order_id"))) {
			String image = img("goods" + line.opt("goods_id"));
			names.append(line.optString("goods_name")).append('|');
			images.append(images.length() > 0 ? "|" : "").append(image);
			num += line.optInt("goods_number");
			JSONObject refund = one("refunds", "rec_id", line.opt("rec_id"));
			JSONArray tickets = new JSONArray(), refunds = new JSONArray();
			for (JSONObject t : where("tickets", "rec_id", line.opt("rec_id"))) {
				tickets.put(o("ticket_no", t.opt("ticket_no"), "ticket_state", t.opt("ticket_state")));
				if (refund != null)
					refunds.put(o("refund_state", refund.opt("refund_state")));
			}
			if (refund == null && !unused(line).isEmpty())
				refundable.put(line.optString("goods_name") + "#" + line.opt("rec_id") + "#"
						+ money(unused(line).size() * line.optDouble("price")));
			if (lines != null)
				lines.put(put(copy(line), "default_image", image, "ticket_list", tickets, "has_refund_list", refunds));
		}
		return put(copy(order), "good_name", names.length() > 0 ? names.substring(0, names.length() - 1) : "",
				"goods_name", names.toString(), "goods_num", num, "goods_image", images.toString(), "refund_list", refundable);
	}

	// ---------------------------------------------------------------- appointments, collects, demands, messages

	private void personal() {
		on("chnyuesao.appointment.field.items.get", r -> {
			List<JSONObject> l = where("fields", "cate_id", r.f("cate_id"));
			return page(l.isEmpty() ? where("fields", "cate_id", 0) : l, r, 0);
		});
		on("chnyuesao.goods.appointment.item.edit", r -> {
			JSONObject u = r.user(), g = need("goods", "goods_id", r.f("goods_id"), "没有该商品");
			if (r.f("content").isEmpty())
				throw new Fail("请填写预约信息");
			return add("appointments", "id", o("user_id", u.get("user_id"), "goods_id", g.get("goods_id"), "type", r.f("type"),
					"content", r.f("content"), "state", 0, "create_time", now()));
		});
		on("chnyuesao.goods.appointment.items.get", r -> list(map(mine("appointments", r.user()), a -> appointment(a, r)), r, 10, "type"));
		on("chnyuesao.goods.appointment.item.get", r -> appointment(owned(r, "appointments", "id", r.f("id"), "没有该预约"), r));
		on("chnyuesao.collect.items.get", r -> {
			// The list pages by its own model's page field only (BaobaoCollect__page), as the real backend reads it.
			r.p.keySet().removeIf(k -> k.endsWith("__page") && !k.equals("BaobaoCollect__page"));
			return page(map(where(mine("collects", r.user()), "type", r.f("type")), c -> put(
					c.optString("type").equals("store") ? store(one("stores", "store_id", c.opt("item_id")), r)
							: goods(one("goods", "goods_id", c.opt("item_id")), r), "collect_id", c.opt("collect_id"))), r, 10);
		});
		on("chnyuesao.collect.item.add", r -> {
			JSONObject u = r.user();
			String type = r.f("type"), id = r.f("item_id");
			if (!type.equals("store") && !type.equals("goods"))
				throw new Fail("收藏类型错误");
			need(type.equals("store") ? "stores" : "goods", type + "_id", id, "没有该收藏对象");
			List<JSONObject> had = where(where(mine("collects", u), "type", type), "item_id", id);
			return had.isEmpty() ? add("collects", "collect_id", o("user_id", u.get("user_id"), "type", type, "item_id", id,
					"create_time", now())) : had.get(0);
		});
		on("chnyuesao.collect.item.delete", r -> {
			JSONObject c = owned(r, "collects", "collect_id", r.f("id"), "没有该收藏");
			rows("collects").remove(c);
			return c;
		});
		on("chnyuesao.demand.item.add", r -> {
			JSONObject u = r.user(), cate = need("cates", "cate_id", r.f("cate_id"), "请选择服务分类");
			JSONObject d = add("demands", "id", o("user_id", u.get("user_id"), "cate_id", cate.get("cate_id"),
					"attrs", r.f("attrs"), "content", r.f("content"), "create_time", now()));
			// The stores whose goods fit the demand and take part (is_join_laxin) answer it, each with a goods card:
			// "---{" + its JSON + "}---", as the app cuts four marks off each end.
			Map<String, JSONObject> answers = new LinkedHashMap<String, JSONObject>();
			for (JSONObject g : rows("goods"))
				if (g.get("type").equals("goods") && same(g.get("cate_id"), cate.get("cate_id")) && same(g.get("is_join_laxin"), 1)
						&& matches(g, r.f("attrs")))
					answers.putIfAbsent(g.getString("store_id"), g);
			for (JSONObject g : answers.values()) {
				rows("demand_stores").add(o("demand_id", d.get("id"), "store_id", g.get("store_id"), "create_time", now()));
				add("messages", "id", o("from_user_id", g.get("store_id"), "to_user_id", u.get("user_id"), "content", "---{"
						+ o("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "default_image",
								img("goods" + g.get("goods_id")), "brief", g.get("brief")) + "}---", "create_time", now(), "read", 0));
			}
			return d;
		});
		on("chnyuesao.demand.items.get", r -> page(map(mine("demands", r.user()), this::demand), r, 0));
		on("chnyuesao.demand.item.get", r -> demand(owned(r, "demands", "id", r.f("id"), "没有该需求")));
		on("chnyuesao.demand.store.item.count", r -> o("count", answers(r).size()));
		on("chnyuesao.demand.store.items.get", r -> page(map(answers(r), a -> store(one("stores", "store_id",
				a.opt("store_id")), r)), r, 0));
		on("message.item.add", r -> {
			JSONObject u = r.user();
			if (r.f("content").isEmpty() || r.f("to_user_id").isEmpty())
				throw new Fail("消息不能为空");
			return add("messages", "id", o("from_user_id", u.get("user_id"), "to_user_id", r.f("to_user_id"), "content",
					r.f("content"), "create_time", now(), "read", 0));
		});
		on("message.last.user", r -> {
			String me = r.user().getString("user_id");
			Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
			Map<String, Integer> unread = new HashMap<String, Integer>();
			for (JSONObject m : rows("messages")) {
				boolean in = same(m.get("to_user_id"), me);
				if (!in && !same(m.get("from_user_id"), me))
					continue;
				String peer = m.getString(in ? "from_user_id" : "to_user_id");
				last.remove(peer);
				last.put(peer, m);
				unread.merge(peer, in && same(m.get("read"), 0) ? 1 : 0, Integer::sum);
			}
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONObject> e : last.entrySet())
				l.add(0, put(peer(e.getKey()), "user_id", e.getKey(), "content", e.getValue().get("content"),
						"create_time", e.getValue().get("create_time"), "unread", unread.get(e.getKey())));
			return page(l, r, 0);
		});
		on("message.chat", r -> {
			String me = r.user().getString("user_id"), peer = r.f("to_user_id");
			StringBuilder unread = new StringBuilder();
			List<JSONObject> l = filter(rows("messages"), m -> same(m.opt("from_user_id"), peer) && same(m.opt("to_user_id"), me)
					|| same(m.opt("from_user_id"), me) && same(m.opt("to_user_id"), peer));
			for (JSONObject m : l)
				if (same(m.get("from_user_id"), peer) && same(m.get("read"), 0))
					unread.append(unread.length() > 0 ? "," : "").append(m.get("id"));
			return put(list(map(l, m -> put(copy(m), "from_user_name", peer(m.optString("from_user_id")).opt("user_name"))), r, 0),
					"read_id", unread.toString());
		});
		on("message.item.read", r -> {
			for (JSONObject m : where(listed("messages", "id", r.f("id")), "to_user_id", r.user().get("user_id")))
				put(m, "read", 1);
			return null;
		});
	}

	/**
	 * A chat peer, a store (by store id) or a user: user_name, phone, image. Its chat (XMPP) account is
	 * "u" + the id, as user.item.get gives a user's.
	 */
	JSONObject peer(String id) {
		JSONObject s = one("stores", "store_id", id), u = one("users", "user_id", id);
		return s != null ? o("user_name", s.optString("store_name"), "phone", s.optString("tel"), "image", img("store" + id))
				: u != null ? o("user_name", u.optString("nickname"), "phone", u.optString("phone_mob"), "image", u.optString("portrait"))
						: o("user_name", id, "phone", "", "image", "");
	}

	/** An appointment with its goods' name, price, image and store, and content_list ("fieldName#value"). */
	JSONObject appointment(JSONObject a, Req r) {
		JSONObject g = goods(one("goods", "goods_id", a.opt("goods_id")), r);
		JSONArray content = new JSONArray();
		for (String pair : a.optString("content").split(";")) {
			String[] kv = pair.split(",", 2);
			JSONObject f = one("fields", "id", kv[0]);
			if (!pair.isEmpty())
				content.put((f == null ? kv[0] : f.optString("name")) + "#" + (kv.length > 1 ? kv[1] : ""));
		}
		return put(copy(a), "goods_name", g.opt("goods_name"), "price", g.opt("price"), "default_image",
				g.opt("default_image"), "store_name", g.opt("store_name"), "content_list", content);
	}

	/** A demand with its category's name, and its attrs as attribute. */
	JSONObject demand(JSONObject d) {
		return put(copy(d), "cate_name", one("cates", "cate_id", d.opt("cate_id")).optString("cate_name"),
				"attribute", d.optString("attrs"));
	}

	/** The stores' answers to the request's demand (one of the user's). */
	List<JSONObject> answers(Req r) {
		return where("demand_stores", "demand_id", owned(r, "demands", "id", r.f("demand_id"), "没有该需求").opt("id"));
	}
}
