/*
 * Binds group-buying goods into ListView rows, where each row is a HashMap keyed by strings such
 * as goods_name, nowprice, distance and default_image. getView reuses a recycled row through the
 * ViewHolder kept in its tag, fills the texts, turns a distance in metres into a label, and passes
 * the picture URL to loadImage. loadImage asks the one shared AsyncImageLoader for the picture.
 * updateListView swaps the list that every other method reads. Each map must hold every key
 * getView reads, because a missing key gives null and toString then throws.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.graphics.Paint;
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

/**
 * 团购商品ListView适配器
 *
 */
public class GroupBuyingListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private AsyncImageLoader loader;
	
	public GroupBuyingListAdapter(Context context,List<HashMap<String, Object>> list){
		this.context = context;
		this.list = list;
		// The loader is built once per adapter and given the logo drawable from resources, so
		// every row shares one loader.
		loader= new AsyncImageLoader(this.context.getResources().getDrawable(
				R.drawable.logo));
	}
	
	/**
	 * Replaces the list reference without copying it; notifyDataSetChanged makes the ListView call
	 * getCount and getView again for the new data.
	 */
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
		// The id is just the position, so an id does not follow its item across updateListView
		// calls.
		return position;
	}

	/**
	 * 优化Listview加载效果
	 *
	 */
    public static class ViewHolder {
    	ImageView logo;
    	TextView titleText;
    	TextView briefText;
    	TextView nowPriceText;
    	TextView originalPriceText;
    	TextView storeNameText;
    	TextView distanceText;
    	TextView sellCountText;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row pays for inflation and findViewById; the holder is stored in the tag so
		// that a recycled row gets its views back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_buying_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.briefText = (TextView) convertView.findViewById(R.id.brief);
			holder.nowPriceText = (TextView) convertView.findViewById(R.id.now_price);
			holder.originalPriceText = (TextView) convertView.findViewById(R.id.original_price);
			holder.storeNameText = (TextView) convertView.findViewById(R.id.store_name);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distance);
			holder.sellCountText = (TextView) convertView.findViewById(R.id.sell_count);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.titleText.setText(list.get(position).get("goods_name").toString());
		holder.nowPriceText.setText(Tools.formatPrice(list.get(position).get("nowprice").toString()));
		
		holder.briefText.setText(list.get(position).get("brief").toString());
		holder.originalPriceText.setText(Tools.formatPrice(list.get(position).get("price").toString()));
		// The strike-through flag is OR'd into the paint's current flags so other flags survive;
		// setting it again on a recycled row changes nothing.
		holder.originalPriceText.getPaint().setFlags(holder.originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		holder.storeNameText.setText(list.get(position).get("store_name").toString());
		holder.sellCountText.setText(list.get(position).get("sales").toString() + "已售");
		
		String point_lat = list.get(position).get("point_lat").toString();
		String distance = "";
		
		// A point_lat holding the text "null" means no distance is worked out, and the
		// non_evaluate string followed by "m" is shown.
		if(!point_lat.equals("null") && point_lat != null){
			Float distanceNum = Float.parseFloat(list.get(position).get("distance").toString());
			// Worked cases: 120000 shows the farther_99km string; 2500 is divided to 2.5 and
			// passed through Tools.formatDecimal, and intValue keeps only the whole part before
			// "km"; 850.7 skips the division and shows "850m".
			if(distanceNum > 99000){
				distance = context.getResources().getString(R.string.farther_99km);
			}else{
				if(1000 <= distanceNum && distanceNum <= 99000){
					distanceNum = Tools.formatDecimal(distanceNum / 1000); 
					distance = String.valueOf(distanceNum.intValue()) + "km";
				}else{
					distance = String.valueOf(distanceNum.intValue()) + "m";
				}
			}
		}else{
			distance = context.getResources().getString(R.string.non_evaluate) + "m";
		}
		holder.distanceText.setText(distance);
		
		String image = list.get(position).get("default_image").toString();
		// The size parameters are joined with '&', so they extend a query string already present
		// in the stored URL.
		String imageUrl = image+"&width=200&height=120";
		loadImage(imageUrl,holder.logo);
		
		return convertView;
	}
	
	/**
	 * 启动异步加载图片的线程
	 * 
	 * @param imageUrl
	 *            图片在后台的URL
	 * @param imgView
	 *            图片控件
	 */
	private void loadImage(String imageUrl, ImageView imgView) {
		CallbackImpl callback = new CallbackImpl(imgView);
		Drawable cacheImage = loader.loadDrawable(imageUrl, callback);
		// A non-null result is a drawable the loader can hand over at once and is set here;
		// otherwise the callback built around imgView is left to fill the view.
		if (cacheImage != null) {
			imgView.setImageDrawable(cacheImage);
		}
	}
	
}
