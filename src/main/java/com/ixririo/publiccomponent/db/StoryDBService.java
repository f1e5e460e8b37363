/*
 * Maps stories to and from rows of one SQLite table keyed by story id and user id, so each user
 * keeps an own copy with its own collect and praise flags. getStoryValues turns a story into
 * column values, and analyticStoryExpandDTO turns a cursor row back while tolerating absent
 * columns, so joined rows parse too. The picture list is stored as one comma-joined string. Every
 * public read and write is synchronized on the service object, so two service objects do not share
 * a lock.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.util.LogUtils;
import com.jh.common.login.ILoginService;

/**
 * The Story table: one row for each story a user has seen, whatever list it came in (category,
 * collect, recent play, download...). The list tables hold only the StoryId and join this one.
 */
public class StoryDBService {
	public static final String TABLE_STORY = "Story";
	private static final String TAG = "StoryDBService";
	/**
	 * URLs are joined with it on write and split on it on read, so a stored "a.jpg,b.jpg" comes
	 * back as two URLs.
	 */
	private static final String PICTURE_SEPARATOR = ",";
	/**
	 * Opened once when the service is built and used by every method; no method here closes it.
	 */
	private final SQLiteDatabase db;

	/**
	 * These names are used both to create the table and in every query, so renaming one here
	 * changes the stored schema.
	 */
	public final class StoryColumns {
		public static final String STORYID = "StoryId";
		public static final String USERID = "userID";
		public static final String NAME = "Name";
		public static final String NAMEPY = "NamePY";
		public static final String HTML = "Html";
		public static final String TEXT = "Text";
		public static final String PUBLISHTIME = "PublishTime";
		public static final String CREATORID = "CreatorId";
		public static final String CREATORNICKNAME = "CreatorNickName";
		public static final String CATEGORYID = "CategoryId";
		public static final String CATEGORYNAME = "CategoryName";
		public static final String CATEGORYPATH = "CategoryPath";
		public static final String SERIESID = "SeriesId";
		public static final String SERIESNAME = "SeriesName";
		public static final String COVERURL = "CoverUrl";
		public static final String PICTUREURLLIST = "PictureUrlList";
		public static final String SCRIPTURL = "ScriptUrl";
		public static final String MEDIATYPE = "MediaType";
		public static final String MEDIAURL = "MediaUrl";
		public static final String MEDIAFILENAME = "MediaFileName";
		public static final String SECONDS = "Seconds";
		public static final String STATUS = "Status";
		public static final String ISRECOMMENDED = "IsRecommended";
		public static final String COLLECTCOUNT = "CollectCount";
		public static final String COMMENTCOUNT = "CommentCount";
		public static final String DOWNLOADCOUNT = "DownloadCount";
		public static final String SHARECOUNT = "ShareCount";
		public static final String PLAYCOUNT = "PlayCount";
		public static final String PLAYINGCOUNT = "PlayingCount";
		public static final String PRAISECOUNT = "PraiseCount";
		public static final String REPORTCOUNT = "ReportCount";
		public static final String GIFTCOUNT = "GiftCount";
		public static final String GOLD = "Gold";
		public static final String HASCOLLECTED = "HasCollected";
		public static final String HASPRAISED = "HasPraised";
		public static final String PLAYLISTID = "PlayListId";
		public static final String STORYORDER = "storyOrder";
	}

