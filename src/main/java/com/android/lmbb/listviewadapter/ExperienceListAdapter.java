/*
 * Shows service goods as rows with an image, name, brief, price, store, sales count and a
 * distance, each row read from a HashMap. Rows are reused through a ViewHolder kept as the view's
 * tag, so every field is set again on each getView call. Images go through an AsyncImageLoader
 * built with the logo drawable. updateListView swaps in a new list and asks the list to redraw.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;

import java.util.HashMap;
import java.util.List;

public class ExperienceListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private AsyncImageLoader loader;

	public ExperienceListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		// 首先设置一个默认图片
		loader = new AsyncImageLoader(this.context.getResources().getDrawable(R.drawable.logo));
	}

	/**
	 * Stores the given list reference itself and redraws at once.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.experience_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.serviceLogo = (ImageView) convertView.findViewById(R.id.portrait);
			holder.serviceName = (TextView) convertView.findViewById(R.id.name);
			holder.serviceKeyword = (TextView) convertView.findViewById(R.id.keyword);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.sellNum = (TextView) convertView.findViewById(R.id.sell_num);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each map must hold goods_name, brief, price, store_name, sales and default_image. A
		// missing key gives null, and toString then throws NullPointerException.
		holder.serviceName.setText(list.get(position).get("goods_name").toString());

		holder.serviceKeyword.setText(list.get(position).get("brief").toString());
		
		// 距离
		holder.distance.setText("13km");
		// 价格
		holder.price.setText(list.get(position).get("price").toString());
		// 店铺
		holder.storeName.setText(list.get(position).get("store_name").toString());
		// 已售
		holder.sellNum.setText(list.get(position).get("sales").toString() + "已售");

		String imageUrl = list.get(position).get("default_image").toString();
		// On a cache miss loadImage leaves the ImageView unchanged, so a reused row still shows
		// the previous row's image at that moment.
		loadImage(imageUrl, holder.serviceLogo);
		
		return convertView;
	}

	public static class ViewHolder {
		ImageView serviceLogo;
		TextView serviceName;
		TextView serviceKeyword;
		TextView distance;
		TextView price;
		TextView storeName;
		TextView sellNum;
	}

	/**
	 * Sets the image directly when the loader returns a drawable. Otherwise it only hands the
	 * loader a CallbackImpl that wraps this ImageView.
	 */
	private void loadImage(String url, ImageView imageView) {
		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
