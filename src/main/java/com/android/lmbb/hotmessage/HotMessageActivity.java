/*
 * Runs one conversation with a single contact that arrives as a serialized ChatContact. On create
 * it asks the server for the chat history in ascending time order. The reply arrives through
 * mHandler with code 1 and is merged ahead of any messages already shown. The returned read id is
 * then reported back with a message.item.read request (code 2). Typed messages are shown at once
 * and posted on a worker thread, and a failed post removes the message again. Messages pushed
 * through the "chat_message" broadcast are appended as incoming, and tapping a row opens the goods
 * detail screen for that entry.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.babyservice.StoreServiceInfo;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.listviewadapter.ChatMsgViewAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.objects.ChatContact;
import com.android.lmbb.objects.ChatMsgEntity;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotMessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private LmbbApplication app;

	private ImageButton mCancel;
	private TextView mUserName;
	private TextView mPhone;
	private ImageView mImageView;
	private AsyncImageLoader loader;

	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private EditText mEditTextContent;
	private Button mSendBtn;
	private ProgressBar progressBar;
	/**
	 * Backing list for mAdapter; every path that adds or removes messages changes it and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

	private MyAsyncTaskGetHelper myAsync;


	private ChatContact contact;
	private final static int COUNT = 0;
	/**
	 * Id taken from the last successful history reply, sent back as Message__id to mark messages
	 * read.
	 */
	private String readChatId = "";

	/**
	 * Dispatches by the code given to each MyAsyncTaskGetHelper: 1 for the history request, 2 for
	 * the read receipt; msg.obj carries the response text.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			// 发送聊天内容
			case 0:
				String respMsg = msg.obj.toString();
				break;

			// 获取聊天记录
			case 1:
				updateMessageHistoryRecord(msg.obj.toString(), contact.getUserId());
				break;

			// 已读消息
			case 2:
				updateChatRead(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};
	private String[] msgArray = new String[]{};
	private String[] dataArray = new String[] {};

	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.hot_message);

		loader = new AsyncImageLoader(getResources().getDrawable(R.drawable.store_default_logo));

		// 注册广播
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("chat_message");
		registerReceiver(receiver, intFilter);
		// initView must come first, because initData binds the adapter to mListView, which
		// initView looks up.
		initView();
		initData();

		app = (LmbbApplication)this.getApplication();

		// The extras must hold a ChatContact under "contact", as BabyServiceHotMessage puts it
		// there.
		contact = (ChatContact)getIntent().getExtras().getSerializable("contact");
		mUserName.setText(contact.getUserName());
		mPhone.setText(contact.getPhone());
		loadImage(contact.getImage(), mImageView);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "message.chat");
		map.put("Message__to_user_id", contact.getUserId());
		// Ascending creation time puts the oldest message first, so the newest ends up at the
		// bottom of the list.
		map.put("Message__order_by", "create_time.asc");

		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, HotMessageActivity.this);
		myAsync.execute(new String[]{
				Tools.getRequestUrl(map).toString()
		});
	}

	private void initView()
	{
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);

		mCancel = (ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		mSendBtn = (Button) findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mUserName = (TextView)findViewById(R.id.user_name);
		mPhone = (TextView)findViewById(R.id.phone);

		progressBar = (ProgressBar)findViewById(R.id.progress_bar);

		mImageView = (ImageView)findViewById(R.id.iv_userhead);
	}

	private void updateMessageHistoryRecord(String respMsg, String fromUserId)
	{
		progressBar.setVisibility(View.GONE);

		Map<String, Object> map = Tools.parseMessageHistoryRecord(respMsg, fromUserId);
		boolean done = (Boolean)map.get("done");
		if (done)
		{
			// 聊天记录排在记录返回前已发送、已收到的消息之前
			mDataArrays.addAll(0, (ArrayList<ChatMsgEntity>)map.get("list"));
			mAdapter.notifyDataSetChanged();

			// read_id is only read when the parse reports done, so a failed history reply sends no
			// read receipt.
			readChatId = map.get("read_id").toString();
			feedBackMsgState();
		}
	}

	private void feedBackMsgState()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "message.item.read");
		map.put("Message__id", readChatId);

		myAsync = new MyAsyncTaskGetHelper(mHandler, 2, HotMessageActivity.this);
		myAsync.execute(new String[]{
				Tools.getRequestUrl(map).toString()
		});
	}

	private void updateChatRead(String respStr)
	{
		// The read receipt's reply is only logged; the screen does not change.
		Log.e("----- 已读消息返回 -----", respStr);
	}

	private void initData()
	{
		for (int i = 0; i < COUNT; i++)
		{
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(dataArray[i]);
			if (i % 2 == 0)
			{
				entity.setUserName("");
				entity.setMsgType(true);
			}
			else
			{
				entity.setUserName("");
				entity.setMsgType(false);
			}

			entity.setText(msgArray[i]);
			mDataArrays.add(entity);
		}

		// The adapter wraps mDataArrays directly, so later changes to that list show after
		// notifyDataSetChanged.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	private void send()
	{
		String contString = mEditTextContent.getText().toString();
		// Empty input shows the no_content toast and sends nothing; whitespace alone still counts
		// as content, since the text is not trimmed.
		if (contString.length() > 0)
		{
			final ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setUserName("");
			// false is the flag used for messages typed on this screen; the receiver uses true for
			// pushed ones.
			entity.setMsgType(false);
			entity.setText(contString);

			// The message is shown before the server answers; updateSendResult takes it back out
			// if the post fails.
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			mListView.invalidate();

			mEditTextContent.setText("");
			// Scrolling to the last row keeps the new message in view.
			mListView.setSelection(mListView.getCount() - 1);


			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", "message.item.add"));
			params.add(new BasicNameValuePair("Message__to_user_id", contact.getUserId()));
			params.add(new BasicNameValuePair("Message__content", contString));

			// 发送结果带着这条消息返回
			final Handler sendHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					updateSendResult(msg.obj.toString(), entity);
				}
			};

			Runnable networkTask = new Runnable(){
				@Override
				public void run()
				{
					// sendHandler ignores msg.what and treats every message it gets as this send's
					// result.
					HttpUtils httpUtils = new HttpUtils(sendHandler, 0, HotMessageActivity.this);
					httpUtils.createPostRequest(httpUtils.getFinalParams(params));
				}
			};

			new Thread(networkTask).start();
		}
		else
		{
			Toast.makeText(this, this.getResources().getString(R.string.no_content), Toast.LENGTH_LONG).show();
		}
	}

	// 发送失败：提示原因，撤下这条消息，内容放回输入框
	private void updateSendResult(String respMsg, ChatMsgEntity entity)
	{
		Map<String, Object> map = Tools.parseResponseInfo(respMsg);
		if (!(Boolean)map.get("done"))
		{
			Toast.makeText(this, map.get("msg").toString(), Toast.LENGTH_LONG).show();
			mDataArrays.remove(entity);
			mAdapter.notifyDataSetChanged();
			// insert at 0 puts the failed text ahead of anything typed since: if sending "hi"
			// fails after "ok" was typed, the box reads "hiok".
			mEditTextContent.getText().insert(0, entity.getText());
		}
	}

	private String getDate()
	{
		// Integer division turns milliseconds into whole seconds before formatting, e.g. 12345 ms
		// becomes "12".
		return Tools.formatTime(String.valueOf(System.currentTimeMillis() / 1000));
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.cancel:
			this.onBackPressed();
			break;

		case R.id.btn_send:
			send();
			break;

		default:
			break;
		}
	}

	// 开启广播
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("chat_message"))
			{
				Bundle bundle = intent.getExtras();
				// The array needs at least two entries; element 1 holds the message.
				final String[] strArr = bundle.getStringArray("chat_message");
				// Only the text before the first "____" is kept, so "hello____rest" gives "hello";
				// text without the marker is kept whole.
				String receive = strArr[1].split("____")[0];

				Log.e("---- 聊天记录 receiver ----", strArr[1]);

				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(getDate());
				entity.setUserName("");
				entity.setMsgType(true);
				entity.setText(receive);

				// Trimmed text framed by "---{" and "}---" is flagged as goods info for the
				// adapter; anything else is plain text.
				if (receive.trim().startsWith("---{") && receive.trim().endsWith("}---"))
				{
					Log.e("---- 广播接收器 true ----", receive);
					entity.setIsGoodsInfo(true);
				}
				else
				{
					Log.e("---- 广播接收器 false ----", receive);
					entity.setIsGoodsInfo(false);
				}

				// Pushed messages are appended at the end and the list scrolls to them.
				mDataArrays.add(entity);
				mAdapter.notifyDataSetChanged();
				mListView.invalidate();

				mListView.setSelection(mListView.getCount() - 1);
			}
		}
	};

	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);

		super.onDestroy();
	}

	// 点击商品消息，进入详情页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ChatMsgEntity entity = mDataArrays.get(position);
		// The row's goods id is passed to StoreServiceInfo under "goods_id".
		String goodsId = entity.getGoodsId();

		Intent intent = new Intent(HotMessageActivity.this, StoreServiceInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goodsId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void loadImage(String url, ImageView imageView)
	{
		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		// A cached drawable comes back at once and is shown here; otherwise the image is left to
		// the CallbackImpl built for this view.
		Drawable cacheImage = loader.loadDrawable(url, callbackImpl);

		if (null != cacheImage)
		{
			imageView.setImageDrawable(cacheImage);
		}
	}
}
