/*
 * Shows the signed-in user's chat contacts and keeps an XMPP login going for live messages. On
 * create it registers for the "chat_message" broadcast and, when the app reports a login, fetches
 * the user's details; the parsed account and password feed a login on a background thread. Each
 * resume and each broadcast reruns initChatList, whose HTTP response comes back through mHandler
 * with code 1 and rebuilds the contact list. Tapping a contact clears its unread count and opens
 * the conversation screen with that contact. The buttons open the history screen, or the send or
 * login screen depending on login state.
 */
package com.android.lmbb.hotmessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.babyservice.MyAsyncTaskGetHelper;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.objects.ChatContact;
import com.android.lmbb.objects.ChatMsgEntity;
import com.android.lmbb.openfireclient.ClientConServer;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BabyServiceHotMessage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int REQUEST_CODE = 1000;

	private Button sendBtn, mHistoryRecord;
	private LmbbApplication app;
	private ProgressBar progressBar;
	private TextView welcomeText;


	private List<ChatMsgEntity> list;
	private ListView listView;
	private ChatObjectListAdapter chatAdapter;

	private ArrayList<ChatContact> contactList;
	private LinkedList<ChatContact> linkedList;
	private HashMap<String, ChatContact> contactMap;

	private MyAsyncTaskGetHelper myAsync;


	/**
	 * Routes async HTTP responses by the code given to MyAsyncTaskGetHelper: 0 from
	 * initXmppClient, 1 from initChatList; msg.obj holds the response text.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 获取用户信息后登录 openfire
			case 0:
				String resp = msg.obj.toString();
				updateInitXmppClient(resp);
				break;

			// 获取 历史聊天记录
			case 1:
				String respStr = msg.obj.toString();
				updateChatContactList(respStr);
				break;

			default:
				break;
			}
		}
	};

	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.baby_service_hot_message);

		// 注册广播
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("chat_message");
		registerReceiver(receiver, intFilter);

		// Must be set before initXmppClient, which reads the login flag from it.
		app = (LmbbApplication)BabyServiceHotMessage.this.getApplication();

		initXmppClient();

		sendBtn = (Button)findViewById(R.id.send_request);
		sendBtn.setOnClickListener(this);

		mHistoryRecord = (Button)findViewById(R.id.history_record);
		mHistoryRecord.setOnClickListener(this);

		progressBar = (ProgressBar)findViewById(R.id.progress_bar);

		welcomeText = (TextView)findViewById(R.id.welcome_hot_message);
		welcomeText.setVisibility(View.GONE);


		list = new ArrayList<ChatMsgEntity>();
		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(this);

		linkedList = new LinkedList<ChatContact>();
		contactList = new ArrayList<ChatContact>();
		// The adapter starts on the empty contactList; updateChatContactList later hands it the
		// parsed list.
		chatAdapter = new ChatObjectListAdapter(BabyServiceHotMessage.this, contactList);
		listView.setAdapter(chatAdapter);
	}

	public void onResume()
	{
		super.onResume();

		// Reloading here refreshes the contacts each time the user comes back, for example from a
		// conversation.
		initChatList();
	}

	// 请求聊天记录集合
	public void initChatList()
	{
		// Clearing first shows an empty list while the request is in flight, instead of the
		// previous rows beside the spinner.
		contactList.clear();
		chatAdapter.updateListView(contactList);

		progressBar.setVisibility(View.VISIBLE);

		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("method", "message.last.user");

		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, BabyServiceHotMessage.this);
		myAsync.execute(new String[]{
				Tools.getRequestUrl(reqMap).toString()
		});
	}

	// 初始化 openfire
	private void initXmppClient()
	{
		// Without a login no request is made and no XMPP session is started.
		if (app.getIsLogin())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "user.item.get");

			myAsync = new MyAsyncTaskGetHelper(mHandler, 0, BabyServiceHotMessage.this);
			myAsync.execute(new String[]{
					Tools.getRequestUrl(map).toString()
			});
		}
	}

	// 初始化聊天对象列表
	private void updateChatContactList(String resp)
	{

		progressBar.setVisibility(View.GONE);

		Map<String, Object> map = Tools.parseChatContactList(resp);
		boolean done = (Boolean)map.get("done");
		if (done)
		{
			// contactList is replaced, not filled, so onItemClick indexes into the same parsed
			// list the adapter now shows.
			contactMap = (HashMap<String, ChatContact>)map.get("map");
			contactList = (ArrayList<ChatContact>)map.get("list");

			// An empty result only shows the welcome text and does not touch the adapter, which
			// keeps the empty list it was given in initChatList.
			if (contactList.size() > 0)
			{
				chatAdapter.updateListView(contactList);
				welcomeText.setVisibility(View.GONE);
			}
			else
			{
				welcomeText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			welcomeText.setVisibility(View.VISIBLE);
		}
	}


	// 初始化openfire
	private void updateInitXmppClient(String resp)
	{
		Map<String, Object> respMap = Tools.parseHotMsgLoginInfo(resp);
		boolean done = (Boolean)respMap.get("done");
		if (done)
		{
			final String account = respMap.get("account").toString();
			final String password = respMap.get("openfire_pw").toString();

			// The login runs on its own thread and its result is only logged; nothing here waits
			// for it or retries.
			Thread thread = new Thread()
			{
				public void run()
				{
					// 进行登录操作
					ClientConServer ccs = new ClientConServer(BabyServiceHotMessage.this);
					boolean success = ccs.login(account, password);

					Log.e("------- 登录 openfire --------", account + "," + success);
				}
			};

			thread.start();
		}
		else{
			// On failure the server's msg text is shown as a toast and no login is attempted.
			String msg = respMap.get("msg").toString();
			Toast.makeText(BabyServiceHotMessage.this, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		// 聊天记录
		case R.id.history_record:
			Intent intent = new Intent(BabyServiceHotMessage.this, RequestListHistory.class);
			startActivity(intent);
			break;
		 // 进入发送页面
		case R.id.send_request:
			// Sending needs a login; without one the user goes to the login screen instead.
			if (app.getIsLogin())
			{
				Intent sendIntent = new Intent(BabyServiceHotMessage.this, RequestSendActivityNew.class);
				startActivity(sendIntent);
			}
			else
			{
				Intent loginIntent = new Intent(BabyServiceHotMessage.this, LoginActivity.class);
				startActivity(loginIntent);
			}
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
			// Any chat message refetches the whole contact list rather than patching a single row.
			if (intent.getAction().equals("chat_message"))
			{
				initChatList();
			}
		}
	};

	// 进入聊天记录详情页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// The unread count is zeroed locally before opening the chat, so the row shows as read
		// when the list is redrawn.
		contactList.get(position).getChatMsgEntity().setUnReadMsgNum(0);
		chatAdapter.updateListView(contactList);

		Intent intent = new Intent(BabyServiceHotMessage.this, HotMessageActivity.class);
		Bundle bundle = new Bundle();
		// HotMessageActivity reads this ChatContact back under the same "contact" key.
		bundle.putSerializable("contact", contactList.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);

		super.onDestroy();
	}
}
