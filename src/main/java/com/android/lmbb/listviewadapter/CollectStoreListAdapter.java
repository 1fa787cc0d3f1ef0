/*
 * Shows collected stores with logo, name and address. The row layout is a field, so a subclass can
 * pass its own layout through the protected constructor and reuse the same binding. Rows are
 * recycled through a ViewHolder in the row's tag, and logos load through the inherited loadImage
 * with store_default_logo as fallback.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏的店铺列表适配器
 *
 * Rows come from Tools.parseCollectStoreList; every key read here with toString() must be
 * present. StoreResponseListAdapter (the same rows in another layout) is its subclass.
 */
public class CollectStoreListAdapter extends ImageListAdapter<HashMap<String, Object>> {

	/** The row layout, with the views store_logo, store_name and address. */
	private int layout;

	public CollectStoreListAdapter(Context context, List<HashMap<String, Object>> list) {
		// The public constructor uses collect_store_list_item; the protected constructor below
		// takes any layout with the same view ids.
		this(context, list, R.layout.collect_store_list_item);
	}

	protected CollectStoreListAdapter(Context context, List<HashMap<String, Object>> list, int layout) {
		super(context, list, R.drawable.store_default_logo);
		this.layout = layout;
	}

	public static class ViewHolder {
		ImageView storeLogo;
		TextView storeName;
		TextView storeAddr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates whichever layout was passed to the constructor, so the view ids below must
			// exist in it.
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.storeLogo = (ImageView) convertView.findViewById(R.id.store_logo);
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.storeAddr = (TextView) convertView.findViewById(R.id.address);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		holder.storeName.setText(item.get("store_name").toString());
		holder.storeAddr.setText(item.get("address").toString());

		// Requests the logo at 200 by 120 by appending those size parameters to store_logo.
		String storeLogo = item.get("store_logo").toString() + "&width=200&height=120";
		loadImage(storeLogo, holder.storeLogo);

		return convertView;
	}
}
