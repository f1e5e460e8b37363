/*
 * Caches story comments and their replies in two SQLite tables, and turns stored rows back into
 * StoryComment and CommentReply objects ready for display. Query methods read rows through the two
 * cursor mappers, which also build display fields: parsed content, a time string and, for
 * comments, a thumbnail URL. Insert methods write through the two ContentValues builders and skip
 * any comment or reply whose ID is already stored. The static tableCreate and tableDelete define
 * and drop the schema from the CommentColumns and CommentReplyColumns names that the queries also
 * use. The query, update, delete and insert methods catch SQLException themselves, so callers get
 * null, an empty list or no change instead of an exception.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixririo.publiccomponent.comment.entity.CommentReply;
import com.ixririo.publiccomponent.comment.entity.StoryComment;
import com.ixririo.publiccomponent.util.ExpressionStorage;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类描述：评论缓存类
 */
public class CommentDBService {
	/**
	 * Every statement in this class builds its SQL from these two table names, including the
	 * schema methods tableCreate and tableDelete.
	 */
	public static final String TABLE_COMMENT = "Comment";
	public static final String TABLE_REPLY = "CommentReply";

	private Context mContext;
	private SQLiteDatabase db;
	/**
	 * Side length in pixels of the square thumbnail requested for comment authors' photos; it is
	 * set once in the constructor.
	 */
	private int iconSize = 0;

	public CommentDBService(Context context) {
		mContext = context;
		// This one writable handle serves every read and write, and the transactions in the batch
		// insert methods.
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
		// getDimension returns a float already scaled for screen density, and the cast drops the
		// fraction, so 40.5 becomes 40.
		iconSize = (int) mContext.getResources().getDimension(
				R.dimen.comment_head_size);
	}

