/*
 * Behaves as a plain Gallery; only the constructor used when inflating from a layout is given.
 */
package com.android.lmbb.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页广告轮播
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
