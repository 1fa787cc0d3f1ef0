package com.android.lmbb.listviewadapter;

import android.content.Context;

import com.android.lmbb.R;

import java.util.HashMap;
import java.util.List;

/**
 * 响应需求的商家列表适配器
 *
 * Rows come from Tools.parseResponseStoreList, with the keys CollectStoreListAdapter reads; only
 * the row layout differs.
 */
public class StoreResponseListAdapter extends CollectStoreListAdapter {

	public StoreResponseListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.layout.hot_message_store_list_item);
	}
}
