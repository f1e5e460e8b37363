/*
 * Stores praise rows for notices in the noticepraise table, using the same shared query fields and
 * rawQuery-to-DTO conversion as NoticeMainDao. Writes use replace with a praiseid built from the
 * notice id plus the supporter id, so a given user and notice always map to the same id.
 * NoticeMainDao calls deleteNotice and then addPraoseList to reset a notice's praises, and calls
 * getNoticePraiseList when loading notices.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 公告赞管理
 * 
 */
public class NoticePraiseDao {
	private DBHelper mDBHepler;
	private String sql = "";
	private String whereClause = "";
	private String[] selectionArgs = null;
	private static NoticePraiseDao instance;
	private String[] whereArgs = null;
	private BaseDao mBaseDao = null;
	private Context mContext = null;

	public static synchronized NoticePraiseDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticePraiseDao(context);
		}
		return instance;
	}

	private NoticePraiseDao(Context context) {
		mDBHepler = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * 批量添加赞
	 * 
	 * @param praises
	 * @return
	 */
	public boolean addPraoseList(List<NoticePraiseDTO> praises) {
		// Inside NoticeMainDao.addNotice this runs as a nested transaction. An empty list commits
		// nothing and returns true; a null list throws in the loop, which is caught and returns
		// false.
		mDBHepler.mDB.beginTransaction();
		boolean result = false;
		try {
			for (NoticePraiseDTO praise : praises) {
				mDBHepler.mDB.replace("noticepraise", null,
						initValue(praise));
			}
			mDBHepler.mDB.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e,
					"addPraoseList");
			result = false;
		}
		mDBHepler.mDB.endTransaction();
		return result;
	}

	/**
	 * 添加赞
	 * 
	 * @param praise
	 * @return
	 */
	public boolean addNoticePraise(NoticePraiseDTO praise) {
		// endTransaction is called on both paths; true is returned only after the praise is marked
		// successful.
		mDBHepler.mDB.beginTransaction();
		try {
			mDBHepler.mDB.replace("noticepraise", null,
					initValue(praise));
			// If replace throws, the transaction is ended without being marked successful.
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e,
					"addNoticePraise");
			mDBHepler.mDB.endTransaction();
			return false;
		}
		mDBHepler.mDB.endTransaction();
		return true;
	}

	/**
	 * 删除赞
	 * 
	 * @param praise
	 * @return
	 */
	public boolean deleteNoticePraise(NoticePraiseDTO praise) {
		// Matches one user's praise on one notice and runs outside any transaction. It returns
		// true whenever delete does not throw, even if no row matched, because the deleted-row
		// count is ignored.
		whereClause = String.format(" %s = ? and %s = ? ",
				"noticeid", "userid");
		whereArgs = new String[] { praise.getNoticeId(),
				praise.getSupport_UId() };
		boolean result = false;
		try {
			mDBHepler.mDB.delete("noticepraise",
					whereClause, whereArgs);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 根据公告id删除公告赞
	 * 
	 * @param noticeId
	 * @return
	 */
	public boolean deleteNotice(String noticeId) {
		// Removes every praise row for the notice, whatever its issupport or issuccess values.
		whereClause = String.format(" %s = ? ", "noticeid");
		whereArgs = new String[] { noticeId };
		boolean result = false;
		try {
			mDBHepler.mDB.delete("noticepraise",
					whereClause, whereArgs);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 获取赞
	 * 
	 * @param userid
	 * @param noticeId
	 * @return
	 */
	public NoticePraiseDTO getNoticePraise(String userid, String noticeId) {
		// Binds noticeId before userid to match the clause order, even though the parameters
		// arrive the other way round. Returns the first match of any issupport value, or null.
		whereClause = String.format(" and %s = ? and %s = ? ",
				"noticeid", "userid");
		sql = mDBHepler.selectSql("noticepraise",
				whereClause);
		selectionArgs = new String[] { noticeId, userid };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		NoticePraiseDTO praise = null;
		List<NoticePraiseDTO> praises = convertNoticePraise(cursor);
		if (praises != null && praises.size() > 0) {
			praise = praises.get(0);
		}
		return praise;

	}

	/**
	 * 获取待发送赞
	 * 
	 * @return
	 */
	public List<NoticePraiseDTO> getSendFailPraiseList() {
		// Selects rows whose issuccess is 1, bound as the string "1".
		whereClause = String.format(" and %s = ? ", "issuccess");
		sql = mDBHepler.selectSql("noticepraise",
				whereClause);
		selectionArgs = new String[] { String.valueOf(1) };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticePraiseDTO> praises = convertNoticePraise(cursor);
		return praises;
	}

	/**
	 * 获取公告赞列表
	 * 
	 * @param noticeId
	 * @return
	 */
	public List<NoticePraiseDTO> getNoticePraiseList(String noticeId) {
		// Only issupport 0 rows are returned. The same value is used by NoticeMainDao's message
		// queries when counting praises.
		whereClause = String.format(" and %1$s = ? and %2$s = ?",
				"noticeid", "issupport");
		sql = mDBHepler.selectSql("noticepraise",
				whereClause);
		selectionArgs = new String[] { noticeId,
				String.valueOf(0) };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNoticePraise(cursor);
	}

	/**
	 * 初始化实体
	 * 
	 * @param praise
	 * @return
	 */
	private ContentValues initValue(NoticePraiseDTO praise) {
		ContentValues values = new ContentValues();
		// For example, notice "n1" and supporter "u2" give praiseid "n1u2".
		values.put("praiseid", praise.getNoticeId()
				+ praise.getSupport_UId());
		values.put("noticeid", praise.getNoticeId());
		values.put("userid", praise.getSupport_UId());
		values.put("time", praise.getSupportTime());
		values.put("issupport", praise.getIssupport());
		values.put("issuccess", praise.getIsSuccess());
		return values;
	}

	/**
	 * 转换实体
	 * 
	 * @param c
	 */
	private List<NoticePraiseDTO> convertNoticePraise(Cursor c) {
		// praiseid is not read back. Any exception stops reading and returns the praises built so
		// far, and the cursor is closed in either case.
		List<NoticePraiseDTO> np = new ArrayList<NoticePraiseDTO>();
		try {
			while (c.moveToNext()) {
				NoticePraiseDTO n = new NoticePraiseDTO();
				n.setNoticeId(c.getString(c
						.getColumnIndex("noticeid")));
				n.setSupport_UId(c.getString(c
						.getColumnIndex("userid")));
				n.setSupportTime(c.getLong(c
						.getColumnIndex("time")));
				n.setIssupport(c.getInt(c
						.getColumnIndex("issupport")));
				n.setIsSuccess(c.getInt(c
						.getColumnIndex("issuccess")));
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
}
