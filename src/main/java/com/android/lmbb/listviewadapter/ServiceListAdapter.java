/*
 * Binds a list of service maps to list rows, choosing per row between a yuesao_list_item layout
 * with up to four name/content attribute pairs and a service_list_item layout with a brief line.
 * getView inflates a row and fills a ViewHolder, then sets the name, store, price or coin price, a
 * distance label, a rating line and an image fetched through the AsyncImageLoader kept in the
 * loader field. Every call reads the list by position, so updateListView only has to swap the list
 * and ask for a redraw. Making a category "1" row replaces loader with one built with
 * yuesao_default_logo, and every later image load goes through that replacement.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceListAdapter extends BaseAdapter {	
	/**
	 * Each map holds one service; getView reads keys such as goods_name, store_name, price,
	 * point_lat, distance, evaluationCount and default_image and calls toString on each, so a
	 * missing key throws NullPointerException.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;
	private AsyncImageLoader loader;
	private boolean isCoupon;
	
	/**
	 * When isCoupon is true, every row uses service_list_item, even rows whose cate_id
	 * is "1".
	 */
	public ServiceListAdapter(Context con, List<HashMap<String, Object>> list, boolean isCoupon){
		context = con;
		this.list = list;
		this.isCoupon = isCoupon;
		loader = new AsyncImageLoader(context.getResources().getDrawable(R.drawable.store_default_logo));
	}
	
	/**
	 * Only the reference is replaced and the caller's list is kept as is, so later changes the
	 * caller makes to it also show after the next redraw.
	 */
	public void updateListView(List<HashMap<String, Object>> mlist){
		list = mlist;
		notifyDataSetChanged();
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

	/**
	 * No row is recycled: getView sets the attributes, brief and remark only when it makes a row, so
	 * each row is made for its own service.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder mHolder = null;
		if(convertView == null){ 
			// cate_id is compared as text, so an Integer 1 still matches through toString, while
			// "01" does not.
			String category = list.get(position).get("cate_id").toString();
			if(category.equals("1") && !isCoupon){ 				
				convertView = LayoutInflater.from(context).inflate(R.layout.yuesao_list_item, null);		
				loader = new AsyncImageLoader(context.getResources().getDrawable(R.drawable.yuesao_default_logo));
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.service_list_item,null);
			}
			
			mHolder = new ViewHolder();
			// The holder is stored in the tag so that a passed-in convertView can hand it back in
			// the else branch below.
			convertView.setTag(mHolder);
						
			if(category.equals("1") && !isCoupon){ 
				mHolder.textName1 = (TextView) convertView.findViewById(R.id.attri_name_1);
				mHolder.textContent1 = (TextView) convertView.findViewById(R.id.attri_content_1);
				mHolder.textName2 = (TextView) convertView.findViewById(R.id.attri_name_2);
				mHolder.textContent2 = (TextView) convertView.findViewById(R.id.attri_content_2);
				mHolder.textName3 = (TextView) convertView.findViewById(R.id.attri_name_3);
				mHolder.textContent3 = (TextView) convertView.findViewById(R.id.attri_content_3);	
				mHolder.textName4 = (TextView) convertView.findViewById(R.id.attri_name_4);
				mHolder.textContent4 = (TextView) convertView.findViewById(R.id.attri_content_4);
				// An unchecked cast: attri_list must be an ArrayList of string maps or this throws
				// ClassCastException, and a missing list throws at size().
				ArrayList<HashMap<String, String>> attriList = (ArrayList<HashMap<String, String>>)list.get(position).get("attri_list");
				HashMap<String, String> attriMap =null;
				// Only indexes 0 to 3 have a case, so a fifth attribute and any after it are
				// skipped; with fewer than four, the unused pairs keep their layout text. Each
				// name gets a colon, e.g. "Age" shows as "Age:".
				for(int i=0;i<attriList.size();i++){
					attriMap = attriList.get(i);
					switch(i){
						case 0:
							mHolder.textName1.setText(attriMap.get("name").toString()+":");
							mHolder.textContent1.setText(attriMap.get("content").toString());
							break;
						case 1:
							mHolder.textName2.setText(attriMap.get("name").toString()+":");
							mHolder.textContent2.setText(attriMap.get("content").toString());
							break;
						case 2:
							mHolder.textName3.setText(attriMap.get("name").toString()+":");
							mHolder.textContent3.setText(attriMap.get("content").toString());
							break;
						case 3:
							mHolder.textName4.setText(attriMap.get("name").toString()+":");
							mHolder.textContent4.setText(attriMap.get("content").toString());
							break;
					}
				}
				// Only rows with a tejia map look up and show the remark view; on other rows
				// remarkText stays null and the view keeps its layout visibility.
				if(list.get(position).containsKey("tejia")){
					HashMap<String, Object> tjMap = (HashMap<String, Object>)list.get(position).get("tejia");
					mHolder.remarkText = (TextView) convertView.findViewById(R.id.remark);
					mHolder.remarkText.setVisibility(View.VISIBLE);
					mHolder.remarkText.setText(tjMap.get("remarks").toString());
				}	
			}else{
				// Coupon rows and rows whose cate_id isn't "1" show brief in the keyword view
				// instead of attributes.
				mHolder.serviceKeyword = (TextView) convertView.findViewById(R.id.keyword);
				mHolder.serviceKeyword.setText(list.get(position).get("brief").toString());			
			} 
			
			// Both layouts are searched for these ids; if one is absent, its field stays null and
			// the matching setText below throws.
			mHolder.serviceLogo = (ImageView) convertView.findViewById(R.id.portrait);
			mHolder.serviceName = (TextView) convertView.findViewById(R.id.name);
			mHolder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
			mHolder.servicePrice = (TextView) convertView.findViewById(R.id.price);
			mHolder.serviceAddr = (TextView) convertView.findViewById(R.id.address);
			mHolder.distance =(TextView)convertView.findViewById(R.id.distance);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		String serviceName = list.get(position).get("goods_name").toString();
		mHolder.serviceName.setText(serviceName);
		
		String storeName = list.get(position).get("store_name").toString();
		mHolder.serviceAddr.setText(storeName);
		
		String price = list.get(position).get("price").toString();
		// The formatted price is overwritten just below when the row has coins_exchange.
		mHolder.servicePrice.setText(Tools.formatPrice(price));
		
		// Coin rows hide the currency symbol and show the coins followed by the coin string in the
		// price view, e.g. coins "300" shows as "300" plus R.string.coin.
		if(list.get(position).containsKey("coins_exchange")){
			HashMap<String, Object> coinMap = (HashMap<String, Object>)list.get(position).get("coins_exchange");
			String coins = coinMap.get("coins").toString();
			Log.e("--- 贝币 ---", coins);
			mHolder.serviceRmbSymbo = (TextView) convertView.findViewById(R.id.rmb_symbo);
			mHolder.serviceRmbSymbo.setVisibility(View.GONE);
			mHolder.servicePrice.setText(coins+context.getResources().getString(R.string.coin));
		}
		
		// 取距离
		String distanceString =null;
		String lat= list.get(position).get("point_lat").toString();
		// A point_lat equal to the text "null" means the row has no location, and the non_evaluate
		// string is shown in place of a distance.
		if(lat.equals("null")||lat==null){
			distanceString = context.getResources().getString(R.string.non_evaluate);
		}else{
			// distance is treated as meters: above 99000 shows farther_99km; from 1000 to 99000 it
			// is divided by 1000, passed through Tools.formatDecimal and cut to a whole number by
			// intValue before "km"; below 1000, e.g. 850.7, it is cut to "850m". parseFloat throws
			// on text that is not a number.
			Float distance =Float.parseFloat(list.get(position).get("distance").toString());
			if(distance > 99000f){
				distanceString = context.getResources().getString(R.string.farther_99km);
			}else if(distance>=1000f&&distance<=99000f){
				distance =Tools.formatDecimal(distance/1000f);
				distanceString = String.valueOf(distance.intValue())+"km";
			}else{
				distanceString = String.valueOf(distance.intValue())+"m";
			}
		}
		mHolder.distance.setText(distanceString);
		
		// 评价
		String evaluationCount = list.get(position).get("evaluationCount").toString();
		String trueText;
		String ratingText = context.getResources().getString(R.string.evaluate_score);
		// evaluate_score takes two format arguments: with a positive count these are the score and
		// the count, e.g. "4.5" and "12"; otherwise non_evaluate fills both and the text takes
		// text_color. parseInt throws on text that isn't an integer.
		if(Integer.parseInt(evaluationCount)>0){
			trueText = list.get(position).get("evaluation").toString();
			ratingText = String.format(ratingText,trueText,evaluationCount);
		}else{
			trueText =context.getResources().getString(R.string.non_evaluate);
			ratingText = String.format(ratingText, trueText,trueText);
			mHolder.evaluate.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		mHolder.evaluate.setText(ratingText);
		
		// 取图片
		String goods_logo = list.get(position).get("default_image").toString() + "&width=200&height=120";
		loadImage(goods_logo, mHolder.serviceLogo);
		
		return convertView;
	} 
	
	/**
	 * 异步加载图片
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView){
		// A non-null result is a drawable that is ready now and is shown at once; otherwise
		// nothing is set here and the image is left to the loader, which gets a callback built
		// around this view.
		CallbackImpl callback = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url, callback);
		if(cacheImage != null){
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Holds a row's views. Fields not used by the inflated layout stay null.
	 */
	public static class ViewHolder{
		ImageView serviceLogo;
		TextView serviceName;
		TextView serviceKeyword;
		TextView evaluate;
		TextView servicePrice;
		/**
		 * Set only on coin rows, looked up when coins_exchange is present.
		 */
		TextView serviceRmbSymbo;
		TextView serviceAddr;
		TextView remarkText;
		TextView distance; // 距离
		TextView textName1;
		TextView textContent1;
		TextView textName2;
		TextView textContent2;
		TextView textName3;
		TextView textContent3;
		TextView textName4;
		TextView textContent4;
	}
}
