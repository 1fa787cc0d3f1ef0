/*
 * Sends the typed text as feedback in a feedback.item.add POST on a background thread and reports
 * the server's answer. HttpUtils gets mHandler and tag 0, and mHandler passes the reply to
 * updateFeedBack. updateFeedBack turns the submit button back on and closes the screen on success.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProposalActivity extends Activity implements View.OnClickListener{

	private EditText mEdit ;
	private ImageButton mCancel ;
	private Button mCommit ;
	MyAsyncTaskGetHelper myAsync ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proposal_activity);

		mEdit = (EditText)findViewById(R.id.proposal_edit) ;
		
		mCancel = (ImageButton)findViewById(R.id.cancel) ;
		mCancel.setOnClickListener(this);
		
		mCommit = (Button)findViewById(R.id.commit) ;
		mCommit.setOnClickListener(this);
	}
	
	private void commit(){
		// Trimming first means text of only spaces counts as empty and gets the prompt instead of
		// a request.
		String text = mEdit.getText().toString().trim() ;
		if(text.length() > 0){
			List<NameValuePair> params = new ArrayList<NameValuePair>() ;
			params.add(new BasicNameValuePair("method", "feedback.item.add"));
			params.add(new BasicNameValuePair("Feedback__content" , text)) ;
			// The POST runs on its own thread because Android forbids network calls on the UI
			// thread. The reply returns to the UI through mHandler.
			Runnable networkTask = new Runnable() {
			         
			        @Override
			        public void run() {
			            // 在这里进行 http request.网络请求相关操作
			            // 得到服务器返回的信息后，利用Handler对象来实现更新UI的操作 
			        	HttpUtils httpUtils = new HttpUtils(mHandler , 0 , ProposalActivity.this) ;
			        	httpUtils.createPostRequest(httpUtils.getFinalParams(params)) ;
			            
			        }
			    };
			new Thread(networkTask).start(); 
			// Stays disabled until updateFeedBack runs, so only one submit is in flight at a time.
			mCommit.setEnabled(false) ;
		}else{
			Toast.makeText(this, "请输入您的意见和建议!", Toast.LENGTH_LONG).show() ;
		}
		
	}
	
	private void updateFeedBack(String respStr){
		// Turned back on before parsing, so a failed submit can be sent again.
		mCommit.setEnabled(true) ;
		HashMap<String , Object> respMap = Tools.parseFeedBack(respStr) ;
		boolean done = (Boolean)respMap.get("done") ;
		if(done){
			Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show() ;
			finish() ;
		}else{
			String msg = respMap.get("msg").toString() ;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
		}
	}
	
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				String responseMsg = msg.obj.toString() ;
				updateFeedBack(responseMsg) ;
				break ;
			default:
				break ;
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		int id = view.getId() ;
		switch(id){
		case R.id.cancel:
			this.onBackPressed() ;
			break ;
		case R.id.commit:
			commit() ;
			break ;
		default:
			break ;
		}
	}
}
