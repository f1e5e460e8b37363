package com.ixririo.publiccomponent.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixririo.publiccomponent.db.BBSDatabase;

/**
 * The MyPaySpecail table: the categories ("specials") each user bought. (Smallest form that
 * BBSDatabase needs; the pay part adds the rest.)
 */
public class MyPaySpecailDBService {
	public static final String TABLE_MYPAYSPECAIL = "MyPaySpecail";
	private final SQLiteDatabase db;

	public MyPaySpecailDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	public static void tableCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYPAYSPECAIL
				+ "(CategoryId TEXT NOT NULL, UserID TEXT NOT NULL, PRIMARY KEY (CategoryId, UserID));");
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYSPECAIL);
	}

	public static void tableUpdate(SQLiteDatabase db, int version) {
	}

	public void deleteSpecials(String userId) {
		db.delete(TABLE_MYPAYSPECAIL, "UserID=?", new String[] { userId });
	}
}
