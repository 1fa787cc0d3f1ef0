/*
 * Shows coupons, each row with a picture, title, store name and download count. New rows are
 * inflated and their views cached in a ViewHolder kept in the row's tag; recycled rows are simply
 * refilled. The picture loads through the inherited loadImage, with the logo drawable as fallback.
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
 * 优惠券列表适配器
 *
 * Rows come from Tools.parseDiscountList; every key read here with toString() must be present.
 */
public class DiscountListAdapter extends ImageListAdapter<HashMap<String, Object>> {

	public DiscountListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.drawable.logo);
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		ImageView image;
		TextView titleText;
		TextView storeNameText;
		TextView downloadCountText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.discount_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.image = (ImageView) convertView.findViewById(R.id.content_image);
			holder.titleText = (TextView) convertView.findViewById(R.id.discount_text);
			holder.storeNameText = (TextView) convertView.findViewById(R.id.store_name);
			holder.downloadCountText = (TextView) convertView.findViewById(R.id.download_count);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		holder.titleText.setText(item.get("title").toString());
		holder.storeNameText.setText(item.get("store_name").toString());
		// Wraps the count in the download text; a downloadCount of 5 shows as 已下载5次.
		holder.downloadCountText.setText("已下载" + item.get("downloadCount").toString() + "次");

		// Requests the picture at 200 by 120 by appending those size parameters to default_image.
		String imageUrl = item.get("default_image").toString() + "&width=200&height=120";
		loadImage(imageUrl, holder.image);

		return convertView;
	}
}
