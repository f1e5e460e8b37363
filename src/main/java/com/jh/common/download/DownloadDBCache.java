/*
 * Records in SQLite, keyed by URL, the file that each download writes to. DownloadService inserts
 * the pair before a download starts and deletes it after success, so a row that remains marks a
 * download that did not finish.
 */
package com.jh.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The resumable downloads not yet finished: each URL with the file it is saved to.
 */
public class DownloadDBCache extends SQLiteOpenHelper {
	private static DownloadDBCache instance;
	private static final String TABLE = "download_cache";

	private DownloadDBCache(Context context) {
		super(context, "download_cache.db", null, 1);
	}

	public static synchronized DownloadDBCache getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDBCache(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because url is the primary key, one URL has at most one row.
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String url, String path) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		// CONFLICT_REPLACE makes a second insert for the same URL overwrite its path instead of
		// failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The file that an unfinished download of the URL is saved to, or null.
	 */
	public String getPath(String url) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "path" }, "url = ?",
				new String[] { url }, null, null, null);
		try {
			// At most one row can match, since url is the key; when no row matches, the result is
			// null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed in finally, so it is released even when reading throws.
			cursor.close();
		}
	}

	/**
	 * Forgets the unfinished download of the URL.
	 */
	public void deleteTable(String url) {
		// Deleting a URL that has no row does nothing.
		getWritableDatabase().delete(TABLE, "url = ?", new String[] { url });
	}
}
