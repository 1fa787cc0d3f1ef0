/*
 * Turns a list of ChatMsgEntity into chat rows for a ListView. getView builds one of three
 * layouts. It uses a goods card when the entity is flagged as goods info and its text holds goods
 * JSON that parses. Otherwise it uses a left or right text bubble chosen by getMsgType, with the
 * text rendered through Html.fromHtml. Goods images come through an AsyncImageLoader built with a
 * default drawable. Parsing a goods card stores the goods id on the entity, and isEnabled reads
 * that id, so a goods row is tappable only after getView has bound it.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.objects.ChatMsgEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private Context context;
	private ArrayList<ChatMsgEntity> data;
	private LayoutInflater mInflater;
	private AsyncImageLoader loader;

	public ChatMsgViewAdapter(Context context, ArrayList<ChatMsgEntity> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		// 设置一个默认图片
		loader = new AsyncImageLoader(this.context.getResources().getDrawable(R.drawable.store_default_logo));
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * No row is recycled: getView binds a row only when it makes it, and goods cards share the
	 * received texts' layout type, so each row is made for its own message.
	 */
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	public int getViewTypeCount() {
		// Two types are declared, but getItemViewType returns IGNORE_ITEM_VIEW_TYPE for every row,
		// so this count never selects a row for reuse.
		return 2;
	}

	public View getView(final int position, View convertView, final ViewGroup viewGroup) {
		ChatMsgEntity entity = data.get(position);
		
		// True chooses the left layout for text rows.
		boolean isComMsg = entity.getMsgType();
		boolean isGoodsInfo = entity.getIsGoodsInfo();

		ViewHolder viewHolder = null;

		if (convertView == null) {
			if (isGoodsInfo) {
				// 商品详情消息
				isEnabled(position);
			
				String text = entity.getText();
				Log.e("------- 聊天记录 222 ------", position + ";" + text);
				
				// 去掉首尾各4个字符的标记，中间为商品信息的JSON
				String goodsInfo = text.substring(4, text.length() - 4);
				
				try {
					// All four keys are required. A missing key throws JSONException, and then
					// the row is made below as a text message.
					JSONObject jsonObj = new JSONObject(goodsInfo);
					String goodsId = jsonObj.getString("goods_id");
					String goodsName = jsonObj.getString("goods_name");
					String goodsImage = jsonObj.getString("default_image");
					String goodsBrief = jsonObj.getString("brief");
					
					// This is stored on the entity, not the row, so isEnabled sees it for this
					// position from now on.
					entity.setGoodsId(goodsId);
					
					// Goods cards always use the left layout, whatever isComMsg says.
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left_goods, null);
					viewHolder = new ViewHolder();
					viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
					viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
					viewHolder.goodsBrief = (TextView) convertView.findViewById(R.id.goods_brief);
					viewHolder.goodsTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
					viewHolder.isComMsg = isComMsg;
					
					viewHolder.goodsName.setText(goodsName);
					viewHolder.goodsBrief.setText(goodsBrief);
					viewHolder.goodsTime.setText(entity.getDate());
					// This is called after the text fields are filled. A cached image appears at
					// once, and a miss leaves the ImageView as the layout made it.
					loadImage(goodsImage, viewHolder.goodsImage);
					
					convertView.setTag(viewHolder);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			// A text message, or a goods message that did not parse, shown as its text.
			if (convertView == null) {
				if (isComMsg) {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				} else {
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
				}
				
				Log.e("------- 聊天记录 333 ------", position + ";" + Html.fromHtml(entity.getText()));
				
				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.isComMsg = isComMsg;

				viewHolder.tvSendTime.setText(entity.getDate());
				viewHolder.tvUserName.setText(entity.getUserName());
				// No ImageGetter is passed, so HTML markup is styled but img tags are not fetched.
				viewHolder.tvContent.setText(Html.fromHtml(entity.getText()));
				convertView.setTag(viewHolder);
			}
		} else {
			// The tag is the ViewHolder set when the row was built. It holds either the text
			// fields or the goods fields, and the other group is null.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		return convertView;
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

	/**
	 * Only one group of fields is filled per row, depending on which layout built it.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public boolean isComMsg = true;
		
		// 商品详情消息
		public ImageView goodsImage;
		public TextView goodsName;
		public TextView goodsBrief;
		public TextView goodsTime;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only a goods message whose goods id getView has read opens its goods; text rows take no tap.
		return data.get(position).getGoodsId() != null;
	}

}
