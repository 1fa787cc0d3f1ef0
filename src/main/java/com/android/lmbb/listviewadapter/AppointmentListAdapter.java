/*
 * Shows one row per appointment: service picture, goods name, formatted price, state text and
 * creation time. getView inflates appointment_list_item only when the ListView has no row to
 * recycle, keeps the child views in a ViewHolder stored as the row's tag, and refills them from
 * the HashMap at that position. The picture goes through the inherited loadImage, with the logo
 * drawable as its fallback.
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
 * 我的预约列表适配器
 *
 * Rows come from Tools.parseMyAppointmentList and carry the same fields as the appointment
 * detail: goods_name, price, state, create_time (unix seconds) and default_image.
 */
public class AppointmentListAdapter extends ImageListAdapter<HashMap<String, Object>> {

	public AppointmentListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.drawable.logo);
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it travels with
	 * the row as its tag.
	 */
	public static class ViewHolder {
		ImageView serviceLogo;
		TextView goodsName;
		TextView price;
		TextView status;
		TextView time;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The ListView passes null when it has no old row to reuse, and only then is the layout
		// inflated and a holder built.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.appointment_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.serviceLogo = (ImageView) convertView.findViewById(R.id.service_logo);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.time = (TextView) convertView.findViewById(R.id.time);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		holder.goodsName.setText(item.get("goods_name").toString());
		// price and create_time arrive as strings, and Tools turns them into display text.
		holder.price.setText(Tools.formatPrice(item.get("price").toString()));
		holder.time.setText(Tools.formatTime(item.get("create_time").toString()));

		// "0" and "1" are shown as in MyAppointmentDetail; any other state as received.
		String state = item.get("state").toString();
		if (state.equals("0")) {
			state = context.getResources().getString(R.string.not_confirm);
		} else if (state.equals("1")) {
			state = context.getResources().getString(R.string.confirm);
		}
		holder.status.setText(state);

		// Requests the picture at 200 by 120 by appending those size parameters to default_image.
		String image = item.get("default_image").toString() + "&width=200&height=120";
		loadImage(image, holder.serviceLogo);

		return convertView;
	}
}
