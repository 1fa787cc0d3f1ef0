/*
 * Holds one chat partner: user id, name, phone, picture and the last message exchanged, with its
 * unread count. It is a plain bean; serializing it also writes chatMsgEntity, whose class must
 * then be serializable too.
 */
package com.android.lmbb.objects;

import java.io.Serializable;

/**
 * 聊天对象：对方的用户信息和与其最后一条消息（含未读条数）
 */
public class ChatContact implements Serializable {

	private String userId;
	private String userName;
	private String phone;
	private String image;

	// 最后一条消息
	private ChatMsgEntity chatMsgEntity;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * May be null while no message is attached; callers should check before reading it.
	 */
	public ChatMsgEntity getChatMsgEntity() {
		return chatMsgEntity;
	}

	public void setChatMsgEntity(ChatMsgEntity chatMsgEntity) {
		this.chatMsgEntity = chatMsgEntity;
	}
}
