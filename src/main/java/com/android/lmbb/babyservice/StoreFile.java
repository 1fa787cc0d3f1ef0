/*
 * Empty Activity: onCreate only calls the base class and sets no layout.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;

public class StoreFile  extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
