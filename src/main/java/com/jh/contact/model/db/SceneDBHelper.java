/*
 * Caches the scenes that GetSceneTask fetches, so screens can list them without the network.
 * insertAllAndClearDB swaps the whole table for a new list, getAllScenes reads back one app's
 * rows, and updateRead sets a scene's read flag. All three lock the singleton.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.SceneDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact_scene table: the app's customer-service scenes, as GetScenes last listed them.
 */
public class SceneDBHelper extends ContactBaseHelper {
	private static SceneDBHelper instance;

	private SceneDBHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized SceneDBHelper getInstance() {
		if (instance == null) {
			instance = new SceneDBHelper();
		}
		return instance;
	}

	public synchronized void insertAllAndClearDB(List<SceneDTO> scenes) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts share one transaction. If an insert throws, endTransaction
		// runs without setTransactionSuccessful and rolls back, so the old scenes stay.
		db.beginTransaction();
		try {
			// Clears the rows of every app, not only the list's app; an empty list leaves the
			// table empty.
			db.delete("contact_scene", null, null);
			for (SceneDTO scene : scenes) {
				ContentValues values = new ContentValues();
				values.put("scene_type", scene.getSceneType());
				values.put("scene_name", scene.getSceneName());
				values.put("scene_app_id", scene.getAppId());
				values.put("isread", scene.isRead() ? 1 : 0);
				db.insert("contact_scene", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized List<SceneDTO> getAllScenes(String appId) {
		List<SceneDTO> list = new ArrayList<SceneDTO>();
		Cursor c = getReadableDatabase().query("contact_scene", null, "scene_app_id = ?", new String[] { appId }, null,
				null, null);
		try {
			while (c.moveToNext()) {
				SceneDTO scene = new SceneDTO();
				scene.setSceneType(c.getString(c.getColumnIndex("scene_type")));
				scene.setSceneName(c.getString(c.getColumnIndex("scene_name")));
				// The app id is set from the argument, which the WHERE clause guarantees matches
				// the stored value.
				scene.setAppId(appId);
				scene.setRead(c.getInt(c.getColumnIndex("isread")) == 1);
				list.add(scene);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void updateRead(String sceneType, boolean read) {
		ContentValues values = new ContentValues();
		values.put("isread", read ? 1 : 0);
		// Matches on scene_type alone across every app's rows; if no row matches, nothing changes.
		getWritableDatabase().update("contact_scene", values, "scene_type = ?", new String[] { sceneType });
	}
}