	/**
	 * 获取评论信息
	 */
	public StoryComment queryComment(String commentID) {
		Cursor c = null;
		StoryComment result = null;
		try {
			// Matches on CommentId alone, so a comment stored for any user is found, and only the
			// first of several matching rows is mapped. Returns null when nothing matches or the
			// query throws.
			c = db.query(TABLE_COMMENT, null, CommentColumns.COMMENTID
					+ " =? ", new String[] { commentID }, null, null, null);
			if (c != null && c.moveToFirst()) {
				result = getCommentFromCursor(c);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when mapping the row throws.
			if (c != null)
				c.close();
		}
		return result;
	}

	/**
	 * 获取评论列表
	 */
	public List<StoryComment> queryComments(String storyID) {
		Cursor c = null;
		List<StoryComment> result = new ArrayList<StoryComment>();
		try {
			// CommentTime is a TEXT column, so desc sorts newest first only as far as the stored
			// time strings compare correctly as text.
			c = db.query(TABLE_COMMENT, null, CommentColumns.STORYID + "=?",
					new String[] { storyID }, null, null, "CommentTime desc");
			if (c != null && c.moveToFirst()) {
				do {

					StoryComment dto = getCommentFromCursor(c);
					// getCommentFromCursor always returns an object, so every matching row ends up
					// in the list.
					if (dto != null) {
						result.add(dto);
					}
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		// Returns an empty list, not null, when no row matches or the query fails.
		return result;
	}

	public CommentReply queryCommentReply(String replyId) {
		Cursor c = null;
		CommentReply result = null;
		try {
			// Looks up a reply by its own ReplyId, across all comments and users; returns null
			// when it is absent or on error.
			c = db.query(TABLE_REPLY, null, CommentReplyColumns.REPLYID + "=?",
					new String[] { replyId }, null, null, null);
			if (c != null && c.moveToFirst()) {
				result = getCommentReplyFromCursor(c);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	/**
	 * 获取评论回复列表
	 */
	public List<CommentReply> queryCommentReplys(String commentID, int count) {
		Cursor c = null;
		List<CommentReply> result = new ArrayList<CommentReply>();
		// Raw SQL is built here because the row limit is optional. Only commentID is passed as a
		// bound argument, while count is an int appended as text.
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append(" * from ");
		sb.append(TABLE_REPLY);
		sb.append(" where ");
		sb.append(CommentReplyColumns.COMMENTID);
		sb.append(" =? order by  ");
		// Sorts ascending by ReplyTime as text, so the oldest replies come first when the time
		// strings compare correctly.
		sb.append(CommentReplyColumns.REPLYTIME);
		// 0 means no row limit
		if (count != 0) {
			// A positive count caps the rows, so count 3 returns at most the three earliest
			// replies. SQLite also treats a negative limit as no limit.
			sb.append(" limit ");
			sb.append(count);
		}
		try {
			c = db.rawQuery(sb.toString(), new String[] { commentID });
			if (c != null && c.moveToFirst()) {
				do {
					CommentReply dto = getCommentReplyFromCursor(c);
					if (dto != null) {
						result.add(dto);
					}
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}
	/*
	 * 更新评论数
	 */
	public void updateReplyCount(String commentID, int count) {
		// The literal name equals CommentColumns.REPLYCOUNT. The update sets every row with this
		// CommentId, changes nothing if the comment is not cached, and drops errors silently.
		ContentValues cv = new ContentValues();
		cv.put("ReplyCount", count);

		StringBuffer sb = new StringBuffer();
		sb.append(CommentColumns.COMMENTID);
		sb.append(" =? ");
		try {
			db.update(TABLE_COMMENT, cv, sb.toString(),
					new String[] { commentID });
		} catch (SQLException e) {
		}
	}
	/**
	 * 删除所有评论
	 */
	public void deleteComments() {
		try {
			// Removes every cached comment but leaves the reply table untouched.
			db.delete(TABLE_COMMENT, null, null);
		} catch (SQLException e) {
		}
	}

	public void deleteCommentsAndReplys(String storyID) {
		try {

			// Both deletes share one try with no transaction, so if the comment delete throws,
			// that story's replies stay in place.
			db.delete(TABLE_COMMENT, CommentColumns.STORYID + "=?",
					new String[] { storyID });
			db.delete(TABLE_REPLY, CommentReplyColumns.STORYID + "=?",
					new String[] { storyID });
		} catch (SQLException e) {
		}
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(String commentID) {

		try {
			// The comment row goes first, and its replies are removed only if that delete did not
			// throw; deleteCommentReplys swallows its own errors.
			db.delete(TABLE_COMMENT, CommentColumns.COMMENTID + "=?",
					new String[] { commentID });
			deleteCommentReplys(commentID);
		} catch (SQLException e) {
		}

	}

	/**
	 * 删除所有评论回复
	 */
	public void deleteCommentReplys() {
		try {
			// Empties the reply table for all comments and users.
			db.delete(TABLE_REPLY, null, null);
		} catch (SQLException e) {
		}
	}

	/**
	 * 删除评论回复
	 */
	public void deleteCommentReplys(String commentID) {
		try {
			db.delete(TABLE_REPLY, CommentReplyColumns.COMMENTID + "=? ",
					new String[] { commentID });
		} catch (SQLException e) {
		}
	}

	public void deleteCommentReply(String replyId) {
		try {
			// Deletes only the reply with this ID, whatever comment or user it belongs to.
			db.delete(TABLE_REPLY, CommentReplyColumns.REPLYID + "=? ",
					new String[] { replyId });
		} catch (SQLException e) {
		}
	}
	/**
	 * 插入评论信息
	 */
	public void insertComment(String userID, StoryComment comment) {
		try {
			// Stored rows are never overwritten: a comment already cached under this ID keeps its
			// old values, including ReplyCount. A null comment throws NullPointerException here,
			// which this catch does not handle.
			StoryComment insertComment = queryComment(comment.getCommentId());
			if (insertComment == null) {
				db.insert(TABLE_COMMENT, null,
						getCommentValues(userID, comment));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 插入评论信息
	 */
	public void insertComments(String userID, List<StoryComment> comments) {
		// One transaction around the loop commits the batch as a whole, and insertComment catches
		// its own SQLExceptions, so one failing row does not stop the rest. If a runtime exception
		// escapes, for example from a null element, setTransactionSuccessful is skipped and
		// endTransaction rolls back every row inserted so far.
		db.beginTransaction();
		try {
			for (StoryComment dto : comments) {
				insertComment(userID, dto);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void insertCommentReply(String userID, CommentReply commentReply) {
		try {
			// As in insertComment, a reply already stored under this ReplyId keeps its row and the
			// new values are dropped.
			CommentReply currentReply = queryCommentReply(commentReply
					.getReplyId());
			if (currentReply == null) {
				StringBuffer sb = new StringBuffer();
				sb.append(CommentReplyColumns.USER_ID);
				sb.append("=? and ");
				sb.append(CommentReplyColumns.REPLYID);
				sb.append("=? ");
				db.delete(
						TABLE_REPLY,
						sb.toString(),
						new String[] { userID, commentReply.getReplyId() });

				// userID is stored as the owning user in USER_ID, separate from the reply author's
				// ID in AuthorId.
				db.insert(TABLE_REPLY, null,
						getCommentReplyValues(userID, commentReply));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入评论信息
	 */
	public void insertCommentReplys(String userID,
			List<CommentReply> commentsReplys) {

		// Uses the same transaction pattern as insertComments, but any SQLException that reaches
		// this catch is dropped without logging.
		db.beginTransaction();
		try {
			for (CommentReply dto : commentsReplys) {
				insertCommentReply(userID, dto);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
		}
	}

	public void insertCommentReplys(String userID,
			List<CommentReply> commentsReplys, int count) {

		db.beginTransaction();
		try {
			// Inserts at most count replies from the front of the list, so 5 replies with count 3
			// inserts indexes 0 to 2. Unlike queryCommentReplys, a count of 0 or below inserts
			// nothing.
			int max = commentsReplys.size() > count ? count : commentsReplys
					.size();
			for (int i = 0; i < max; i++) {
				insertCommentReply(userID, commentsReplys.get(i));
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Maps the cursor's current row by column name, so column order does not matter, and callers
	 * must position the cursor on a row first. When c is null it returns an empty StoryComment
	 * rather than null.
	 */
	private StoryComment getCommentFromCursor(Cursor c) {
		StoryComment comment = new StoryComment();
		if (c != null) {
			int index = c.getColumnIndex(CommentColumns.COMMENTCONTENT);
			String commentContent = c.getString(index);
			comment.setCommentContent(commentContent);

			// The raw text is kept for writing back, and the Spannable display form is produced
			// from it here through ExpressionStorage with the Context.
			comment.setCommentContentStr(ExpressionStorage.getInstance()
					.parStringToSpannable(commentContent, mContext));

			index = c.getColumnIndex(CommentColumns.COMMENTID);
			String commentID = c.getString(index);
			comment.setCommentId(commentID);

			index = c.getColumnIndex(CommentColumns.COMMENTTIME);
			String commentTime = c.getString(index);
			comment.setCommentTime(commentTime);
			// The display time is derived from the stored string on every read; only the raw
			// string is kept in the table.
			comment.setCommentTimeStr(TimeUtils.getInterval(new Date(TimeUtils
					.parseTime(commentTime))));

			index = c.getColumnIndex(CommentColumns.GEOINFO);
			comment.setGeographicInformation(c.getString(index));
			index = c.getColumnIndex(CommentColumns.LOCATION);
			comment.setLocation(c.getString(index));

			final int k = c.getColumnIndex(CommentColumns.REPLYCOUNT);
			comment.setReplyCount(c.getInt(k));

			index = c.getColumnIndex(CommentColumns.STORYID);
			comment.setStoryId(c.getString(index));
			index = c.getColumnIndex(CommentColumns.STORYNAME);
			comment.setStoryName(c.getString(index));

			index = c.getColumnIndex(CommentColumns.AUTHORID);
			comment.setUserId(c.getString(index));
			index = c.getColumnIndex(CommentColumns.AUTHORNAME);
			comment.setUserName(c.getString(index));

			index = c.getColumnIndex(CommentColumns.USERPHOTO);
			String userPhoto = c.getString(index);
			comment.setUserPhoto(userPhoto);
			// Only the raw photo value is stored, and the thumbnail URL is derived on read as an
			// iconSize-by-iconSize image from FileServicerType.pub.
			comment.setUserPhotoStr(UrlHelpers.getThumbImageUrl(userPhoto,
					iconSize, iconSize, FileServicerType.pub));
		}
		return comment;
	}

	/**
	 * Maps a reply row the same way as getCommentFromCursor, except that the user photo is copied
	 * raw with no thumbnail URL. The USER_ID column is not read back.
	 */
	private CommentReply getCommentReplyFromCursor(Cursor c) {
		CommentReply commentReply = new CommentReply();
		if (c != null) {
			commentReply.setCommentId(c.getString(c
					.getColumnIndex(CommentReplyColumns.COMMENTID)));

			commentReply.setGeographicInformation(c.getString(c
					.getColumnIndex(CommentReplyColumns.GEOINFO)));

			commentReply.setLocation(c.getString(c
					.getColumnIndex(CommentReplyColumns.LOCATION)));
			commentReply.setRemainReplyCount(c.getInt(c
					.getColumnIndex(CommentReplyColumns.REMAINREPLYCOUNT)));

			String replyContent = c.getString(c
					.getColumnIndex(CommentReplyColumns.REPLYCONTENT));
			commentReply.setReplyContent(replyContent);
			commentReply.setReplyContentStr(ExpressionStorage.getInstance()
					.parStringToSpannable(replyContent, mContext));
			commentReply.setReplyId(c.getString(c
					.getColumnIndex(CommentReplyColumns.REPLYID)));

			int index = c.getColumnIndex(CommentReplyColumns.REPLYTIME);
			String replyTime = c.getString(index);
			commentReply.setReplyTime(replyTime);
			commentReply.setReplyTimeStr(TimeUtils.getInterval(new Date(
					TimeUtils.parseTime(replyTime))));

			commentReply.setStoryId(c.getString(c
					.getColumnIndex(CommentReplyColumns.STORYID)));

			commentReply.setStoryName(c.getString(c
					.getColumnIndex(CommentReplyColumns.STORYNAME)));

			commentReply.setUserId(c.getString(c
					.getColumnIndex(CommentReplyColumns.AUTHORID)));
			commentReply.setUserName(c.getString(c
					.getColumnIndex(CommentReplyColumns.AUTHORNAME)));

			commentReply.setUserPhoto(c.getString(c
					.getColumnIndex(CommentReplyColumns.USERPHOTO)));
		}
		return commentReply;
	}

	/**
	 * ContentValues封装
	 */
	private ContentValues getCommentValues(String userID, StoryComment comment) {
		ContentValues cv = new ContentValues();
		cv.put(CommentColumns.AUTHORID, comment.getUserId());
		cv.put(CommentColumns.AUTHORNAME, comment.getUserName());
		cv.put(CommentColumns.COMMENTCONTENT, comment.getCommentContent());
		cv.put(CommentColumns.COMMENTID, comment.getCommentId());
		cv.put(CommentColumns.COMMENTTIME, comment.getCommentTime());
		cv.put(CommentColumns.GEOINFO, comment.getGeographicInformation());
		cv.put(CommentColumns.LOCATION, comment.getLocation());
		cv.put(CommentColumns.REPLYCOUNT, comment.getReplyCount());
		cv.put(CommentColumns.STORYID, comment.getStoryId());
		cv.put(CommentColumns.STORYNAME, comment.getStoryName());
		cv.put(CommentColumns.USER_ID, userID);
		cv.put(CommentColumns.USERPHOTO, comment.getUserPhoto());
		return cv;
	}

	/**
	 * Mirrors getCommentValues for the reply table; CommentId links each reply to its parent
	 * comment row.
	 */
	private ContentValues getCommentReplyValues(String userID,
			CommentReply commentReply) {
		ContentValues cv = new ContentValues();
		cv.put(CommentReplyColumns.AUTHORID, commentReply.getUserId());
		cv.put(CommentReplyColumns.AUTHORNAME, commentReply.getUserName());
		cv.put(CommentReplyColumns.REPLYCONTENT,
				commentReply.getReplyContent());
		cv.put(CommentReplyColumns.COMMENTID, commentReply.getCommentId());
		cv.put(CommentReplyColumns.REPLYID, commentReply.getReplyId());
		cv.put(CommentReplyColumns.REPLYTIME, commentReply.getReplyTime());
		cv.put(CommentReplyColumns.GEOINFO,
				commentReply.getGeographicInformation());
		cv.put(CommentReplyColumns.LOCATION, commentReply.getLocation());
		cv.put(CommentReplyColumns.REMAINREPLYCOUNT,
				commentReply.getRemainReplyCount());
		cv.put(CommentReplyColumns.STORYID, commentReply.getStoryId());
		cv.put(CommentReplyColumns.STORYNAME, commentReply.getStoryName());
		cv.put(CommentReplyColumns.USER_ID, userID);
		cv.put(CommentReplyColumns.USERPHOTO, commentReply.getUserPhoto());
		return cv;
	}

	/**
	 * Creates both tables only when they are absent, so running it on an existing database changes
	 * nothing. Neither table has a unique constraint on CommentId or ReplyId; the insert methods
	 * keep IDs unique by checking for an existing row first.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append(" CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_COMMENT);
		sb.append("(");
		sb.append(BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append(CommentColumns.AUTHORID + " TEXT,");
		sb.append(CommentColumns.AUTHORNAME + " TEXT,");
		sb.append(CommentColumns.COMMENTID + " TEXT NOT NULL,");
		sb.append(CommentColumns.COMMENTCONTENT + " TEXT,");
		sb.append(CommentColumns.COMMENTTIME + " TEXT,");
		sb.append(CommentColumns.GEOINFO + " TEXT,");
		sb.append(CommentColumns.LOCATION + " TEXT,");
		sb.append(CommentColumns.REPLYCOUNT + " INTEGER DEFAULT 0,");
		sb.append(CommentColumns.STORYID + " TEXT NOT NULL,");
		sb.append(CommentColumns.STORYNAME + " TEXT,");
		sb.append(CommentColumns.USER_ID + " TEXT NOT NULL,");
		sb.append(CommentColumns.USERPHOTO + " TEXT");
		sb.append(");");

		db.execSQL(sb.toString());

		sb = new StringBuffer();
		sb.append(" CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_REPLY);
		sb.append("(");
		sb.append(BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append(CommentReplyColumns.AUTHORID + " TEXT,");
		sb.append(CommentReplyColumns.AUTHORNAME + " TEXT,");
		sb.append(CommentReplyColumns.COMMENTID + " TEXT NOT NULL,");
		sb.append(CommentReplyColumns.REPLYID + " TEXT NOT NULL,");
		sb.append(CommentReplyColumns.REPLYCONTENT + " TEXT,");
		sb.append(CommentReplyColumns.REPLYTIME + " TEXT,");
		sb.append(CommentReplyColumns.GEOINFO + " TEXT,");
		sb.append(CommentReplyColumns.LOCATION + " TEXT,");
		sb.append(CommentReplyColumns.REMAINREPLYCOUNT + " INTEGER DEFAULT 0,");
		sb.append(CommentReplyColumns.STORYID + " TEXT NOT NULL,");
		sb.append(CommentReplyColumns.STORYNAME + " TEXT,");
		sb.append(CommentReplyColumns.USER_ID + " TEXT NOT NULL,");
		sb.append(CommentReplyColumns.USERPHOTO + " TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {

	}

	/**
	 * Column names for the Comment table, shared by tableCreate, the queries, the cursor mapper
	 * and the ContentValues builder. Renaming one here also requires the stored table to change.
	 */
	public final class CommentColumns {
		public static final String AUTHORID = "AuthorId";
		public static final String AUTHORNAME = "AuthorName";

		public static final String COMMENTCONTENT = "CommentContent";
		public static final String COMMENTID = "CommentId";
		public static final String COMMENTTIME = "CommentTime";
		public static final String GEOINFO = "GeographicInformation";
		public static final String LOCATION = "Location";
		public static final String REPLYCOUNT = "ReplyCount";
		public static final String STORYID = "StoryId";
		public static final String STORYNAME = "StoryName";
		public static final String USERPHOTO = "UserPhoto";
		public static final String USER_ID = "userID";
	}

	/**
	 * Column names for the reply table; the shared columns use the same strings as CommentColumns.
	 */
	public final class CommentReplyColumns {
		public static final String AUTHORID = "AuthorId";
		public static final String AUTHORNAME = "AuthorName";

		public static final String COMMENTID = "CommentId";
		public static final String REPLYID = "ReplyId";
		public static final String REPLYCONTENT = "ReplyContent";
		public static final String REPLYTIME = "ReplyTime";
		public static final String GEOINFO = "GeographicInformation";
		public static final String LOCATION = "Location";
		public static final String REMAINREPLYCOUNT = "remainReplyCount";
		public static final String STORYID = "StoryId";
		public static final String STORYNAME = "StoryName";
		public static final String USERPHOTO = "UserPhoto";
		public static final String USER_ID = "userID";
	}

	/**
	 * Drops both tables with their data, so tableCreate must run again before any instance method
	 * can use them.
	 */
	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPLY);
	}
}
