/*
 * Keeps a user's own recorded stories in the MySpeak table. Each row ties a StoryId and UserId to
 * a Story row and carries an IsUpload flag of 1 (uploaded) or 0 (local), plus local overrides and
 * upload progress. Reads join Story (alias a) to MySpeak (alias b) on both StoryId and user id.
 * They map each row with getStoryFromCursor into MyUploadStoryDTO or with
 * getStoryFromCursorByClass into MediaDTO, and for local rows the MySpeak title, content,
 * category, seconds and audio path replace the Story values. Inserts write the Story row through
 * StoryDBService and the MySpeak row here, and the deleteUploaded and deleteUnUpload methods
 * remove MySpeak rows, drop Story rows no other per-user table still lists, then store the new row
 * count through MyDbService. Static tableCreate, tableDelete and tableUpdate own the schema.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each instance holds its own StoryDBService and SSChargeInfoDBService built from the same
 * context, while MyDbService and UploadAttachmentDBService are created anew inside the calls that
 * need them.
 */
public class MySpeakStorysDBService {
	private Context mContext;

	/**
	 * Writable handle from the BBSDatabase helper; every query, update, delete and transaction in
	 * this class runs on it.
	 */
	private SQLiteDatabase db;

	private StoryDBService dbService;

	private SSChargeInfoDBService ssInfoDBService;

	/**
	 * Table name used in all SQL here, and also the prefix of the playlist id that synStorysNumber
	 * writes.
	 */
	public static final String TABLE_MYSPEAK = "MySpeak";

	/**
	 * Column names of the MySpeak table. SQLite matches column names without regard to case, so
	 * the literal "userID" used in several queries names the same column as USER_ID.
	 */
	public static final class MySpeakColumns {
		public static final String ITOLDID_ID = "IToldId";
		public static final String ITOLDID_UPLOADBYTES = "UploadedBytes";
		public static final String ITOLDID_TOTALBYTES = "TotalBytes";
		public static final String ITOLDID_UPLOADDATE = "UploadDate";
		public static final String ITOLDID_CONTROL = "Control";
		public static final String ITOLDID_STATUS = "Status";
		public static final String ITOLD_EDIT = "EditStatus";
		public static final String ITOLD_AUDIOURL = "AudioLocalUrl";
		public static final String ITOLD_HEADURL = "HeadLocalUrl";
		public static final String USER_ID = "UserId";
		public static final String STORY_ID = "StoryId";
		public static final String ITOLD_TITLE = "MyTitle";
		public static final String ITOLD_CONTENT = "MyContent";
		public static final String ITOLD_CATEGORYID = "MyCategoryId";
		public static final String ITOLD_CATEGORYNAME = "MyCategoryName";
		public static final String ITOLD_SECONDS = "MySeconds";
		public static final String ITOLD_ISUPLOAD = "IsUpload";
		public static final String NEWSPARTPARENTID = "NewsPartParentId";
		public static final String NEWSPARTID = "NewsPartId";
		public static final String ORGID = "OrgId";
		public static final String NEWSPARTTYPE = "NewsPartType";
		public static final String IDENTITY = "Identity";
		public static final String PARAMURL = "ParamUrl";
	}

	/**
	 * Formats publish times as year-month-day for the display strings set by both cursor mappers;
	 * one instance serves every call on this object.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);

	/**
	 * Obtains the writable database at construction, so creating this service opens the database;
	 * both helper services receive the same context.
	 */
	public MySpeakStorysDBService(Context context) {
		super();
		this.mContext = context;
		this.db = BBSDatabase.getDatabaseHelper(context)
				.getWritableDatabase();
		dbService = new StoryDBService(mContext);
		ssInfoDBService = new SSChargeInfoDBService(mContext);

	}

	/**
	 * Local rows come first, newest PublishTime first, followed by uploaded rows oldest first,
	 * because each half keeps the order chosen in queryMyUploadSpeakStorys. Either half adds
	 * nothing when it has no rows or its query fails.
	 */
	public List<MyUploadStoryDTO> queryMySpeakStorys(String userId) {
		List<MyUploadStoryDTO> dtos = new ArrayList<MyUploadStoryDTO>();
		dtos.addAll(queryUnUploadSpeakStorys(userId));
		dtos.addAll(queryUploadedSpeakStorys(userId));
		return dtos;
	}

	public List<MyUploadStoryDTO> queryUploadedSpeakStorys(String userId) {
		return queryMyUploadSpeakStorys(userId, true);
	}

	public List<MyUploadStoryDTO> queryUnUploadSpeakStorys(String userId) {
		return queryMyUploadSpeakStorys(userId, false);
	}

