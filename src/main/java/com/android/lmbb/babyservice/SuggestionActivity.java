/*
 * Shows a web page in a WebView. onCreate reads the "url" and "title" extras from the starting
 * intent, loads the url with JavaScript on and puts the title in the header. A custom client
 * catches one fixed address and opens RecipientInfoActivity instead of loading it. The back key
 * first walks the page history before leaving the activity.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.lmbb.R;

/**
 * @function 用WebView展示传入url的页面
 */
public class SuggestionActivity extends Activity {

	// 返回按钮
	private ImageButton mCancel;
	// 标题
    private TextView titleText;
    private WebView webView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);

        titleText = (TextView)findViewById(R.id.title);
        // 返回按钮
        mCancel = (ImageButton)this.findViewById(R.id.cancel);
        // The header button calls onBackPressed directly, which skips onKeyDown, so it closes the
        // activity even when the page has history.
        mCancel.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// 回退 关闭
        		onBackPressed();
        	}
        });
        
        webView = (WebView)this.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras; getExtras returns null without them, and this
        // line would then throw.
        String url =  bundle.getString("url");
        webView.loadUrl(url);
        webView.setWebViewClient(new MyWebViewClient());
        String title = bundle.getString("title");
        titleText.setText(title);  
    }
    
    /**
     * Links followed inside the page come through here; returning false lets the WebView load the
     * link itself.
     */
    private class MyWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		boolean result = false;
    		Uri uri = Uri.parse(url);
    		String url_match = uri.toString();
    		// The comparison is exact, so the same address with a trailing slash or a query string
    		// does not match and loads normally.
    		if(url_match.equals("http://www.appshop.example/applottery")){
    			// 跳转到收件人信息活动
    			Intent i = new Intent(SuggestionActivity.this, RecipientInfoActivity.class);
    			startActivity(i);
    			result = true;
    		}
    		return result;
    	}
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when the WebView has no earlier page does the default handling run and finish the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
