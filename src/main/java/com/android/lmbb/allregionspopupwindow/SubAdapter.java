/*
 * Shows, as sublist_item rows, the strings that children holds under one key, looked up once when
 * the adapter is built. A key with no entry gives an empty list, so getCount returns 0 and no row
 * is drawn.
 */
package com.android.lmbb.allregionspopupwindow;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.LinkedList;

/**
 * 子区域列表的适配器：显示第position个父级区域的子区域
 */
public class SubAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<String> list;

	public SubAdapter(Context context, SparseArray<LinkedList<String>> children, int position) {
		this.context = context;
		// SparseArray.get returns null for a missing key, for example key 5 when only 0 to 3 are
		// filled; the check below turns that into an empty list.
		list = children.get(position);
		if (list == null) {
			// 该父级没有子区域
			list = new LinkedList<String>();
		}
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
		if (convertView == null) {
			// A given row is reused, but its TextView is looked up again on every call, since no
			// holder is kept in the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.sublist_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textview1);
		textView.setText(list.get(position));
		return convertView;
	}
}
