/*
 * Represents one chat message or conversation entry, holding sender, time, text, direction and an
 * unread count, and flags messages whose text is wrapped as a goods-info marker.
 */
package com.android.lmbb.objects;

import android.util.Log;

import java.io.Serializable;

public class ChatMsgEntity implements Serializable{
	private static final String TAG=ChatMsgEntity.class.getSimpleName();
	
	private String date;
	
	private String userId;
	private String userName;
	
	private String text;
	
	/**
	 * True means the message was received rather than sent; getMsgType and setMsgType read and
	 * write this flag, and the no-argument constructor leaves it true.
	 */
	private boolean isComMsg = true;// 是否为收到的消息   
	
	private int unReadMsgNum;
	
	//是否是商品信息
	private boolean isGoodsInfo = false;
	
	private String goodsId;

	public ChatMsgEntity(){}
	
	public ChatMsgEntity(String userId, String userName, String date,String text, boolean isComMsg) {   
		super();   
		this.userId = userId;
		this.userName = userName;   
		this.date = date;   
		this.text = text;   
		this.isComMsg = isComMsg;   
		
		// text must be non-null here; only text that both starts with ---{ and ends with }---,
		// such as ---{12}---, is flagged as goods info, and setText later does not recompute the
		// flag.
		if( text.startsWith("---{") && text.endsWith("}---") ){
			this.isGoodsInfo = true;
			
			Log.e("------- 聊天界面 ----------", text);
		}
	}
	
	public String getUserName(){
		return userName;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public void setUserId(String userId){
		this.userId = userId;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public void setUnReadMsgNum(int num){
		this.unReadMsgNum = num;
	}
	
	public int getUnReadMsgNum(){
		return this.unReadMsgNum;
	}
	
	public String getDate() {   
		return date;   
	}   
	
	public void setDate(String date) {   
		this.date = date;   
	}   
	
	public String getText() {   
		return text;   
	}   
	
	public void setText(String text) {   
		this.text = text;   
	}   
	
	public boolean getMsgType() {   
		return isComMsg;   
	}   
	
	public void setIsGoodsInfo(boolean isGoodsInfo){
		this.isGoodsInfo = isGoodsInfo;
	}
	
	public boolean getIsGoodsInfo(){
		return this.isGoodsInfo;
	}
	
	public void setGoodsId(String goodsId){
		this.goodsId = goodsId;
	}
	
	public String getGoodsId(){
		return this.goodsId;
	}
	
	public void setMsgType(boolean isComMsg) {   
		this.isComMsg = isComMsg;   
	}   


}
