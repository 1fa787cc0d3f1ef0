/*
 * Shows balance transactions as ListView rows, each with a brief, a formatted time and a signed,
 * coloured amount. getView reuses recycled rows through a ViewHolder in the view tag. For each row
 * it reads the keys brief, dealTime, property and funds from the map at that position.
 * updateListView swaps the backing list and asks the ListView to redraw.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.util.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 我的交易ListView适配器
 *
 */
public class MyTradeListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private AsyncImageLoader loader;
	
	public MyTradeListAdapter(Context context,List<HashMap<String, Object>> list){
		this.context = context;
		this.list = list;
		loader= new AsyncImageLoader(this.context.getResources().getDrawable(
				R.drawable.logo));
	}
	
	/**
	 * 更新ListView
	 */
	public void updateListView(List<HashMap<String, Object>> list) {
		// Keeps the caller's list reference and triggers getCount and getView again through
		// notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * 返回当前ListView Item数
	 */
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
	 * ViewHolder内部类 优化Listview加载效果
	 */
    public static class ViewHolder {
    	TextView briefText;
    	TextView timeText;
    	TextView fundsText;
    }
	
    /**
     * 根据position位置取出容器视图
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three text views are cached in the holder; a recycled row
		// gets them back from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_trade_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.briefText = (TextView) convertView.findViewById(R.id.brief);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.fundsText = (TextView) convertView.findViewById(R.id.funds);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.briefText.setText(list.get(position).get("brief").toString());
		holder.timeText.setText(Tools.formatTime(list.get(position).get("dealTime").toString()));
		String property = list.get(position).get("property").toString();
		String funds = list.get(position).get("funds").toString();
		
		// A property of "1" marks money in, so "25.00" becomes "+25.00" in the add colour; "2"
		// becomes "-25.00" in the reduce colour. Any other value sets neither text nor colour, so
		// a recycled row keeps what it last showed.
		if(property.equals("1")){
			funds = "+"+funds;
			holder.fundsText.setText(funds);
			holder.fundsText.setTextColor(context.getResources().getColor(R.color.my_balance_list_add));
		}else if(property.equals("2")){
			funds = "-"+funds;
			holder.fundsText.setText(funds);
			holder.fundsText.setTextColor(context.getResources().getColor(R.color.my_balance_list_reduce));
		}
		// Bold is applied on every bind, whatever the property.
		holder.fundsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		return convertView;
	}
	
}
