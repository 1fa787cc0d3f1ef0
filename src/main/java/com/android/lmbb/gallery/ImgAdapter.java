/*
 * Feeds a Gallery one full-size, stretched ImageView per URL in imgList. Each view shows the logo
 * first, then takes its picture from AsyncImageLoader: at once if the image is cached, or later
 * through the callback.
 */
package com.android.lmbb.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.lmbb.R;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;

import java.util.ArrayList;

/**
 * 广告轮播的适配器：每个图片地址一张图，位置与广告列表的位置一一对应
 */
public class ImgAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> imgList;
	private AsyncImageLoader loader;

	public ImgAdapter(Context context, ArrayList<String> imgList) {
		this.context = context;
		this.imgList = imgList;
		// One loader per adapter, so its cache serves every getView call; the logo is also the
		// image handed back when a download fails.
		loader = new AsyncImageLoader(context.getResources().getDrawable(R.drawable.logo));
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		// 图片未取到前显示默认图
		imageView.setImageResource(R.drawable.logo);
		// A cached image comes back at once and replaces the logo here; on null, the CallbackImpl
		// holding this view receives the picture later.
		Drawable drawable = loader.loadDrawable(imgList.get(position), new CallbackImpl(imageView));
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
		return imageView;
	}
}
