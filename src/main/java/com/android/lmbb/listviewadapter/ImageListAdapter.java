package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;

import java.util.List;

/**
 * 带图片的列表适配器的共同部分
 *
 * The rows (T: the HashMaps of a Tools.parseXxx list, or typed objects) are kept as given. Each
 * row's picture is loaded by loadImage; defaultImage shows when it cannot be loaded.
 */
public abstract class ImageListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	private AsyncImageLoader loader;

	public ImageListAdapter(Context context, List<T> list, int defaultImage) {
		this.context = context;
		this.list = list;
		loader = new AsyncImageLoader(context.getResources().getDrawable(defaultImage));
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
	 * 异步加载图片
	 */
	protected void loadImage(String url, ImageView imageView) {
		// A non-null return is the cached image; otherwise the CallbackImpl sets it later.
		CallbackImpl callback = new CallbackImpl(imageView);
		Drawable cacheImage = loader.loadDrawable(url, callback);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
