/*
 * Lets a ListView sit inside a ScrollView by replacing the height limit it is given while
 * measuring.
 */
package com.android.lmbb.listviewadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：按全部行的高度测量自己，所以每一行都显示出来，由外面的ScrollView滚动
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec stores its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can carry; with AT_MOST the list measures every row and takes their
		// total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
