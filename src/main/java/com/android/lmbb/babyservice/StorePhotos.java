/*
 * Shows an empty activity that sets no layout and does nothing beyond default creation.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;


public class StorePhotos  extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
