/*
 * A thin layer that forwards inserts, updates, deletes and raw queries to the database held by
 * DBHelper. Results are passed back unchanged, for example -1 from a failed insert.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.database.DBHelper;

/**
 * The calls the chat platform's DAOs make on ccp.db.
 */
public class BaseDao {
	private final DBHelper helper;

	public BaseDao(Context context) {
		// Each call reads helper.mDB at the moment of use, so this object works on whatever
		// database the helper holds at that time.
		helper = DBHelper.getInstance(context);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return helper.mDB.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return helper.mDB.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return helper.mDB.delete(table, whereClause, whereArgs);
	}

	/**
	 * The Cursor is returned open, and the caller must close it; the DAOs below do so themselves.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return helper.mDB.rawQuery(sql, selectionArgs);
	}
}
