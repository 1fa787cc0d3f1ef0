/*
 * Shows shopping cart rows with a check box, picture, goods name, store name, price and quantity.
 * Check state lives in a static map keyed by position, shared by every instance: each constructor
 * call or updateListView replaces it with a new map holding false for every row. getView reads
 * that map to set each box, and the screen writes to it.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.util.MyShoppingCartViewHolder;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 购物车列表适配器
 *
 * Rows come from Tools.parseMyShoppingCartList. The screen toggles a row's check box itself and
 * writes the choice into the static getIsSelected() map, which holds false for every row
 * whenever the adapter gets a list.
 */
public class MyShoppingCartAdapter extends ImageListAdapter<HashMap<String, Object>> {

	// 记录每一行CheckBox的选中状态
	private static HashMap<Integer, Boolean> isSelected;

	/**
	 * initSelected must run after super has stored the list, since it sizes the map from
	 * list.size().
	 */
	public MyShoppingCartAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.drawable.store_default_logo);
		initSelected();
	}

	/**
	 * 初始化选中状态：每一行都未选中
	 */
	private void initSelected() {
		// A new map rather than a cleared one, so a reference taken earlier from getIsSelected no
		// longer reflects the adapter.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy; writes by the caller show on the next getView.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Keeps the given list itself. The rows have moved, so every row starts unchecked again.
	 */
	public void updateListView(List<HashMap<String, Object>> list) {
		this.list = list;
		// Selection is rebuilt before notifyDataSetChanged so the redraw finds an entry for every
		// new position.
		initSelected();
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyShoppingCartViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_shopping_cart_item, null);
			holder = new MyShoppingCartViewHolder();
			convertView.setTag(holder);

			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
		} else {
			holder = (MyShoppingCartViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		holder.goodsName.setText(item.get("goods_name").toString());
		holder.storeName.setText(item.get("store_name").toString());
		holder.price.setText(Tools.formatPrice(item.get("price").toString()));
		holder.quantity.setText("数量：" + item.get("quantity").toString());
		// The unboxing needs an entry for this position, which initSelected supplies for 0 to size
		// minus 1.
		holder.check.setChecked(isSelected.get(position));

		// Requests the picture at 200 by 120 by appending those size parameters to default_image.
		String image = item.get("default_image").toString() + "&width=200&height=120";
		loadImage(image, holder.image);

		return convertView;
	}
}
