/*
 * Caches contacts in one SQLite table, keyed by the logged-in user and, for listing, by the
 * contact's app. insertAll replaces rows one contact at a time inside a transaction. Every read
 * goes through query, which maps each row to a ContactDTO in _id order. All public methods are
 * synchronized on the singleton, so reads and writes from different threads run one after another.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts table: the users that the logged-in user can chat with, cached per user and app.
 */
public class ContactDBHelper extends ContactBaseHelper {
	private static ContactDBHelper instance;

	private ContactDBHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized ContactDBHelper getInstance() {
		if (instance == null) {
			instance = new ContactDBHelper();
		}
		return instance;
	}

	/**
	 * Delete-then-insert makes this an upsert by logged-in user and contact id. A contact that
	 * appears twice in the list ends up stored as its last copy.
	 */
	public synchronized void insertAll(String loginUserId, List<ContactDTO> contacts) {
		SQLiteDatabase db = getWritableDatabase();
		// If any insert throws, endTransaction runs without setTransactionSuccessful, so the whole
		// batch rolls back, deletes included.
		db.beginTransaction();
		try {
			for (ContactDTO contact : contacts) {
				db.delete("contacts", "logined_userid = ? and from_id = ?",
						new String[] { loginUserId, contact.getUserid() });
				ContentValues values = new ContentValues();
				values.put("logined_userid", loginUserId);
				values.put("from_id", contact.getUserid());
				values.put("user_name", contact.getName());
				values.put("head_url", contact.getUrl());
				values.put("user_account", contact.getUserAccount());
				values.put("location", contact.getLocation());
				values.put("scene_type", contact.getSceneType());
				values.put("user_app_id", contact.getUserAppId());
				values.put("sex", contact.getSex());
				values.put("distance", contact.getDistance());
				db.insert("contacts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized ContactDTO getUserInfoByID(String loginUserId, String userId) {
		List<ContactDTO> list = query("logined_userid = ? and from_id = ?", new String[] { loginUserId, userId },
				null);
		// Returns the first match, or null when there is none.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * One page of the contacts of an app, in the order they were stored.
	 */
	public synchronized List<ContactDTO> getListInfo(String loginUserId, String appId, int start, int count) {
		// start is an offset and count a size. For example, start 20 and count 10 build the SQLite
		// limit "20,10", which returns rows 21 to 30.
		return query("logined_userid = ? and user_app_id = ?", new String[] { loginUserId, appId },
				start + "," + count);
	}

	/**
	 * Removes only this user's contacts of this app; cached contacts of other apps stay.
	 */
	public synchronized void clearDB(String loginUserId, String appId) {
		getWritableDatabase().delete("contacts", "logined_userid = ? and user_app_id = ?",
				new String[] { loginUserId, appId });
	}

	private List<ContactDTO> query(String where, String[] args, String limit) {
		List<ContactDTO> list = new ArrayList<ContactDTO>();
		// Nobody logged in (no user id) owns no contacts.
		java.util.Collections.replaceAll(java.util.Arrays.asList(args), null, "");
		// A null projection reads every column, and rows come back in ascending _id order.
		Cursor cursor = getReadableDatabase().query("contacts", null, where, args, null, null, "_id", limit);
		try {
			while (cursor.moveToNext()) {
				ContactDTO contact = new ContactDTO();
				contact.setUserid(cursor.getString(cursor.getColumnIndex("from_id")));
				contact.setName(cursor.getString(cursor.getColumnIndex("user_name")));
				contact.setUrl(cursor.getString(cursor.getColumnIndex("head_url")));
				contact.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				contact.setLocation(cursor.getString(cursor.getColumnIndex("location")));
				contact.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
				contact.setUserAppId(cursor.getString(cursor.getColumnIndex("user_app_id")));
				contact.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				contact.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
				list.add(contact);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
