package com.android.lmbb.listviewadapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 商家评价列表适配器
 *
 * Store comments have the same rows as goods comments, so this is ServiceEvaluateListAdapter.
 */
public class StoreEvaluateListAdapter extends ServiceEvaluateListAdapter {

	public StoreEvaluateListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}
}