	/**
	 * Returns MediaDTO rows for every MySpeak entry of the user, because no IsUpload condition is
	 * applied; getStoryFromCursorByClass tells local and uploaded rows apart row by row. Passing
	 * the all value of StoryUtil.MediaType skips the MediaType filter. An SQLException is printed
	 * and the rows read so far are returned.
	 */
	public List<MediaDTO> queryUploadedSpeakStorys(String userId, int mediaType) {
		List<MediaDTO> dtos = new ArrayList<MediaDTO>();
		Cursor cursor = null;
		try {
			// The select list must name every column getStoryFromCursorByClass reads, because that
			// method looks columns up by name; b supplies only the local audio path, the upload
			// flag and the local title.
			StringBuffer buffer = new StringBuffer();
			buffer.append("select ");
			buffer.append("a.").append("StoryId")
					.append(",");
			buffer.append("a.").append("Name")
					.append(",");
			buffer.append("a.").append("MediaType")
					.append(",");
			buffer.append("a.").append("MediaUrl")
					.append(",");
			buffer.append("a.")
					.append("MediaFileName")
					.append(",");
			buffer.append("a.")
					.append("CreatorNickName")
					.append(",");
			buffer.append("a.").append("CategoryId")
					.append(",");
			buffer.append("a.").append("CategoryName")
					.append(",");
			buffer.append("a.").append("Html")
					.append(",");
			buffer.append("a.").append("Status")
					.append(",");
			buffer.append("a.").append("HasPraised")
					.append(",");
			buffer.append("a.")
					.append("HasCollected").append(",");
			buffer.append("a.").append("PraiseCount")
					.append(",");
			buffer.append("a.").append("CollectCount")
					.append(",");
			buffer.append("a.").append("ReportCount")
					.append(",");
			buffer.append("a.").append("CommentCount")
					.append(",");
			buffer.append("a.").append("DownloadCount")
					.append(",");
			buffer.append("a.").append("ShareCount")
					.append(",");
			buffer.append("a.").append("PlayCount")
					.append(",");
			buffer.append("a.").append("PlayingCount")
					.append(",");
			buffer.append("a.").append("PublishTime")
					.append(",");
			buffer.append("a.").append("CoverUrl")
					.append(",");

			buffer.append("b.").append(MySpeakColumns.ITOLD_AUDIOURL)
					.append(",");
			buffer.append("b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(",");
			buffer.append("b.").append(MySpeakColumns.ITOLD_TITLE)
					.append(" ");

			buffer.append(" FROM  ");
			buffer.append("Story").append(" a ");
			buffer.append(" INNER JOIN ");
			buffer.append(TABLE_MYSPEAK).append(" b ");
			// Joining on user id as well as StoryId keeps a Story row stored for another user from
			// matching this user's MySpeak row.
			buffer.append(" ON a.").append("StoryId")
					.append("=b.").append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.").append("userID")
					.append("=b.").append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.").append(MySpeakColumns.USER_ID)
					.append(" =? ");
			// The MediaType placeholder is added only for a specific media type, and the argument
			// array below is chosen by the same test, so the ? marks and bind values stay equal in
			// number: the all value gives one placeholder and { userId }, any other value gives
			// two and { userId, mediaType }.
			if (mediaType != StoryUtil.MediaType.all.value()) {
				buffer.append(" and a.")
						.append("MediaType")
						.append(" =? ");
			}
			// PublishTime is left unqualified; the MySpeak schema built in tableCreate has no such
			// column, so the name resolves to the Story column.
			buffer.append(" order by ")
					.append("PublishTime")
					.append(" desc ");

			if (mediaType != StoryUtil.MediaType.all.value()) {
				cursor = db.rawQuery(buffer.toString(), new String[] { userId,
						mediaType + "" });
			} else {
				cursor = db.rawQuery(buffer.toString(), new String[] { userId });
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					MediaDTO dto = getStoryFromCursorByClass(cursor);
					if (dto != null) {
						dtos.add(dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dtos;
	}

	/**
	 * Single-row form of the MediaDTO query, matched on both user id and StoryId with no IsUpload
	 * condition. Returns the first matching row, or null when none matches or the query throws an
	 * SQLException.
	 */
	public MediaDTO queryUploadedSpeakStorys(String userId, String storyId) {
		Cursor cursor = null;
		MediaDTO dto = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select ");
			buffer.append("a.").append("StoryId")
					.append(",");
			buffer.append("a.").append("Name")
					.append(",");
			buffer.append("a.").append("MediaType")
					.append(",");
			buffer.append("a.").append("MediaUrl")
					.append(",");
			buffer.append("a.")
					.append("MediaFileName")
					.append(",");
			buffer.append("a.")
					.append("CreatorNickName")
					.append(",");
			buffer.append("a.").append("CategoryId")
					.append(",");
			buffer.append("a.").append("CategoryName")
					.append(",");
			buffer.append("a.").append("Html")
					.append(",");
			buffer.append("a.").append("Status")
					.append(",");
			buffer.append("a.").append("HasPraised")
					.append(",");
			buffer.append("a.")
					.append("HasCollected").append(",");
			buffer.append("a.").append("PraiseCount")
					.append(",");
			buffer.append("a.").append("CollectCount")
					.append(",");
			buffer.append("a.").append("ReportCount")
					.append(",");
			buffer.append("a.").append("CommentCount")
					.append(",");
			buffer.append("a.").append("DownloadCount")
					.append(",");
			buffer.append("a.").append("ShareCount")
					.append(",");
			buffer.append("a.").append("PlayCount")
					.append(",");
			buffer.append("a.").append("PlayingCount")
					.append(",");
			buffer.append("a.").append("PublishTime")
					.append(",");
			buffer.append("a.").append("CoverUrl")
					.append(",");

			buffer.append("b.").append(MySpeakColumns.ITOLD_AUDIOURL)
					.append(",");
			buffer.append("b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(",");
			buffer.append("b.").append(MySpeakColumns.ITOLD_TITLE)
					.append(" ");

			buffer.append(" FROM  ");
			buffer.append("Story").append(" a ");
			buffer.append(" INNER JOIN ");
			buffer.append(TABLE_MYSPEAK).append(" b ");
			buffer.append(" ON a.").append("StoryId")
					.append("=b.").append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.").append("userID")
					.append("=b.").append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.").append(MySpeakColumns.USER_ID)
					.append(" =? and b.").append(MySpeakColumns.STORY_ID)
					.append(" =? ");
			cursor = db.rawQuery(buffer.toString(), new String[] { userId,
					storyId });
			if (cursor != null && cursor.moveToFirst()) {
				dto = getStoryFromCursorByClass(cursor);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dto;
	}

	/**
	 * Looks up the StoryId of the first MySpeak row with the given IToldId, across all users since
	 * no user condition is applied. Uploaded rows written by insertMyUploadedSpeakStory have
	 * IToldId equal to StoryId, so for those the given id comes back. Returns an empty string when
	 * nothing matches or the query fails.
	 */
	public String getStroyIdByItoldId(String id) {
		Cursor cursor = null;
		String ret = "";
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select ");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" FROM ").append(TABLE_MYSPEAK);
			buffer.append(" WHERE ").append(MySpeakColumns.ITOLDID_ID)
					.append(" =?  ");

			cursor = db.rawQuery(buffer.toString(), new String[] { id });
			if (cursor != null && cursor.moveToFirst()) {
				ret = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.STORY_ID));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 根据userId，hasUpload 查询语音
	 * 
	 * @param userId
	 * @param hasUpload
	 * @return
	 */
	private synchronized List<MyUploadStoryDTO> queryMyUploadSpeakStorys(
			String userId, boolean hasUpload) {
		// The enclosing method is synchronized on this instance, so two list queries through the
		// same object run one after another; separate instances are not serialized against each
		// other.
		List<MyUploadStoryDTO> dtos = new ArrayList<MyUploadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			// a.* supplies every Story column getStoryFromCursor reads. The MySpeak columns are
			// listed one by one and b.StoryId and b.UserId are not among them, so the name StoryId
			// refers only to the Story column.
			buffer.append("SELECT a.* , ");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_AUDIOURL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYNAME)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CONTENT)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_EDIT)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_HEADURL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_SECONDS)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_TITLE)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_CONTROL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_ID)
					.append(",");
			// Both tables have a Status column, so the MySpeak one is renamed itoldStatus;
			// getStoryFromCursor reads "Status" for the Story value and "itoldStatus" for the
			// upload state.
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_STATUS)
					.append(" as itoldStatus,");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_TOTALBYTES)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADBYTES)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADDATE)
					.append(",");

			buffer.append(" b.").append(MySpeakColumns.NEWSPARTPARENTID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.NEWSPARTID).append(",");
			buffer.append(" b.").append(MySpeakColumns.NEWSPARTTYPE)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.IDENTITY).append(",");
			buffer.append(" b.").append(MySpeakColumns.ORGID).append(",");
			buffer.append(" b.").append(MySpeakColumns.PARAMURL)
					.append(" ");

			buffer.append(" FROM ");
			buffer.append("Story").append(" a ");
			buffer.append(" INNER JOIN ");
			buffer.append(TABLE_MYSPEAK).append(" b ");
			buffer.append(" ON a.").append("StoryId")
					.append("=b.").append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.").append("userID")
					.append("=b.").append(MySpeakColumns.USER_ID);

			// The upload flag is written into the SQL as a literal, so only userId is bound.
			// Uploaded rows come back oldest PublishTime first and local rows newest first.
			buffer.append(" WHERE b.").append(MySpeakColumns.USER_ID)
					.append(" =? and b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(hasUpload ? " =1 " : " =0 ");
			buffer.append(" order by ")
					.append("PublishTime")
					.append(hasUpload ? " asc " : " desc ");

			cursor = db.rawQuery(buffer.toString(), new String[] { userId });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The hasUpload argument, not the row's own flag, tells getStoryFromCursor
					// whether to apply the MySpeak overrides; here the two agree because the WHERE
					// clause filtered on the same flag.
					MyUploadStoryDTO dto = getStoryFromCursor(cursor, hasUpload);
					if (dto != null) {
						dtos.add(dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dtos;
	}

	/**
	 * 按条件查询我的自说(未上传)
	 * 
	 * @param userId
	 * @param strWhere
	 * @return
	 */
	public List<MyUploadStoryDTO> queryUnUploadSpeakStorys(String userId,
			String strWhere) {
		// strWhere is appended verbatim after the join, so it must supply any WHERE keyword itself
		// and carry literal values, because rawQuery gets no bind arguments. Every row is mapped
		// with the MySpeak overrides applied and then marked local, whatever its IsUpload value.
		List<MyUploadStoryDTO> dtos = new ArrayList<MyUploadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT a.* , ");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_AUDIOURL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYNAME)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CONTENT)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_EDIT)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_HEADURL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_SECONDS)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_TITLE)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_CONTROL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_ID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_STATUS)
					.append(" as itoldStatus,");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_TOTALBYTES)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADBYTES)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADDATE)
					.append(",");

			buffer.append(" b.").append(MySpeakColumns.NEWSPARTPARENTID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.NEWSPARTID).append(",");
			buffer.append(" b.").append(MySpeakColumns.NEWSPARTTYPE)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.IDENTITY).append(",");
			buffer.append(" b.").append(MySpeakColumns.ORGID).append(",");
			buffer.append(" b.").append(MySpeakColumns.PARAMURL)
					.append(" ");

			buffer.append(" FROM ");
			buffer.append("Story").append(" a ");
			buffer.append(" INNER JOIN ");
			buffer.append(TABLE_MYSPEAK).append(" b ");
			buffer.append(" ON a.").append("StoryId")
					.append("=b.").append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.").append("userID")
					.append("=b.").append(MySpeakColumns.USER_ID);

			buffer.append(" ").append(strWhere);

			cursor = db.rawQuery(buffer.toString(), null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					MyUploadStoryDTO dto = getStoryFromCursor(cursor, false);
					if (dto != null) {
						dto.setLocal(true);
						dtos.add(dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dtos;
	}

	/**
	 * 根据userId，storyId 查询上传到服务器的语音
	 * 
	 * @param userId
	 * @param storyId
	 * @return
	 */
	public MyUploadStoryDTO queryUploadedSpeakStory(String userId,
			String storyId) {
		// Matches on StoryId with IsUpload 1; returns null when no such row exists.
		return queryMyUploadSpeakStory(userId, storyId, true);
	}

	/**
	 * 根据userId，IToldId 查询未上传到服务器的语音
	 * 
	 * @param userId
	 * @param iToldId
	 * @return
	 */
	public MyUploadStoryDTO queryUnUploadSpeakStory(String userId, String iToldId) {
		// Matches on IToldId rather than StoryId, with IsUpload 0, and the result carries the
		// MySpeak overrides.
		return queryMyUploadSpeakStory(userId, iToldId, false);
	}

	/**
	 * 根据userId，isUpLoad，storyId 或IToldId 查询我的自说
	 * 
	 * @return
	 */
	private MyUploadStoryDTO queryMyUploadSpeakStory(String userId,
			String iToldId, boolean isUpLoad) {
		// The second argument is compared with StoryId when isUpLoad is true and with IToldId when
		// it is false, because the WHERE clause below switches columns on that flag; the same flag
		// picks IsUpload 1 or 0. Returns the first match, or null when none matches or the query
		// throws.
		Cursor cursor = null;
		MyUploadStoryDTO dto = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT a.* , ");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_AUDIOURL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYNAME)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CONTENT)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_EDIT)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_HEADURL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_SECONDS)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_TITLE)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_CONTROL)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_ID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_STATUS)
					.append(" as itoldStatus,");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_TOTALBYTES)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADBYTES)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADDATE)
					.append(",");

			buffer.append(" b.").append(MySpeakColumns.NEWSPARTPARENTID)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.NEWSPARTID).append(",");
			buffer.append(" b.").append(MySpeakColumns.NEWSPARTTYPE)
					.append(",");
			buffer.append(" b.").append(MySpeakColumns.IDENTITY).append(",");
			buffer.append(" b.").append(MySpeakColumns.ORGID).append(",");
			buffer.append(" b.").append(MySpeakColumns.PARAMURL)
					.append(" ");

			buffer.append(" FROM ");
			buffer.append("Story").append(" a ");
			buffer.append(" INNER JOIN ");
			buffer.append(TABLE_MYSPEAK).append(" b ");
			buffer.append(" ON a.").append("StoryId")
					.append("=b.").append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.").append("userID")
					.append("=b.").append(MySpeakColumns.USER_ID);

			buffer.append(" WHERE b.").append(MySpeakColumns.USER_ID)
					.append(" =? and b.").append(isUpLoad ? MySpeakColumns.STORY_ID : MySpeakColumns.ITOLDID_ID)
					.append(" =? and b.").append(MySpeakColumns.ITOLD_ISUPLOAD)
					.append(isUpLoad ? " =1 " : "=0 ");

			cursor = db.rawQuery(buffer.toString(), new String[] { userId,
					iToldId });
			if (cursor != null && cursor.moveToFirst()) {
				dto = getStoryFromCursor(cursor, isUpLoad);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dto;
	}

	/**
	 * Reads the MyContent override for one story and user. Returns null when no row matches, when
	 * the column holds null, or when the query throws, since the SQLException is dropped.
	 */
	public String getStoryContent(String storyId, String userId) {
		String content = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID).append(" =? and ");
		buffer.append(MySpeakColumns.USER_ID).append(" =? ");

		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_MYSPEAK,
					new String[] { MySpeakColumns.ITOLD_CONTENT },
					buffer.toString(), new String[] { storyId, userId }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				content = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_CONTENT));
			}
		} catch (SQLException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return content;
	}

	/**
	 * 插入已经上传到服务器的自说
	 * 
	 * @param userId
	 * @param dto
	 * @return
	 */
	public boolean insertUploadedSpeakStory(String userId,
			CategoryStoryResponseDTO dto) {
		// The Story row is written on every call, but a MySpeak row is added only when none yet
		// links this story and user; an existing row, local or uploaded, is left untouched. Every
		// normal return gives true.
		dbService.insertStory(userId, dto);
		if (!checkUploadedStoryExist(userId, dto.getId())) {
			insertMyUploadedSpeakStory(userId, dto);
		}
		return true;
	}

	/**
	 * 插入已经上传到服务器的自说
	 * 
	 * @param userId
	 * @param dtos
	 * @return
	 */
	public boolean insertUploadedSpeakStorys(String userId,
			List<CategoryStoryResponseDTO> dtos) {
		// A null or empty list does nothing. All stories share one transaction on db: it is
		// committed only if the loop finishes, while an exception escaping the loop reaches
		// endTransaction without setTransactionSuccessful, so the work is rolled back and the
		// exception propagates. insertMyUploadedSpeakStory catches its own SQLException, so a
		// failure there does not cancel the batch.
		if (dtos != null && dtos.size() > 0) {
			db.beginTransaction();
			try {
				for (CategoryStoryResponseDTO dto : dtos) {
					dbService.insertStory(userId, dto);
					insertMyUploadedSpeakStory(userId, dto);

					// The charge-info delete runs for each story, and a new charge record is
					// inserted only when the cost type is nonzero.
					ssInfoDBService.delete(false, dto.getId());
					if (dto.getCostType() != 0) {
						ssInfoDBService.insertStoryChargeInfo(dto.getId(),
								dto.getCostGold(), dto.getFreeSeconds(),
								dto.getCostType());
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * 插入自说到数据库表MySpeak
	 * 
	 * @param userId
	 * @param dto
	 * @return
	 */
	private boolean insertMyUploadedSpeakStory(String userId,
			CategoryStoryResponseDTO dto) {
		// Deletes any MySpeak row for this story and user before inserting, so repeated calls
		// leave one row from this path. IToldId is set to the story id, which lets IToldId-based
		// lookups and updates reach uploaded rows. Columns not given take the table defaults, such
		// as UploadedBytes 0 and Status 0. An SQLException is caught and ignored, and true is
		// returned.
		try {
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MySpeakColumns.STORY_ID).append("=? and ");
			dBuffer.append(MySpeakColumns.USER_ID).append("=?");
			db.delete(TABLE_MYSPEAK, dBuffer.toString(), new String[] {
					dto.getId(), userId });

			ContentValues values = new ContentValues();
			values.put(MySpeakColumns.ITOLDID_ID, dto.getId());
			values.put(MySpeakColumns.STORY_ID, dto.getId());
			values.put(MySpeakColumns.USER_ID, userId);
			values.put(MySpeakColumns.ITOLD_ISUPLOAD, 1);
			values.put(MySpeakColumns.ITOLD_EDIT, 1);

			db.insert(TABLE_MYSPEAK, null, values);
		} catch (SQLException e) {
		}
		return true;
	}

	/**
	 * 判断该自说是否已经存在数据库表中
	 * 
	 * @param userId
	 * @param storyId
	 */
	private boolean checkUploadedStoryExist(String userId, String storyId) {
		// True when any MySpeak row links this story and user, whatever its IsUpload value; false
		// when none does or the query fails.
		boolean isExist = false;
		Cursor cursor = null;
		try {
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MySpeakColumns.STORY_ID).append("=? and ");
			dBuffer.append(MySpeakColumns.USER_ID).append("=? ");
			cursor = db.query(TABLE_MYSPEAK,
					new String[] { MySpeakColumns.STORY_ID },
					dBuffer.toString(), new String[] { storyId, userId }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * 插入自说(未上传到服务器的)
	 * 
	 * @param userId
	 * @param dto
	 * @return
	 */
	public boolean insertUnUploadSpeakStory(String userId, MyUploadStoryDTO dto) {
		// When a MySpeak row already links this story id and user, that row and the Story row are
		// updated; otherwise both are inserted. getItoldStoryValues writes IsUpload 0, so updating
		// a row that was uploaded turns it back into a local row. An SQLException is caught and
		// true is still returned.
		try {
			if (checkUploadedStoryExist(userId, dto.getId())) {
				StringBuffer dBuffer = new StringBuffer();
				dBuffer.append(MySpeakColumns.STORY_ID).append("=? and ");
				dBuffer.append(MySpeakColumns.USER_ID).append("=? ");

				db.update(TABLE_MYSPEAK, getItoldStoryValues(dto, userId),
						dBuffer.toString(), new String[] { dto.getId(), userId });
				dbService.updateStory(userId, dto);
			} else {
				dbService.insertStory(userId, dto);
				db.insert(TABLE_MYSPEAK, null,
						getItoldStoryValues(dto, userId));
			}
		} catch (SQLException e) {
		}
		return true;
	}

	/**
	 * 插入自说(未上传到服务器的)
	 * 
	 * @param userId
	 * @param dtos
	 * @return
	 */
	public boolean insertUnUploadSpeakStorys(String userId,
			List<MyUploadStoryDTO> dtos) {
		// Inserts each story with no existence check, so passing the same list twice adds a second
		// MySpeak row per story. All inserts share one transaction: an SQLException reaching the
		// catch skips setTransactionSuccessful, so the transaction rolls back and false is
		// returned, while a full pass commits and returns true.
		boolean ret = true;
		db.beginTransaction();
		try {
			for (MyUploadStoryDTO dto : dtos) {
				dbService.insertStory(userId, dto);
				db.insert(TABLE_MYSPEAK, null,
						getItoldStoryValues(dto, userId));
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			ret = false;
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Removes all of the user's uploaded MySpeak rows and the Story rows they leave unreferenced,
	 * then refreshes the stored count; an SQLException stops the sequence and is ignored.
	 */
	public void deleteUploadedSpeakStorys(String userId) {
		try {
			delteMySpeakStory(userId, null, true);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}

	/**
	 * Same as deleteUploadedSpeakStorys, narrowed to one StoryId.
	 */
	public void deleteUploadedSpeakStory(String userId, String storyId) {
		try {
			delteMySpeakStory(userId, storyId, true);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}

	/**
	 * Local counterpart of deleteUploadedSpeakStorys: removes the user's IsUpload 0 rows.
	 */
	public void deleteUnUploadSpeakStorys(String userId) {
		try {
			delteMySpeakStory(userId, null, false);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}

	/**
	 * The id is matched against the StoryId column by delteMySpeakStory and is also the key for
	 * removing the attachment info. The count is refreshed only after both deletes finish, because
	 * an SQLException skips the remaining steps.
	 */
	public void deleteUnUploadSpeakStory(String userId, String ItoldId) {
		try {
			delteMySpeakStory(userId, ItoldId, false);

			UploadAttachmentDBService attachmentDBService = new UploadAttachmentDBService(
					mContext);
			attachmentDBService.deleteAttachementInfo(ItoldId, userId);
			synStorysNumber(userId);
		} catch (SQLException e) {

		}
	}

	/**
	 * Deletes in two steps. First it removes the user's Story rows, or just the given story, whose
	 * StoryId appears in none of the user's CategoryStory, MyCollect, MyCustom, MyPraised,
	 * MyRecentPlay, MyDownload or RecommendStory rows, nor in MySpeak rows of the opposite upload
	 * state. A story still used elsewhere therefore keeps its Story row. Then it removes the
	 * MySpeak rows of the chosen state. An empty or null storyId widens both deletes to every
	 * matching row of the user.
	 */
	private void delteMySpeakStory(String userId, String storyId,
			boolean hasUpLoad) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("StoryId");
		buffer.append(" not in(");
		buffer.append("Select ").append("StoryId");
		buffer.append(" from ").append("CategoryStory");
		buffer.append(" where ").append("UserID").append(" =? ");

		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyCollect");
		buffer.append(" where ").append("UserID")
				.append(" =? ");

		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyCustom");
		buffer.append(" where ").append("UserID")
				.append(" =? ");

		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyPraised");
		buffer.append(" where ").append("UserID")
				.append(" =? ");

		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyRecentPlay");
		buffer.append(" where ").append("UserID")
				.append(" =? ");

		// MyDownload keys its stories by DownloadId, renamed StoryId so the union yields a single
		// column.
		buffer.append(" union Select ").append("DownloadId").append(" as ")
				.append("StoryId");
		buffer.append(" from ").append("MyDownload");
		buffer.append(" where ").append("UserID")
				.append(" =? ");

		// Only MySpeak rows of the other state protect a Story row here; rows of the state being
		// deleted are removed by the second delete, so they do not count.
		buffer.append(" union Select ").append(
				MySpeakColumns.STORY_ID);
		buffer.append(" from ").append(TABLE_MYSPEAK);
		buffer.append(" where ").append("UserID")
				.append(" =? and ").append(MySpeakColumns.ITOLD_ISUPLOAD)
				.append(hasUpLoad ? " =0 " : " =1 ");

		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("RecommendStory");
		buffer.append(" where ").append("UserID")
				.append(" =? ");

		// The trailing =? closes whichever column was appended last: with a storyId the clause
		// ends "userID =? and StoryId =? ", without one it ends "userID =? ".
		buffer.append(") and ")
				.append("userID");

		if (!TextUtils.isEmpty(storyId)) {
			buffer.append(" =? and ").append("StoryId");
		}
		buffer.append(" =? ");

		// Bind values must follow the ? marks in order: eight subqueries plus the outer userID
		// give nine userId values, and a storyId adds a tenth value at the end.
		String[] whereAgrs = null;
		if (!TextUtils.isEmpty(storyId)) {
			whereAgrs = new String[] { userId, userId, userId, userId, userId,
					userId, userId, userId, userId, storyId };
		} else {
			whereAgrs = new String[] { userId, userId, userId, userId, userId,
					userId, userId, userId, userId };
		}

		db.delete("Story", buffer.toString(),
				whereAgrs);

		// delete mySpeak
		buffer = new StringBuffer();
		// Second delete: the MySpeak rows of this user and upload state, narrowed to one StoryId
		// when given, with bind values { userId } or { userId, storyId }.
		buffer.append("userID").append(" =? and ");
		if (!TextUtils.isEmpty(storyId)) {
			buffer.append(MySpeakColumns.STORY_ID).append(" =? and ");
		}
		buffer.append(MySpeakColumns.ITOLD_ISUPLOAD).append(
				hasUpLoad ? " =1 " : " =0 ");
		if (!TextUtils.isEmpty(storyId)) {
			whereAgrs = new String[] { userId, storyId };
		} else {
			whereAgrs = new String[] { userId };

		}
		db.delete(TABLE_MYSPEAK, buffer.toString(), whereAgrs);
	}

	/**
	 * Removes only the user's uploaded MySpeak rows; local rows, Story rows and the stored count
	 * are left as they are.
	 */
	public void clearMySpeakStorysRelation(String userId) {
		try {
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MySpeakColumns.USER_ID).append(" =? and ");
			dBuffer.append(MySpeakColumns.ITOLD_ISUPLOAD).append(" =1 ");

			db.delete(TABLE_MYSPEAK, dBuffer.toString(),
					new String[] { userId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 更新自说内容
	 * 
	 * @param userId
	 * @param storyId
	 * @param text
	 */
	public void updateStoryContent(String userId, String storyId, String text) {

		// Sets the MyContent override on the user's row with this StoryId; when no row matches
		// nothing changes, and an SQLException is ignored.
		StringBuffer dBuffer = new StringBuffer();
		dBuffer.append(MySpeakColumns.USER_ID).append(" =? and ");
		dBuffer.append(MySpeakColumns.STORY_ID).append(" =? ");
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_CONTENT, text);
		try {
			db.update(TABLE_MYSPEAK, values, dBuffer.toString(), new String[] {
					userId, storyId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 更新自说
	 * 
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	public void updateUnUploadSpeakStory(ContentValues values,
			String whereClause, String[] whereArgs) {
		// Passes the values and condition straight to update on MySpeak; a null whereClause makes
		// the update apply to every row of the table.
		try {
			db.update(TABLE_MYSPEAK, values, whereClause, whereArgs);
		} catch (SQLException e) {
		}
	}

	/**
	 * 上传音频成功，更改标题，内容，分类id，分类名称
	 */
	public void uploadStorySucess(String oldStoryId, String newStoryId,
			String title, String content, String categoryId,
			String categoryName) {
		// Re-keys every MySpeak row whose StoryId equals oldStoryId, for any user, to newStoryId
		// and marks it uploaded and edited. The local overrides are emptied because once IsUpload
		// is 1 the read paths take title, content, category and seconds from Story, which
		// dbService then updates with the passed values. IToldId keeps its old value, so IToldId
		// lookups still find the row. If the MySpeak update throws, the Story update is skipped.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.STORY_ID, newStoryId);
		values.put(MySpeakColumns.ITOLD_ISUPLOAD, 1);
		values.put(MySpeakColumns.ITOLD_EDIT, 1);
		values.put(MySpeakColumns.ITOLD_AUDIOURL, "");
		values.put(MySpeakColumns.ITOLD_TITLE, "");
		values.put(MySpeakColumns.ITOLD_CONTENT, "");
		values.put(MySpeakColumns.ITOLD_CATEGORYID, "");
		values.put(MySpeakColumns.ITOLD_CATEGORYNAME, "");
		values.put(MySpeakColumns.ITOLD_SECONDS, 0);

		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID).append("=?");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(),
					new String[] { oldStoryId });
			dbService.uploadStorySucess(oldStoryId, newStoryId, title, content,
					categoryId, categoryName);
		} catch (SQLException e) {
		}
	}

	/**
	 * 清空自说的分类信息
	 */
	public void clearStoryCategoryInfo(String userId, String storyId) {
		// Empties the category overrides; getStoryFromCursor ignores empty override values, so a
		// local row then shows the Story's own category again.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_CATEGORYID, "");
		values.put(MySpeakColumns.ITOLD_CATEGORYNAME, "");

		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID).append("=? and ");
		buffer.append("userID").append("=? ");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[] {
					storyId, userId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 批量更新自说
	 * 
	 * @param values
	 * @param ids
	 */
	public synchronized void updateUnUploadSpeakStory(ContentValues values,
			String... ids) {
		// Updates every MySpeak row whose IToldId is one of the non-empty ids, after null and
		// empty entries are dropped. For ids { "a", "", "b" } the clause becomes "(IToldId = ?  OR
		// IToldId = ? )" with arguments { "a", "b" }. With no usable id nothing is updated. The
		// method is synchronized on this instance.
		try {
			List<String> strIds = new ArrayList<String>();
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					if (!TextUtils.isEmpty(ids[i])) {
						strIds.add(ids[i]);
					}
				}
			}
			if (strIds != null && strIds.size() > 0) {
				StringBuffer whereClause = new StringBuffer();
				String[] whereArgs = new String[strIds.size()];
				whereClause.append("(");
				for (int i = 0; i < strIds.size(); i++) {
					if (i > 0) {
						whereClause.append(" OR ");
					}
					whereClause.append(MySpeakColumns.ITOLDID_ID).append(
							" = ? ");
					whereArgs[i] = strIds.get(i);
				}
				whereClause.append(")");
				db.update(TABLE_MYSPEAK, values, whereClause.toString(),
						whereArgs);
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * 记录上传长度,
	 * 
	 * @param storyId
	 * @param userId
	 * @param newSize
	 */
	public void updateUploadSize(String storyId, String userId, long newSize) {
		// Stores the bytes uploaded so far on the user's row with this StoryId; getStoryFromCursor
		// reads it back with getInt.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_UPLOADBYTES, newSize);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID).append(" =? and ");
		buffer.append(MySpeakColumns.USER_ID).append(" =?  ");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[] {
					storyId, userId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 记录totleSize
	 * 
	 * @param storyId
	 * @param userId
	 * @param newSize
	 */
	public void updateUploadTotleSize(String storyId, String userId,
			long newSize) {
		// Stores the total byte size the same way, matched on StoryId and user.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_TOTALBYTES, newSize);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID).append(" =? and ");
		buffer.append(MySpeakColumns.USER_ID).append(" =?  ");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[] {
					storyId, userId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 将所有状态不为0且小于7的记录改为失败(5)
	 * 
	 * @param userId
	 */
	public void updateStatusToFailed(String userId) {
		// Sets Status 5 on every MySpeak row, of any user, whose Status is not 0 and is below 7.
		// The bound strings "0" and "7" are compared as numbers because Status has INTEGER
		// affinity, so rows holding 0, 3, 6 and 7 end as 0, 5, 5 and 7. An SQLException is not
		// caught here.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_STATUS, 5);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.ITOLDID_STATUS).append("!=? and ");
		buffer.append(MySpeakColumns.ITOLDID_STATUS)
				.append("<?");
		int count = db.update(TABLE_MYSPEAK, values, buffer.toString(),
				new String[] { "0", "7" });
		LogUtils.getInst().logI("count", count + "");
	}

	/**
	 * 根据id更改itold状态
	 * 
	 * @param userId
	 * @param iToldId
	 * @param status
	 */
	public int updateIToldStatus(String userId, String iToldId, int status) {
		// Sets Status on the row matched by user and IToldId and returns the changed-row count, so
		// 0 means no such row. An SQLException propagates to the caller.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_STATUS, status);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID).append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID).append("=?");
		int count = db.update(TABLE_MYSPEAK, values, buffer.toString(),
				new String[] { userId, iToldId });
		return count;
	}

	/**
	 * 更新ito语音的localUrl
	 */
	public void updateItoldLocalUrl(String userId, String storyId, String localUrl) {
		// The storyId argument is compared with the IToldId column.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_AUDIOURL, localUrl);

		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID).append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID).append("=?");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[] {
					userId, storyId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 更新ito语音的headLocalUrl
	 */
	public void updateItoldHeadLocalUrl(String userId, String storyId,
			String localUrl) {
		// As in updateItoldLocalUrl, the storyId argument is compared with IToldId.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_HEADURL, localUrl);

		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID).append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID).append("=?");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[] {
					userId, storyId });
		} catch (SQLException e) {
		}
	}

	/**
	 * 将旧账号未上传的自说同步到新账号
	 * 
	 * @param oldUserId
	 * @param newUserId
	 */
	public void synAccountStorys(String oldUserId, String newUserId) {
			// Copies the old account's local stories to the new one and skips any story id the new
			// user already has in MySpeak; the old rows stay. The query has already applied the
			// MySpeak overrides, so getItoldStoryValues writes them back unchanged, and
			// insertUnUploadSpeakStory takes its insert branch for each copied story.
			List<MyUploadStoryDTO> unDtos = queryUnUploadSpeakStorys(oldUserId);
			if (unDtos != null) {
				try {
					if (unDtos != null && unDtos.size() > 0) {
						for (MyUploadStoryDTO dto : unDtos) {
							if (!checkUploadedStoryExist(newUserId, dto.getId())) {
								insertUnUploadSpeakStory(newUserId, dto);
							}
						}
					}
				} catch (SQLException e) {
					LogUtils.getInst().logI("AccountAnony", "同步MySpeakError");
				}
			}

	}

	/**
	 * Counts all of the user's MySpeak rows, local and uploaded, and stores that number through
	 * MyDbService under a playlist id made of the table name, an underscore and a fixed suffix.
	 */
	private void synStorysNumber(String userId) {
		String mPlaylistId = MySpeakStorysDBService.TABLE_MYSPEAK + "_"
				+ "00000000-0000-0000-0000-000000000000";
		int number = getMySpeakStorysCount(userId);

		MyDbService dbService = new MyDbService(mContext);
		dbService.updateStorysCount(userId, mPlaylistId, number);
	}

	/**
	 * Returns 0 when the user has no rows or the query fails.
	 */
	private int getMySpeakStorysCount(String userId) {
		Cursor cursor = null;
		int count = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("select count(*) from ");
		buffer.append(TABLE_MYSPEAK).append(" where ");
		buffer.append(MySpeakColumns.USER_ID).append(" =? ");

		try {
			cursor = db.rawQuery(buffer.toString(), new String[] { userId });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Maps one joined row into MyUploadStoryDTO by column name, so every name read here must be in
	 * the select list; the queries that call it select a.* plus the MySpeak columns. IsLocal is
	 * true unless IsUpload is 1.
	 */
	private MyUploadStoryDTO getStoryFromCursor(Cursor cursor,
			boolean hasUpload) {
		MyUploadStoryDTO retDto = new MyUploadStoryDTO();
		if (cursor != null) {
			retDto.setCollectCount(cursor.getInt(cursor
					.getColumnIndex("CollectCount")));
			retDto.setCommentCount(cursor.getInt(cursor
					.getColumnIndex("CommentCount")));
			retDto.setCoverUrl(cursor.getString(cursor
					.getColumnIndex("CoverUrl")));
			retDto.setCreatorId(cursor.getString(cursor
					.getColumnIndex("CreatorId")));
			retDto.setCreatorNickName(cursor.getString(cursor
					.getColumnIndex("CreatorNickName")));
			retDto.setCategoryId(cursor.getString(cursor
					.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor
					.getColumnIndex("CategoryName")));
			retDto.setCategoryPath(cursor.getString(cursor
					.getColumnIndex("CategoryPath")));
			retDto.setDownloadCount(cursor.getInt(cursor
					.getColumnIndex("DownloadCount")));
			retDto.setGiftCount(cursor.getInt(cursor
					.getColumnIndex("GiftCount")));
			retDto.setGold(cursor.getInt(cursor
					.getColumnIndex("Gold")));
			retDto.setHasCollected(1 == cursor.getInt(cursor
					.getColumnIndex("HasCollected")));
			retDto.setHasPraised(1 == cursor.getInt(cursor
					.getColumnIndex("HasPraised")));
			retDto.setHtml(cursor.getString(cursor
					.getColumnIndex("Html")));
			retDto.setId(cursor.getString(cursor
					.getColumnIndex("StoryId")));
			retDto.setIsRecommended(1 == cursor.getInt(cursor
					.getColumnIndex("IsRecommended")));
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex("MediaUrl")));
			retDto.setMediaFileName(cursor.getString(cursor
					.getColumnIndex("MediaFileName")));
			retDto.setName(cursor.getString(cursor
					.getColumnIndex("Name")));
			retDto.setStoryNamePy(cursor.getString(cursor
					.getColumnIndex("NamePY")));
			retDto.setPictureUrlList(dbService.StringToArray(cursor
					.getString(cursor.getColumnIndex("PictureUrlList"))));
			retDto.setPlayCount(cursor.getInt(cursor
					.getColumnIndex("PlayCount")));
			retDto.setPlayingCount(cursor.getInt(cursor
					.getColumnIndex("PlayingCount")));
			retDto.setPraiseCount(cursor.getInt(cursor
					.getColumnIndex("PraiseCount")));
			String time = cursor.getString(cursor
					.getColumnIndex("PublishTime"));
			retDto.setPublishTime(time);
			retDto.setPublishTimeStr(formater.format(new Date(TimeUtils
					.parseTime(time))));
			retDto.setReportCount(cursor.getInt(cursor
					.getColumnIndex("ReportCount")));
			retDto.setScriptUrl(cursor.getString(cursor
					.getColumnIndex("ScriptUrl")));
			retDto.setSeconds(cursor.getInt(cursor
					.getColumnIndex("Seconds")));
			retDto.setSeriesId(cursor.getString(cursor
					.getColumnIndex("SeriesId")));
			retDto.setSeriesName(cursor.getString(cursor
					.getColumnIndex("SeriesName")));
			retDto.setShareCount(cursor.getInt(cursor
					.getColumnIndex("ShareCount")));
			retDto.setStatus(cursor.getInt(cursor
					.getColumnIndex("Status")));
			retDto.setText(cursor.getString(cursor
					.getColumnIndex("Text")));
			retDto.setToldControl(cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.ITOLDID_CONTROL)));
			retDto.setToldCurrentSize(cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.ITOLDID_UPLOADBYTES)));
			retDto.setToldEdit(cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.ITOLD_EDIT)));
			retDto.setToldID(cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.ITOLDID_ID)));
			retDto.setToldStatus(cursor.getInt(cursor
					.getColumnIndex("itoldStatus")));
			retDto.setToldTotalSize(cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.ITOLDID_TOTALBYTES)));
			String localAudio = cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.ITOLD_AUDIOURL));
			retDto.setToldLocalAdudioUrl(localAudio);
			retDto.setToldLocalHealUrl(cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.ITOLD_HEADURL)));
			retDto.setLocal(1 != cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.ITOLD_ISUPLOAD)));
			retDto.setNewsPartId(cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.NEWSPARTID)));
			retDto.setNewsPartParentId(cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.NEWSPARTPARENTID)));
			retDto.setNewsPartType(cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.NEWSPARTTYPE)));
			retDto.setIdentity(cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.IDENTITY)));
			retDto.setOrgId(cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.ORGID)));
			retDto.setParamUrl(cursor.getString(cursor
					.getColumnIndex(MySpeakColumns.PARAMURL)));

			// For local rows the MySpeak overrides win. Title and content replace Name and Html
			// even when null, while category id, category name and seconds replace the Story
			// values only when non-empty or positive. Example: MyCategoryId empty, MySeconds 0,
			// Story CategoryId c1 and Seconds 30 keep c1 and 30.
			if (!hasUpload) {
				String newTitle = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_TITLE));
				String newContent = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_CONTENT));
				String newCategoryId = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_CATEGORYID));
				String newCategoryName = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_CATEGORYNAME));
				int newSeconds = cursor.getInt(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_SECONDS));

				retDto.setName(newTitle);
				retDto.setHtml(newContent);
				if (!TextUtils.isEmpty(newCategoryId)) {
					retDto.setCategoryId(newCategoryId);
				}
				if (!TextUtils.isEmpty(newCategoryName)) {
					retDto.setCategoryName(newCategoryName);
				}
				if (newSeconds > 0) {
					retDto.setSeconds(newSeconds);
				}
				// A stored local audio path empties MediaUrl, so rows with a local file path carry
				// no remote URL.
				if (!TextUtils.isEmpty(localAudio)) {
					retDto.setMediaUrl("");
				}
			}
		}
		return retDto;
	}

	/**
	 * Builds the MySpeak values for a local row. IsUpload is fixed at 0, StoryId comes from getId
	 * and IToldId from getToldID. The Story-level title, content, category and seconds are copied
	 * into the override columns, so a read with hasUpload false returns them unchanged. UploadDate
	 * is not set.
	 */
	private ContentValues getItoldStoryValues(MyUploadStoryDTO dto,
			String userId) {

		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_EDIT, dto.getToldEdit());
		values.put(MySpeakColumns.ITOLD_AUDIOURL, dto.getToldLocalAdudioUrl());
		values.put(MySpeakColumns.ITOLD_HEADURL, dto.getToldLocalHealUrl());

		values.put(MySpeakColumns.ITOLDID_CONTROL, dto.getToldControl());
		values.put(MySpeakColumns.ITOLDID_ID, dto.getToldID());
		values.put(MySpeakColumns.ITOLDID_STATUS, dto.getToldStatus());
		values.put(MySpeakColumns.ITOLDID_TOTALBYTES, dto.getToldTotalSize());
		values.put(MySpeakColumns.ITOLDID_UPLOADBYTES, dto.getToldCurrentSize());
		values.put(MySpeakColumns.USER_ID, userId);
		values.put(MySpeakColumns.STORY_ID, dto.getId());
		values.put(MySpeakColumns.ITOLD_ISUPLOAD, 0);

		values.put(MySpeakColumns.ITOLD_TITLE, dto.getName());
		values.put(MySpeakColumns.ITOLD_CONTENT, dto.getHtml());
		values.put(MySpeakColumns.ITOLD_CATEGORYID, dto.getCategoryId());
		values.put(MySpeakColumns.ITOLD_CATEGORYNAME, dto.getCategoryName());
		values.put(MySpeakColumns.ITOLD_SECONDS, dto.getSeconds());

		values.put(MySpeakColumns.NEWSPARTPARENTID, dto.getNewsPartParentId());
		values.put(MySpeakColumns.NEWSPARTID, dto.getNewsPartId());
		values.put(MySpeakColumns.NEWSPARTTYPE, dto.getNewsPartType());
		values.put(MySpeakColumns.IDENTITY, dto.getIdentity());
		values.put(MySpeakColumns.ORGID, dto.getOrgId());
		values.put(MySpeakColumns.PARAMURL, dto.getParamUrl());

		return values;

	}

	/**
	 * Copies the shared story fields one by one with no database access; the MySpeak-specific
	 * fields and the publish-time display string keep whatever MyUploadStoryDTO starts with.
	 */
	public MyUploadStoryDTO ExpandDTOToUploadDTO(StoryExpandDTO dto) {
		MyUploadStoryDTO mDto = new MyUploadStoryDTO();

		mDto.setCategoryId(dto.getCategoryId());

		mDto.setCategoryName(dto.getCategoryName());

		mDto.setCategoryPath(dto.getCategoryPath());

		mDto.setCollectCount(dto.getCollectCount());

		mDto.setCommentCount(dto.getCommentCount());

		mDto.setCoverUrl(dto.getCoverUrl());

		mDto.setCreatorId(dto.getCreatorId());

		mDto.setCreatorNickName(dto.getCreatorNickName());

		mDto.setDownloadCount(dto.getDownloadCount());

		mDto.setGiftCount(dto.getGiftCount());

		mDto.setGold(dto.getGold());

		mDto.setHasCollected(dto.isHasCollected());

		mDto.setHasPraised(dto.isHasPraised());

		mDto.setHtml(dto.getHtml());

		mDto.setId(dto.getId());

		mDto.setIsRecommended(dto.isIsRecommended());

		mDto.setMediaFileName(dto.getMediaFileName());

		mDto.setMediaType(dto.getMediaType());

		mDto.setMediaUrl(dto.getMediaUrl());

		mDto.setName(dto.getName());

		mDto.setStoryNamePy(dto.getStoryNamePy());

		mDto.setPictureUrlList(dto.getPictureUrlList());

		mDto.setPlayCount(dto.getPlayCount());

		mDto.setPlayingCount(dto.getPlayingCount());

		mDto.setPraiseCount(dto.getPraiseCount());

		mDto.setReportCount(dto.getReportCount());

		mDto.setPublishTime(dto.getPublishTime());

		mDto.setSeconds(dto.getSeconds());

		mDto.setSeriesId(dto.getSeriesId());

		mDto.setSeriesName(dto.getSeriesName());

		mDto.setShareCount(dto.getShareCount());

		mDto.setStatus(dto.getStatus());

		mDto.setText(dto.getText());

		return mDto;
	}

	/**
	 * Maps one joined row to MediaDTO with display strings. The row's own IsUpload decides the
	 * mode: 0 uses MyTitle as the name, moves a non-empty local audio path into MediaFileName
	 * while emptying MediaUrl, and sets noOperate; any other value sets canOperate.
	 */
	private MediaDTO getStoryFromCursorByClass(Cursor cursor) {
		MediaDTO retDto = new MediaDTO();
		if (cursor != null) {
			StringBuffer buffer;
			buffer = new StringBuffer();
			retDto.setCategoryId(cursor.getString(cursor
					.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor
					.getColumnIndex("CategoryName")));
			int collectCount = cursor.getInt(cursor
					.getColumnIndex("CollectCount"));
			// Collect, download and praise counts are kept both as numbers and as StoryUtil
			// display strings.
			retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
			retDto.setCollectCount(collectCount);
			retDto.setCommentCount(cursor.getInt(cursor
					.getColumnIndex("CommentCount")));
			retDto.setCoverUrl(cursor.getString(cursor
					.getColumnIndex("CoverUrl")));
			retDto.setCreatorNickName(cursor.getString(cursor
					.getColumnIndex("CreatorNickName")));
			int downloadCount = cursor.getInt(cursor
					.getColumnIndex("DownloadCount"));
			retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
			retDto.setDownloadCount(downloadCount);
			retDto.setHasCollected((cursor.getInt(cursor
					.getColumnIndex("HasCollected")) == 1));
			retDto.setHasPraised((cursor.getInt(cursor
					.getColumnIndex("HasPraised")) == 1));
			retDto.setHtml(cursor.getString(cursor
					.getColumnIndex("Html")));
			retDto.setId(cursor.getString(cursor
					.getColumnIndex("StoryId")));
			int praiseCount = cursor.getInt(cursor
					.getColumnIndex("PraiseCount"));
			retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
			retDto.setPraiseCount(praiseCount);
			retDto.setMediaFileName(cursor.getString(cursor
					.getColumnIndex("MediaFileName")));
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex("MediaUrl")));
			retDto.setName(cursor.getString(cursor
					.getColumnIndex("Name")));
			// The yyyy-MM-dd publish date is substituted into the store_upload_time_format
			// resource string.
			int timeFormatId = R.string.store_upload_time_format;
			String pTime = cursor.getString(cursor
					.getColumnIndex("PublishTime"));
			retDto.setPublishTimeStr(String.format(
					mContext.getString(timeFormatId),
					formater.format(new Date(TimeUtils.parseTime(pTime)))));
			int playcount = cursor.getInt(cursor
					.getColumnIndex("PlayCount"));
			int playingcount = cursor.getInt(cursor
					.getColumnIndex("PlayingCount"));
			retDto.setPlayCount(playcount);
			retDto.setPlayingCount(playingcount);
			// Listen text is the formatted playing count, a slash, then the formatted play count;
			// playing 3 and play 120 give getFormatedNumber(3), "/" and getFormatedNumber(120)
			// joined.
			buffer = new StringBuffer();
			buffer.append(Helpers.getFormatedNumber(playingcount));
			buffer.append("/");
			buffer.append(Helpers.getFormatedNumber(playcount));
			retDto.setListenStr(buffer.toString());

			retDto.setReportCount(cursor.getInt(cursor
					.getColumnIndex("ReportCount")));
			retDto.setShareCount(cursor.getInt(cursor
					.getColumnIndex("ShareCount")));
			retDto.setStatus(cursor.getInt(cursor
					.getColumnIndex("Status")));

			int isUpload = cursor.getInt(cursor
					.getColumnIndex(MySpeakColumns.ITOLD_ISUPLOAD));
			if (isUpload == 0) {
				retDto.setName(cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_TITLE)));
				String localAudio = cursor.getString(cursor
						.getColumnIndex(MySpeakColumns.ITOLD_AUDIOURL));
				if (!TextUtils.isEmpty(localAudio)) {
					retDto.setMediaFileName(localAudio);
					retDto.setMediaUrl("");
				}
				retDto.setOperateType(MediaOperateType.noOperate);
			} else {
				retDto.setOperateType(MediaOperateType.canOperate);
			}
		}
		return retDto;
	}

	/**
	 * Creates MySpeak if absent. IsUpload defaults to 1, so an insert that omits it counts as
	 * uploaded, and UploadedBytes, Status and EditStatus default to 0. No unique constraint covers
	 * StoryId, UserId or IToldId, so keeping one row per story and user rests on the
	 * delete-before-insert and existence checks in this class.
	 */
	public static void tableCreate(SQLiteDatabase db) {

		String sql = new StringBuffer()
				.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYSPEAK)
				.append("(")
				.append(BaseColumns._ID)
				.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MySpeakColumns.ITOLDID_UPLOADBYTES)
				.append(" INTEGER NOT NULL DEFAULT 0,")
				.append(MySpeakColumns.ITOLDID_TOTALBYTES)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_UPLOADDATE)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_CONTROL)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_STATUS)
				.append(" INTEGER NOT NULL DEFAULT 0,")
				.append(MySpeakColumns.ITOLD_EDIT)
				.append(" INTEGER NOT NULL DEFAULT 0,")
				.append(MySpeakColumns.ITOLD_ISUPLOAD)
				.append(" INTEGER NOT NULL DEFAULT 1,")
				.append(MySpeakColumns.USER_ID).append(" TEXT,")
				.append(MySpeakColumns.ITOLD_AUDIOURL).append(" TEXT,")
				.append(MySpeakColumns.ITOLD_HEADURL).append(" TEXT,")
				.append(MySpeakColumns.STORY_ID).append(" TEXT,")

				.append(MySpeakColumns.ITOLD_TITLE).append(" TEXT,")
				.append(MySpeakColumns.ITOLD_CONTENT).append(" TEXT,")
				.append(MySpeakColumns.ITOLD_CATEGORYID).append(" TEXT,")
				.append(MySpeakColumns.ITOLD_CATEGORYNAME).append(" TEXT,")
				.append(MySpeakColumns.ITOLD_SECONDS).append(" INTEGER,")

				.append(MySpeakColumns.ITOLDID_ID).append(" TEXT,")
				.append(MySpeakColumns.NEWSPARTPARENTID).append(" TEXT,")
				.append(MySpeakColumns.NEWSPARTID).append(" TEXT,")
				.append(MySpeakColumns.NEWSPARTTYPE).append(" INTEGER,")
				.append(MySpeakColumns.IDENTITY).append(" INTEGER,")
				.append(MySpeakColumns.ORGID).append(" TEXT,")
				.append(MySpeakColumns.PARAMURL).append(" TEXT ").append(");")
				.toString();
		db.execSQL(sql);
	}

	/**
	 * Drops MySpeak together with all its rows.
	 */
	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSPEAK);
	}

	/**
	 * Version 14 adds only the category override columns, any other version below 24 adds only the
	 * newer app columns, and 24 or above changes nothing. Each ALTER fails if the column already
	 * exists, so each helper must run only on a table that lacks its columns.
	 */
	public static void tableUpdate(SQLiteDatabase db, int dbVersion) {
		if (dbVersion == 14) {
			addCategoryField(db);
		} else if (dbVersion < 24) {
			addAPPColumns(db);
		}
	}

	/**
	 * 添加多媒体修改字段
	 * 
	 * @param db
	 */
	private static void addCategoryField(SQLiteDatabase db) {

		// SQLite's ALTER TABLE ADD takes one column per statement, hence five statements; the new
		// columns have no default, so existing rows hold null in them.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		buffer.append(MySpeakColumns.ITOLD_TITLE).append(" TEXT ");
		db.execSQL(buffer.toString());

		StringBuffer addContentBuffer = new StringBuffer();
		addContentBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addContentBuffer.append(MySpeakColumns.ITOLD_CONTENT).append(" TEXT ");
		db.execSQL(addContentBuffer.toString());

		StringBuffer addCategoryIdBuffer = new StringBuffer();
		addCategoryIdBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addCategoryIdBuffer.append(MySpeakColumns.ITOLD_CATEGORYID).append(
				" TEXT ");
		db.execSQL(addCategoryIdBuffer.toString());

		StringBuffer addCategoryNameBuffer = new StringBuffer();
		addCategoryNameBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addCategoryNameBuffer.append(MySpeakColumns.ITOLD_CATEGORYNAME).append(
				" TEXT ");
		db.execSQL(addCategoryNameBuffer.toString());

		StringBuffer addSecondsBuffer = new StringBuffer();
		addSecondsBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addSecondsBuffer.append(MySpeakColumns.ITOLD_SECONDS).append(
				" INTEGER ");
		db.execSQL(addSecondsBuffer.toString());
	}

	/**
	 * 添加新增的字段
	 * 
	 * @param db
	 */
	private static void addAPPColumns(SQLiteDatabase db) {

		// Adds the six app columns one statement each; existing rows hold null in all of them.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		buffer.append(MySpeakColumns.NEWSPARTPARENTID).append(" TEXT ");
		db.execSQL(buffer.toString());

		StringBuffer addPartIdBuffer = new StringBuffer();
		addPartIdBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addPartIdBuffer.append(MySpeakColumns.NEWSPARTID).append(" TEXT ");
		db.execSQL(addPartIdBuffer.toString());

		StringBuffer addOrgIdBuffer = new StringBuffer();
		addOrgIdBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addOrgIdBuffer.append(MySpeakColumns.ORGID).append(" TEXT ");
		db.execSQL(addOrgIdBuffer.toString());

		StringBuffer addPartTypeBuffer = new StringBuffer();
		addPartTypeBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addPartTypeBuffer.append(MySpeakColumns.NEWSPARTTYPE).append(" INTEGER ");
		db.execSQL(addPartTypeBuffer.toString());

		StringBuffer addIdentityBuffer = new StringBuffer();
		addIdentityBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addIdentityBuffer.append(MySpeakColumns.IDENTITY).append(
				" INTEGER ");
		db.execSQL(addIdentityBuffer.toString());

		StringBuffer addParamUrlBuffer = new StringBuffer();
		addParamUrlBuffer.append(" alter table ").append(TABLE_MYSPEAK)
				.append(" add ");
		addParamUrlBuffer.append(MySpeakColumns.PARAMURL).append(
				" TEXT ");
		db.execSQL(addParamUrlBuffer.toString());

	}
	
}
