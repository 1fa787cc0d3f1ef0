package com.android.lmbb.util;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the cart list (MyShoppingCartAdapter): the refund row's check box, name and
 * price, plus the goods image, store name and quantity.
 */
public class MyShoppingCartViewHolder extends OrderRefundViewHolder {

	public ImageView image;
	public TextView storeName;
	public TextView quantity;
}
