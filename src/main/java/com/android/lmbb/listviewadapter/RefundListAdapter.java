/*
 * Lists goods that can be refunded, each with a check box, name and an optional refund amount.
 * Entries are plain strings split on #; check state lives in a static map keyed by position and
 * shared by all instances, so building another adapter replaces it. getView reads the map for each
 * box and the screen writes the user's choice back.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.util.OrderRefundViewHolder;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 退款商品列表适配器
 *
 * Each entry is "goods_name#rec_id#amount" (the amount may be left off). The screen toggles a
 * row's check box itself and writes the choice into the static getIsSelected() map, which holds
 * false for every row when the adapter is built.
 */
public class RefundListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	// 记录每一行CheckBox的选中状态
	private static HashMap<Integer, Boolean> isSelected;

	public RefundListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		// Every position from 0 to size minus 1 gets false, so the unboxing in getView always
		// finds a value.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OrderRefundViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.refund_list_item, null);
			holder = new OrderRefundViewHolder();
			convertView.setTag(holder);

			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
		} else {
			holder = (OrderRefundViewHolder) convertView.getTag();
		}

		// For "Shirt#12#30.5" the fields are Shirt, 12 and 30.5; for "Shirt#12" or "Shirt#12#"
		// split drops the trailing empty part, leaving two fields.
		String[] fields = list.get(position).split("#");
		holder.goodsName.setText(fields[0]);
		// Only a third field counts as an amount; with two or fewer the price line is hidden.
		if (fields.length > 2) {
			holder.price.setText(context.getResources().getString(R.string.refund_amount)
					+ Tools.formatPrice(fields[2]));
			// Set explicitly because a recycled row may still be GONE from an earlier entry
			// without an amount.
			holder.price.setVisibility(View.VISIBLE);
		} else {
			holder.price.setVisibility(View.GONE);
		}
		// Reads the shared map, so a box toggled by the screen keeps its state when the row is
		// redrawn.
		holder.check.setChecked(isSelected.get(position));

		return convertView;
	}
}
