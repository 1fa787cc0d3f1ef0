/*
 * Binds a list of store maps to store_list_item rows showing the name, address, a distance label,
 * a rating line and a logo loaded through an AsyncImageLoader built with store_default_logo.
 * getView inflates a row and its ViewHolder when none is passed in; otherwise it takes the holder
 * from the view's tag. It then fills every field from the map at that position. Since each call
 * reads the list by position, updateListView only swaps the list and asks for a redraw.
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
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

public class StoreListAdapter extends BaseAdapter {	
	/**
	 * Each map needs store_name, address, distance, evaluationCount and store_logo, plus
	 * evaluation when the count is positive; toString on a missing key throws
	 * NullPointerException.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;
	private AsyncImageLoader loader;
	
	public StoreListAdapter(Context con, List<HashMap<String, Object>> list){
		context = con;
		this.list = list;
		loader = new AsyncImageLoader(context.getResources().getDrawable(R.drawable.store_default_logo));
	}
	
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder mHolder = null;
		if(convertView == null){ 			
			convertView = LayoutInflater.from(context).inflate(R.layout.store_list_item,null);
			mHolder = new ViewHolder();
			convertView.setTag(mHolder);
						
			mHolder.storeLogo = (ImageView) convertView.findViewById(R.id.portrait);
			mHolder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			mHolder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
			mHolder.storeAddr = (TextView) convertView.findViewById(R.id.store_address);
			mHolder.distance =(TextView)convertView.findViewById(R.id.distance);	
		}else{
			// A reused row brings its holder in the tag; each text field is then set below for the
			// new position.
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		String storeName = list.get(position).get("store_name").toString();
		mHolder.storeName.setText(storeName);	
		
		String address = list.get(position).get("address").toString();
		mHolder.storeAddr.setText(address);
		
		// 取距离
		String distanceString =null;
		// Only the distance value is checked here, and the text "null" gives the non_evaluate
		// string followed by "m".
		String distance=list.get(position).get("distance").toString();
		if(!distance.equals("null")){
			Float f= Float.parseFloat(distance);
	
			// The thresholds are in meters: above 99000 shows farther_99km; from 1000 to 99000,
			// e.g. 5000, the value becomes 5.0, goes through Tools.formatDecimal and is cut to a
			// whole number by intValue before "km"; below 1000 it is cut to whole meters.
			// parseFloat throws on text that is not a number.
			if(f > 99000f){
				distanceString = context.getResources().getString(R.string.farther_99km);
			}else if(f>=1000f&&f<=99000f){
				f =Tools.formatDecimal(f/1000f);
				distanceString = String.valueOf(f.intValue())+"km";
			}else{
				distanceString = String.valueOf(f.intValue())+"m";
			}
		}else{
			distanceString = context.getResources().getString(R.string.non_evaluate);
			distanceString+="m";
		}
		
		mHolder.distance.setText(distanceString);
		
		// 评价
		String evaluationCount = list.get(position).get("evaluationCount").toString();
		String trueText;
		String ratingText = context.getResources().getString(R.string.evaluate_score);
		// With a positive count, evaluate_score is filled with evaluation and the count; otherwise
		// non_evaluate fills both slots and the text takes text_color. parseInt throws on text
		// that isn't an integer.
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
		String store_logo = list.get(position).get("store_logo").toString() + "&width=200&height=120";
		loadImage(store_logo, mHolder.storeLogo);
		
		return convertView;
	} 
	
	/**
	 * 异步加载图片
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView){
		CallbackImpl callback = new CallbackImpl(imageView);
		// A non-null result is a drawable that is ready now and is shown at once; otherwise the
		// loader keeps the CallbackImpl that holds this view.
		Drawable cacheImage = loader.loadDrawable(url, callback);
		if(cacheImage != null){
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	public static class ViewHolder{
		ImageView storeLogo;
		TextView storeName;
		TextView evaluate;
		TextView storeAddr;
		TextView distance; // 距离
	}
}
