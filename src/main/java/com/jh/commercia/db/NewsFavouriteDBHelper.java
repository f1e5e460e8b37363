/*
 * Writes favourite rows keyed by news item and user into the shared database.
 */
package com.jh.commercia.db;

import android.content.ContentValues;

/**
 * Keeps the news items that a user added to the favourites, with the time the server gave.
 */
public class NewsFavouriteDBHelper {
	private static NewsFavouriteDBHelper instance = new NewsFavouriteDBHelper();

	public static NewsFavouriteDBHelper getInstance() {
		return instance;
	}

	public synchronized void setGoodState(int good, String newsId, String userId, String favoriteTime,
			String title, String photoUrl, String newsUrl) {
		ContentValues values = new ContentValues();
		values.put("newsId", newsId);
		// String.valueOf turns a null userId into the text "null", so the key never holds a null
		// user.
		values.put("userId", String.valueOf(userId));
		values.put("good", good);
		values.put("favoriteTime", favoriteTime);
		values.put("title", title);
		values.put("photoUrl", photoUrl);
		values.put("newsUrl", newsUrl);
		// replace first deletes any row with the same newsId and userId, so a second call for the
		// same pair overwrites good, the time, the title and the links instead of adding a row.
		NewsDBHelper.db().replace("favourite", null, values);
	}
}
