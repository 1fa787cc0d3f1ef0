/*
 * Supplies Html.fromHtml with placeholder drawables whose images are downloaded off the UI thread.
 * getDrawable returns an empty URLDrawable at once and starts an ImageGetterAsyncTask. That task's
 * doInBackground calls fetchDrawable, which reads from or fills a per-instance soft-reference
 * cache, decodes the stream and sizes the image to the screen width. onPostExecute then puts the
 * result into the URLDrawable and asks the TextView to lay out again. The context must be an
 * Activity, because getDefaultImageBounds casts it.
 */
package com.android.lmbb.htmlimageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Display;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// Android想要使用Html类来显示图片Html标签的话，我们首先需要为Html.fromHtml()方法提供一个ImageGetter对象，
// 这个ImageGetter对象是需要我们自己实现的，而如果我们想要在其中加入一些其它自定义的功能或者调用一些类库的功能，
// 则需要自己来实现ImageGetter接口。ImageGetter接口只要求实现一个getDrawable()方法，返回的值必须是一个Drawable对象，
// 而getDrawable()方法中接收的参数是正常在HTML标签中图片的路径。setBounds()这方法需要你自己算好图片的位置和宽高，
// 而且宽和高必须是大于0的数，否则图片无法正常绘制，
// 算法如下：左边离左侧的位置、上边距离顶端的位置、右边距离左侧的位置、下边距离顶部的位置。
public class URLImageGetter implements Html.ImageGetter {

	/**
	 * Keyed by the image URL string. A soft reference lets the system clear a decoded image under
	 * memory pressure, while its key stays in the map.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	TextView mTextView;
	Context mContext;

	public URLImageGetter(Context context, TextView textView) {

		imageCache = new HashMap<String, SoftReference<Drawable>>();
		mTextView = textView;
		mContext = context;
	}

	/**
	 * Html calls this once per img tag while parsing. Returning the empty placeholder at once
	 * keeps parsing from waiting on the network.
	 */
	public Drawable getDrawable(String source) {
		URLDrawable urlDrawable = new URLDrawable(mContext);
		ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask(urlDrawable);
		getterTask.execute(source);
		return urlDrawable;
	}

	/* use a inner class because AsyncTask class can only be used once */
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable urlDrawable;

		public ImageGetterAsyncTask(URLDrawable d) {
			this.urlDrawable = d;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			return fetchDrawable(source);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				// The placeholder now draws the fetched image, and requestLayout makes the
				// TextView measure and draw again. A null result leaves the placeholder empty.
				urlDrawable.drawable = result;
				URLImageGetter.this.mTextView.requestLayout();
			}
		}
	}

	/**
	 * Runs on the task's background thread. It returns null on any exception, such as a malformed
	 * URL or an I/O error, and when nothing can be drawn.
	 */
	public Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;
		try {
			if (imageCache.containsKey(urlString)) {
				SoftReference<Drawable> softReference = imageCache
						.get(urlString);
				if (softReference.get() != null) {
					drawable = softReference.get();
				}
			} else {
				URL url = new URL(urlString);
				// createFromStream returns null when the stream cannot be decoded. That null is
				// still cached on the next line, so later calls for the URL also return null.
				drawable = Drawable.createFromStream(url.openStream(), "src");
				imageCache.put(urlString, new SoftReference<Drawable>(drawable));
			}
		} catch (Exception e) {
			return null;
		}
		// 缓存已被回收或图片解码失败
		if (drawable == null) {
			return null;
		}
		// Every image gets the same box, whatever its own size.
		Rect rect = getDefaultImageBounds(mContext);
		drawable.setBounds(rect);
		return drawable;
	}

	/**
	 * 根据屏幕的宽度设置默认显示的图片大小
	 * 
	 * @param context
	 * @return
	 */
	public Rect getDefaultImageBounds(Context context) {
		// The cast throws ClassCastException for any Context that is not an Activity.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		// This is a 4:3 box across the full screen width. For example, a width of 1080 gives a
		// height of 810.
		int height = width * 3 / 4;
		return new Rect(0, 0, width, height);
	}
}
