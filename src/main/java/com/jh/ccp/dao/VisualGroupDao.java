/*
 * Stores notice visual-range groups in the noticevisualrange table and tags each row with the
 * signed-in user's id from OrgUserInfoDTO in the owner column. Writes build ContentValues through
 * initValue. Reads turn cursors into VisualRangeGroup objects through convertNoticePraise, which
 * closes the cursor. Query text and arguments live in instance fields that each method overwrites,
 * and none of these methods is synchronized.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通告可视范围表
 */

public class VisualGroupDao {

    private DBHelper mDBHepler = null;
    /**
     * Scratch query state shared by every method and rebuilt by each call before use.
     */
    private String sql = "";
    private String whereClause = "";
    private String[] selectionArgs = null;

    private String[] whereArgs = null;
    private static VisualGroupDao mInstance = null;
    private BaseDao mBaseDao = null;
    private Context mContext = null;

    public VisualGroupDao(Context context) {
        mDBHepler = DBHelper.getInstance(context);
        mBaseDao = new BaseDao(context);
        mContext = context;
    }

    public static synchronized VisualGroupDao getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new VisualGroupDao(context);
        }

        return mInstance;
    }

    /**
     * Inserts the group inside a transaction; through SQLiteDatabase.replace, a row that conflicts
     * on a unique key is replaced. On an exception it logs, rolls back and returns false.
     */
    public boolean addVisualGroup(VisualRangeGroup visualGruop) {
        boolean result = false;

        mDBHepler.mDB.beginTransaction();
        try {
            mDBHepler.mDB.replace("noticevisualrange", null, initValue(visualGruop));
            result = true;

            mDBHepler.mDB.setTransactionSuccessful();
        } catch (Exception e) {
            CCPCrashHandler.getInstance().getDeviceInfo(mContext);
            CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addVisualGroup");
            result = false;
        }
        mDBHepler.mDB.endTransaction();
        return result;
    }

    /**
     * Returns the current owner's groups ordered by time. The clause fragment is turned into the
     * full query by DBHelper.selectSql.
     */
    public List<VisualRangeGroup> getNoticeVisualGroup() {

        whereClause = String.format(" and %1$s = ? order by time",
                 "owner");
        sql = mDBHepler.selectSql("noticevisualrange", whereClause);
        selectionArgs = new String[]{
                 OrgUserInfoDTO.getInstance().getUserId()};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        return convertNoticePraise(cursor);
    }

    /**
     * Runs one lookup per id and keeps the results in id order, skipping ids that have no stored
     * group.
     */
    public ArrayList<VisualRangeGroup> getNoticeVisualGroup4IdGroup(String[] ids){
    	ArrayList<VisualRangeGroup> visualGroup = new ArrayList<VisualRangeGroup>();
    	for(int i = 0 ; i < ids.length ; i++){
    		VisualRangeGroup noticeVisualGroup4Id = getNoticeVisualGroup4Id(ids[i]);
    		if(null != noticeVisualGroup4Id ){
    			visualGroup.add(noticeVisualGroup4Id);
    		}
    	}
    	
    	return visualGroup;
    }
    
    /**
     * Returns the current owner's first group with this id, or null if there is none.
     */
    public VisualRangeGroup getNoticeVisualGroup4Id(String id) {
        VisualRangeGroup group = null;
        whereClause = String.format(" and %1$s = ? and %2$s = ?",
        		"owner", "groupid");
        sql = mDBHepler.selectSql("noticevisualrange", whereClause);
        selectionArgs = new String[]{ OrgUserInfoDTO.getInstance().getUserId(),id};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        List<VisualRangeGroup> convertNoticePraise = convertNoticePraise(cursor);
        if(null != convertNoticePraise && convertNoticePraise.size() > 0){
        	group = convertNoticePraise.get(0);
        }
        
        return group;
    }
    
    /**
     * Deletes by group id alone, across all owners. Returns false only if the delete throws, and
     * the exception is discarded.
     */
    public boolean deleteNoticePraise(String id) {
        whereClause = String.format(" %s = ?",
        		"groupid");
        whereArgs = new String[]{id};
        boolean result = false;
        try {
            mDBHepler.mDB.delete("noticevisualrange", whereClause, whereArgs);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    private ContentValues initValue(VisualRangeGroup visualGruop) {
        ContentValues values = new ContentValues();
        values.put("groupid", visualGruop.getId());
        // Stored inverted: true becomes 0 and false becomes 1. convertNoticePraise reads 0 back as
        // true, so a round trip keeps the value.
        values.put("isdelete", (visualGruop.isIsdelete() ? 0 : 1));
        values.put("groupname", visualGruop.getGroupName());
        values.put("sendstate", visualGruop.getSendState());
        values.put("time", visualGruop.getTime());
        values.put("visualrange", visualGruop.getVisualRange());
        // The owner column comes from the current user, not from the group object.
        values.put("owner", OrgUserInfoDTO.getInstance().getUserId());

        return values;
    }

    /**
     * Reads every remaining row and closes the cursor in every case. An exception ends the loop
     * silently, and the groups read so far are returned.
     */
    private List<VisualRangeGroup> convertNoticePraise(Cursor c) {
        List<VisualRangeGroup> np = new ArrayList<VisualRangeGroup>();
        try {
            while (c.moveToNext()) {
                VisualRangeGroup n = new VisualRangeGroup();
                n.setId(c.getString(c.getColumnIndex("groupid")));
                n.setIsdelete(c.getInt(c.getColumnIndex("isdelete")) == 0);
                n.setGroupName(c.getString(c.getColumnIndex("groupname")));
                n.setSendState(c.getInt(c.getColumnIndex("sendstate")));
                n.setTime(c.getLong(c.getColumnIndex("time")));
                n.setVisualRange(c.getString(c.getColumnIndex("visualrange")));
                n.setOwner(c.getString(c.getColumnIndex("owner")));
                np.add(n);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return np;
    }
}
