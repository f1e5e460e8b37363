/*
 * Records, for each media message, its msgid and file type together with the server url and the
 * local file path, so a picture or clip can be found on disk later.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;

/**
 * The multiLocalMapping table: where a message's picture or voice clip is on this device, and
 * its address on the file server.
 */
public class MultiMediaLocalMappingHelper extends ContactBaseHelper {
	private static MultiMediaLocalMappingHelper instance;

	private MultiMediaLocalMappingHelper(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds no
		// screen. Contexts passed to later getInstance calls are ignored.
		super(context.getApplicationContext());
	}

	public static synchronized MultiMediaLocalMappingHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MultiMediaLocalMappingHelper(context);
		}
		return instance;
	}

	public synchronized void insertMapping(ChatMsgEntity entity, String url, String localPath) {
		ContentValues values = new ContentValues();
		values.put("msgid", entity.getMsgid());
		values.put("url", url);
		values.put("localpath", localPath);
		values.put("filetype", entity.getType());
		// replace runs SQLite's insert-or-replace: a row that clashes with an existing one on a
		// unique key replaces it instead of failing.
		getWritableDatabase().replace("multiLocalMapping", null, values);
	}
}
