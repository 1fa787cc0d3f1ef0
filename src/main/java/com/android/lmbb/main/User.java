/*
 * Holds the logged-in member's profile as a plain Serializable bean; each field is set and read
 * through its own setter and getter with no checks, so any value, including null, is stored as
 * given.
 */
package com.android.lmbb.main;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 登陆用户信息
 *
 */
public class User implements Serializable{
	
	/**会员编号*/
	private String userID;
	
	private String nickName;
	
	/**会员姓名*/
	private String userName;
	
	/**会员性别*/
	private String gender;
	
	/**会员生日*/
	private String birthday;
	
	/**会员邮箱*/
	private String email;
	
	/**会员手机*/
	private String phone;
	
	/**token值*/
	private String token;
	
	/**头像路径*/
	private String url;
	
	/**头像*/
	private transient Drawable portrait;
	
	public void setUserID(String userID){
		this.userID = userID;
	}
	
	public String getUserID(){
		return userID;
	}
	
	/**
	 * The portrait is held in a transient field, so it is not serialized; after a User is
	 * deserialized, getPortrait returns null until this is called again, while url survives and
	 * can be used to load the image again.
	 */
	public void setPortrait(Drawable drawable){
		this.portrait = drawable;
	}
	
	public Drawable getPortrait(){
		return portrait;
	}
	
	public void setUrl(String strUrl){
		this.url = strUrl;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setNickName(String name){
		this.nickName = name;
	}
	
	public String getNickName(){
		return nickName;
	}
	
	public void setUserName(String name){
		this.userName = name;
	}
	
	public String getUserName(){
		return userName;
	}
	
	
	public void setGender(String gen){
		this.gender = gen;
	}
	
	public String getGender(){
		return gender;
	}
	
	public void setBirthday(String birth){
		this.birthday = birth;
	}
	
	public String getBirthday(){
		return birthday;
	}
	
	public void setEmail(String mail){
		this.email = mail;
	}
	
	public String getEmail(){
		return email;
	}
	
	public void setPhone(String mobile){
		this.phone = mobile;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public void setToken(String tokenStr){
		this.token = tokenStr;
	}
	
	public String getToken(){
		return token;
	}
	
}
