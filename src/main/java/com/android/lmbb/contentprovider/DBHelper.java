/*
 * Creates and versions the SQLite database file that holds the seller list and chat record tables,
 * using table and column names from Profile. SQLiteOpenHelper calls onCreate the first time the
 * file is opened. It calls onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.android.lmbb.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @function 数据帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
	
	//数据库名称
	private static final String DATABASE_NAME = "lmbb.db";
	//数据版本号
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context) {
		// A null factory gives the default cursor factory. Raising DATABASE_VERSION is what
		// triggers onUpgrade on installs that already have the file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every column is NOT NULL. HotMessageProvider.insert fills absent columns with defaults,
	 * which keeps its inserts within this rule. VARCHAR gives text affinity, so a numeric 0 put
	 * there is stored as the text "0".
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建聊天中商人的列表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Profile.SellerInfoColumns.TABLE_NAME 
        		+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_ID + " VARCHAR NOT NULL,"
        		+ Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME + " VARCHAR NOT NULL,"
        		+ Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME_CODE + " VARCHAR NOT NULL,"
        		+ Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD + " VARCHAR NOT NULL,"
        		+ Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_TIME + " VARCHAR NOT NULL);"
     
        );
        
        //创建聊天中的聊天记录
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Profile.ChatRecordColumns.TABLE_NAME 
        		+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_ID + " VARCHAR NOT NULL,"
        		+ Profile.ChatRecordColumns.TABLE_CHAT_RECORD_FROM_USER_ID + " VARCHAR NOT NULL,"
        		+ Profile.ChatRecordColumns.TABLE_CHAT_RECORD_TO_USER_ID + " VARCHAR NOT NULL,"
        		+ Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT + " VARCHAR NOT NULL,"
        		+ Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_READ_STATE + " VARCHAR NOT NULL,"
        		+ Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_TIME + " VARCHAR NOT NULL);"
        );
	}

	/**
	 * Upgrading drops all stored sellers and chat records and recreates empty tables; no rows are
	 * carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Profile.SellerInfoColumns.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Profile.ChatRecordColumns.TABLE_NAME);
		onCreate(db);
	}

}
