/*
 * Binds the goods of one order into ListView rows. When the adapter is built for a paid order,
 * each row also gets a line per consumption ticket and may get an evaluate button. Each goods map
 * carries name, price, count and image keys, and for paid orders it also carries the lists
 * ticket_list and has_refund_list. getView builds the ticket lines and the button only while
 * inflating a new row, but sets the texts and picture on every call. A tap on the evaluate button
 * opens the Evaluate activity with the goods' cate_id and goods_id.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.Evaluate;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的订单商品列表ListView适配器
 *
 */
public class MyOrderGoodsListAdapter extends BaseAdapter {
    
	private Context context;
	private List<HashMap<String,Object>> list;
	/**
	 * Fixed at construction for the whole adapter; when false, getView never looks up or sets up
	 * the pay info block, the ticket lines or the evaluate button.
	 */
	private boolean isPay;
	private AsyncImageLoader loader;
	
	public MyOrderGoodsListAdapter(Context context,List<HashMap<String,Object>> list,boolean isPay){
		this.context = context;
		this.list = list;
		this.isPay = isPay;
		loader= new AsyncImageLoader(this.context.getResources().getDrawable(
				R.drawable.store_default_logo));
	}
	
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

	/**
	 * No row is recycled: getView sets the tickets and the evaluate button only when it makes a row,
	 * so each row is made for its own goods.
	 */
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/**
	 * 优化Listview加载效果
	 *
	 */
    public static class ViewHolder {
    	TextView goodsNameText;
    	TextView goodsPriceText;
    	TextView goodsCountText;
    	ImageView goodsImage;
    	LinearLayout orderPayInfo;
    	LinearLayout ticketInfo;
    	Button evaluateBtn;
    }

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_goods_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.goodsNameText = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goodsPriceText = (TextView) convertView.findViewById(R.id.price);
			holder.goodsCountText = (TextView) convertView.findViewById(R.id.count);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
			
			// Paid orders show the pay info block, and its ticket lines are inflated into
			// ticketInfo here, once per new row.
			if(isPay){
				holder.orderPayInfo = (LinearLayout) convertView.findViewById(R.id.order_pay_info);
				holder.orderPayInfo.setVisibility(View.VISIBLE);
				
				holder.ticketInfo = (LinearLayout) convertView.findViewById(R.id.ticket_info);
				LayoutInflater inflater = LayoutInflater.from(context);
				
				// Both values are cast to ArrayList, so the map must hold ArrayLists under these
				// keys; a missing key gives null, and the size calls below then throw.
				List<HashMap<String,Object>> tickList = (ArrayList<HashMap<String,Object>>)list.get(position).get("ticket_list");
				List<HashMap<String,Object>> refundTickList = (ArrayList<HashMap<String,Object>>)list.get(position).get("has_refund_list");
				
				// ticketOwn starts true and turns false on any refund entry or any unused ticket.
				// So the button shows only when every ticket is used and there are no refunds, or
				// when ticket_list is empty.
				boolean ticketOwn = true;
				int ticListSize = tickList.size();
				
				// The count runs from 1 while each step reads index i-1, so the n-th ticket line
				// uses entry n-1 of ticket_list and, when refunds exist, of has_refund_list.
				for(int i = 1; i <= ticListSize; i++){
					View ticketInfoItem = inflater.inflate(R.layout.my_order_goods_list_pay_info_item, null);
					TextView ticketNoText = (TextView) ticketInfoItem.findViewById(R.id.ticket_no);
					TextView ticketStateText = (TextView) ticketInfoItem.findViewById(R.id.ticket_state);
					
					HashMap<String, Object> map = tickList.get(i-1);
					ticketNoText.setText(map.get("ticket_no").toString());
					
					String ticket_state = map.get("ticket_state").toString();
					//消费券状态（1：未使用，2：已使用）
					
					if( refundTickList.size() > 0 ){
						HashMap<String,Object> refundMap = refundTickList.get(i-1);
						//1:退款审核中 2:退款成功 3:退款取消
						ticket_state = refundMap.get("refund_state").toString();
						ticketOwn = false;
						if(ticket_state.equals("1")){
							ticket_state = context.getResources().getString(R.string.refunding); //退款审核中
						}else if(ticket_state.equals("2")){
							ticket_state = context.getResources().getString(R.string.refund_suc); //退款审核成功
						}else if(ticket_state.equals("3")){
							ticket_state = context.getResources().getString(R.string.refund_cancel); //退款审核取消
						}
					}else{
						// Without refunds, "2" shows has_been_used and "1" shows not_used in the
						// ticket_evaluate_text colour; any other state is shown raw.
						if(ticket_state.equals("2")){
							ticket_state = context.getResources().getString(R.string.has_been_used); //已使用
						}else if(ticket_state.equals("1")){
							ticketOwn = false;
							ticket_state = context.getResources().getString(R.string.not_used); //未使用
							ticketStateText.setTextColor(context.getResources().getColor(R.color.ticket_evaluate_text)); //字体颜色
						}
					}
					
					ticketStateText.setText(ticket_state);
	 				// Lines are added only while the row is first built, so binding again does not
	 				// pile up duplicate ticket lines.
	 				holder.ticketInfo.addView(ticketInfoItem);
	 			}
	 			
				if(ticketOwn){
					holder.evaluateBtn = (Button) convertView.findViewById(R.id.evaluate);
					holder.evaluateBtn.setVisibility(View.VISIBLE);
					// The listener reads list at click time, so after updateListView it takes
					// cate_id and goods_id from whatever map then sits at this position.
					holder.evaluateBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("cate_id", list.get(position).get("cate_id").toString());
							bundle.putString("goods_id", list.get(position).get("goods_id").toString());
							
							Intent intent = new Intent();
							intent.putExtras(bundle);
							
							intent.setClass(context, Evaluate.class);
							context.startActivity(intent);
						}
					});
				}
			}
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Unlike the ticket section, these texts and the picture are set on every call.
		holder.goodsNameText.setText(list.get(position).get("goods_name").toString());
		holder.goodsPriceText.setText(list.get(position).get("price").toString());
		holder.goodsCountText.setText(list.get(position).get("goods_number").toString());
		
		String image = list.get(position).get("default_image").toString();
		String imageUrl = image+"&width=200&height=120";
		loadImage(imageUrl,holder.goodsImage);
		
		return convertView;
	}
	
	/**
	 * 启动异步加载图片的线程
	 * @param imageUrl
	 * @param imgView
	 */
	private void loadImage(String imageUrl, ImageView imgView) {
		CallbackImpl callback = new CallbackImpl(imgView);
		Drawable cacheImage = loader.loadDrawable(imageUrl, callback);
		if (cacheImage != null) {
			imgView.setImageDrawable(cacheImage);
		}
	}
	
}
