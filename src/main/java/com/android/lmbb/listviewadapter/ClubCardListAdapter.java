/*
 * Shows club cards as rows holding a store name and an optional discount, each row read from a
 * HashMap. Rows are reused through a ViewHolder kept as the view's tag, so getView must set every
 * field on every call. updateListView swaps in a new list and asks the list to redraw.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;

public class ClubCardListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private AsyncImageLoader loader;

	public ClubCardListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		// 首先设置一个默认图片
		loader = new AsyncImageLoader(this.context.getResources().getDrawable(R.drawable.logo));
	}

	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * on the next redraw.
	 */
	public void updateListView(List<HashMap<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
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

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.club_card_list_item, null);
			holder = new ViewHolder();
			// The tag can be set before the fields are assigned, because it is the same holder
			// object.
			convertView.setTag(holder);
			holder.storeNameText = (TextView) convertView.findViewById(R.id.store_name);
			holder.discountText = (TextView) convertView.findViewById(R.id.discount);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every map must hold "store_name". If it is missing, get returns null and toString throws
		// NullPointerException.
		holder.storeNameText.setText(list.get(position).get("store_name").toString());
		
		// Both branches set visibility because a reused row keeps the previous row's state. For
		// example, a row without a discount drawn into a view that showed "8折" would otherwise
		// still show it.
		if(list.get(position).containsKey("discount")){
			String discount = list.get(position).get("discount").toString();
			holder.discountText.setText(discount);
			holder.discountText.setVisibility(View.VISIBLE);
		} else{
			holder.discountText.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView storeNameText;		// 店铺名称
		TextView discountText;		// 折扣
	}
}
