package com.android.lmbb.hotmessage;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ImageListAdapter;
import com.android.lmbb.objects.ChatContact;
import com.android.lmbb.objects.ChatMsgEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天对象列表适配器
 *
 * One row per chat partner: picture, name, the last message with its time, and the number of
 * unread messages when there are any.
 */
public class ChatObjectListAdapter extends ImageListAdapter<ChatContact> {

	public ChatObjectListAdapter(Context context, List<ChatContact> list) {
		super(context, list, R.drawable.store_default_logo);
	}

	/**
	 * Keeps the given list itself, then asks the ListView to rebind its rows.
	 */
	public void updateListView(List<ChatContact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView portrait;
		TextView name;
		TextView messageContent;
		TextView time;
		TextView unReadNum;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_object_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unReadNum = (TextView) convertView.findViewById(R.id.count);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatContact contact = list.get(position);
		ChatMsgEntity entity = contact.getChatMsgEntity();
		holder.name.setText(contact.getUserName());
		holder.time.setText(entity.getDate());

		// A goods card ("---{json}---") shows its goods name; a text message shows as the chat
		// screen shows it.
		if (entity.getIsGoodsInfo()) {
			String text = entity.getText();
			try {
				JSONObject jsonObj = new JSONObject(text.substring(4, text.length() - 4));
				holder.messageContent.setText("[" + jsonObj.getString("goods_name") + "]");
			} catch (JSONException e) {
				holder.messageContent.setText(text);
			}
		} else {
			holder.messageContent.setText(Html.fromHtml(entity.getText()));
		}

		// 未读消息数
		int num = entity.getUnReadMsgNum();
		if (num > 0) {
			holder.unReadNum.setText(String.valueOf(num));
			holder.unReadNum.setVisibility(View.VISIBLE);
		} else {
			holder.unReadNum.setVisibility(View.GONE);
		}

		loadImage(contact.getImage(), holder.portrait);

		return convertView;
	}
}
