/*
 * Keeps notices in the noticemain table, and keeps their praises and comments in step through the
 * NoticePraiseDao and NoticeCommentDao singletons. Writes run inside transactions on
 * mDBHepler.mDB: saving a notice first clears and re-adds its praise and comment rows, then
 * replaces the main row. Reads build a WHERE fragment, run it through BaseDao.rawQuery and turn
 * the cursor into NoticeContentDTO objects, each of which loads its own comments and praises. The
 * query fields sql, whereClause, selectionArgs and whereArgs are shared by every method of the
 * singleton, and each method assigns them before use. Most list reads filter on OWNER_ID, the
 * current user id that initValue stamps on each saved row.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;
import com.jh.common.app.application.AppSystem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 公告管理
 * 
 */
public class NoticeMainDao {
	private NoticePraiseDao praiseDao;
	private NoticeCommentDao commentDao;
	/**
	 * Static, but assigned in the constructor; its mDB is the database used for every transaction,
	 * replace, update and delete in this class.
	 */
	private static DBHelper mDBHepler;
	private String sql = "";
	private String whereClause = "";
	private String[] selectionArgs = null;
	private static NoticeMainDao instance;
	private String[] whereArgs = null;
	private BaseDao mBaseDao = null;
	private Context mContext = null;

	/**
	 * Lazy singleton: the Context from the first call is the one kept, and later contexts are
	 * ignored.
	 */
	public static synchronized NoticeMainDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeMainDao(context);
		}
		return instance;
	}

	private NoticeMainDao(Context context) {
		mDBHepler = DBHelper.getInstance(context);
		praiseDao = NoticePraiseDao.getInstance(context);
		commentDao = NoticeCommentDao.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * 批量保存
	 * 
	 * @param noitceList
	 * @param isForeign
	 *            当前公告类型
	 * @return
	 */
	public boolean addNoticeList(List<NoticeContentDTO> noitceList,
			boolean isForeign) {
		// Each addNotice call opens a nested transaction inside this outer one, so the whole batch
		// commits or rolls back as one unit.
		mDBHepler.mDB.beginTransaction();
		try {
			if (noitceList != null && noitceList.size() > 0) {
				for (NoticeContentDTO noticeContentDTO : noitceList) {
					// Returning here skips setTransactionSuccessful, so endTransaction in finally
					// rolls back every notice already saved in this loop. A null or empty list
					// commits nothing and returns true.
					if (!addNotice(noticeContentDTO, isForeign)) {
						return false;
					}
				}

			}
			mDBHepler.mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addNoticeList");
			return false;
		} finally {
			mDBHepler.mDB.endTransaction();
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @param userid
	 * @param time
	 * @param isforign
	 * @return
	 */
	public int getNoticeMessageCount(String userid, long time, boolean isforign) {
		// Unites three kinds of activity: comments on the user's own notices with the given
		// isforeign flag, praises with issupport '0' on those notices, and comments whose replyuid
		// is the user. The outer filter keeps rows newer than time that were not written by the
		// user. UNION drops identical rows, so a reply on the user's own notice is counted once.
		sql = "select * from ("
				+ "select noticecommentid,noticeid,userid,content,time from noticecomment where noticeid in (select noticeid from noticemain where isforeign = ? and userid = ? ) "
				+ "union select praiseid,noticeid,userid,'',time from noticepraise where issupport='0' and noticeid in (select noticeid from noticemain where isforeign = ? and userid= ? ) "
				+ "union select noticecommentid,noticeid,userid,content,time from noticecomment where replyuid = ? "
				+ ") t where time > ? and userid <> ? order by time desc ";

		// The arguments follow the placeholder order. For example, isforign true, user "u1" and
		// time 1000 give {"1","u1","1","u1","u1","1000","u1"}.
		selectionArgs = new String[] { isforign ? "1" : "0", userid,
				isforign ? "1" : "0", userid, userid, String.valueOf(time),
				userid };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeMessage> convertNoticeMessage = convertNoticeMessage(cursor);
		// The count is taken by reading every matching row into a list, not by a COUNT query.
		return convertNoticeMessage.size();
	}

	/**
	 * 获取公告消息
	 * 
	 * @param userid
	 * @param pageCount
	 * @param isforign
	 * @return
	 */
	public List<NoticeMessage> getNoitceMessage(String userid, int pageCount,
			boolean isforign) {
		// Same union as getNoticeMessageCount without the time bound; limit 0,? keeps the newest
		// pageCount rows.
		sql = "select * from ("
				+ "select noticecommentid,noticeid,userid,content,time from noticecomment where noticeid in (select noticeid from noticemain where isforeign = ? and userid = ? ) "
				+ "union select praiseid,noticeid,userid,'',time from noticepraise where issupport='0' and noticeid in (select noticeid from noticemain where isforeign = ? and userid = ? ) "
				+ "union select noticecommentid,noticeid,userid,content,time from noticecomment where replyuid = ? "
				+ ") t where userid <> ? order by time desc limit 0,? ";

		selectionArgs = new String[] { isforign ? "1" : "0", userid,
				isforign ? "1" : "0", userid, userid, userid,
				String.valueOf(pageCount) };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNoticeMessage(cursor);
	}

	/**
	 * Reads columns by position (message id, noticeid, userid, content, time in milliseconds)
	 * because the union renames them; praise rows carry an empty content. Any exception stops
	 * reading and returns the rows built so far, and the cursor is closed in either case.
	 */
	private List<NoticeMessage> convertNoticeMessage(Cursor cursor) {
		List<NoticeMessage> message = new ArrayList<NoticeMessage>();
		try {
			while (cursor.moveToNext()) {
				NoticeMessage n = new NoticeMessage();
				n.setMessageId(cursor.getString(0));
				n.setNoticeid(cursor.getString(1));
				n.setUserid(cursor.getString(2));
				n.setContent(cursor.getString(3));
				n.setTime(new Date(cursor.getLong(4)));
				message.add(n);
			}
		} catch (Exception e) {

		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return message;
	}

	/**
	 * 根据发送人id,时间和数量获取公告列表
	 * 
	 * @param userId
	 * @param time
	 * @param pageCount
	 * @return
	 */
	public List<NoticeContentDTO> getNotieListForUser(String userId, long time,
			int pageCount) {
		// pageCount is written into the SQL text rather than bound. For example, 20 gives "...
		// order by sendtime desc limit 0,20". Passing the sendtime of the oldest shown notice as
		// time fetches the next older page.
		whereClause = String
				.format(" and %s = ? and %s < ? and %s = ? order by %s desc limit 0,%s",
						"userid",
						"sendtime",
						"isforeign",
						"sendtime",
						pageCount);
		// The isforeign value comes from the global CCPAppinit setting, not from a parameter.
		selectionArgs = new String[] {
				userId,
				String.valueOf(time),
				String.valueOf(CCPAppinit
						.getInstance(
								AppSystem.getInstance().getContext())
						.isNoticeForeign() ? 1 : 0) };
		// Every selectSql fragment in this class starts with " and", while fragments passed
		// straight to delete/update do not.
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor);
	}

	/**
	 * 删除所有公告
	 * 
	 */
	public boolean deleteAllNotice() {
		// Covers the current user's notices of both isforeign values; each deleteNotice runs as a
		// nested transaction inside this one.
		mDBHepler.mDB.beginTransaction();
		whereClause = String.format(" and %s = ? ", "OWNER_ID");
		boolean result = false;
		selectionArgs = new String[] { OrgUserInfoDTO.getInstance().getUserId() };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> list = convertNotice(cursor);
		try {
			List<NoticeContentDTO> convertNotice = list;
			for (NoticeContentDTO noticeContentDTO : convertNotice) {
				deleteNotice(noticeContentDTO.getId());
			}
			result = true;
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e,
					"deleteAllNotice");
		}
		mDBHepler.mDB.endTransaction();
		return result;

	}

	/**
	 * 根据公告id获取公告
	 * 
	 * @param noticeId
	 * @return
	 */
	public NoticeContentDTO getNoticeById(String noticeId) {
		// Returns the first matching row, or null when the id is not stored.
		whereClause = String.format(" and %s = ? ", "noticeid");
		selectionArgs = new String[] { noticeId };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> convertNotice = convertNotice(cursor);
		NoticeContentDTO noticeContentDTO = null;
		if (convertNotice != null && convertNotice.size() > 0) {
			noticeContentDTO = convertNotice.get(0);
		}
		return noticeContentDTO;

	}

	/**
	 * 查询公告列表
	 * 
	 * @param time
	 * @param pageCount
	 * @param isForeign
	 * @return
	 */
	public List<NoticeContentDTO> getNotieList(long time, int pageCount,
			boolean isForeign) {
		// Positional specifiers fill the column names and the unbound page size. For example, time
		// 1000 and pageCount 10 return at most 10 of the current user's notices with sendtime
		// below 1000, newest first.
		whereClause = String
				.format(" and %1$s < ? and %2$s = ? and %3$s = ? order by %4$s desc limit 0,%5$s",
						"sendtime",
						"OWNER_ID",
						"isforeign",
						"sendtime",
						pageCount);
		selectionArgs = new String[] {
				String.valueOf(time),
				OrgUserInfoDTO.getInstance()
						.getUserId(), String.valueOf(isForeign ? 1 : 0) };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor);
	}

	/**
	 * 保存公告，并重置其评论和赞
	 * 
	 * @param notice
	 * @param isForign
	 * @return
	 */
	public boolean addNotice(NoticeContentDTO notice, Boolean isForign) {
		// The praise reset, the comment reset and the main-row replace share one transaction, so
		// an exception in any of them leaves all three tables as they were.
		mDBHepler.mDB.beginTransaction();
		boolean result = false;
		String noticeId = notice.getId();
		whereClause = String.format(" and %s = ? ",
				"noticeid");
		whereArgs = new String[] { noticeId };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		try {
			//重新设置公告赞
			List<NoticePraiseDTO> noticeSupport = notice.getNoticeSupport();
			// Old praises are deleted before the new ones are added, so a notice whose incoming
			// list is null or empty ends up with no praise rows.
			praiseDao.deleteNotice(noticeId);
			if (noticeSupport != null && noticeSupport.size() > 0) {
				praiseDao.addPraoseList(noticeSupport);
			}
			//重置评论
			List<NoticeCommentDTO> noticeComment = notice.getNoticeComment();
			commentDao.deleteNotice(noticeId);
			if (noticeComment != null && noticeComment.size() > 0) {
				commentDao.addCommentList(noticeComment);
			}
			//存储公告主体内容
			mDBHepler.mDB.replace("noticemain", null,
					initValue(notice, isForign));
			result = true;
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addNotice");
			result = false;
		}
		mDBHepler.mDB.endTransaction();
		return result;
	}

	/**
	 * 更新发送失败的公告
	 */
	public void updataSendFailNotice() {
		// Applies to every row with sendstate 3, for every owner, and runs outside any
		// transaction.
		whereClause = "sendstate" + "=?";
		whereArgs = new String[] { "3" };
		ContentValues valules = new ContentValues();
		valules.put("sendstate", 1);
		mDBHepler.mDB.update("noticemain", valules, whereClause,
				whereArgs);
	}

	/**
	 * 根据公告id删除公告和相关赞/评论
	 * 
	 * @param noticeId
	 * @return
	 */
	public boolean deleteNotice(String noticeId) {
		mDBHepler.mDB.beginTransaction();
		// No leading "and" here, because SQLiteDatabase.delete takes a plain WHERE clause.
		whereClause = String.format(" %s = ? ",
				"noticeid");
		whereArgs = new String[] { noticeId };
		boolean result = false;
		try {
			mDBHepler.mDB.delete("noticemain", whereClause,
					whereArgs);
			praiseDao.deleteNotice(noticeId);
			commentDao.deleteNotice(noticeId);
			result = true;
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance()
					.saveCrashLogToFile(e, "deleteNotice");
		}
		mDBHepler.mDB.endTransaction();
		return result;
	}

	/**
	 * 初始化实体
	 * 
	 * @param notice
	 * @return
	 */
	private ContentValues initValue(NoticeContentDTO notice, boolean isForign) {
		// Columns left out of the values, such as the link columns when cusWebUrlDto is null, take
		// their defaults because replace writes a whole new row.
		ContentValues values = new ContentValues();
		values.put("noticeid", notice.getId());
		values.put("userid", notice.getUsrId());
		values.put("content", notice.getNoticeContent());
		// Stored inverted: public is 0 and private is 1. convertNotice reads 0 back as public.
		values.put("ispublic", notice.isIsPublic() ? 0 : 1);
		// Stored as epoch milliseconds; a null notice time throws here, and addNotice turns that
		// into a false result.
		values.put("sendtime", notice.getNoticeTime()
				.getTime());
		values.put("authuids", notice.getAuthuids());
		values.put("photourl", notice.getPhotoUrl());
		values.put("smphoto_url", notice.getSmphoto_url());
		NoticeLinkTypeDTO cusWebUrlDto = notice.getCusWebUrlDto();
		if (cusWebUrlDto != null) {
			values.put("firstpicurl",
					cusWebUrlDto.getFirstPicUrl());
			values.put("urlcontent",
					cusWebUrlDto.getContent());
			values.put("title", cusWebUrlDto.getTitle());
			values.put("url", cusWebUrlDto.getUrl());
			values.put("webcontent",
					cusWebUrlDto.getWebContent());
		}
		values.put("sendstate", notice.getSendState());
		// 当前用户id
		values.put("OWNER_ID", OrgUserInfoDTO.getInstance()
				.getUserId());
		values.put("isforeign", isForign ? 1 : 0);
		return values;
	}

	/**
	 * 转换实体
	 * 
	 * @param c
	 */
	private List<NoticeContentDTO> convertNotice(Cursor c) {
		// Each row triggers two more queries, one for the notice's comments and one for its
		// praises with issupport 0, so large pages cost several queries per notice. Any exception
		// stops reading and returns the notices built so far, and the cursor is closed in either
		// case.
		List<NoticeContentDTO> np = new ArrayList<NoticeContentDTO>();
		try {
			while (c.moveToNext()) {
				NoticeContentDTO n = new NoticeContentDTO();
				String noticeId = c.getString(c
						.getColumnIndex("noticeid"));
				n.setId(noticeId);
				n.setUsrId(c.getString(c
						.getColumnIndex("userid")));
				n.setNoticeContent(c.getString(c
						.getColumnIndex("content")));
				n.setIsPublic(c.getInt(c
						.getColumnIndex("ispublic")) == 0);
				n.setNoticeTime(new Date(c.getLong(c
						.getColumnIndex("sendtime"))));
				n.setAuthuids(c.getString(c
						.getColumnIndex("authuids")));
				n.setPhotoUrl(c.getString(c
						.getColumnIndex("photourl")));
				n.setSmphoto_url(c.getString(c
						.getColumnIndex("smphoto_url")));
				String url = c.getString(c
						.getColumnIndex("url"));
				// A link object is attached only when the url column is non-empty; otherwise
				// cusWebUrlDto stays unset.
				if (!TextUtils.isEmpty(url)) {
					NoticeLinkTypeDTO dto = new NoticeLinkTypeDTO();
					dto.setTitle(c.getString(c
							.getColumnIndex("title")));
					dto.setContent(c.getString(c
							.getColumnIndex("urlcontent")));
					dto.setFirstPicUrl(c.getString(c
							.getColumnIndex("firstpicurl")));
					dto.setUrl(url);
					dto.setWebContent(c.getString(c
							.getColumnIndex("webcontent")));
					n.setCusWebUrlDto(dto);
				}

				n.setNoticeComment(commentDao.getNoticeCommentList(noticeId));
				n.setNoticeSupport(praiseDao.getNoticePraiseList(noticeId));
				n.setSendState(c.getInt(c
						.getColumnIndex("sendstate")));
				np.add(n);
			}
		} catch (Exception e) {

		} finally {
			if(c != null){
				c.close();
			}
		}

		return np;
	}

	/**
	 * 根据关键字查询公告列表
	 * 
	 * @param pageCount
	 * @param keyword
	 * @return
	 */
	public List<NoticeContentDTO> getNotieListForKeyword(int pageCount,
			String keyword) {
		// The keyword is wrapped as %keyword%, so "abc" matches any content containing abc, and %
		// or _ inside the keyword act as wildcards. No isforeign filter is applied.
		whereClause = String
				.format(" and %s = ? and %s like ? order by %s desc limit 0,%s",
						"OWNER_ID", "content",
						"sendtime", pageCount);
		selectionArgs = new String[] { OrgUserInfoDTO.getInstance()
				.getUserId(), "%" + keyword + "%" };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> listDataSource = convertNotice(cursor);
		return listDataSource;
	}

	/**
	 * 查询关键字公告总数
	 * 
	 * @param keyword
	 * @return
	 */
	public int getNotieListForKeywordMax(String keyword) {
		// The total is found by loading every match in full, comments and praises included, then
		// taking the list size.
		whereClause = String.format("  and %s = ? and %s like ? order by %s desc", "OWNER_ID",
				"content", "sendtime");
		selectionArgs = new String[] { OrgUserInfoDTO.getInstance().getUserId(), "%" + keyword + "%" };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> listDataSource = convertNotice(cursor);
		return listDataSource.size();
	}

	/**
	 * 获取用户最近公告中的前三张图片
	 * 
	 * @param userid
	 * @return
	 */
	public List<String> getPicLastForUser(String userid) {
		// Scans the user's notices newest first, for any owner, and takes pictures from
		// smphoto_url, or from photourl when that is empty. Both are comma-separated. For example,
		// a newest notice with smphoto_url "a,b" followed by one with only photourl "c,d" gives
		// [a,b,c].
		List<String> picList = new ArrayList<String>();
		whereClause = String.format(" and %s = ?  order by %s desc",
				"userid", "sendtime");
		sql = mDBHepler.selectSql("noticemain", whereClause);
		selectionArgs = new String[] { userid };
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		try {
			while (c.moveToNext()) {
				String string = c.getString(c
						.getColumnIndex("smphoto_url"));
				if (TextUtils.isEmpty(string)) {
					String string2 = c.getString(c
							.getColumnIndex("photourl"));
					if (!TextUtils.isEmpty(string2)) {
						String[] split = string2.split(",");
						for (String string3 : split) {
							picList.add(string3);
							// Returning from inside the loop still runs the finally block, so the
							// cursor is closed on this early exit too.
							if (picList.size() == 3) {
								return picList;
							}
						}

					} else {
						// Notices with neither picture column set add nothing.
						continue;
					}
				} else {
					String[] split = string.split(",");
					for (String string3 : split) {
						picList.add(string3);
						if (picList.size() == 3) {
							return picList;
						}
					}

				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return picList;

	}
}
