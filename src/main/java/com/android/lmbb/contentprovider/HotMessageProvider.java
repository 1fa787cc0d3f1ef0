/*
 * Exposes the seller_info and chat_record tables through a ContentProvider. A UriMatcher maps each
 * path, with or without a trailing numeric row id, to one of four codes. Every operation switches
 * on that code to pick the table, adds an _id condition for single-row paths, and runs on the
 * database opened through the DBHelper made in onCreate. Query cursors watch the request URI, and
 * insert, update and delete notify observers after writing. A URI the matcher does not know raises
 * IllegalArgumentException.
 */
package com.android.lmbb.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HotMessageProvider extends ContentProvider {

	//URI
	private static final int SELLERINFO = 1;
	/**
	 * These are the match codes returned by sUriMatcher. The _ID codes stand for paths ending in a
	 * row number, such as seller_info/5.
	 */
	private static final int SELLERINFO_ID = 2;
	private static final int CHATRECORD = 3;
	private static final int CHATRECORD_ID = 4;
	
	//UriMatcher
	private static final UriMatcher sUriMatcher;
	
	
	/**
	 * Created in onCreate and shared by every operation; the helper opens the database on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	private DBHelper mOpenHelper;
	/**
	 * One map per table maps each of its columns to itself, so a query without a projection selects
	 * only that table's columns. With a projection map set, the query builder rejects any requested
	 * column that is not in it.
	 */
	private static HashMap<String, String> sChatRecordProjectionMap;
	private static HashMap<String, String> sSellerInfoProjectionMap;
	
	static {
		// With NO_MATCH as the root code, unknown paths return -1, which falls to the default
		// branches and throws.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(Profile.AUTHORITY, Profile.TABLE_SELLER_INFO, SELLERINFO);
		// The # wildcard matches a numeric segment only, so seller_info/abc matches nothing and is
		// rejected.
		sUriMatcher.addURI(Profile.AUTHORITY, Profile.TABLE_SELLER_INFO + "/#", SELLERINFO_ID);
		sUriMatcher.addURI(Profile.AUTHORITY, Profile.ChatRecordColumns.TABLE_NAME , CHATRECORD);
		sUriMatcher.addURI(Profile.AUTHORITY, Profile.ChatRecordColumns.TABLE_NAME + "/#", CHATRECORD_ID);	

		sChatRecordProjectionMap = new HashMap<String, String>();
		// _id has to be listed, or a projection asking for it would be rejected by the builder.
		sChatRecordProjectionMap.put(Profile.TABLE_COLUMN_ID, Profile.TABLE_COLUMN_ID);

		sChatRecordProjectionMap.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_FROM_USER_ID, Profile.ChatRecordColumns.TABLE_CHAT_RECORD_FROM_USER_ID);
		sChatRecordProjectionMap.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT, Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT);
		sChatRecordProjectionMap.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_ID, Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_ID);
		sChatRecordProjectionMap.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_READ_STATE, Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_READ_STATE);
		sChatRecordProjectionMap.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_TIME, Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_TIME);
		sChatRecordProjectionMap.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_TO_USER_ID, Profile.ChatRecordColumns.TABLE_CHAT_RECORD_TO_USER_ID);

		sSellerInfoProjectionMap = new HashMap<String, String>();
		sSellerInfoProjectionMap.put(Profile.TABLE_COLUMN_ID, Profile.TABLE_COLUMN_ID);
		sSellerInfoProjectionMap.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD, Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD);
		sSellerInfoProjectionMap.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_TIME, Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_TIME);
		sSellerInfoProjectionMap.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_ID, Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_ID);
		sSellerInfoProjectionMap.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME, Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME);
		sSellerInfoProjectionMap.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME_CODE, Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME_CODE);
	}
	


	/**
	 * Returns true at once; opening the database is put off until the first query or write.
	 */
	@Override
	public boolean onCreate() {
		// 数据库的创建器的一个实例，
		mOpenHelper = new DBHelper(getContext());
		return true;
	}

	/**
	 * Resolves the URI twice. The first switch picks the table and sort order; the second sets the
	 * projection map and, for a row URI, restricts the query to that _id.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		//设置查询的Sql语句
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        switch (sUriMatcher.match(uri)) {
        //如果是seller_info
        case SELLERINFO:
        case SELLERINFO_ID:
        	//进入到seller_info表
        	qb.setTables(Profile.TABLE_SELLER_INFO);
        	//如果排序的逻辑，没有传的话
        	if (TextUtils.isEmpty(sortOrder)) {
                // A null or empty sortOrder falls back to the table default, so a null sort yields
                // ORDER BY last_time desc.
                orderBy = Profile.SellerInfoColumns.DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }
        	break;
        case CHATRECORD:
        case CHATRECORD_ID:
        	//进入到chat_record表
        	qb.setTables(Profile.ChatRecordColumns.TABLE_NAME);
        	//如果排序的逻辑，没有传的话
        	if(TextUtils.isEmpty(sortOrder)) {
        		// When no sort is given, chat records come back oldest message_time first.
        		orderBy = Profile.ChatRecordColumns.DEFAULT_SORT_ORDER;
        	} else {
        		orderBy = sortOrder;
        	}
        	break;
        default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        //设置投影映射，单条记录时加上id条件
        switch (sUriMatcher.match(uri)) {
        case SELLERINFO:
        	qb.setProjectionMap(sSellerInfoProjectionMap);
        	break;
        case CHATRECORD:
        	qb.setProjectionMap(sChatRecordProjectionMap);
        	break;
        case SELLERINFO_ID:
        	qb.setProjectionMap(sSellerInfoProjectionMap);
        	// For the path seller_info/7 the segments are [seller_info, 7], so get(1) is "7". The
        	// builder ANDs _id=7 with any caller selection.
        	qb.appendWhere(Profile.TABLE_COLUMN_ID + "=" + uri.getPathSegments().get(1));
        	break;
        case CHATRECORD_ID:
        	qb.setProjectionMap(sChatRecordProjectionMap);
        	qb.appendWhere(Profile.TABLE_COLUMN_ID + "=" + uri.getPathSegments().get(1));

        	break;
        default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // 获得数据库
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy and having are null. orderBy always holds a value here, because every case that
        // reaches this point set it.
        Cursor c = qb.query(
        		db, 
                projection, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                orderBy);
        // 设置可以被监测的路径
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * Directory paths give CONTENT_TYPE and single-row paths give CONTENT_ITEM_TYPE; both tables
	 * share the same pair of types.
	 */
	@Override
	public String getType(Uri uri) {
		String result = null;
		switch (sUriMatcher.match(uri)) {
		case SELLERINFO:
		case CHATRECORD:
			result = Profile.CONTENT_TYPE;
			break;
		case SELLERINFO_ID:
		case CHATRECORD_ID:
			result = Profile.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
        return result;
	}

	/**
	 * Only table URIs are accepted here. A row URI such as seller_info/3 falls to the default
	 * branch and throws.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// values是插入的参数
        ContentValues values;
        String table, nullColumnHack;
        //判断values对象是否为空
        if (initialValues != null) {
            // Works on a copy, so the defaults added below do not change the caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        switch (sUriMatcher.match(uri)) {
        case SELLERINFO:
        	table = Profile.TABLE_SELLER_INFO;
        	// nullColumnHack names the column SQLite would set to NULL for empty values. The
        	// defaults below mean values is never empty here.
        	nullColumnHack = Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME;
        	
            // 设置值，如果没有初始化的话
            if (values.containsKey(Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD) == false) {
                values.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD, "");
            }
            if (values.containsKey(Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_TIME) == false) {
                values.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_LAST_TIME, "");
            }            
            if (values.containsKey(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_ID) == false) {
                // Missing columns get defaults so the NOT NULL constraints in DBHelper hold. An
                // integer 0 in a VARCHAR column is stored as text.
                values.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_ID, 0);
            }           	
            if (values.containsKey(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME) == false) {
                values.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME, 0);
            }   
            if (values.containsKey(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME_CODE) == false) {
                values.put(Profile.SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME_CODE, 0);
            }   
        	break;
        case CHATRECORD:
        	table = Profile.ChatRecordColumns.TABLE_NAME;
        	nullColumnHack = Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_ID;
        	
        	// The same default-filling applies to chat records: message_id gets an empty string
        	// and the other columns get 0.
        	if (values.containsKey(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_ID) == false) { 
        		values.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_ID, "");
            }
        	if (values.containsKey(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_FROM_USER_ID) == false) {
        		values.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_FROM_USER_ID, 0);
            }
        	if (values.containsKey(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT) == false) { 
        		values.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT, 0);
            }
        	if (values.containsKey(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_READ_STATE) == false) { 
        		values.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_READ_STATE, 0);
            }
        	if (values.containsKey(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_TIME) == false) { 
        		values.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_TIME, 0);
            }
        	if (values.containsKey(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_TO_USER_ID) == false) { 
        		values.put(Profile.ChatRecordColumns.TABLE_CHAT_RECORD_TO_USER_ID, 0);
            }
        	
        	break;
        default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        //把数据写进去
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        //获得新插入行的ID
        long rowId = db.insert(table, nullColumnHack, values);
        //插入成功和失败的异常
        if (rowId > 0) {
            // db.insert returns -1 on failure, so a positive id is a new row. For rowId 12 on
            // chat_record this builds chat_record/12, which is both notified and returned.
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        // Reached when db.insert returned -1, for example when a constraint fails.
        throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * With a table URI the caller's where applies to the whole table, and a null where deletes
	 * every row. Returns the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		//生成一个数据库父类对象
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = null;
        String finalWhere = null;
        // 成功删除几行的结果
        int count;
        switch (sUriMatcher.match(uri)) {
        case SELLERINFO:
        	table = Profile.TABLE_SELLER_INFO;
        	finalWhere = where;
        	break;
        case SELLERINFO_ID:
        	table = Profile.TABLE_SELLER_INFO;
        	String sellerInfoId = uri.getPathSegments().get(1);
            // For path seller_info/4 and where "user_id=?", this gives _id=4 AND (user_id=?). The
            // parentheses keep an OR inside where from escaping the id condition.
            finalWhere = Profile.TABLE_COLUMN_ID + "=" + sellerInfoId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        	break;
        case CHATRECORD:
        	table = Profile.ChatRecordColumns.TABLE_NAME;
        	finalWhere = where;
        	break;
        case CHATRECORD_ID:
        	table = Profile.ChatRecordColumns.TABLE_NAME;
        	String chatRecordId = uri.getPathSegments().get(1);
            finalWhere = Profile.TABLE_COLUMN_ID + "=" + chatRecordId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        	break;
        default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // 把最后大家添加的where作为db的where
        count = db.delete(table, finalWhere, whereArgs);
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/**
	 * Routes the same way as delete. Returns the number of rows changed, and SQLiteDatabase.update
	 * rejects empty values.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = null;
        String finalWhere = null;
        int count;
        switch (sUriMatcher.match(uri)) {
        case SELLERINFO:
        	table = Profile.TABLE_SELLER_INFO;
        	finalWhere = where;
        	break;
        case SELLERINFO_ID:
        	table = Profile.TABLE_SELLER_INFO;
            // 根据定义的id 串成的 where 后面的string
            String sellerInfoId = uri.getPathSegments().get(1);
            // 先进行where 条件相加，转换成字符串，对String类型比较
            finalWhere = Profile.TABLE_COLUMN_ID + "=" + sellerInfoId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        	break;
        case CHATRECORD:
        	table = Profile.ChatRecordColumns.TABLE_NAME;
        	finalWhere = where;
        	break;
        case CHATRECORD_ID:
        	table = Profile.ChatRecordColumns.TABLE_NAME;
        	String chatRecordId = uri.getPathSegments().get(1);
            finalWhere = Profile.TABLE_COLUMN_ID + "=" + chatRecordId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        	break;
        default:
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        count = db.update(table, values, finalWhere, whereArgs);
        // Notifies the request URI, so cursors opened on that URI or on its parent table path are
        // told to requery.
        getContext().getContentResolver().notifyChange(uri, null); 
        return count;
	}

}
