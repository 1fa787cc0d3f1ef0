/*
 * Loads the user's saved recipient name, phone and address into three fields and lets the user
 * edit and save them. onCreate sends user.address.item.get under tag 1, and getRecipientInfo fills
 * the fields from the reply. commit posts user.address.item.edit on a background thread under tag
 * 0, and updateRecipientInfo closes the screen on success. Both replies pass through mHandler, so
 * the fields are updated on the UI thread.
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
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecipientInfoActivity extends Activity implements View.OnClickListener{

	private ImageButton mCancel ;
	private Button mCommit ;
	private EditText mNameEdit , mAddressEdit , mPhoneEdit ;
	private LmbbApplication app ;
	private MyAsyncTaskGetHelper myAsync ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipient_info);
		// The cast holds only if the manifest sets LmbbApplication as the application class;
		// otherwise it throws ClassCastException.
		app = (LmbbApplication)getApplicationContext() ;
		mNameEdit = (EditText)findViewById(R.id.name) ;
		mAddressEdit = (EditText)findViewById(R.id.address) ;
		mPhoneEdit = (EditText)findViewById(R.id.phone) ;
		mCommit = (Button)findViewById(R.id.commit) ;
		mCommit.setOnClickListener(this);
		mCancel = (ImageButton)findViewById(R.id.cancel) ;
		mCancel.setOnClickListener(this);
		
		// The fetch starts as the screen opens, so anything typed before the reply arrives is
		// overwritten by getRecipientInfo.
		Map<String , Object> map = new HashMap<String, Object>() ;
		map.put("method", "user.address.item.get") ;
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this) ;
		myAsync.execute(Tools.getRequestUrl(map).toString()) ;
		
	}
	
	
	
	/**
	 * Sends the field values as typed, without trimming, and an empty field goes as an empty
	 * string. The POST runs on a new thread because network calls are not allowed on the UI
	 * thread.
	 */
	private void commit(){
		String name = mNameEdit.getText().toString() ;
		String phone = mPhoneEdit.getText().toString() ;
		String address = mAddressEdit.getText().toString() ;
		// Each submit sends its own fields, which its thread alone reads.
		final List<NameValuePair> params = new ArrayList<NameValuePair>() ;
		params.add(new BasicNameValuePair("method", "user.address.item.edit"));
		params.add(new BasicNameValuePair("UserAddress__consignee" , name)) ;
		params.add(new BasicNameValuePair("UserAddress__address" , address)) ;
		params.add(new BasicNameValuePair("UserAddress__mobile" , phone)) ;
		Runnable networkTask = new Runnable() {
	         
	        @Override
	        public void run() {
	            // 在这里进行 http request.网络请求相关操作
	            // 得到服务器返回的信息后，利用Handler对象来实现更新UI的操作 
	        	HttpUtils httpUtils = new HttpUtils(mHandler , 0 , RecipientInfoActivity.this) ;
	        	httpUtils.createPostRequest(httpUtils.getFinalParams(params)) ;
	            
	        }
	    };
	    new Thread(networkTask).start();
	}
	
	/**
	 * Only success closes the screen. On failure the edits stay in place so the user can correct
	 * them and send again.
	 */
	private void updateRecipientInfo(String resp){
		Map<String , Object> map = Tools.parseModifyRecipientInfo(resp) ;
		boolean done = (Boolean)map.get("done") ;
		if(done){
			Toast.makeText(this, getResources().getString(R.string.recipient_commit_suc), Toast.LENGTH_LONG).show() ;
			finish() ;
		}else{
			String msg = map.get("msg").toString() ;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
		}
		
	}
	
	/**
	 * On success the three fields take the consignee, mobile and address values. On failure they
	 * keep what they held and the server's msg is shown.
	 */
	private void getRecipientInfo(String resp){
		Map< String , Object> map = Tools.parseGetRecipientInfo(resp) ;
		boolean done = (Boolean)map.get("done") ;
		if(done){
			mNameEdit.setText(map.get("consignee").toString()) ;
			mPhoneEdit.setText(map.get("mobile").toString()) ;
			mAddressEdit.setText(map.get("address").toString()) ;
		}else{
			String msg = map.get("msg").toString() ;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
		}
	}
	
	/**
	 * There is no default branch, so any what other than 0 or 1 is ignored.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				String responseMsg = msg.obj.toString() ;
				updateRecipientInfo(responseMsg) ;
				break ;
			case 1:
				String resp = msg.obj.toString() ;
				getRecipientInfo(resp) ;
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
