/*
 * Binds a list of request maps to request_list_item rows, reusing recycled rows through a
 * ViewHolder kept in each row's tag. The adapter keeps the caller's list itself rather than a
 * copy, so the caller's later changes show once the adapter is notified.
 */
package com.android.lmbb.hotmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 历史需求列表适配器
 *
 * Rows come from Tools.parseRequestList: cate_name, content and create_time (unix seconds).
 */
public class RequestListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;

	public RequestListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just the positions.
		return position;
	}

	public static class ViewHolder {
		TextView cateName;
		TextView content;
		TextView time;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three text views are looked up once; a recycled row brings
		// its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.request_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.cateName = (TextView) convertView.findViewById(R.id.cate_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		// Each map must hold cate_name, content and create_time with non-null values, or toString
		// throws here.
		holder.cateName.setText(item.get("cate_name").toString());
		holder.content.setText(item.get("content").toString());
		holder.time.setText(Tools.formatTime(item.get("create_time").toString()));

		return convertView;
	}
}
