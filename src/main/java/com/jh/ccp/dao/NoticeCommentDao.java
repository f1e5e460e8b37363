/*
 * Reads and writes notice comments in the "noticecomment" table through one shared instance.
 * Writes turn each NoticeCommentDTO into column values with initValue and upsert them with
 * replace. Reads build SQL with DBHelper.selectSql and turn the cursor back into DTOs with
 * convertNoticeComment. Booleans are stored inverted: true is 0 and false is 1. The query and
 * argument fields are instance state that every call overwrites before use.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeCommentDao {

	// 数据库帮助类
	private DBHelper mDBHepler;

	private String sql = "";
	private String whereClause = "";
	private String[] selectionArgs = null;
	private String[] whereArgs = null;

	private BaseDao mBaseDao = null;
	private Context mContext = null;

	private NoticeCommentDao(Context context) {
		mDBHepler = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	private static NoticeCommentDao instance;

	/**
	 * The first caller's Context is kept for the life of the instance; later Context arguments are
	 * ignored.
	 */
	public synchronized static NoticeCommentDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeCommentDao(context);
		}
		return instance;
	}

	/**
	 * 批量添加评论到数据库
	 */
	public boolean addCommentList(List<NoticeCommentDTO> comments) {
		// An empty list commits nothing and still returns true.
		boolean b = true;
		mDBHepler.mDB.beginTransaction(); // 手动设置开始事务
		try {
			for (NoticeCommentDTO not : comments) {
				ContentValues contentValues = null;
				contentValues = initValue(not);
				// replace inserts the row, or overwrites any existing row that conflicts on a
				// unique key, so re-adding a comment updates it.
				mDBHepler.mDB.replace("noticecomment", null, contentValues);
			}
			// 设置事务处理成功，不设置会自动回滚不提交
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			// setTransactionSuccessful was skipped, so endTransaction rolls back every row of the
			// batch, not just the failing one.
			b = false;
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addCommentList");
		}
		mDBHepler.mDB.endTransaction(); // 处理完成
		return b;
	}

	/**
	 * 添加评论到数据库
	 */
	public boolean addNoticeComment(NoticeCommentDTO comment) {
		// Any exception, for example from a null comment time in initValue, is swallowed and gives
		// false.
		boolean falg = false;
		try {
			ContentValues contentValues = initValue(comment);
			mDBHepler.mDB.replace("noticecomment", null, contentValues);
			falg = true;
		} catch (Exception e) {
		}
		return falg;
	}

	/**根据通知id删除该通知的所有评论
	 * @param noticeId
	 */
	public boolean deleteNotice(String noticeId) {
		boolean flag = false;
		whereClause = String.format(" %s = ? ", "noticeid");
		whereArgs = new String[] { noticeId };
		try {
			mDBHepler.mDB.delete("noticecomment", whereClause, whereArgs);
			// True means the statement ran, even if no row matched.
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	/**删除评论
	 * @param id
	 */
	public boolean deleteNoticeComment(String id) {
		boolean flag = false;
		whereClause = String.format(" %s = ? ", "noticecommentid");
		whereArgs = new String[] { id };
		try {
			mDBHepler.mDB.delete("noticecomment", whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	public List<NoticeCommentDTO> getNoticeCommentList(String noticeId) {
		// Written as an "and" continuation for selectSql. isdelete = 1 selects comments whose
		// isDelete() was false when stored.
		whereClause = String.format(" and %1$s = ? and %2$s = ?", "noticeid", "isdelete");
		sql = mDBHepler.selectSql("noticecomment", whereClause);
		selectionArgs = new String[] { noticeId, String.valueOf(1) };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeCommentDTO> not = convertNoticeComment(cursor);
		return not;
	}
	/**获取发送失败的评论
	 * 
	 */
	public  List<NoticeCommentDTO> getSendFailCommentList(){
		whereClause = String.format(" and %s = ?", "sendstate");
		sql = mDBHepler.selectSql("noticecomment", whereClause);
		// sendstate = 1 selects comments whose isSendState() was false when stored.
		selectionArgs = new String[] {String.valueOf(1) };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeCommentDTO> not = convertNoticeComment(cursor);
		return not;
	}
	
	public NoticeCommentDTO getNoticeComment(String commentId) {
		NoticeCommentDTO not = null;
		whereClause = String.format(" and %s = ?", "noticecommentid");
		sql = mDBHepler.selectSql("noticecomment", whereClause);
		selectionArgs = new String[] { commentId };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeCommentDTO> list = convertNoticeComment(cursor);
		if (list != null && list.size() > 0) {
			not = list.get(0);
		}
		return not;
	}
	private ContentValues initValue(NoticeCommentDTO values) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("noticecommentid", values.getId()); // ID
		contentValues.put("noticeid", values.getNoticeId()); // 通知ID
		contentValues.put("userid", values.getCometUsrId()); // 用户ID
		String replyuid = values.getReplyuid();
		if (!TextUtils.isEmpty(replyuid)) {
			// A null, empty or all-zero GUID reply id is stored as an empty string, so every
			// comment with no reply target gets the same value.
			if (replyuid.equals("00000000-0000-0000-0000-000000000000")) {
				replyuid = "";
			}
		} else {
			replyuid = "";
		}
		contentValues.put("replyuid", replyuid); // 被回复的用户ID
		contentValues.put("content", values.getCometContent()); // 评论内容
		// Stored as epoch milliseconds; a null time throws here.
		contentValues.put("time", values.getCometTime().getTime()); // 时间
		contentValues.put("isdelete", values.isDelete() ? 0 : 1); // 是否被删除
		contentValues.put("sendstate", values.isSendState() ? 0 : 1);// 发送状态0非失败，1发送失败
		return contentValues;
	}

	private List<NoticeCommentDTO> convertNoticeComment(Cursor c) {
		List<NoticeCommentDTO> np = new ArrayList<NoticeCommentDTO>();
		try {
			while (c.moveToNext()) {
				NoticeCommentDTO n = new NoticeCommentDTO();
				n.setId(c.getString(c.getColumnIndex("noticecommentid")));// ID
				n.setNoticeId(c.getString(c.getColumnIndex("noticeid")));// 通知ID
				n.setCometUsrId(c.getString(c.getColumnIndex("userid")));// 用户ID
				n.setReplyuid(c.getString(c.getColumnIndex("replyuid")));// 被回复的用户ID
				n.setCometContent(c.getString(c.getColumnIndex("content")));// 评论内容
				n.setCometTime(new Date(c.getLong(c.getColumnIndex("time"))));// 时间
				// Reverses the inverted encoding from initValue: 0 becomes true.
				n.setDelete(c.getInt(c.getColumnIndex("isdelete")) == 0 ? true : false);// 是否被删除
				n.setSendState(c.getInt(c.getColumnIndex("sendstate")) == 0 ? true : false);// 发送状态
				np.add(n);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				// The cursor is always closed here, so callers must not use it afterwards.
				c.close();
			}
		}
		return np;
	}

}
