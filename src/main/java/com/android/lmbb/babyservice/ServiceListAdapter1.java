/*
 * Array adapter that binds ImageAndTextServices items into rows built from the universal_list_item
 * layout. Each row keeps a ViewCacheServices in its tag so recycled rows skip the view lookups.
 * Images come through an AsyncImageLoader created with the logo drawable. The callback finds the
 * image view in the owning ListView by the image URL, which getView stores as the image view's
 * tag.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;

import java.util.List;

/**
 * 本地店铺搜索列表的适配器
 * 
 */
public class ServiceListAdapter1 extends ArrayAdapter<ImageAndTextServices> {
	
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	
	public ServiceListAdapter1(Activity activity, List<ImageAndTextServices> imageAndText, ListView listView) {
		super(activity, 0, imageAndText);
		// Kept so the image callback can search the list for the view that still shows a given
		// URL.
		this.listView = listView;
		//获得默认的图像
		asyncImageLoader = new AsyncImageLoader(activity.getApplicationContext().getResources().getDrawable(R.drawable.logo));
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		//取得当前的activity
		Activity activity = (Activity)getContext();
		View rowView = convertView;
		ViewCacheServices viewCache;
		// A new row is inflated only when there is no recycled view; otherwise the cached holder
		// is taken from the tag.
		if(rowView == null) {
			//获取通用的布局文件
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.universal_list_item, null);
			
			viewCache = new ViewCacheServices(rowView);
			rowView.setTag(viewCache);
			
		} else {
			viewCache = (ViewCacheServices)rowView.getTag();
		}
		//获取当前所要刷新的数据信息
		ImageAndTextServices imageAndText = getItem(position);
		//获取图像的地址
		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = viewCache.getImageView();
	
		// Tagging with the URL lets the callback find the right view; a recycled row gets a new
		// tag, so an image that arrives late for its old URL no longer matches it.
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				Log.e("------- ServiceListAdapter --------", imageUrl);
				//如果找到对应的图像则显示图像
				ImageView imageViewByTag = (ImageView)listView.findViewWithTag(imageUrl);
				if(imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		//设置图像显示
		imageView.setImageDrawable(cachedImage);
		
		TextView textView_1 = viewCache.getTextView_1();
		TextView textView_2 = viewCache.getTextView_2();
		TextView textView_3 = viewCache.getTextView_3();
		TextView textView_4 = viewCache.getTextView_4();
		TextView textView_5 = viewCache.getTextView_5();
		TextView textView_6 = viewCache.getTextView_6();
		TextView textView_7 = viewCache.getTextView_7();
		textView_1.setText(imageAndText.getText_1());
		textView_2.setText(imageAndText.getText_2());
		textView_3.setText(imageAndText.getText_3());
		textView_4.setText(imageAndText.getText_4());
		textView_5.setText(imageAndText.getText_5());
		textView_6.setText(imageAndText.getText_6());
		textView_7.setText(imageAndText.getText_7());
		return rowView;
	}

	
}