	public StoryDBService(Context context) {
		// getWritableDatabase may create or upgrade the database file, so building the first
		// service can do disk work on the calling thread.
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * IF NOT EXISTS lets this run on an existing database without error or loss of rows.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_STORY).append("(");
		sb.append(StoryColumns.STORYID).append(" TEXT NOT NULL,");
		sb.append(StoryColumns.USERID).append(" TEXT NOT NULL,");
		sb.append(StoryColumns.NAME).append(" TEXT,");
		sb.append(StoryColumns.NAMEPY).append(" TEXT,");
		sb.append(StoryColumns.HTML).append(" TEXT,");
		sb.append(StoryColumns.TEXT).append(" TEXT,");
		sb.append(StoryColumns.PUBLISHTIME).append(" TEXT,");
		sb.append(StoryColumns.CREATORID).append(" TEXT,");
		sb.append(StoryColumns.CREATORNICKNAME).append(" TEXT,");
		sb.append(StoryColumns.CATEGORYID).append(" TEXT,");
		sb.append(StoryColumns.CATEGORYNAME).append(" TEXT,");
		sb.append(StoryColumns.CATEGORYPATH).append(" TEXT,");
		sb.append(StoryColumns.SERIESID).append(" TEXT,");
		sb.append(StoryColumns.SERIESNAME).append(" TEXT,");
		sb.append(StoryColumns.COVERURL).append(" TEXT,");
		sb.append(StoryColumns.PICTUREURLLIST).append(" TEXT,");
		sb.append(StoryColumns.SCRIPTURL).append(" TEXT,");
		sb.append(StoryColumns.MEDIATYPE).append(" INTEGER,");
		sb.append(StoryColumns.MEDIAURL).append(" TEXT,");
		sb.append(StoryColumns.MEDIAFILENAME).append(" TEXT,");
		// REAL, because Seconds is read back with getFloat and keeps its fraction.
		sb.append(StoryColumns.SECONDS).append(" REAL,");
		sb.append(StoryColumns.STATUS).append(" INTEGER,");
		// Flags and counts default to 0, so a row inserted without them reads as false and zero.
		sb.append(StoryColumns.ISRECOMMENDED).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.COLLECTCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.COMMENTCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.DOWNLOADCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.SHARECOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.PLAYCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.PLAYINGCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.PRAISECOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.REPORTCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.GIFTCOUNT).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.GOLD).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.HASCOLLECTED).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.HASPRAISED).append(" INTEGER DEFAULT 0,");
		sb.append(StoryColumns.PLAYLISTID).append(" TEXT,");
		sb.append(StoryColumns.STORYORDER).append(" REAL DEFAULT 0,");
		// The composite key lets a story appear once per user; a second write for the same pair is
		// settled by the conflict rule the caller passes.
		sb.append("PRIMARY KEY (").append(StoryColumns.STORYID).append(",").append(StoryColumns.USERID).append("));");
		db.execSQL(sb.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		// Drops the table with all its rows; nothing here recreates it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY);
	}

	/**
	 * Does nothing for any version, so upgrades leave this table as it is.
	 */
	public static void tableUpdate(SQLiteDatabase db, int version) {
	}

	/** The columns of a story row as this user keeps it. */
	public ContentValues getStoryValues(StoryExpandDTO story, String userId) {
		ContentValues cv = new ContentValues();
		cv.put(StoryColumns.STORYID, story.getId());
		cv.put(StoryColumns.USERID, userId);
		cv.put(StoryColumns.NAME, story.getName());
		// NamePY is derived on every write, so it matches Name for every row written through this
		// method.
		cv.put(StoryColumns.NAMEPY, BBSDatabase.getPinYin(story.getName()));
		cv.put(StoryColumns.HTML, story.getHtml());
		cv.put(StoryColumns.TEXT, story.getText());
		cv.put(StoryColumns.PUBLISHTIME, story.getPublishTime());
		cv.put(StoryColumns.CREATORID, story.getCreatorId());
		cv.put(StoryColumns.CREATORNICKNAME, story.getCreatorNickName());
		cv.put(StoryColumns.CATEGORYID, story.getCategoryId());
		cv.put(StoryColumns.CATEGORYNAME, story.getCategoryName());
		cv.put(StoryColumns.CATEGORYPATH, story.getCategoryPath());
		cv.put(StoryColumns.SERIESID, story.getSeriesId());
		cv.put(StoryColumns.SERIESNAME, story.getSeriesName());
		cv.put(StoryColumns.COVERURL, story.getCoverUrl());
		// Pictures ["a.jpg","b.jpg"] become "a.jpg,b.jpg"; a null array stores null.
		cv.put(StoryColumns.PICTUREURLLIST, ArrayToString(story.getPictureUrlList()));
		cv.put(StoryColumns.SCRIPTURL, story.getScriptUrl());
		cv.put(StoryColumns.MEDIATYPE, story.getMediaType());
		cv.put(StoryColumns.MEDIAURL, story.getMediaUrl());
		cv.put(StoryColumns.MEDIAFILENAME, story.getMediaFileName());
		cv.put(StoryColumns.SECONDS, story.getSeconds());
		cv.put(StoryColumns.STATUS, story.getStatus());
		// SQLite has no boolean type, so flags are stored as 1 or 0 and read back by comparing
		// with 1.
		cv.put(StoryColumns.ISRECOMMENDED, story.isIsRecommended() ? 1 : 0);
		cv.put(StoryColumns.COLLECTCOUNT, story.getCollectCount());
		cv.put(StoryColumns.COMMENTCOUNT, story.getCommentCount());
		cv.put(StoryColumns.DOWNLOADCOUNT, story.getDownloadCount());
		cv.put(StoryColumns.SHARECOUNT, story.getShareCount());
		cv.put(StoryColumns.PLAYCOUNT, story.getPlayCount());
		cv.put(StoryColumns.PLAYINGCOUNT, story.getPlayingCount());
		cv.put(StoryColumns.PRAISECOUNT, story.getPraiseCount());
		cv.put(StoryColumns.REPORTCOUNT, story.getReportCount());
		cv.put(StoryColumns.GIFTCOUNT, story.getGiftCount());
		cv.put(StoryColumns.GOLD, story.getGold());
		cv.put(StoryColumns.HASCOLLECTED, story.isHasCollected() ? 1 : 0);
		cv.put(StoryColumns.HASPRAISED, story.isHasPraised() ? 1 : 0);
		return cv;
	}

	/** Adds the story for the user, or replaces the row the user has for it. */
	public synchronized void insertStory(String userId, StoryExpandDTO story) {
		// Without a story id or a user the key cannot be formed, so the call does nothing.
		if (story == null || TextUtils.isEmpty(story.getId()) || userId == null) {
			return;
		}
		try {
			// CONFLICT_REPLACE deletes the user's existing row for the story and inserts a new
			// one, so columns missing from the values, such as PlayListId and storyOrder, return
			// to their defaults.
			db.insertWithOnConflict(TABLE_STORY, null, getStoryValues(story, userId), SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			// A failed insert is only logged, and the caller gets no sign of it.
			LogUtils.getInst().logE(TAG, "insertStory: " + e.getMessage());
		}
	}

	/** Writes the story's fields over the user's row. */
	public synchronized void updateStory(String userId, StoryExpandDTO story) {
		// A null story or an empty id does nothing; nothing is logged or thrown.
		if (story == null || TextUtils.isEmpty(story.getId())) {
			return;
		}
		ContentValues cv = getStoryValues(story, userId);
		// Unlike insertStory, an update keeps the columns not in the values, such as PlayListId
		// and storyOrder, and adds no row when the user has none.
		db.update(TABLE_STORY, cv, userWhere(), new String[] { story.getId(), userId });
	}

	public synchronized boolean checkStoryExist(String storyId, String userId) {
		Cursor c = null;
		try {
			c = db.query(TABLE_STORY, new String[] { StoryColumns.STORYID }, userWhere(),
					new String[] { storyId, userId }, null, null, null);
			// Counts rows for the exact pair; only the id column is fetched because nothing else
			// is needed.
			return c.getCount() > 0;
		} finally {
			// Closed in finally, so returning from inside the try still releases the cursor.
			if (c != null) {
				c.close();
			}
		}
	}

	/** The story as the current user keeps it. */
	public synchronized StoryExpandDTO queryStory(String storyId) {
		Cursor c = null;
		try {
			// The user is the last one logged in, read from the login service at call time rather
			// than passed in.
			c = db.query(TABLE_STORY, null, userWhere(),
					new String[] { storyId, ILoginService.getIntance().getLastUserId() }, null, null, null);
			// No row gives null; otherwise the first row is built into a CategoryStoryResponseDTO.
			return c.moveToFirst() ? analyticStoryExpandDTO(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The stored video story with this id. */
	public synchronized StoryExpandDTO queryVideoStory(String storyId) {
		// Reads through queryStory, so it also uses the last logged-in user.
		StoryExpandDTO story = queryStory(storyId);
		// A stored story of another media type gives null, the same as a missing one.
		return story != null && story.getMediaType() == com.ixririo.publiccomponent.util.StoryUtil.MediaType.video.value()
				? story : null;
	}

	/** A story from a row of the Story table, with its price when the row was joined with SSChargeInfo. */
	public CategoryStoryResponseDTO analyticStoryExpandDTO(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		CategoryStoryResponseDTO dto = new CategoryStoryResponseDTO();
		dto.setId(getString(cursor, StoryColumns.STORYID));
		dto.setName(getString(cursor, StoryColumns.NAME));
		dto.setStoryNamePy(getString(cursor, StoryColumns.NAMEPY));
		dto.setHtml(getString(cursor, StoryColumns.HTML));
		dto.setText(getString(cursor, StoryColumns.TEXT));
		dto.setPublishTime(getString(cursor, StoryColumns.PUBLISHTIME));
		dto.setCreatorId(getString(cursor, StoryColumns.CREATORID));
		dto.setCreatorNickName(getString(cursor, StoryColumns.CREATORNICKNAME));
		dto.setCategoryId(getString(cursor, StoryColumns.CATEGORYID));
		dto.setCategoryName(getString(cursor, StoryColumns.CATEGORYNAME));
		dto.setCategoryPath(getString(cursor, StoryColumns.CATEGORYPATH));
		dto.setSeriesId(getString(cursor, StoryColumns.SERIESID));
		dto.setSeriesName(getString(cursor, StoryColumns.SERIESNAME));
		dto.setCoverUrl(getString(cursor, StoryColumns.COVERURL));
		dto.setPictureUrlList(StringToArray(getString(cursor, StoryColumns.PICTUREURLLIST)));
		dto.setScriptUrl(getString(cursor, StoryColumns.SCRIPTURL));
		dto.setMediaType(getInt(cursor, StoryColumns.MEDIATYPE));
		dto.setMediaUrl(getString(cursor, StoryColumns.MEDIAURL));
		dto.setMediaFileName(getString(cursor, StoryColumns.MEDIAFILENAME));
		// Read by hand because getInt would drop the fraction: 12.5 seconds stays 12.5, and an
		// absent column gives 0.
		int seconds = cursor.getColumnIndex(StoryColumns.SECONDS);
		dto.setSeconds(seconds < 0 ? 0 : cursor.getFloat(seconds));
		dto.setStatus(getInt(cursor, StoryColumns.STATUS));
		dto.setIsRecommended(getInt(cursor, StoryColumns.ISRECOMMENDED) == 1);
		dto.setCollectCount(getInt(cursor, StoryColumns.COLLECTCOUNT));
		dto.setCommentCount(getInt(cursor, StoryColumns.COMMENTCOUNT));
		dto.setDownloadCount(getInt(cursor, StoryColumns.DOWNLOADCOUNT));
		dto.setShareCount(getInt(cursor, StoryColumns.SHARECOUNT));
		dto.setPlayCount(getInt(cursor, StoryColumns.PLAYCOUNT));
		dto.setPlayingCount(getInt(cursor, StoryColumns.PLAYINGCOUNT));
		dto.setPraiseCount(getInt(cursor, StoryColumns.PRAISECOUNT));
		dto.setReportCount(getInt(cursor, StoryColumns.REPORTCOUNT));
		dto.setGiftCount(getInt(cursor, StoryColumns.GIFTCOUNT));
		dto.setGold(getInt(cursor, StoryColumns.GOLD));
		dto.setHasCollected(getInt(cursor, StoryColumns.HASCOLLECTED) == 1);
		dto.setHasPraised(getInt(cursor, StoryColumns.HASPRAISED) == 1);
		// CostGold, CostType and FreeSeconds exist only in rows joined with the charge table; on a
		// plain Story row getInt finds no column and all three are 0.
		dto.setCostGold(getInt(cursor, "CostGold"));
		dto.setCostType(getInt(cursor, "CostType"));
		dto.setFreeSeconds(getInt(cursor, "FreeSeconds"));
		// The result is always a new object, and the cursor is neither moved nor closed here, so
		// the caller keeps control of it.
		return dto;
	}

	/** The picture urls as the PictureUrlList column keeps them, one string. */
	public String[] StringToArray(String pictures) {
		// Null or empty text gives null rather than an empty array, so an empty array stored as ""
		// comes back as null.
		if (TextUtils.isEmpty(pictures)) {
			return null;
		}
		// "a.jpg,b.jpg" gives ["a.jpg","b.jpg"]; split drops trailing empty strings, so "a.jpg,"
		// gives one URL.
		return pictures.split(PICTURE_SEPARATOR);
	}

	private static String ArrayToString(String[] pictures) {
		return pictures == null ? null : TextUtils.join(PICTURE_SEPARATOR, pictures);
	}

	public synchronized void deleteStorys(String userId) {
		// Deletes every story row of the user, whatever list referred to it.
		db.delete(TABLE_STORY, StoryColumns.USERID + "=?", new String[] { userId });
	}

	/**
	 * Gives the account that logged in a copy of each story kept for the anonymous user, so that the
	 * collect and recent-play rows copied over find their stories (a story the account has stays its own).
	 */
	public synchronized void synAccountData(String oldUserId, String newUserId) {
		Cursor c = null;
		try {
			// Reads every column of the old user's rows so that each row can be copied whole.
			c = db.query(TABLE_STORY, null, StoryColumns.USERID + "=?", new String[] { oldUserId }, null, null, null);
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				// Copies each column with its type into the values, then changes only the user id.
				DatabaseUtils.cursorRowToContentValues(c, cv);
				cv.put(StoryColumns.USERID, newUserId);
				// CONFLICT_IGNORE keeps any row the new user already has for the story, its flags
				// and counts included; the old user's rows stay in place.
				db.insertWithOnConflict(TABLE_STORY, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Forgets the category the user's story was filed under. */
	public synchronized void clearStoryCategoryInfo(String userId, String storyId) {
		ContentValues cv = new ContentValues();
		// Puts SQL NULL in the three category columns; the row itself and its other values stay.
		cv.putNull(StoryColumns.CATEGORYID);
		cv.putNull(StoryColumns.CATEGORYNAME);
		cv.putNull(StoryColumns.CATEGORYPATH);
		db.update(TABLE_STORY, cv, userWhere(), new String[] { storyId, userId });
	}

	/**
	 * Sets the flag and the count together, for this user's row only; the count is stored as
	 * given, not added to.
	 */
	public synchronized void updateStoryCollectedStatus(String storyId, String userId, boolean collected, int collectCount) {
		ContentValues cv = new ContentValues();
		cv.put(StoryColumns.HASCOLLECTED, collected ? 1 : 0);
		cv.put(StoryColumns.COLLECTCOUNT, collectCount);
		db.update(TABLE_STORY, cv, userWhere(), new String[] { storyId, userId });
	}

	/**
	 * Works like the collect update, for praise.
	 */
	public synchronized void updateStoryPraiseStatus(String storyId, String userId, boolean praised, int praiseCount) {
		ContentValues cv = new ContentValues();
		cv.put(StoryColumns.HASPRAISED, praised ? 1 : 0);
		cv.put(StoryColumns.PRAISECOUNT, praiseCount);
		db.update(TABLE_STORY, cv, userWhere(), new String[] { storyId, userId });
	}

	/**
	 * Only the count is stored; downloads have no per-user flag column.
	 */
	public synchronized void updateStoryDownloadStatus(String storyId, String userId, int downloadCount) {
		ContentValues cv = new ContentValues();
		cv.put(StoryColumns.DOWNLOADCOUNT, downloadCount);
		db.update(TABLE_STORY, cv, userWhere(), new String[] { storyId, userId });
	}

	/** The story's share count, in every user's row. */
	public synchronized void updateStoryShareCount(String storyId, int shareCount) {
		updateColumn(storyId, StoryColumns.SHARECOUNT, shareCount);
	}

	public synchronized void updateStoryMediaName(String storyId, String fileName) {
		updateColumn(storyId, StoryColumns.MEDIAFILENAME, fileName);
	}

	public synchronized void updateStoryMediaURL(String storyId, String url) {
		updateColumn(storyId, StoryColumns.MEDIAURL, url);
	}

	public synchronized void updateStoryCoverURL(String storyId, String url) {
		updateColumn(storyId, StoryColumns.COVERURL, url);
	}

	/** A story the user published got its id from the server: the row takes the new id and texts. */
	public synchronized void uploadStorySucess(String oldStoryId, String newStoryId, String title, String content,
			String categoryId, String categoryName) {
		ContentValues cv = new ContentValues();
		// The key column itself is rewritten, for the rows of every user that hold the old id;
		// their other columns stay as they were.
		cv.put(StoryColumns.STORYID, newStoryId);
		cv.put(StoryColumns.NAME, title);
		// NamePY is recomputed so it follows the new title.
		cv.put(StoryColumns.NAMEPY, BBSDatabase.getPinYin(title));
		cv.put(StoryColumns.HTML, content);
		cv.put(StoryColumns.CATEGORYID, categoryId);
		cv.put(StoryColumns.CATEGORYNAME, categoryName);
		db.update(TABLE_STORY, cv, StoryColumns.STORYID + "=?", new String[] { oldStoryId });
	}

	/**
	 * Matches on StoryId alone, so the value reaches every user's copy of the story; an Integer is
	 * stored as a number and any other value as a String.
	 */
	private void updateColumn(String storyId, String column, Object value) {
		ContentValues cv = new ContentValues();
		if (value instanceof Integer) {
			cv.put(column, (Integer) value);
		} else {
			cv.put(column, (String) value);
		}
		db.update(TABLE_STORY, cv, StoryColumns.STORYID + "=?", new String[] { storyId });
	}

	private static String userWhere() {
		// The shared where clause for one user's copy; its arguments go story id first, then user
		// id.
		return StoryColumns.STORYID + "=? and " + StoryColumns.USERID + "=?";
	}

	/**
	 * An absent column gives null instead of throwing, so rows from queries that select fewer
	 * columns still parse.
	 */
	private static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? null : c.getString(i);
	}

	private static int getInt(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// An absent column gives 0 instead of throwing.
		return i < 0 ? 0 : c.getInt(i);
	}
}
