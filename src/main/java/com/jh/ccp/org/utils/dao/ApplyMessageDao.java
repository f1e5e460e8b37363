/*
 * Stores organization join applications in the apply_message SQLite table and mirrors them in the
 * shared list CCPAppinit.mChatApproveOrgList. The memory list is only changed while it is
 * non-empty, which is taken to mean it is already loaded; the table is written in every case. Rows
 * are matched by owner id, organization id and applicant id, and the delete and update queries
 * only touch rows whose isApply is 2. initValue turns the time into epoch milliseconds so that
 * getApplyMessages can order and page on the date column.
 */
package com.jh.ccp.org.utils.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.BaseDao;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;
import com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity;
import com.jh.ccp.org.model.ApplyOrgList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyMessageDao {

	private DBHelper mDBHelper;
	private BaseDao mBaseDao = null;
	private Context mContext = null;
	/**
	 * Query arguments kept as fields and overwritten by each method that builds a query.
	 */
	private String[] whereArgs = null;
	private String sqlWhere = "";
	private String[] selectionArgs = null;

	public ApplyMessageDao(Context context) {
		mDBHelper = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;

	}

	/**
	 * Created on the first getInstance call; the public constructor can still build separate
	 * instances.
	 */
	public static ApplyMessageDao mInstance = null;

	public static synchronized ApplyMessageDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ApplyMessageDao(context);
		}
		return mInstance;
	}

	/**
	 * 批量插入申请的人员列表数据
	 * 
	 * @param list 列表信息
	 * @return 是否插入成功
	 */
	public synchronized boolean addApplyMessages(List<ApplyOrgList> list) {
		// 内存列表已加载时，同步追加到内存列表
		if (CCPAppinit.mChatApproveOrgList.size() != 0) {
			// Appends in list order with no duplicate check, unlike addApplyMessage.
			for (int i = 0; i < list.size(); i++) {
				ApplyOrgList apply = list.get(i);
				CCPAppinit.mChatApproveOrgList.add(apply);
			}
		}

		boolean returnValue = true;
		// The inserts share one transaction. If any insert throws, setTransactionSuccessful is
		// skipped, endTransaction rolls back every row, and the method returns false.
		mDBHelper.mDB.beginTransaction();
		try {
			for (ApplyOrgList item : list) {
				mDBHelper.mDB.insert("apply_message", null,
						initValue(item));
			}
			mDBHelper.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			CCPCrashHandler.getInstance().getDeviceInfo(mContext);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e,
					"addApplyOrgListInfo");
			returnValue = false;
		}
		mDBHelper.mDB.endTransaction();
		return returnValue;
	}

	/**
	 * 新增单条申请的人员列表数据
	 * 
	 * @param apply 申请的用户信息
	 * @return 是否插入成功
	 */
	public synchronized boolean addApplyMessage(ApplyOrgList apply) {
		boolean isAdd = true;
		// 如果存在,就删除，然后将申请放在列表末尾
		if (CCPAppinit.mChatApproveOrgList.size() != 0) {
			// 判断是否已经存在
			if (CCPAppinit.mChatApproveOrgList.contains(apply)) {
				// contains and indexOf use ApplyOrgList.equals, so an equal entry is moved to the
				// end of the list rather than duplicated.
				int index = CCPAppinit.mChatApproveOrgList.indexOf(apply);
				CCPAppinit.mChatApproveOrgList.remove(index);
			}
			CCPAppinit.mChatApproveOrgList.add(apply);
		}
		try {
			// Removes any row with isApply=2 for the same organization and applicant first, so a
			// repeated application leaves one row. The delete uses the logged-in user id, while
			// the insert uses the item's own ownerid.
			deleteApplyMessageByUserIdAndOrgId(apply);
			if (mBaseDao.insert("apply_message", null,
					initValue(apply)) == -1) {
				isAdd = false;
			}
		} catch (Exception e) {
			isAdd = false;
		}
		return isAdd;
	}

	/**
	 * 删除申请人员消息
	 */
	public synchronized void deleteApplyMessageByUserIdAndOrgId(
			ApplyOrgList apply) {
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		whereArgs = new String[] { ownerid, apply.getOrgid(),
				apply.getFromid() };
		try {
			mDBHelper.mDB
					.delete("apply_message",
							" ownerid=? and orgid=? and fromid=? and isApply=2 ",
							whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除申请人员消息
	 */
	public synchronized void deleteApplyMessage(String msgid) {
		if (CCPAppinit.mChatApproveOrgList.size() != 0) {
			for (int i = 0; i < CCPAppinit.mChatApproveOrgList.size(); i++) {
				ApplyOrgList applyOrgList = CCPAppinit.mChatApproveOrgList
						.get(i);
				if (applyOrgList.getMsgid().equals(msgid)) {
					CCPAppinit.mChatApproveOrgList.remove(i);
					break;
				}
			}
		}
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// The message id column is named msgeid; every row of the current user with that id is
		// deleted, while the memory loop above stops at the first match.
		whereArgs = new String[] { ownerid, msgid };
		try {
			mDBHelper.mDB.delete("apply_message", "ownerid=? and msgeid=?",
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改申请人员消息
	 */
	public synchronized void updateApplyMessage(ApplyOrgList apply) {
		try {
			// Matches on the item's own ownerid, orgid and fromid, only among rows with isApply=2.
			// initValue rewrites every column, isApply included, so the row can leave that state.
			whereArgs = new String[] { apply.getOwnerid(), apply.getOrgid(),
					apply.getFromid() };
			mDBHelper.mDB
					.update("apply_message", initValue(apply),
							"ownerid=? and orgid=? and fromid=? and isApply=2 ",
							whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改审核人员消息
	 */
	public synchronized void updateAdminApproveMessage(ApplyOrgList apply) {
		try {
			// Changes only isApply and admin, and matches by owner and applicant in any
			// organization, unlike updateApplyMessage, which also filters on orgid.
			String sql = "update apply_message set isApply=?,admin =? where ownerid=? and fromid=? and isApply=2 ";
			mDBHelper.mDB.execSQL(sql, new Object[] {apply.getApproveType(), apply.getAdminName(), apply.getOwnerid(), apply.getFromid()});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据ownerId和type查询申请人员信息
	 * 
	 * @param ownerId
	 * @return
	 */
	public List<ApplyOrgList> getApplyMessages(String ownerId,
			String startPlaceValue, String orgid, int loadType) {
		// loadType 1 returns the newest 20 rows for the owner and organization. Type 2 takes rows
		// dated after startPlaceValue and type 3 rows dated before it. Every branch sorts newest
		// first, so if 30 rows are newer than startPlaceValue, type 2 returns the 20 newest of
		// them.
		List<ApplyOrgList> depts = new ArrayList<ApplyOrgList>();
		if (loadType == 1) {
			sqlWhere = String.format(" and %s = ? and orgid=? order by %s desc limit 0,20",
					"ownerid", "date");
			selectionArgs = new String[] { ownerId, orgid };
		} else if (loadType == 2) {
			sqlWhere = String
					.format(" and %s = ? and orgid=? and date > ? order by %s desc limit 0,20",
							"ownerid", "date");
			// startPlaceValue is compared with the date column, which holds epoch milliseconds
			// whenever the stored time parsed.
			selectionArgs = new String[] { ownerId, orgid, startPlaceValue };
		} else if (loadType == 3) {
			sqlWhere = String
					.format(" and %s = ? and orgid=? and date < ? order by %s desc limit 0,20",
							"ownerid", "date");
			selectionArgs = new String[] { ownerId, orgid, startPlaceValue };
		}
		// The fixed 1=1 lets each branch's clause begin with and.
		String sql = String.format(" select * from %s where 1=1  %s ",
				"apply_message", sqlWhere);
		Cursor cursor = mDBHelper.mDB.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			depts = convertApplyOrg(cursor);
		}
		return depts;
	}

	/**
	 * 转化传过来的申请人员数据
	 * 
	 * @param c 查询游标
	 * @return
	 */
	private List<ApplyOrgList> convertApplyOrg(Cursor c) {
		List<ApplyOrgList> applyOrgList = new ArrayList<ApplyOrgList>();
		if (c != null) {
			// If reading a row throws, the error is logged and the rows read so far are returned;
			// the cursor is closed either way.
			try {
				while (c.moveToNext()) {
					ApplyOrgList apply = new ApplyOrgList();
					apply.setApproveType(c.getInt(c
							.getColumnIndex("isApply")));
					apply.setFromid(c.getString(c
							.getColumnIndex("fromid")));
					apply.setIsread(c.getInt(c
							.getColumnIndex("isread")));
					apply.setMsgid(c.getString(c
							.getColumnIndex("msgeid")));
					apply.setTime(c.getString(c
							.getColumnIndex("date")));
					apply.setName(c.getString(c
							.getColumnIndex("name")));
					apply.setAdminName(c.getString(c
							.getColumnIndex("admin")));
					apply.setOrgid(c.getString(c
							.getColumnIndex("orgid")));
					apply.setOwnerid(c.getString(c
							.getColumnIndex("ownerid")));
					apply.setReason(c.getString(c
							.getColumnIndex("content")));
					apply.setUrl(c.getString(c
							.getColumnIndex("url")));
					apply.setAccount(c.getString(c
							.getColumnIndex("account")));
					applyOrgList.add(apply);
				}
			} catch (Exception e) {
				CCPCrashHandler.getInstance().getDeviceInfo(mContext);
				CCPCrashHandler.getInstance().saveCrashLogToFile(e,
						"convertApplyOrgMessageInfo");
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return applyOrgList;
	}

	/**
	 * 查询主页上的管理申请消息数
	 * 
	 * @param ownerId
	 * @return 未读申请数量
	 */
	public synchronized int findUnReadApplyOrg(String ownerId) {
		String sql = "select * from apply_message where ownerid=? and isread=0";
		String[] selectionArgs = new String[] { ownerId };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				// Each unread row increments the shared static COUNT, and the counter's value
				// after the loop is returned, so it includes whatever COUNT held before the call.
				ApproveApplyOrgMessageActivity.COUNT++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ApproveApplyOrgMessageActivity.COUNT;
	}

	/**
	 * Maps an ApplyOrgList onto apply_message columns. The time is parsed with the pattern
	 * yyyy-MM-dd HH:mm:ss.SSS in the default time zone and stored as epoch milliseconds. If
	 * parsing fails, the raw string is stored instead.
	 */
	private ContentValues initValue(ApplyOrgList item) {
		ContentValues values = new ContentValues();
		values.put("ownerid", item.getOwnerid());
		values.put("fromid", item.getFromid());
		values.put("orgid", item.getOrgid());
		values.put("msgeid", item.getMsgid());
		values.put("name", item.getName());
		values.put("content", item.getReason());

		String dateTime = item.getTime();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {
			Date t = s.parse(dateTime);
			if (t != null) {
				values.put("date", t.getTime());
			}
		} catch (ParseException e) {
			values.put("date", dateTime);
		}
		values.put("url", item.getUrl());
		values.put("admin", item.getAdminName());
		values.put("isApply", item.getApproveType());
		values.put("isread", item.getIsread());
		values.put("account", item.getAccount());
		return values;
	}
}
