/*
 * Shows collected goods: picture, goods name, store name and formatted price. Rows are recycled
 * through a ViewHolder kept in the row's tag, and the picture is fetched by the inherited
 * loadImage, with store_default_logo as its fallback.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏的服务（商品）列表适配器
 *
 * Rows come from Tools.parseCollectServiceList; every key read here with toString() must be
 * present.
 */
public class CollectServiceListAdapter extends ImageListAdapter<HashMap<String, Object>> {

	public CollectServiceListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.drawable.store_default_logo);
	}

	/**
	 * Caches a row's child views so a reused row is refilled without new lookups.
	 */
	public static class ViewHolder {
		ImageView goodsImage;
		TextView goodsName;
		TextView storeName;
		TextView price;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and binds views only for a new row; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_service_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			// The goods picture goes into the view whose id is store_logo in
			// collect_service_list_item.
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.store_logo);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		holder.goodsName.setText(item.get("goods_name").toString());
		holder.storeName.setText(item.get("store_name").toString());
		holder.price.setText(Tools.formatPrice(item.get("price").toString()));

		// Loads the picture at 200 by 120 by appending those size parameters to default_image.
		String image = item.get("default_image").toString() + "&width=200&height=120";
		loadImage(image, holder.goodsImage);

		return convertView;
	}
}
