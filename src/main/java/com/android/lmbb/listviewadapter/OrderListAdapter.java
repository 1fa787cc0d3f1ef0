/*
 * Lists the user's orders with serial number, goods name, amount, count, confirm time and a
 * picture, plus either a pay button or a status label. getView maps order_status "1" to a visible
 * pay button, whose tap opens AffirmOrder with the order's data. It maps "2" and "6" to a status
 * text with the button hidden. Rows are recycled through a ViewHolder in the view tag, so each
 * handled status sets the visibility of both views. updateListView swaps the backing list, and the
 * click handler reads that list at click time.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.AffirmOrder;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 我的订单列表ListView适配器
 *
 */
public class OrderListAdapter extends BaseAdapter {
	
    private Context context;
    private List<HashMap<String, Object>> list;
    private AsyncImageLoader loader;
    
    public OrderListAdapter(Context context,List<HashMap<String, Object>> list){
    	this.context = context;
    	this.list = list;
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
	 * 优化Listview加载效果
	 *
	 */
    public static class ViewHolder {
    	TextView orderSNText;
    	TextView goodsNameText;
    	TextView totalPriceText;
    	TextView goodsNumText;
    	TextView payStatusText;
    	TextView timeText;
    	ImageView goodsImage;
    	Button payBtn;
    }
    
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.orderSNText = (TextView) convertView.findViewById(R.id.order_sn);
			holder.goodsNameText = (TextView) convertView.findViewById(R.id.goods_name);
			holder.totalPriceText = (TextView) convertView.findViewById(R.id.price);
			holder.goodsNumText = (TextView) convertView.findViewById(R.id.number);
			holder.payStatusText = (TextView) convertView.findViewById(R.id.pay_status);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.payBtn = (Button) convertView.findViewById(R.id.pay_btn);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The text is the order_id label from resources, one space, then the order_sn value.
		holder.orderSNText.setText(context.getResources().getString(R.string.order_id)+" "+list.get(position).get("order_sn").toString()); 
        
		String orderStatus = list.get(position).get("order_status").toString();
		//order_status：1未付款 2已付款 6已取消
		
		if(orderStatus.equals("1")){
			//未付款
			orderStatus = context.getResources().getString(R.string.not_pay);
			holder.payStatusText.setVisibility(View.GONE);
			// For an unpaid order the pay button takes the place of the hidden status label.
			holder.payBtn.setVisibility(View.VISIBLE);
			// Each bind replaces the old listener, so a recycled button always pays for the order
			// now at this position.
			holder.payBtn.setOnClickListener(new Button.OnClickListener() { 
				public void onClick(View v) {
					Log.e("----- click -----", position + "");
					Bundle bundle = new Bundle();  
					// AffirmOrder gets buy_type order_buy, pay_type "3", the goods name,
					// order_amount as total_price, order_sn and notify_url; every key must be in
					// the map or toString throws on tap.
					bundle.putString("buy_type", "order_buy");
					bundle.putString("good_name", list.get(position).get("good_name").toString()); 
					bundle.putString("total_price", list.get(position).get("order_amount").toString()); 
					bundle.putString("order_sn", list.get(position).get("order_sn").toString()); 
					bundle.putString("pay_type", "3"); //支付类型
					bundle.putString("notify_url", list.get(position).get("notify_url").toString()); 

					Intent intent = new Intent();
					intent.putExtras(bundle);

					intent.setClass(context, AffirmOrder.class);
					context.startActivity(intent);
				} 
			}); 
			
		}else if(orderStatus.equals("2")){
			//已付款
			orderStatus = context.getResources().getString(R.string.already_pay);
			holder.payStatusText.setVisibility(View.VISIBLE);
			holder.payStatusText.setText(orderStatus);
			holder.payBtn.setVisibility(View.GONE);
			
		}else if(orderStatus.equals("6")){
			 //已取消
			orderStatus = context.getResources().getString(R.string.canceled);
			holder.payStatusText.setVisibility(View.VISIBLE);
			holder.payStatusText.setText(orderStatus);
			holder.payBtn.setVisibility(View.GONE);
		}
		
		// A status other than 1, 2 or 6 leaves both views as the recycled row last had them.
		holder.goodsNameText.setText(list.get(position).get("good_name").toString());
		holder.totalPriceText.setText(context.getResources().getString(R.string.order_amount) + Tools.formatPrice(list.get(position).get("order_amount").toString()));
		holder.timeText.setText(Tools.formatTime(list.get(position).get("confirm_time").toString()));
		holder.goodsNumText.setText("数量："+ list.get(position).get("goods_num").toString());
		
		String image = list.get(position).get("goods_image").toString();
		String imageUrl = "";

		// goods_image may hold several URLs joined by '|': "a.jpg?x|b.jpg" keeps "a.jpg?x", and
		// the size parameters are appended after it.
		if(image.contains("|")){
			// 多张图片以"|"分隔，取第一张
			imageUrl= list.get(position).get("goods_image").toString().split("\\|")[0]+"&width=200&height=120"; 
		}else{
			imageUrl = image+"&width=200&height=120";
		}
		
        loadImage(imageUrl,holder.goodsImage);

		return convertView;
	}
	
	private void loadImage(String imageUrl, ImageView imgView) {
		// 启动线程加载图片
		CallbackImpl callback = new CallbackImpl(imgView);
		Drawable cacheImage = loader.loadDrawable(imageUrl, callback);
		// A drawable the loader can give at once is set now; otherwise the callback holding
		// imgView is left to fill the view.
		if (cacheImage != null) {
			imgView.setImageDrawable(cacheImage);
		}
	}
	
}
