/*
 * Advertising screen that only runs the base onCreate and sets no layout.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * 
 * @Description:展示广告的类
 *
 */
public class ShowAdverView extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
