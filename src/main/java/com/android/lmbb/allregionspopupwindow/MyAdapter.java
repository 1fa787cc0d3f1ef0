/*
 * Shows one row per string of the list, inflating mylist_item and reusing rows through a
 * ViewHolder stored in each row's tag. setSelectedPosition only records which row is chosen; it
 * takes effect for rows that getView draws after it, where that one row gets the
 * choose_item_selected background and every other row gets choose_eara_item_selector.
 */
package com.android.lmbb.allregionspopupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.ArrayList;

/**
 * 父级区域列表的适配器，选中的一行用选中背景
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	/**
	 * -1 matches no position, so until a row is chosen every row uses the normal background.
	 */
	private int selectedPosition = -1;

	public MyAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 设置选中行（之后由调用方刷新列表）
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mylist_item, parent, false);
			holder = new ViewHolder();
			holder.layout = convertView.findViewById(R.id.colorlayout);
			holder.textView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		// Both cases set a background because a reused row may still carry the selected background
		// from the position it showed before.
		holder.layout.setBackgroundResource(position == selectedPosition ? R.drawable.choose_item_selected
				: R.drawable.choose_eara_item_selector);
		return convertView;
	}

	static class ViewHolder {
		View layout;
		TextView textView;
	}
}
