/*
 * Exercises the chat content provider through the application's ContentResolver. It inserts seller
 * rows, reads them back in default order, updates and deletes single rows by item URI, and stores
 * and queries a chat record. It also checks that an unknown path, an insert on an item URI and a
 * projection column outside the map each throw IllegalArgumentException. The seller helper builds
 * the rows both tests start from.
 */
package com.android.lmbb.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.lmbb.contentprovider.Profile.ChatRecordColumns;
import com.android.lmbb.contentprovider.Profile.SellerInfoColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat store: HotMessageProvider, registered by the manifest under Profile's authority.
 */
@RunWith(RobolectricTestRunner.class)
public class HotMessageProviderTest {

	/**
	 * Reassigned in setUp before each test, so every insert, query, update and delete in a test
	 * goes through the same resolver.
	 */
	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Returns the item URI of the new row; tests pass that URI to getType, update, query and
	 * delete to address this row alone.
	 */
	private Uri seller(String userId, String name, String time) {
		ContentValues values = new ContentValues();
		values.put(SellerInfoColumns.TABLE_SELLER_INFO_USER_ID, userId);
		values.put(SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME, name);
		values.put(SellerInfoColumns.TABLE_SELLER_INFO_LAST_TIME, time);
		return resolver.insert(SellerInfoColumns.CONTENT_URI, values);
	}

	@Test
	public void sellersAndChatRecordsAreStoredReadUpdatedAndDeleted() {
		// Last times "100" and "200" decide the default order: "200" is the larger value, so Store
		// B is read first.
		Uri first = seller("7", "Store A", "100");
		seller("8", "Store B", "200");
		assertEquals(Profile.CONTENT_ITEM_TYPE, resolver.getType(first));

		// default order is last_time desc; missing columns get their defaults
		Cursor c = resolver.query(SellerInfoColumns.CONTENT_URI, null, null, null, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Store B", c.getString(c.getColumnIndex(SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME)));
		c.moveToNext();
		// After moveToNext the cursor is on Store A, which was inserted without a last record.
		assertEquals("", c.getString(c.getColumnIndex(SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD)));
		c.close();

		ContentValues change = new ContentValues();
		change.put(SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD, "hello");
		// No selection is given, so the id in the item URI alone picks the row, and the count is
		// exactly 1.
		assertEquals(1, resolver.update(first, change, null, null));
		c = resolver.query(first, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(c.getColumnIndex(SellerInfoColumns.TABLE_SELLER_INFO_LAST_RECORD)));
		// The user id is unchanged, so the update touched only the column it was given.
		assertEquals("7", c.getString(c.getColumnIndex(SellerInfoColumns.TABLE_SELLER_INFO_USER_ID)));
		c.close();

		ContentValues message = new ContentValues();
		message.put(ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT, "hi");
		message.put(ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_TIME, "5");
		Uri record = resolver.insert(ChatRecordColumns.CONTENT_URI, message);
		// The collection URI reports CONTENT_TYPE, while an item URI (checked on the seller)
		// reports CONTENT_ITEM_TYPE.
		assertEquals(Profile.CONTENT_TYPE, resolver.getType(ChatRecordColumns.CONTENT_URI));
		c = resolver.query(ChatRecordColumns.CONTENT_URI, null, ChatRecordColumns.TABLE_CHAT_RECORD_MESSAGE_CONTENT + "=?",
				new String[] { "hi" }, null);
		assertEquals(1, c.getCount());
		c.close();

		assertEquals(1, resolver.delete(first, null, null));
		// Deleting a row that is already gone returns 0 rather than throwing.
		assertEquals(0, resolver.delete(first, null, null));
		assertEquals(1, resolver.delete(record, null, null));
		c = resolver.query(SellerInfoColumns.CONTENT_URI, null, null, null, null);
		// Only Store B remains after Store A's delete.
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void itemUriReachesOnlyItsRowAndBadUrisAreRefused() {
		Uri first = seller("7", "Store A", "100");
		Uri second = seller("8", "Store B", "200");
		// the caller's where cannot widen an id URI beyond its row
		ContentValues change = new ContentValues();
		change.put(SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME, "X");
		// If "1=1 OR 1=1" replaced the id condition it would match both rows; a count of 1 and
		// Store B's unchanged name show the id still limits it.
		assertEquals(1, resolver.update(first, change, "1=1 OR 1=1", null));
		Cursor c = resolver.query(second, null, null, null, null);
		c.moveToFirst();
		assertEquals("Store B", c.getString(c.getColumnIndex(SellerInfoColumns.TABLE_SELLER_INFO_USER_NAME)));
		c.close();

		// The authority is right, but the path "profile" matches no table.
		Uri unknown = Uri.parse("content://" + Profile.AUTHORITY + "/profile");
		try {
			resolver.query(unknown, null, null, null, null);
			fail("unknown URI queried");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(ContentUris.withAppendedId(SellerInfoColumns.CONTENT_URI, 1), new ContentValues());
			fail("insert on an item URI");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.delete(unknown, null, null);
			fail("unknown URI deleted");
		} catch (IllegalArgumentException expected) {
		}
		// a column outside the projection map is refused
		try {
			// close() is only reached if the query returns, which would mean the column was
			// accepted.
			resolver.query(SellerInfoColumns.CONTENT_URI, new String[] { "secret" }, null, null, null).close();
			fail("unknown column");
		} catch (IllegalArgumentException expected) {
		}
	}
}
