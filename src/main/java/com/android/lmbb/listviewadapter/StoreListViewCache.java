/*
 * Finds and keeps the views of one row, each on first request, so binding the row again skips
 * findViewById. Each getter tests its field for null, looks the view up by id under baseView, and
 * returns the kept view on every later call; text_3 gets its strike-through flag only on that
 * first lookup. When an id is absent, the field stays null, the search repeats on the next call,
 * and getTextView_3 throws at getPaint.
 */
package com.android.lmbb.listviewadapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lmbb.R;

public class StoreListViewCache {
	private ImageView imageView ;
	private TextView textView_1 ;
	private TextView textView_2 ;
	private TextView textView_3 ;
	private TextView textView_4 ;
	private TextView textView_5 ;
	private TextView textView_6 ;
	private TextView textView_7 ;
	/**
	 * Every getter searches under this root, so it must contain portrait and text_1 to text_7.
	 */
	private View baseView ;
	
	public StoreListViewCache (View baseView){
		this.baseView = baseView ;
	}
	
	public TextView getTextView_3() {
		// On first lookup, text_3 is drawn struck through: the flag is added to the paint's others.
		if(textView_3 == null){
			textView_3 = (TextView) baseView.findViewById(R.id.text_3);
			textView_3.getPaint().setFlags(textView_3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		return textView_3;
	}
	
	public ImageView getImageView() {
		if(imageView == null)imageView = (ImageView) baseView.findViewById(R.id.portrait);
		return imageView;
	}
	public TextView getTextView_1() {
		if(textView_1 == null)textView_1 = (TextView) baseView.findViewById(R.id.text_1);
		return textView_1;
	}
	public TextView getTextView_2() {
		if(textView_2 == null)textView_2 = (TextView) baseView.findViewById(R.id.text_2);
		return textView_2;
	}

	public TextView getTextView_4() {
		if(textView_4 == null)textView_4 = (TextView) baseView.findViewById(R.id.text_4);
		return textView_4;
	}
	public TextView getTextView_5() {
		if(textView_5 == null)textView_5 = (TextView) baseView.findViewById(R.id.text_5);
		return textView_5;
	}
	public TextView getTextView_6() {
		if(textView_6 == null)textView_6 = (TextView) baseView.findViewById(R.id.text_6);
		return textView_6;
	}
	public TextView getTextView_7() {
		if(textView_7 == null)textView_7 = (TextView) baseView.findViewById(R.id.text_7);
		return textView_7;
	}
	
	
}
