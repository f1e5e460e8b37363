/*
 * Stores a user's bought stories under a list id and reads them back as MediaDTOs in rowid order.
 * A row is unique per (StoryId, ListId, userID) and inserts replace on conflict, so storing the
 * same story again for the same list overwrites its details. Queries do not filter on ListId, so a
 * story kept under two lists comes back twice; deleteBuyStorys clears either all of a user's rows
 * or a single list. The static table methods take the database as an argument, so they can run
 * during creation and upgrade without an instance.
 */
package com.ixririo.publiccomponent.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixririo.publiccomponent.db.BBSDatabase;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.entity.MyPayMediaDTO;
import com.ixririo.publiccomponent.util.StoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The stories that a user bought, as GetChargedStoryList lists them, kept under a list id (the
 * purchases screen keeps its list under "-1") for the story lists (table MyPayMedia).
 */
public class MyPayMediaDBService {
	public static final String TABLE_MYPAYMEDIA = "MyPayMedia";

	/**
	 * The column names are shared by the create statement, the inserts and the queries. Renaming
	 * one changes the schema only where the table does not exist yet, because CREATE TABLE IF NOT
	 * EXISTS leaves an existing table alone.
	 */
	public static final class MyPayMediaColumns {
		public static final String STORY_ID = "StoryId";
		public static final String LIST_ID = "ListId";
		public static final String NAME = "Name";
		public static final String COVER_URL = "CoverUrl";
		public static final String MEDIA_TYPE = "MediaType";
		public static final String MEDIA_URL = "MediaUrl";
		public static final String CATEGORY_ID = "CategoryId";
		public static final String CATEGORY_NAME = "CategoryName";
		public static final String USER_ID = "userID";
	}

	/**
	 * Taken in the constructor and reused by every method of this object.
	 */
	private SQLiteDatabase db;

	public MyPayMediaDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * Each story is inserted on its own, with no transaction, so a failure part-way leaves the
	 * earlier rows written; an empty list writes nothing.
	 */
	public void insertMyBuyStorys(String userId, List<MyPayMediaDTO> storys, String listId) {
		for (MyPayMediaDTO story : storys) {
			ContentValues values = new ContentValues();
			// CostGold is not copied, so the rows and the MediaDTOs read from them carry no price.
			values.put(MyPayMediaColumns.STORY_ID, story.getId());
			values.put(MyPayMediaColumns.LIST_ID, listId);
			values.put(MyPayMediaColumns.NAME, story.getName());
			values.put(MyPayMediaColumns.COVER_URL, story.getCoverUrl());
			values.put(MyPayMediaColumns.MEDIA_TYPE, story.getMediaType());
			values.put(MyPayMediaColumns.MEDIA_URL, story.getMediaUrl());
			values.put(MyPayMediaColumns.CATEGORY_ID, story.getCategoryId());
			values.put(MyPayMediaColumns.CATEGORY_NAME, story.getCategoryName());
			values.put(MyPayMediaColumns.USER_ID, userId);
			// CONFLICT_REPLACE swaps in the whole new row, so a field the new DTO leaves null
			// becomes NULL.
			db.insertWithOnConflict(TABLE_MYPAYMEDIA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * The user's bought stories of one media type (all: every type).
	 */
	public List<MediaDTO> queryMyPayStorys(String userId, StoryUtil.MediaType type) {
		List<MediaDTO> storys = new ArrayList<MediaDTO>();
		String where = MyPayMediaColumns.USER_ID + "=?";
		String[] args = new String[] {userId};
		// type must not be null. MediaType.all skips the type filter; any other type binds its
		// value() as a string, so value 2 becomes the argument "2".
		if (!type.equals(StoryUtil.MediaType.all)) {
			where += " and " + MyPayMediaColumns.MEDIA_TYPE + "=?";
			args = new String[] {userId, String.valueOf(type.value())};
		}
		// Ordered by rowid, which is insertion order; rows from every list come back.
		Cursor cursor = db.query(TABLE_MYPAYMEDIA, null, where, args, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				MediaDTO story = new MediaDTO();
				story.setId(cursor.getString(cursor.getColumnIndex(MyPayMediaColumns.STORY_ID)));
				story.setName(cursor.getString(cursor.getColumnIndex(MyPayMediaColumns.NAME)));
				story.setCoverUrl(cursor.getString(cursor.getColumnIndex(MyPayMediaColumns.COVER_URL)));
				story.setMediaType(cursor.getInt(cursor.getColumnIndex(MyPayMediaColumns.MEDIA_TYPE)));
				story.setMediaUrl(cursor.getString(cursor.getColumnIndex(MyPayMediaColumns.MEDIA_URL)));
				story.setCategoryId(cursor.getString(cursor.getColumnIndex(MyPayMediaColumns.CATEGORY_ID)));
				story.setCategoryName(cursor.getString(cursor.getColumnIndex(MyPayMediaColumns.CATEGORY_NAME)));
				storys.add(story);
			}
		} finally {
			// Closed in finally, so an exception from a getter does not leave the cursor open.
			cursor.close();
		}
		return storys;
	}

	/**
	 * Removes every list that belongs to the user.
	 */
	public void deleteBuyStorys(String userId) {
		db.delete(TABLE_MYPAYMEDIA, MyPayMediaColumns.USER_ID + "=?", new String[] {userId});
	}

	/**
	 * Removes a single list, for example the purchases screen's "-1" list, and leaves the user's
	 * other lists.
	 */
	public void deleteBuyStorys(String userId, String listId) {
		db.delete(TABLE_MYPAYMEDIA, MyPayMediaColumns.USER_ID + "=? and " + MyPayMediaColumns.LIST_ID + "=?",
				new String[] {userId, listId});
	}

	public static void tableCreate(SQLiteDatabase db) {
		// This UNIQUE triple is what makes insertWithOnConflict replace an existing row instead of
		// adding another.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MYPAYMEDIA + "(" + MyPayMediaColumns.STORY_ID + " TEXT,"
				+ MyPayMediaColumns.LIST_ID + " TEXT," + MyPayMediaColumns.NAME + " TEXT," + MyPayMediaColumns.COVER_URL
				+ " TEXT," + MyPayMediaColumns.MEDIA_TYPE + " INTEGER," + MyPayMediaColumns.MEDIA_URL + " TEXT,"
				+ MyPayMediaColumns.CATEGORY_ID + " TEXT," + MyPayMediaColumns.CATEGORY_NAME + " TEXT,"
				+ MyPayMediaColumns.USER_ID + " TEXT, UNIQUE(" + MyPayMediaColumns.STORY_ID + ","
				+ MyPayMediaColumns.LIST_ID + "," + MyPayMediaColumns.USER_ID + "))");
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYMEDIA);
	}

	public static void tableUpdate(SQLiteDatabase db, int version) {
		// Any database older than version 23 gets the table; IF NOT EXISTS means a repeated call
		// changes nothing.
		if (version < 23) {
			tableCreate(db);
		}
	}
}
