/*
 * A plain ListView with only the constructor used when it is inflated from XML.
 */
package com.android.lmbb.allregionspopupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全部区域页面的列表（左列父级区域，右列子区域）
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
