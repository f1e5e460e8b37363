package com.ixririo.publiccomponent.pay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixririo.publiccomponent.db.BBSDatabase;

/**
 * The MyPayMedia table: the stories each user bought; the
 * stories themselves are in the Story table. (Smallest form that BBSDatabase needs; the pay part
 * adds the rest.)
 */
public class MyPayMediaDBService {
	public static final String TABLE_MYPAYMEDIA = "MyPayMedia";
	private final SQLiteDatabase db;

	public MyPayMediaDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	public static void tableCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYPAYMEDIA
				+ "(StoryId TEXT NOT NULL, UserID TEXT NOT NULL, PRIMARY KEY (StoryId, UserID));");
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYMEDIA);
	}

	public static void tableUpdate(SQLiteDatabase db, int version) {
	}

	public void deleteBuyStorys(String userId) {
		db.delete(TABLE_MYPAYMEDIA, "UserID=?", new String[] { userId });
	}
}
