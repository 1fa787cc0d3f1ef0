package com.android.lmbb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.android.lmbb.main.User;
import com.android.lmbb.objects.ChatContact;
import com.android.lmbb.objects.ChatMsgEntity;
import com.android.lmbb.objects.ServiceCategory;
import com.android.lmbb.objects.Store;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类：请求地址、签名请求串、排序与分类选项、格式化，以及把服务器的回复解析成各页面读取的Map。
 * <p>
 * Every reply is a JSON object {"done", "msg", "access_token", "retval"}. Each parseXxx returns a
 * HashMap with "done" (Boolean), "msg" (a String, never null), every key of retval copied under the
 * same name, and retval.items as "list"; a few parsers build typed objects on top of that.
 */
public class Tools {

	private static final String TAG = "Tools";

	/** The default of the setting lmbb.api.url. */
	private static final String DEFAULT_API_URL = "http://api.service-host.example/rest.php?r=site/api&";

	/** The default of the setting lmbb.web.url. */
	private static final String DEFAULT_WEB_URL = "http://www.service-host.example";

	/** The msg given when the reply is unreadable or a failure carries no msg. */
	private static final String REPLY_ERROR = "服务器返回数据错误";

	/** 城市：深圳 */
	private static final String CITY_ID = "319";

	// 商家排序（月嫂、月子中心、催乳、产后恢复、早教用 _2，其余用 _1）
	public static String[] store_order_by_name_1 = { "默认排序", "评价最高", "评价最多", "距离最近" };
	public static String[] store_order_by_id_1 = { "ratesum.desc", "evaluation.desc", "evaluationCount.desc", "distance.asc" };
	public static String[] store_order_by_name_2 = { "默认排序", "评价最高", "评价最多" };
	public static String[] store_order_by_id_2 = { "ratesum.desc", "evaluation.desc", "evaluationCount.desc" };

	// 服务排序（月子餐、儿童摄影、婴儿游泳、儿童乐园、母婴用品用 _1，其余用 _2）
	public static String[] service_order_by_name_1 = { "默认排序", "销量最高", "价格最低", "价格最高", "距离最近" };
	public static String[] service_order_by_id_1 = { "ratesum.desc", "sales.desc", "price.asc", "price.desc", "distance.asc" };
	public static String[] service_order_by_name_2 = { "默认排序", "评价最高", "价格最低", "价格最高" };
	public static String[] service_order_by_id_2 = { "ratesum.desc", "evaluation.desc", "price.asc", "price.desc" };

	// 团购、优惠券、免费体验、会员卡排序
	public static String[] group_buying_order_by_name = { "默认排序", "销量最高", "价格最低", "价格最高", "距离最近" };
	public static String[] group_buying_order_by_id = { "ratesum.desc", "sales.desc", "nowprice.asc", "nowprice.desc", "distance.asc" };
	public static String[] discount_order_by_name = { "下载最多", "最新发布" };
	public static String[] discount_order_by_id = { "downloadCount.desc", "create_time.desc" };
	public static String[] experience_order_by_name = { "默认排序", "人气最高", "最新发布" };
	public static String[] experience_order_by_id = { "ratesum.desc", "sales.desc", "create_time.desc" };
	public static String[] club_card_order_by_name = { "默认排序", "折扣最低" };
	public static String[] club_card_order_by_id = { "ratesum.desc", "discount.asc" };

	// 活动种类：名称与页面比较，id 不发送
	public static String[] promotion_category_name = { "团购", "优惠券", "免费体验" };
	public static String[] promotion_category_id = { "1", "2", "3" };

	// 服务分类（固定的分类id）
	public static String[] service_category_name = { "月嫂", "月子中心", "月子餐", "催乳", "产后恢复", "母婴用品", "儿童摄影", "婴儿游泳", "早教", "儿童乐园" };
	public static String[] service_category_id = { "1", "2", "11", "23", "24", "43", "27", "25", "26", "29" };

