package com.android.lmbb.myspinner;

import android.widget.TextView;

/**
 * 列表的ViewHolder类，封装数据
 */
public class ViewHolder {

	/** 列表中的数据模型 */
	public TextView textView;

}
