/*
 * Shows a title and body text passed in the launching Intent's extras, and closes itself when the
 * cancel button is tapped.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.lmbb.R;

public class AboutLmbb extends Activity implements View.OnClickListener {

    // 标题
	private TextView mTitleText;
	
	// 内容
	private TextView mContentText;
	private String mTitle;
    private String mContent;
	
	// 关闭按钮
	private ImageButton mCancel;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_lmbb);
        
        // 初始化各个控件
        mTitleText = (TextView) findViewById(R.id.title);
        mContentText = (TextView) findViewById(R.id.content);
        
        // 从Intent中获取传递的值
        Bundle bundle = this.getIntent().getExtras();
        // Each key is optional: a missing key leaves that TextView with whatever text the layout
        // sets.
        if (bundle.containsKey("title")) {
    		mTitle = bundle.getString("title");
    		mTitleText.setText(mTitle);
    	}
        if (bundle.containsKey("content")) {
    		mContent = bundle.getString("content");
    		mContentText.setText(mContent);
    	}
        
        // 关闭按钮
        mCancel = (ImageButton)findViewById(R.id.cancel);
        // The activity itself is the listener, and onClick picks the action by view id.
        mCancel.setOnClickListener(this);
    }
	
	// 关闭按钮处理
	public void onClick(View src) {
		switch (src.getId()) {
	    	case R.id.cancel:
	    		// Closing goes through the normal back handling, so the activity finishes just as
	    		// it would on the Back key.
	    		this.onBackPressed();
	    		break;
    		default:
    			break;
		}
	}
	
}
