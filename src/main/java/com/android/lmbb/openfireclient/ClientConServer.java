/*
 * Logs in to an XMPP chat server through Smack and relays incoming chat messages to the rest of
 * the app as broadcasts. login opens a new connection, prints the roster groups and their members
 * to standard output, then registers MyChatManagerListener, which attaches a message listener to
 * every new chat. Each received message becomes a chat_message intent carrying the sender and
 * body.
 */
package com.android.lmbb.openfireclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Collection;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class ClientConServer {
	private static final int PORT = 5222;
	
	// The chat server: the setting lmbb.xmpp.host
	private static final String SERVER = System.getProperty("lmbb.xmpp.host", "xmpp.chatserver.example");
	
	private Context context;

	public ClientConServer(Context context){
		this.context = context;
	}

	/**
	 * Connecting and logging in block on network I/O, so call this off the main thread; it returns
	 * true once the chat listener is registered and false on XMPPException, while other exceptions
	 * propagate.
	 */
	public boolean login(String account, String password){
		ConnectionConfiguration connConfig = new ConnectionConfiguration(SERVER, PORT);
		connConfig.setSASLAuthenticationEnabled(false);
		
		XMPPConnection con = new XMPPConnection(connConfig);   
		try {
			con.connect();

			con.login(account, password);
			
		        System.out.println("======开始获取组及用户==========");

			Roster roster = con.getRoster();
			Collection<RosterGroup> entriesGroup = roster.getGroups();
			System.out.println("组的个数："+entriesGroup.size());
			for (RosterGroup group : entriesGroup) {
				Collection<RosterEntry> entries = group.getEntries();				
				System.out.println("=========groupName==="+group.getName());
				for (RosterEntry entry : entries) {					
					System.out.println("组成员名字：" + entry.getName());				
				}				
			}
			
			System.out.println("======结束获取组及用户==========");

			ChatManager chatmanager = con.getChatManager();
			chatmanager.addChatListener(new MyChatManagerListener());
			
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	class MyChatManagerListener implements ChatManagerListener{

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			chat.addMessageListener(new MessageListener() {

				@Override
				public void processMessage(Chat fromChat, Message msg) {
					Log.e("----- 接收服务器消息 -----", msg.getFrom() + "," + msg.getBody());

					//发送广播
					Intent intent = new Intent("chat_message");
					// Limiting the intent to this app's package keeps the broadcast from reaching
					// receivers in other apps; the bundle key matches the action name, and the
					// body may be null for messages that have none.
					intent.setPackage(context.getPackageName());
					Bundle bundle = new Bundle();
					String chatMsg[] = new String[]{msg.getFrom(), msg.getBody()};
					bundle.putStringArray("chat_message", chatMsg);
					intent.putExtras(bundle);

					context.sendBroadcast(intent);
				}

			});
		}
		
	}
	
}
