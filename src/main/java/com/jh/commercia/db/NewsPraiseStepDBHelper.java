/*
 * Reads and writes the praisestep and newsread tables of the shared database. Every method is
 * synchronized on the one instance, so reads and writes run one at a time. The asynchronous
 * getPraiseStepState runs the synchronous one on the application's thread pool and calls finish on
 * that pool thread.
 */
package com.jh.commercia.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jh.commercia.CommerciaApplication;
import com.jh.persistence.db.DBExecutorHelper;

/**
 * Keeps whether a user praised (1) or stepped on (2) a news item, and which news have been read.
 */
public class NewsPraiseStepDBHelper {
	private static NewsPraiseStepDBHelper instance = new NewsPraiseStepDBHelper();

	public static NewsPraiseStepDBHelper getInstance() {
		return instance;
	}

	/**
	 * Hands the user's state for the news item (0 when neither) to finish, off the main thread.
	 */
	public void getPraiseStepState(final String newsId, final String userId,
			final DBExecutorHelper.FinishDBTask finish) {
		CommerciaApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				finish.finish(getPraiseStepState(newsId, userId));
			}
		});
	}

	public synchronized int getPraiseStepState(String newsId, String userId) {
		Cursor c = NewsDBHelper.db().rawQuery("SELECT state FROM praisestep WHERE newsId = ? AND userId = ?",
				new String[] { newsId, String.valueOf(userId) });
		try {
			// No row means the user neither praised nor stepped on the item.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void setPraiseAndStep(int state, String newsId, String userId) {
		ContentValues values = new ContentValues();
		values.put("newsId", newsId);
		values.put("userId", String.valueOf(userId));
		values.put("state", state);
		// replace keeps one row per news item and user, so setting 2 after 1 swaps praise for step
		// instead of keeping both.
		NewsDBHelper.db().replace("praisestep", null, values);
	}

	/**
	 * Read state is shared by every user of the device, because newsread holds only newsId.
	 * Marking an item again replaces its row, so no count is kept.
	 */
	public synchronized void updateNewsHasRead(String newsId) {
		ContentValues values = new ContentValues();
		values.put("newsId", newsId);
		NewsDBHelper.db().replace("newsread", null, values);
	}

	public synchronized boolean isNewsRead(String newsId) {
		Cursor c = NewsDBHelper.db().rawQuery("SELECT 1 FROM newsread WHERE newsId = ?", new String[] { newsId });
		try {
			// True when any row matched the bound id.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
