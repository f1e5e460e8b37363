package com.ixririo.publiccomponent.pay.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The MyPaySSID table: what each user bought, a story (IsSpecial 0) or a whole category (1).
 * SSChargeInfoDBService joins it to tell what is bought. (Smallest form that BBSDatabase needs; the
 * pay part adds the rest.)
 */
public class MyPaySSIDBServices {
	public static final String TABLE_MYPAYSSID = "MyPaySSID";

	public static void tableCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYPAYSSID
				+ "(SSID TEXT NOT NULL, IsSpecial INTEGER NOT NULL, userID TEXT NOT NULL, PRIMARY KEY (SSID, IsSpecial, userID));");
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYSSID);
	}

	public static void tableUpdate(SQLiteDatabase db, int version) {
	}
}
