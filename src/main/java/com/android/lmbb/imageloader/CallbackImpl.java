package com.android.lmbb.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts the image the loader hands back into the ImageView it was built for.
 */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {

	private ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		imageView.setImageDrawable(imageDrawable);
	}
}
