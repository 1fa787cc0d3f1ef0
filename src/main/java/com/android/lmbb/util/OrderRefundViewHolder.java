package com.android.lmbb.util;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Row holder of the refund list (RefundListAdapter). The screen reads it back from the row's tag
 * and toggles check itself.
 */
public class OrderRefundViewHolder {

	public CheckBox check;
	public TextView goodsName;
	public TextView price;
}
