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

/**
 * 响应需求的商家列表适配器
 *
 * Rows come from Tools.parseResponseStoreList; every key read here with toString() must be
 * present.
 */
public class StoreResponseListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private AsyncImageLoader loader;

	public StoreResponseListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		loader = new AsyncImageLoader(context.getResources().getDrawable(R.drawable.store_default_logo));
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

	public static class ViewHolder {
		ImageView storeLogo;
		TextView storeName;
		TextView storeAddr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_message_store_list_item, null);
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

		String storeLogo = item.get("store_logo").toString() + "&width=200&height=120";
		loadImage(storeLogo, holder.storeLogo);

		return convertView;
	}

	/**
	 * 异步加载图片
	 */
	private void loadImage(String url, ImageView imageView) {
		CallbackImpl callback = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url, callback);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
