/*
 * Holds the names shared by the provider and the database helper: the provider authority, table
 * and column names, MIME types and per-table content URIs. Two nested classes each group one
 * table's columns with its URI and default sort order. Both implement BaseColumns, so _ID there
 * also names the _id column. HotMessageProvider matches paths built from these constants and
 * DBHelper builds its tables from them, so renaming one here changes both the schema and the URIs.
 */
package com.android.lmbb.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Profile {
	
	public static final int ITEM = 1;
	public static final int ITEM_ID = 2;
	public static final String AUTHORITY = "com.android.lmbb.provider";
	/**
	 * The provider's matcher and SellerInfoColumns.CONTENT_URI use this name, while DBHelper
	 * creates the table as SellerInfoColumns.TABLE_NAME. The two strings must stay equal.
	 */
	public static final String TABLE_SELLER_INFO = "seller_info";
	/**
	 * getType returns this for table paths and CONTENT_ITEM_TYPE for single-row paths.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lmbb.profile";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lmbb.profile";
	public static final String TABLE_COLUMN_ID = "_id";
	/**
	 * ChatRecordColumns.CONTENT_URI is built from this name, while the provider's matcher uses
	 * ChatRecordColumns.TABLE_NAME. They must stay equal for that URI to resolve.
	 */
	public static final String TABLE_CHAT_RECORD = "chat_record";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/profile");
	
	public static final class SellerInfoColumns implements BaseColumns {
		
		// 商人信息表的uri
		public static final Uri CONTENT_URI = Uri.parse("content://" + Profile.AUTHORITY + 
				"/" + Profile.TABLE_SELLER_INFO);
		
		/**
		 * DBHelper creates the seller table under this name.
		 */
		public static final String TABLE_NAME = "seller_info";
		
		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "last_time desc";
		
        /**
         * field of seller_info
         */
        public static final String TABLE_SELLER_INFO_USER_ID = "user_id";   // 商人id
        public static final String TABLE_SELLER_INFO_USER_NAME = "user_name";//商人昵称
        public static final String TABLE_SELLER_INFO_USER_NAME_CODE = "user_name_code";//商人昵称的编码
        public static final String TABLE_SELLER_INFO_LAST_RECORD = "last_record";//对话中最新的一条消息
        /**
         * Like every column, last_time is VARCHAR in DBHelper. The default sort "last_time desc"
         * therefore compares values as text, so "9" comes before "10".
         */
        public static final String TABLE_SELLER_INFO_LAST_TIME = "last_time";    //对话中最新消息发出的时间
        
	}
	
	/**
	 * 建立聊天表字段用于记录单项聊天消息
	 */
	public static final class ChatRecordColumns implements BaseColumns {
		
		// 聊天信息表的uri
		public static final Uri CONTENT_URI = Uri.parse("content://" + Profile.AUTHORITY + 
				"/" + Profile.TABLE_CHAT_RECORD);
		
		/**
		 * DBHelper creates the chat table and the provider's matcher registers its paths under
		 * this name.
		 */
		public static final String TABLE_NAME = "chat_record";
		
		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "message_time asc";
		
		/**
		 * field of chat_record
		 */
		public static final String TABLE_CHAT_RECORD_MESSAGE_ID = "message_id";        //消息ID
        public static final String TABLE_CHAT_RECORD_FROM_USER_ID = "from_user_id";    //发送人的ID
        public static final String TABLE_CHAT_RECORD_TO_USER_ID = "to_user_id";        //接收人的ID
        public static final String TABLE_CHAT_RECORD_MESSAGE_CONTENT = "message_content";//消息内容
        public static final String TABLE_CHAT_RECORD_MESSAGE_READ_STATE = "message_read_state";//消息阅读状态
        /**
         * The default sort "message_time asc" compares this VARCHAR column as text, not as a
         * number.
         */
        public static final String TABLE_CHAT_RECORD_MESSAGE_TIME = "message_time";    //消息收发时间
	}
	
}
