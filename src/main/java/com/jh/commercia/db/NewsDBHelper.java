/*
 * Opens the single database commercia.db lazily with the application's context and hands its
 * writable connection to the other helpers of this package.
 */
package com.jh.commercia.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * The news component's database: the columns and their news, praise and step, read news and
 * favourites.
 */
class NewsDBHelper extends SQLiteOpenHelper {
	private static NewsDBHelper instance;

	private NewsDBHelper() {
		super(AppSystem.getInstance().getContext(), "commercia.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot make two helpers. getWritableDatabase opens the file
	 * on the calling thread, and creates the tables the first time.
	 */
	static synchronized SQLiteDatabase db() {
		if (instance == null) {
			instance = new NewsDBHelper();
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// part keeps each column's paper and its place in the bar in idx; partnews holds one JSON
		// list of news per column. praisestep and favourite are keyed by news and user together,
		// so replace overwrites that user's row. newsread only lists read ids.
		db.execSQL("CREATE TABLE part (partId TEXT PRIMARY KEY, paperId TEXT, partName TEXT, idx INTEGER)");
		db.execSQL("CREATE TABLE partnews (partId TEXT PRIMARY KEY, news TEXT)");
		db.execSQL("CREATE TABLE praisestep (newsId TEXT, userId TEXT, state INTEGER, PRIMARY KEY (newsId, userId))");
		db.execSQL("CREATE TABLE newsread (newsId TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE favourite (newsId TEXT, userId TEXT, good INTEGER, favoriteTime TEXT, title TEXT,"
				+ " photoUrl TEXT, newsUrl TEXT, PRIMARY KEY (newsId, userId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
