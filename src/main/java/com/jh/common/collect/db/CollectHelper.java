/*
 * Keeps collected location records in SQLite through one shared helper per process, built on the
 * application context. Each row has an autoincrement id, the record's JSON and an immediately flag
 * of 1 or 0.
 */
package com.jh.common.collect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.collect.BehaviourLocationDTONew;
import com.jh.util.GsonUtil;

/**
 * The collected behaviour records waiting to be sent: each location as its JSON, marked to be
 * sent at once or with the next batch.
 */
public class CollectHelper extends SQLiteOpenHelper {
	private static CollectHelper instance;
	public static final String TABLE_LOCATION = "location_info";

	private CollectHelper(Context context) {
		super(context, "collect.db", null, 1);
	}

	public static synchronized CollectHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the long-lived singleton from holding on to an
			// activity.
			instance = new CollectHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The immediately column is an INTEGER because SQLite has no boolean type;
		// insertLocationInfo writes 1 or 0 into it.
		db.execSQL("CREATE TABLE " + TABLE_LOCATION
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT, immediately INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertLocationInfo(BehaviourLocationDTONew location, boolean uploadImmediately) {
		ContentValues values = new ContentValues();
		values.put("record", GsonUtil.format(location));
		values.put("immediately", uploadImmediately ? 1 : 0);
		// The database is opened or created on the first write; SQLiteDatabase.insert reports a
		// failure by returning -1 rather than throwing.
		getWritableDatabase().insert(TABLE_LOCATION, null, values);
	}
}
