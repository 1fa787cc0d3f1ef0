/*
 * Puts a text field between two buttons from the myedittext layout. Both buttons share one click
 * handler that reads the field, steps the number and writes it back.
 */
package com.android.lmbb.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.lmbb.R;

/**
 * 数量输入框：“-”、数量、“+”（myedittext），数量最小为1
 */
public class MyEditText extends LinearLayout implements View.OnClickListener {

	private EditText editText;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.myedittext, this, true);
		editText = (EditText) findViewById(R.id.et01);
		((Button) findViewById(R.id.bt01)).setOnClickListener(this);
		((Button) findViewById(R.id.bt02)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = editText.getText().toString();
		// An empty field counts as 1, and minus never goes below 1: "1" stays 1, "3" becomes 2,
		// and plus on an empty field gives 2.
		int num = text.length() == 0 ? 1 : Integer.parseInt(text);
		if (v.getId() == R.id.bt01) {
			num = num > 1 ? num - 1 : 1;
		} else {
			num++;
		}
		editText.setText(String.valueOf(num));
	}
}
