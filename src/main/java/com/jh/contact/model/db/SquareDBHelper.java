/*
 * Caches, per user, the squares that user belongs to. addAllSquare replaces the rows of every user
 * named in its list, getAllSquare reads back one user's squares, and delAll clears one user. The
 * methods are synchronized on the singleton, and users absent from a list keep their rows.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SquareDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The square_table table: the squares and groups each user is in.
 */
public class SquareDBHelper extends ContactBaseHelper {
	private static SquareDBHelper instance;

	private SquareDBHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized SquareDBHelper getInstance() {
		if (instance == null) {
			instance = new SquareDBHelper();
		}
		return instance;
	}

	/**
	 * Replaces the squares of the users in the list with the list.
	 */
	public synchronized void addAllSquare(List<SquareDTO> squares) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction, so a failure midway leaves every user's old squares in place. An empty
		// list changes nothing.
		db.beginTransaction();
		try {
			// All deletes must finish before any insert. If user A has two squares, one combined
			// loop would delete A's first square while handling the second; here A's rows are
			// deleted (the second delete finds nothing) and then both squares are inserted.
			for (SquareDTO square : squares) {
				db.delete("square_table", "user_id = ?", new String[] { square.getUserId() });
			}
			for (SquareDTO square : squares) {
				ContentValues values = new ContentValues();
				values.put("user_id", square.getUserId());
				values.put("square_id", square.getSquareId());
				values.put("square_url", square.getSquareUrl());
				values.put("square_appid", square.getSquareAppId());
				values.put("square_wel", square.getSquareWel());
				values.put("square_des", square.getSquareDes());
				values.put("square_name", square.getSquareName());
				db.insert("square_table", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delAll(String userId) {
		getWritableDatabase().delete("square_table", "user_id = ?", new String[] { userId });
	}

	public synchronized List<SquareDTO> getAllSquare(String userId) {
		List<SquareDTO> list = new ArrayList<SquareDTO>();
		Cursor c = getReadableDatabase().query("square_table", null, "user_id = ?", new String[] { userId }, null, null,
				null);
		try {
			while (c.moveToNext()) {
				SquareDTO square = new SquareDTO();
				// user_id is taken from the argument, which the WHERE clause makes equal to the
				// stored value.
				square.setUserId(userId);
				square.setSquareId(c.getString(c.getColumnIndex("square_id")));
				square.setSquareUrl(c.getString(c.getColumnIndex("square_url")));
				square.setSquareAppId(c.getString(c.getColumnIndex("square_appid")));
				square.setSquareWel(c.getString(c.getColumnIndex("square_wel")));
				square.setSquareDes(c.getString(c.getColumnIndex("square_des")));
				square.setSquareName(c.getString(c.getColumnIndex("square_name")));
				list.add(square);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
