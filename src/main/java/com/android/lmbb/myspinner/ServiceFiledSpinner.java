/*
 * Service item picker that titles its dialog service_field_title and sends the chosen text to the
 * Handler as message 3.
 */
package com.android.lmbb.myspinner;

import android.content.Context;
import android.util.AttributeSet;

import com.android.lmbb.R;

/**
 * 服务项的下拉选择框：选中的选项文字以消息3发给Handler
 */
public class ServiceFiledSpinner extends FormCustomSpinner {

	public ServiceFiledSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, 3, R.string.service_field_title);
	}
}
