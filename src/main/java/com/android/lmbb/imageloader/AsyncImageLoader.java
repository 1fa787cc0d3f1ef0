package com.android.lmbb.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片
 *
 * Keeps the images it has loaded in a soft-reference cache keyed by URL. loadDrawable returns a
 * cached image at once; otherwise it returns null, loads the URL on a background thread and
 * hands the image to the callback on the UI thread. The default image given to the constructor
 * is handed to the callback when an image cannot be loaded.
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache;
	private Drawable defaultImage;
	private Handler handler;

	public AsyncImageLoader(Drawable defaultImage) {
		this.defaultImage = defaultImage;
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * @param imageUrl
	 *            图片的URL
	 * @param imageCallback
	 *            图片加载完成后在UI线程中回调
	 * @return 缓存中的图片，没有则返回null
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// The cache is read and written only on the UI thread, so it needs no locking.
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							imageCallback.imageLoaded(drawable, imageUrl);
						} else {
							// A failed load is not cached, so the next request tries again.
							imageCallback.imageLoaded(defaultImage, imageUrl);
						}
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 从网络下载图片，失败时返回null
	 */
	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
