package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 评价列表适配器
 *
 * One row per comment: the commenter's picture and name, the score, the comment and its time.
 * Goods comments (Tools.parseServiceEvaluateList) and store comments
 * (Tools.parseStoreEvaluateList) have the same rows, so StoreEvaluateListAdapter is this class.
 */
public class ServiceEvaluateListAdapter extends ImageListAdapter<HashMap<String, Object>> {

	public ServiceEvaluateListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list, R.drawable.logo);
	}

	public static class ViewHolder {
		ImageView userLogo;
		TextView userName;
		RatingBar score;
		TextView content;
		TextView date;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_evaluate_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.userLogo = (ImageView) convertView.findViewById(R.id.user_logo);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.score = (RatingBar) convertView.findViewById(R.id.evaluate);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		holder.userName.setText(item.get("user_name").toString());
		holder.score.setRating(Float.parseFloat(item.get("score").toString()));
		holder.content.setText(item.get("content").toString());
		holder.date.setText(Tools.formatTime(item.get("create_time").toString()));

		// An empty portrait fails to load, and the loader then shows its default picture.
		String portrait = item.get("portrait").toString() + "&width=200&height=120";
		loadImage(portrait, holder.userLogo);

		return convertView;
	}
}