	// 团购分类，"0" 为全部
	public static String[] customer_category_name = { "全部", "月嫂", "月子中心", "月子餐", "催乳", "产后恢复", "母婴用品", "儿童摄影", "婴儿游泳", "早教", "儿童乐园" };
	public static String[] customer_category_id = { "0", "1", "2", "11", "23", "24", "43", "27", "25", "26", "29" };

	/**
	 * The base of every server request: the setting lmbb.api.url. It already holds '?' and ends
	 * with '&', so parameters are appended directly.
	 */
	public static String getApiUrl() {
		return System.getProperty("lmbb.api.url", DEFAULT_API_URL);
	}

	/**
	 * The base of the web pages the app opens on its own site (feedback, lottery): the setting
	 * lmbb.web.url, without a trailing '/'.
	 */
	public static String getWebUrl() {
		return System.getProperty("lmbb.web.url", DEFAULT_WEB_URL);
	}

	/**
	 * The full GET URL for the parameters in map (method and Model__field values). Values are
	 * turned into text with String.valueOf and URL-encoded; a null value is left out.
	 */
	public static String getRequestUrl(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder(getApiUrl());
		Iterator<? extends Map.Entry<String, ?>> it = map.entrySet().iterator();
		boolean first = true;
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (!first) {
				sb.append("&");
			}
			sb.append(encode(entry.getKey())).append("=").append(encode(String.valueOf(entry.getValue())));
			first = false;
		}
		return sb.toString();
	}

	/** 地区列表请求串：{参数串（末尾带一个'&'）, 签名源} */
	public String[] createRegionList() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("method", "region.items.get");
		params.put("Region__city", CITY_ID);
		return createSignedQuery(params);
	}

	/** 版本检查请求串：{参数串（末尾带一个'&'）, 签名源} */
	public String[] createCheckApkVersion() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("method", "app.check.last");
		return createSignedQuery(params);
	}

	/** 商家列表请求串（按区域或距离）：{参数串（末尾带一个'&'）, 签名源} */
	public String[] createStoreList(Map reqMap) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("method", "chnyuesao.store.items.get");
		Map<String, Object> sorted = new TreeMap<String, Object>(reqMap);
		params.putAll(sorted);
		return createSignedQuery(params);
	}

	/** 某分类的商家列表请求串：{参数串（末尾带一个'&'）, 签名源} */
	public String[] createStoreList(String cateId, int page) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("method", "chnyuesao.store.items.get");
		params.put("BaobaoStore__cate_id", cateId);
		params.put("BaobaoStore__page", page);
		return createSignedQuery(params);
	}

	/**
	 * "k=v&" for each parameter (values URL-encoded, one trailing '&'), and the sign source: the
	 * same pairs unencoded, joined by '&'.
	 */
	private static String[] createSignedQuery(Map<String, Object> params) {
		StringBuilder query = new StringBuilder();
		StringBuilder source = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			String value = String.valueOf(entry.getValue());
			query.append(encode(entry.getKey())).append("=").append(encode(value)).append("&");
			if (source.length() > 0) {
				source.append("&");
			}
			source.append(entry.getKey()).append("=").append(value);
		}
		return new String[] { query.toString(), source.toString() };
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 判断存储卡是否可以用 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 手机号格式：1开头的11位数字 */
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** 评价内容：去掉首尾空白，连续的空白（含换行）合成一个空格 */
	public static String collapseWhitespace(String str) {
		return str.trim().replaceAll("\\s+", " ");
	}

	/** 毫秒时间 → 刷新时间文字 */
	public static String formatJAVATime(String millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
	}

	/** unix 秒 → 日期时间文字 */
	public static String formatTime(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000L));
	}

	/** unix 秒 → 日期文字 */
	public static String formatDate(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000L));
	}

	/** 当前时间文字 */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 判断现在是否在活动时间内（unix 秒）：0 在时间内，1 未开始，2 已结束。
	 */
	public static int isTimeValidate(String start, String end) {
		long now = System.currentTimeMillis() / 1000L;
		if (now < Long.parseLong(start)) {
			return 1;
		}
		if (now > Long.parseLong(end)) {
			return 2;
		}
		return 0;
	}

	/** 价格：两位小数 */
	public static String formatPrice(String price) {
		return new DecimalFormat("0.00").format(Double.parseDouble(price));
	}

	/** 保留一位小数（四舍五入） */
	public static Float formatDecimal(float f) {
		return new BigDecimal(Float.toString(f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** The access_token a reply carries, or "". */
	public static String parseToken(String resp) {
		try {
			return new JSONObject(resp).optString("access_token", "");
		} catch (Exception e) {
			return "";
		}
	}

	// ------------------------------------------------------------------ the reply envelope

	/**
	 * The envelope → HashMap: "done", "msg", each key of retval (converted by {@link #toJava}),
	 * retval.items → "list" (an empty list when there is none); paging figures are retval keys like
	 * the others. A reply that is not a JSON object gives done false.
	 */
	private static HashMap<String, Object> parseReply(String resp) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json;
		try {
			json = new JSONObject(resp);
		} catch (Exception e) {
			Log.e(TAG, "reply is not JSON: " + resp);
			map.put("done", false);
			map.put("msg", REPLY_ERROR);
			map.put("list", new ArrayList<HashMap<String, Object>>());
			return map;
		}
		boolean done = json.optBoolean("done", false);
		map.put("done", done);
		map.put("msg", json.optString("msg", done ? "" : REPLY_ERROR));
		Object retval = json.opt("retval");
		if (retval instanceof JSONObject) {
			HashMap<String, Object> values = (HashMap<String, Object>) toJava(retval);
			Object items = values.remove("items");
			map.putAll(values);
			if (items instanceof List) {
				map.put("list", items);
			}
		} else if (retval instanceof JSONArray) {
			map.put("list", toJava(retval));
		}
		if (!(map.get("list") instanceof List)) {
			map.put("list", new ArrayList<HashMap<String, Object>>());
		}
		return map;
	}

	/**
	 * A JSON value → Java: object → HashMap, array → ArrayList, number → its text, null → "null",
	 * String and Boolean as they are.
	 */
	private static Object toJava(Object value) {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(obj.opt(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray arr = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				list.add(toJava(arr.opt(i)));
			}
			return list;
		}
		if (value == null || value == JSONObject.NULL) {
			return "null";
		}
		if (value instanceof Boolean) {
			return value;
		}
		return value.toString();
	}

	/** The text under key, or "" when it is missing. */
	private static String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	/** The rows of a parsed reply. */
	private static ArrayList<HashMap<String, Object>> rows(HashMap<String, Object> map) {
		return (ArrayList<HashMap<String, Object>>) map.get("list");
	}

	// ------------------------------------------------------------------ account

	/** 登录、注册：done, user (User), msg */
	public static HashMap<String, Object> parseUser(String resp) {
		HashMap<String, Object> map = parseReply(resp);
		if (map.get("user") instanceof Map) {
			Map<String, Object> info = (Map<String, Object>) map.get("user");
			User user = new User();
			user.setUserID(text(info, "user_id"));
			user.setUserName(text(info, "user_name"));
			user.setNickName(text(info, "nickname"));
			user.setGender(text(info, "gender"));
			user.setBirthday(text(info, "birthday"));
			user.setPhone(text(info, "phone_mob"));
			user.setUrl(text(info, "portrait"));
			String token = parseToken(resp);
			user.setToken(token.equals("") ? text(info, "access_token") : token);
			map.put("user", user);
		}
		return map;
	}

	/** 注册验证码：done, msg */
	public static HashMap<String, Object> parseUserPhone(String resp) {
		return parseReply(resp);
	}

	/** 修改手机验证码：done, msg */
	public static HashMap<String, Object> parseGetCode(String resp) {
		return parseReply(resp);
	}

	/** 找回密码验证码：done, result (Boolean), msg */
	public static HashMap<String, Object> parseGetCodeVerifyCode(String resp) {
		return parseReply(resp);
	}

	/** 找回密码：done, result (Boolean), msg */
	public static HashMap<String, Object> parseGetCodeBack(String resp) {
		return parseReply(resp);
	}

	/** 修改密码、修改手机：done, msg */
	public static HashMap<String, Object> parseModifyUserPassword(String resp) {
		return parseReply(resp);
	}

	/** 修改资料：done, gender, nickname, phone_mob, portrait, msg */
	public static HashMap<String, Object> parseModifyUserInfo(String resp) {
		return parseReply(resp);
	}

	/** 签到：done, coin, msg */
	public static HashMap<String, Object> parseSignResult(String resp) {
		return parseReply(resp);
	}

	/** 聊天账号：done, account, openfire_pw, msg */
	public static HashMap<String, Object> parseHotMsgLoginInfo(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ wallet

	/** 金币：done, balance, msg */
	public static HashMap<String, Object> parseCoinInfo(String resp) {
		return parseReply(resp);
	}

	/** 余额：done, balance, msg */
	public static HashMap<String, Object> parseBalanceInfo(String resp) {
		return parseReply(resp);
	}

	/** 金币记录：paging, list */
	public static HashMap<String, Object> parseMyCoinList(String resp) {
		return parseReply(resp);
	}

	/** 交易记录：paging, list */
	public static HashMap<String, Object> parseMyTradeList(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ home and catalogue

	/** 首页广告：done, list (rows of Strings), msg */
	public static HashMap<String, Object> parseADList(String resp) {
		return parseReply(resp);
	}

	/**
	 * 服务分类：done, cate_obj (cate_id → ServiceCategory), init (cate_name → cate_id),
	 * cate_name_array, cate_id_array, lm_cate_list, bb_cate_list, msg.
	 */
	public static HashMap<String, Object> parseServiceCategory(Context context, String resp) {
		HashMap<String, Object> map = parseReply(resp);
		ArrayList<HashMap<String, Object>> list = rows(map);
		HashMap<String, Object> cateObj = new HashMap<String, Object>();
		HashMap<String, String> init = new HashMap<String, String>();
		String[] nameArr = new String[list.size()];
		String[] idArr = new String[list.size()];
		ArrayList<ServiceCategory> lmList = new ArrayList<ServiceCategory>();
		ArrayList<ServiceCategory> bbList = new ArrayList<ServiceCategory>();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> row = list.get(i);
			ServiceCategory cate = new ServiceCategory();
			cate.setCateId(text(row, "cate_id"));
			cate.setCateName(text(row, "cate_name"));
			cate.setCateType(text(row, "cate_type"));
			cate.setCustomer(text(row, "customer"));
			cateObj.put(cate.getCateId(), cate);
			init.put(cate.getCateName(), cate.getCateId());
			nameArr[i] = cate.getCateName();
			idArr[i] = cate.getCateId();
			if ("lm".equals(cate.getCustomer())) {
				lmList.add(cate);
			} else {
				bbList.add(cate);
			}
		}
		map.put("cate_obj", cateObj);
		map.put("init", init);
		map.put("cate_name_array", nameArr);
		map.put("cate_id_array", idArr);
		map.put("lm_cate_list", lmList);
		map.put("bb_cate_list", bbList);
		return map;
	}

	/** 分类下的小类：done, inner_cate_id (String[]), inner_cate_name (String[]), msg */
	public static HashMap<String, Object> parseInnerCateList(String resp) {
		HashMap<String, Object> map = parseReply(resp);
		ArrayList<HashMap<String, Object>> list = rows(map);
		String[] ids = new String[list.size()];
		String[] names = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = text(list.get(i), "cate_id");
			names[i] = text(list.get(i), "cate_name");
		}
		map.put("inner_cate_id", ids);
		map.put("inner_cate_name", names);
		return map;
	}

	/**
	 * 地区：done, region_name (district name → street names), region_id (district id → street
	 * ids), init (name → id of every district and street), msg. Both maps keep the districts in
	 * the reply's order, since the caller walks them side by side.
	 */
	public static HashMap<String, Object> parseRegionList(String resp) {
		HashMap<String, Object> map = parseReply(resp);
		LinkedHashMap<String, LinkedList<String>> regionName = new LinkedHashMap<String, LinkedList<String>>();
		LinkedHashMap<String, LinkedList<String>> regionId = new LinkedHashMap<String, LinkedList<String>>();
		HashMap<String, String> init = new HashMap<String, String>();
		for (HashMap<String, Object> district : rows(map)) {
			String id = text(district, "region_id");
			String name = text(district, "region_name");
			LinkedList<String> childNames = new LinkedList<String>();
			LinkedList<String> childIds = new LinkedList<String>();
			if (district.get("children") instanceof List) {
				for (Object child : (List<Object>) district.get("children")) {
					Map<String, Object> street = (Map<String, Object>) child;
					childNames.add(text(street, "region_name"));
					childIds.add(text(street, "region_id"));
					init.put(text(street, "region_name"), text(street, "region_id"));
				}
			}
			regionName.put(name, childNames);
			regionId.put(id, childIds);
			init.put(name, id);
		}
		map.put("region_name", regionName);
		map.put("region_id", regionId);
		map.put("init", init);
		return map;
	}

	/** 版本：done, versionCode, versionName, fileUrl, msg */
	public static HashMap<String, Object> parseCheckApkVersion(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ stores and goods

	/** 商家列表：paging, list (rows with "store", a Store built from the row) */
	public static HashMap<String, Object> parseStoreList(String resp) {
		HashMap<String, Object> map = parseReply(resp);
		for (HashMap<String, Object> row : rows(map)) {
			Store store = new Store();
			store.setStoreID((String) row.get("store_id"));
			store.setStoreName((String) row.get("store_name"));
			store.setCateID((String) row.get("cate_id"));
			store.setCateName((String) row.get("cate_name"));
			store.setAddress((String) row.get("address"));
			store.setImageUrl((String) row.get("store_logo"));
			row.put("store", store);
		}
		return map;
	}

	/** 服务（商品）列表：paging, list */
	public static HashMap<String, Object> parseStoreServiceList(String resp) {
		return parseReply(resp);
	}

	/**
	 * 分类的属性：done, list (rows id, name, array_list of option names), parent ("attrId:name"),
	 * children_key / children_value (option ids / names by attribute position), key_map
	 * (option name → "optionId:attrId:attrName"), msg. The reply is already for cateId.
	 */
	public static HashMap<String, Object> parseCateFieldList(String resp, String cateId) {
		HashMap<String, Object> map = parseReply(resp);
		ArrayList<String> parent = new ArrayList<String>();
		SparseArray<LinkedList<String>> childrenKey = new SparseArray<LinkedList<String>>();
		SparseArray<LinkedList<String>> childrenValue = new SparseArray<LinkedList<String>>();
		HashMap<String, String> keyMap = new HashMap<String, String>();
		ArrayList<HashMap<String, Object>> list = rows(map);
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> attr = list.get(i);
			String attrId = text(attr, "id");
			String attrName = text(attr, "name");
			parent.add(attrId + ":" + attrName);
			LinkedList<String> optionIds = new LinkedList<String>();
			LinkedList<String> optionNames = new LinkedList<String>();
			ArrayList<String> arrayList = new ArrayList<String>();
			if (attr.get("options") instanceof List) {
				for (Object item : (List<Object>) attr.get("options")) {
					Map<String, Object> option = (Map<String, Object>) item;
					String optionId = text(option, "id");
					String optionName = text(option, "name");
					optionIds.add(optionId);
					optionNames.add(optionName);
					arrayList.add(optionName);
					keyMap.put(optionName, optionId + ":" + attrId + ":" + attrName);
				}
			}
			childrenKey.put(i, optionIds);
			childrenValue.put(i, optionNames);
			attr.put("array_list", arrayList);
		}
		map.put("parent", parent);
		map.put("children_key", childrenKey);
		map.put("children_value", childrenValue);
		map.put("key_map", keyMap);
		return map;
	}

	// ------------------------------------------------------------------ deals, promos, cards

	/** 团购列表：paging, list */
	public static HashMap<String, Object> parseCustomersList(String resp) {
		return parseReply(resp);
	}

	/** 团购详情 */
	public static HashMap<String, Object> parseCustomerDetail(String resp) {
		return parseReply(resp);
	}

	/** 优惠券列表：paging, list */
	public static HashMap<String, Object> parseDiscountList(String resp) {
		return parseReply(resp);
	}

	/** 优惠券详情、下载：done, title, content, default_image, downloadCount, msg */
	public static HashMap<String, Object> parseDiscountDetail(String resp) {
		return parseReply(resp);
	}

	/** 会员卡列表：paging, list */
	public static HashMap<String, Object> parseClubCardList(String resp) {
		return parseReply(resp);
	}

	/** 会员卡详情：done, store_name, discount, brief */
	public static HashMap<String, Object> parseClubCardDetail(String resp) {
		return parseReply(resp);
	}

	/** 我的会员卡详情：done, store_name, discount, brief */
	public static HashMap<String, Object> parseMyClubCardDetail(String resp) {
		return parseReply(resp);
	}

	/** 申请会员卡：done, card_no, msg */
	public static HashMap<String, Object> parseApplyCard(String resp) {
		return parseReply(resp);
	}

	/** 免费体验列表：paging, list */
	public static HashMap<String, Object> parseExperienceList(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ cart and orders

	/** 加入购物车：done, rec_id, price, msg */
	public static HashMap<String, Object> parseShoppingCart(String resp) {
		return parseReply(resp);
	}

	/** 购物车：done, list, msg */
	public static HashMap<String, Object> parseMyShoppingCartList(String resp) {
		return parseReply(resp);
	}

	/** 删除购物车：done, msg */
	public static HashMap<String, Object> parseMyShoppingCartDelete(String resp) {
		return parseReply(resp);
	}

	/** 订单列表：done, list, msg */
	public static HashMap<String, Object> parseMyOrderList(String resp) {
		return parseReply(resp);
	}

	/** 订单详情：order fields, refund_list (ArrayList<String>), list (order lines) */
	public static HashMap<String, Object> parseMyOrderDetail(String resp) {
		return parseReply(resp);
	}

	/** 创建订单、订单已支付：done, order_id, order_sn, order_amount, notify_url / order_status, msg */
	public static HashMap<String, Object> parseAffirmOrder(String resp) {
		return parseReply(resp);
	}

	/** 退款：done, msg */
	public static HashMap<String, Object> parseOrderRefund(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ appointments

	/** 预约表单项：done, list (id, name, type, data_type, config), msg */
	public static HashMap<String, Object> parseAppointmentItems(String resp) {
		return parseReply(resp);
	}

	/** 提交预约：done, msg */
	public static HashMap<String, Object> parseAppointment(String resp) {
		return parseReply(resp);
	}

	/** 我的预约：paging, list */
	public static HashMap<String, Object> parseMyAppointmentList(String resp) {
		return parseReply(resp);
	}

	/** 预约详情：goods_name, default_image, state, create_time, content_list (ArrayList<String>) */
	public static HashMap<String, Object> parseMyAppointmentDetail(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ evaluations

	/** 评价项：list (evaluate_item_id, evaluate_item_name, child_list) */
	public static HashMap<String, Object> parseEvaluateItems(String resp) {
		return parseReply(resp);
	}

	/** 提交评价：done, msg */
	public static HashMap<String, Object> parseCommitEvaluate(String resp) {
		return parseReply(resp);
	}

	/** 服务评价列表：paging, list */
	public static HashMap<String, Object> parseServiceEvaluateList(String resp) {
		return parseReply(resp);
	}

	/** 商家评价列表：paging, list */
	public static HashMap<String, Object> parseStoreEvaluateList(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ collects

	/** 收藏的商家：paging, list */
	public static HashMap<String, Object> parseCollectStoreList(String resp) {
		return parseReply(resp);
	}

	/** 收藏的服务：paging, list */
	public static HashMap<String, Object> parseCollectServiceList(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ messages and demands

	/**
	 * 最近联系人：done, list (ArrayList<ChatContact>), map (user_id → ChatContact), msg. Each
	 * contact holds its last message, with the unread count.
	 */
	public static HashMap<String, Object> parseChatContactList(String resp) {
		HashMap<String, Object> map = parseReply(resp);
		ArrayList<ChatContact> contacts = new ArrayList<ChatContact>();
		HashMap<String, ChatContact> contactMap = new HashMap<String, ChatContact>();
		for (HashMap<String, Object> row : rows(map)) {
			ChatContact contact = new ChatContact();
			contact.setUserId(text(row, "user_id"));
			contact.setUserName(text(row, "user_name"));
			contact.setPhone(text(row, "phone"));
			contact.setImage(text(row, "image"));
			ChatMsgEntity entity = new ChatMsgEntity(contact.getUserId(), contact.getUserName(),
					formatTime(text(row, "create_time")), text(row, "content"), true);
			if (row.get("unread") != null) {
				entity.setUnReadMsgNum(Integer.parseInt(text(row, "unread")));
			}
			contact.setChatMsgEntity(entity);
			contacts.add(contact);
			contactMap.put(contact.getUserId(), contact);
		}
		map.put("list", contacts);
		map.put("map", contactMap);
		return map;
	}

	/**
	 * 聊天记录：done, list (ArrayList<ChatMsgEntity>, a message from fromUserId is a received
	 * one), read_id (the ids of the received messages, comma-separated, unless the reply gives
	 * read_id), msg.
	 */
	public static HashMap<String, Object> parseMessageHistoryRecord(String resp, String fromUserId) {
		HashMap<String, Object> map = parseReply(resp);
		ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
		StringBuilder readId = new StringBuilder();
		for (HashMap<String, Object> row : rows(map)) {
			String from = text(row, "from_user_id");
			boolean received = from.equals(fromUserId);
			messages.add(new ChatMsgEntity(from, text(row, "from_user_name"),
					formatTime(text(row, "create_time")), text(row, "content"), received));
			if (received) {
				if (readId.length() > 0) {
					readId.append(",");
				}
				readId.append(text(row, "id"));
			}
		}
		map.put("list", messages);
		if (!map.containsKey("read_id")) {
			map.put("read_id", readId.toString());
		}
		return map;
	}

	/** 发布需求：done, id, msg */
	public static HashMap<String, Object> parseResponseInfo(String resp) {
		return parseReply(resp);
	}

	/** 需求历史：done, list */
	public static HashMap<String, Object> parseRequestList(String resp) {
		return parseReply(resp);
	}

	/** 需求详情：done, id, content, cate_id, attribute, msg */
	public static HashMap<String, Object> parseRequestRecordInfo(String resp) {
		return parseReply(resp);
	}

	/** 响应的商家数：done, count, msg */
	public static HashMap<String, Object> parseResponseStoreNum(String resp) {
		return parseReply(resp);
	}

	/** 响应的商家：done, list, msg */
	public static HashMap<String, Object> parseResponseStoreList(String resp) {
		return parseReply(resp);
	}

	/** 需求结果：done, content, msg */
	public static HashMap<String, Object> parseRequestResult(String resp) {
		return parseReply(resp);
	}

	// ------------------------------------------------------------------ misc

	/** 意见反馈：done, msg */
	public static HashMap<String, Object> parseFeedBack(String resp) {
		return parseReply(resp);
	}

	/** 收货信息：done, consignee, mobile, address, msg */
	public static HashMap<String, Object> parseGetRecipientInfo(String resp) {
		return parseReply(resp);
	}

	/** 修改收货信息：done, msg */
	public static HashMap<String, Object> parseModifyRecipientInfo(String resp) {
		return parseReply(resp);
	}
}
