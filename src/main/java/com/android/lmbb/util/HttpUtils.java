package com.android.lmbb.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.main.LmbbApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The POST counterpart of MyAsyncTaskGetHelper: posts form fields to the server and hands the
 * reply text to the handler with msg.what set to the given code. createPostRequest blocks, so
 * callers run it on their own thread.
 */
public class HttpUtils {

	private Handler mHandler;

	private int mWhat;

	private Context mContext;

	private LmbbApplication app;

	public HttpUtils(Handler handler, int what, Context context) {
		mHandler = handler;
		mWhat = what;
		mContext = context;
		app = (LmbbApplication) context.getApplicationContext();
	}

	/**
	 * The caller's fields plus access_token. With no token in the application, the saved login
	 * supplies the token and the user first (MyAsyncTaskGetHelper.restoreLogin); with none saved
	 * the token is "".
	 */
	public List<NameValuePair> getFinalParams(List<NameValuePair> params) {
		String token = app.getToken();
		if (token == null || token.equals("")) {
			token = MyAsyncTaskGetHelper.restoreLogin(mContext);
		}
		List<NameValuePair> finalParams = new ArrayList<NameValuePair>(params);
		finalParams.add(new BasicNameValuePair("access_token", token));
		return finalParams;
	}

	/**
	 * Posts the fields (UTF-8 form) to the server's base URL and passes the reply on as the GET
	 * helper does: a failed request goes to the handler as the network error reply, a reply that is
	 * not JSON sends nothing, a renewed access_token is saved, and any other reply goes to the
	 * handler.
	 */
	public void createPostRequest(List<NameValuePair> params) {
		String returnData;
		Log.e("----- post send -----", params.toString());
		if (!Tools.isNetworkAvailable(mContext)) {
			returnData = mContext.getResources().getString(R.string.network_error_code);
		} else {
			HttpClient httpClient = new DefaultHttpClient();
			InputStream inputStream = null;
			try {
				HttpPost httpPost = new HttpPost(Tools.getApiUrl());
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				returnData = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				returnData = null;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// handled on the handler's thread, as the GET helper's onPostExecute is (it may show a toast)
		final String reply = returnData;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new PostReply(mHandler, mWhat, mContext).deliver(reply);
			}
		});
	}

	/**
	 * Reuses MyAsyncTaskGetHelper's reply handling (null as the network error reply, dropping
	 * non-JSON replies, token renewal, the handler message) for a POST reply. It is never executed
	 * as a task.
	 */
	private static class PostReply extends MyAsyncTaskGetHelper {

		PostReply(Handler handler, int what, Context context) {
			super(handler, what, context);
		}

		void deliver(String result) {
			onPostExecute(result);
		}
	}
}
