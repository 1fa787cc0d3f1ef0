/*
 * Category picker that titles its dialog chose_category and sends the chosen text to the Handler
 * as message 4.
 */
package com.android.lmbb.myspinner;

import android.content.Context;
import android.util.AttributeSet;

import com.android.lmbb.R;

/**
 * 需求分类的下拉选择框：选中的分类名以消息4发给Handler
 */
public class CustomerSpinner extends FormCustomSpinner {

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, 4, R.string.chose_category);
	}
}
