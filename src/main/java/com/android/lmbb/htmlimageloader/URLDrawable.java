package com.android.lmbb.htmlimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder that URLImageGetter hands to Html.fromHtml before the image has arrived. It takes
 * the same screen-wide 4:3 bounds that URLImageGetter gives the loaded image, so the text keeps
 * its room, and draws the image once the task has filled in drawable.
 */
public class URLDrawable extends BitmapDrawable {

	/** The loaded image; null until URLImageGetter's task sets it. */
	protected Drawable drawable;

	public URLDrawable(Context context) {
		super(context.getResources(), (Bitmap) null);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		setBounds(0, 0, width, width * 3 / 4);
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
