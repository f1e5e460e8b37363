/*
 * Stores each user's bought categories, taken from MyPaySpecialDTO, and reads them back as
 * MyPaySpecialShowDTO in insertion (rowid) order. A category is unique per user and inserts
 * replace on conflict, so storing a category again overwrites its name, icon and price instead of
 * adding a row. deleteSpecials removes all of one user's rows.
 */
package com.ixririo.publiccomponent.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixririo.publiccomponent.db.BBSDatabase;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialDTO;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialShowDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories (specials) that a user bought, as GetChargedCategoryList lists them, for the
 * purchases screen (table MyPaySpecial).
 */
public class MyPaySpecailDBService {
	public static final String TABLE_MYPAYSPECIAL = "MyPaySpecial";

	public static final class MyPaySpecialColumns {
		public static final String CATEGORY_ID = "CategoryId";
		public static final String CATEGORY_NAME = "CategoryName";
		public static final String ICON_URL = "IconUrl";
		public static final String COST_GOLD = "CostGold";
		public static final String USER_ID = "userID";
	}

	/**
	 * Taken in the constructor and reused by every method of this object.
	 */
	private SQLiteDatabase db;

	public MyPaySpecailDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * No transaction: each category is a separate insert, and an empty list writes nothing.
	 */
	public void insertSpecials(String userId, List<MyPaySpecialDTO> specials) {
		for (MyPaySpecialDTO special : specials) {
			ContentValues values = new ContentValues();
			// The DTO's Id and Name are stored as CategoryId and CategoryName.
			values.put(MyPaySpecialColumns.CATEGORY_ID, special.getId());
			values.put(MyPaySpecialColumns.CATEGORY_NAME, special.getName());
			values.put(MyPaySpecialColumns.ICON_URL, special.getIconUrl());
			values.put(MyPaySpecialColumns.COST_GOLD, special.getCostGold());
			values.put(MyPaySpecialColumns.USER_ID, userId);
			// A second row for the same category and user replaces the first in full, and fields
			// left null become NULL.
			db.insertWithOnConflict(TABLE_MYPAYSPECIAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public List<MyPaySpecialShowDTO> getMyPaySpecials(String userId) {
		List<MyPaySpecialShowDTO> specials = new ArrayList<MyPaySpecialShowDTO>();
		// Filtered by user only and ordered by rowid.
		Cursor cursor = db.query(TABLE_MYPAYSPECIAL, null, MyPaySpecialColumns.USER_ID + "=?", new String[] {userId},
				null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				MyPaySpecialShowDTO special = new MyPaySpecialShowDTO();
				special.setCategoryId(cursor.getString(cursor.getColumnIndex(MyPaySpecialColumns.CATEGORY_ID)));
				special.setCategoryName(cursor.getString(cursor.getColumnIndex(MyPaySpecialColumns.CATEGORY_NAME)));
				special.setIconUrl(cursor.getString(cursor.getColumnIndex(MyPaySpecialColumns.ICON_URL)));
				special.setCostGold(cursor.getInt(cursor.getColumnIndex(MyPaySpecialColumns.COST_GOLD)));
				specials.add(special);
			}
		} finally {
			// Closed in finally, so an exception while reading does not leave the cursor open.
			cursor.close();
		}
		return specials;
	}

	public void deleteSpecials(String userId) {
		db.delete(TABLE_MYPAYSPECIAL, MyPaySpecialColumns.USER_ID + "=?", new String[] {userId});
	}

	public static void tableCreate(SQLiteDatabase db) {
		// The unique pair (CategoryId, userID) is what triggers the replace on insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYPAYSPECIAL + "(" + MyPaySpecialColumns.CATEGORY_ID + " TEXT,"
				+ MyPaySpecialColumns.CATEGORY_NAME + " TEXT," + MyPaySpecialColumns.ICON_URL + " TEXT,"
				+ MyPaySpecialColumns.COST_GOLD + " INTEGER," + MyPaySpecialColumns.USER_ID + " TEXT, UNIQUE("
				+ MyPaySpecialColumns.CATEGORY_ID + "," + MyPaySpecialColumns.USER_ID + "))");
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYSPECIAL);
	}

	public static void tableUpdate(SQLiteDatabase db, int version) {
		// Any database older than version 23 gets the table; IF NOT EXISTS means a repeated call
		// changes nothing.
		if (version < 23) {
			tableCreate(db);
		}
	}
}
