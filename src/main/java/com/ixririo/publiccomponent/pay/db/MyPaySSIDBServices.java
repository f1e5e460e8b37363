/*
 * Records bought ids per user in one table, with IsSpecial telling story ids (0) from category ids
 * (1). The four public insert methods all pass through insert with the matching flag. Inserts
 * ignore duplicates, so recording a purchase twice keeps one row, while a story and a category
 * with the same id stay as two rows.
 */
package com.ixririo.publiccomponent.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixririo.publiccomponent.db.BBSDatabase;

import java.util.Collections;
import java.util.List;

/**
 * What each user bought: one MyPaySSID row per story (IsSpecial 0) or category (IsSpecial 1).
 * SSChargeInfoDBService joins it to tell a bought item from an unpaid one.
 */
public class MyPaySSIDBServices {
	public static final String TABLE_MYPAYSSID = "MyPaySSID";

	public static final class MyPaySSIDColumns {
		public static final String SSID = "SSID";
		public static final String ISSPECIAL = "IsSpecial";
		public static final String USER_ID = "userID";
	}

	private SQLiteDatabase db;

	public MyPaySSIDBServices(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * The single-id forms wrap the id in a one-element list.
	 */
	public void inserStoryIds(String userId, String storyId) {
		insert(userId, Collections.singletonList(storyId), false);
	}

	public void inserStoryIds(String userId, List<String> storyIds) {
		insert(userId, storyIds, false);
	}

	public void inserSpecailIds(String userId, String categoryId) {
		insert(userId, Collections.singletonList(categoryId), true);
	}

	public void inserSpecailIds(String userId, List<String> categoryIds) {
		insert(userId, categoryIds, true);
	}

	private void insert(String userId, List<String> ids, boolean isSpecial) {
		// No transaction: each id is a separate insert, and an empty list writes nothing.
		for (String id : ids) {
			ContentValues values = new ContentValues();
			values.put(MyPaySSIDColumns.SSID, id);
			values.put(MyPaySSIDColumns.ISSPECIAL, isSpecial ? 1 : 0);
			values.put(MyPaySSIDColumns.USER_ID, userId);
			// CONFLICT_IGNORE leaves the existing row untouched and returns -1 instead of raising,
			// so syncing the same purchases again adds nothing.
			db.insertWithOnConflict(TABLE_MYPAYSSID, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	public static void tableCreate(SQLiteDatabase db) {
		// The unique triple (SSID, IsSpecial, userID) is the key that CONFLICT_IGNORE tests.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYPAYSSID + "(" + MyPaySSIDColumns.SSID + " TEXT,"
				+ MyPaySSIDColumns.ISSPECIAL + " INTEGER," + MyPaySSIDColumns.USER_ID + " TEXT, UNIQUE("
				+ MyPaySSIDColumns.SSID + "," + MyPaySSIDColumns.ISSPECIAL + "," + MyPaySSIDColumns.USER_ID + "))");
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYSSID);
	}

	/**
	 * The purchase tables came with the charge settings (SSChargeInfo, version 23).
	 */
	public static void tableUpdate(SQLiteDatabase db, int version) {
		if (version < 23) {
			tableCreate(db);
		}
	}
}
