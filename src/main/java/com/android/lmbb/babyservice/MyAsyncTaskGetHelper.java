/*
 * Runs one GET request off the main thread and hands the reply text to a Handler on the main
 * thread as a Message whose what is the flag given to the constructor. The token read from
 * LmbbApplication at construction is appended as access_token, and an empty token is first
 * restored from the LOGIN_STATUS preferences. A token in the reply that differs from the one sent
 * replaces it in the application and the preferences. Each screen makes a new task for every
 * request.
 */
package com.android.lmbb.babyservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.User;
import com.android.lmbb.util.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAsyncTaskGetHelper extends AsyncTask<String, Integer, String> {

	private Handler mHandler;

	private int mFlag;

	private Context mContext;

	private String mToken;

	private LmbbApplication app;

	public MyAsyncTaskGetHelper(Handler handler, int flag, Context context) {
		mHandler = handler;
		mFlag = flag;
		mContext = context;
		app = (LmbbApplication) mContext.getApplicationContext();
		// Read when the task is constructed, on the calling thread; a token set after that is not
		// seen by this task.
		mToken = app.getToken();
	}

	@Override
	protected String doInBackground(String... params) {

		// restoreLogin can still return "", and then access_token is sent empty.
		if (mToken.equals("") || mToken.length() < 1) {
			mToken = restoreLogin(mContext);
		}

		// params[0] must already hold a query string, because the token is joined with "&".
		String urlString = params[0] + "&access_token=" + mToken;
		HttpGet httpGet = new HttpGet(urlString);
		String returnData;
		// the access token is left out of the log
		Log.e("----- message send -----", params[0]);
		InputStream inputStream = null;

		// With no network, no request is made and the network error code string becomes the reply.
		if (!Tools.isNetworkAvailable(mContext)) {
			returnData = mContext.getResources().getString(R.string.network_error_code);
		} else {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				returnData = "";

				String line = null;
				// readLine drops line breaks, so the lines are joined with no separator.
				while ((line = reader.readLine()) != null) {
					returnData = returnData + line;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while sending or reading yields null, which onPostExecute turns into
				// the network error code.
				returnData = null;
			} finally {
				// Runs on success and on failure: the stream is closed and the connection manager
				// shut down, since the client is made for this one request.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return returnData;
	}

	/**
	 * Puts the saved login (token and user) into the application and returns its token; with no
	 * login saved it changes nothing and returns "". HttpUtils does the same before a POST.
	 */
	public static String restoreLogin(Context context) {
		// 没有取粗token，从SharedPreference取token
		SharedPreferences pref = context.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE);
		// "done" marks a saved login; without it the stored fields are not read.
		boolean done = pref.getBoolean("done", false);
		String token = "";

		if (done) {

			token = pref.getString("access_token", "");

			User user = new User();
			user.setUserID(pref.getString("user_id", ""));
			user.setUserName(pref.getString("user_name", ""));
			user.setNickName(pref.getString("nick_name", ""));
			user.setUrl(pref.getString("url", ""));
			user.setToken(token);
			user.setBirthday(pref.getString("birthday", ""));
			user.setGender(pref.getString("gender", ""));
			user.setPhone(pref.getString("phone_mob", ""));

			LmbbApplication app = (LmbbApplication) context.getApplicationContext();
			app.setUser(user);
			app.setToken(token);
			app.setIsLogin(true);
		}
		return token;
	}

	@Override
	protected void onPostExecute(String result) {

		// a failed request yields no response text; it goes on as the network error reply
		if (result == null) {
			result = mContext.getResources().getString(R.string.network_error_code);
		}

		// A result that does not parse as a JSON object ends here, with no token update and no
		// message, so the screen gets no reply.
		try {
			new JSONObject(result);
		} catch (JSONException ex) {
			return;
		}

		String strToken = Tools.parseToken(result);

		// Example: sent "abc" and reply token "abd" stores "abd"; reply "abc" changes nothing, and
		// "", "null" or a one-character token is ignored.
		if (!strToken.equals("") && !strToken.equals("null") && strToken.length() > 1
				&& (mToken.equals("") || !mToken.equals(strToken) || mToken.equals("null"))) {

			app.setToken(strToken);

			SharedPreferences pref = mContext.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE);
			SharedPreferences.Editor loginEdit = pref.edit();
			loginEdit.putString("access_token", strToken);
			// commit writes the token before returning, so a later restoreLogin reads the new
			// token.
			loginEdit.commit();
		}

		Log.e("----- message receive -----", result);

		// The network error reply is also toasted, and then goes to the handler like any other
		// reply, so the screen stops its progress bar and pull spinner.
		if (result.equals(mContext.getResources().getString(R.string.network_error_code))) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG)
					.show();
		}
		// what carries mFlag and obj the reply text; each screen switches on what.
		Message msg = mHandler.obtainMessage(mFlag, result);
		mHandler.sendMessage(msg);
	}
}
