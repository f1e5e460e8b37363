/*
 * Caches a user directory in the userInfo table and tags each row with the id of the signed-in
 * user, taken from OrgUserInfoDTO. Most methods first copy that id into the shared ownerId field,
 * then filter or stamp rows with it. Writes turn each UserInfoDTO into ContentValues through
 * initValue. Reads turn cursors back into DTOs through convertUserInfo, which also closes the
 * cursor. Bulk writes run inside one SQLiteDatabase transaction on the DBHelper connection, while
 * single-row writes and the reads go through BaseDao.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;
import com.jh.ccp.message.CCPMessageLisener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserInfoDao {

    private DBHelper mDBHepler = null;

    /**
     * Most methods overwrite this from OrgUserInfoDTO before use. updateUserInfo reads it without
     * refreshing it, so it holds whatever the last such method stored.
     */
    private String ownerId = "";
    private BaseDao mBaseDao = null;
    private static UserInfoDao mInstance = null;
    private Context mContext = null;
    /**
     * One ContentValues reused by every initValue call. Each call clears and refills it, so a
     * returned instance must be used before the next initValue call.
     */
    private ContentValues values = new ContentValues();
    /**
     * Largest number of ids bound into one IN query by getUserInfosByIds.
     */
    private static final int splitListConfig = 50;

    public UserInfoDao(Context context) {
        mDBHepler = DBHelper.getInstance(context);
        mBaseDao = new BaseDao(context);
        mContext = context;
    }

    /**
     * Lazily creates one shared instance with the first Context passed, and later calls ignore
     * their argument. The constructor is public, so separate instances with their own ownerId and
     * values state can still be created.
     */
    public static synchronized UserInfoDao getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new UserInfoDao(context);
        }
        return mInstance;
    }

    /**
     * Rewrites every column of the row matching the user's id and the current ownerId field. The
     * field is not refreshed here, and the ownerId column is written from user.getOwnerid(), so
     * both must be set first, as updateOrInsertUserInfos does.
     */
    public void updateUserInfo(UserInfoDTO user) {
        String whereClause = String.format(" %s = ? and %s = ? ", "userId",
                                    "ownerId");
        String[] whereArgs = new String[]{user.getUserId(), ownerId};

        mBaseDao.update("userInfo", initValue(user), whereClause, whereArgs);
    }

    /**
     * Replaces the owner's whole user list: all of the current owner's rows are deleted and each
     * given user is inserted. An empty list leaves the owner with no rows and returns true. If any
     * step throws, it returns false and the delete is undone together with the inserts.
     */
    public synchronized boolean addUserInfo(List<UserInfoDTO> users) {
        boolean result = true;
        ownerId = OrgUserInfoDTO.getInstance().getUserId();

        Log.e("dept", "添加用户：" + System.currentTimeMillis());
        mDBHepler.mDB.beginTransaction();

        try {
            mDBHepler.mDB.delete("userInfo", " ownerId = ? ",
                                 new String[]{ownerId});

            for (UserInfoDTO user : users) {
                // Stamped before initValue so the inserted row carries the owner.
                user.setOwnerid(ownerId);
                mDBHepler.mDB.insert("userInfo", null, initValue(user));
            }
            mDBHepler.mDB.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            CCPCrashHandler.getInstance().getDeviceInfo(mContext);
            CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addUserInfo");
        }

        // Sits outside the try so the transaction is closed in every case. It commits only if
        // setTransactionSuccessful was reached, otherwise it rolls back.
        mDBHepler.mDB.endTransaction();
        Log.e("dept", "添加用户结束：" + System.currentTimeMillis());
        return result;
    }

    /**
     * Deletes the given ids for the current owner in one transaction. Ids with no row are ignored,
     * and an empty list commits nothing and returns true. Any exception rolls back every delete
     * and returns false.
     */
    public synchronized boolean deleteUserInfo(List<String> userIds) {
        boolean result = true;
        ownerId = OrgUserInfoDTO.getInstance().getUserId();

        mDBHepler.mDB.beginTransaction();
        try {
            for (String userid : userIds) {
                mDBHepler.mDB.delete("userInfo",
                                     " ownerId = ? and userId = ?", new String[]{ownerId, userid});
            }
            mDBHepler.mDB.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            CCPCrashHandler.getInstance().getDeviceInfo(mContext);
            CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addUserInfo");
        }
        mDBHepler.mDB.endTransaction();
        return result;
    }

    /**
     * Merges a user list into the table: ids already stored for the owner are updated, the others
     * are inserted. With isManual the owner's rows are deleted first, so the id query inside the
     * same transaction finds none and every user is inserted.
     */
    public void updateOrInsertUserInfos(List<UserInfoDTO> users, boolean isManual,
                                        CCPMessageLisener.OnUserAddOverCallBack callBack) {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();

        String sql = String.format("select userId from userInfo where %s = ? ", "ownerId");
        Log.e("dept", "updateOrInsertUserInfos：" + System.currentTimeMillis());
        // Batches the delete and the per-row update and insert calls into one transaction. If an
        // exception is thrown, the whole import, the delete included, is rolled back.
        mDBHepler.mDB.beginTransaction();
        try {
            if(isManual) {
                mDBHepler.mDB.delete("userInfo", " ownerId = ? ",
                        new String[]{ownerId});
            }

            String[] selectionArgs = new String[]{ownerId};
            // Existing ids are read once, before the loop, into a set for quick membership checks.
            // Rows inserted by the loop are not added to it.
            Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

            HashSet<String> uIds = new HashSet<String>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uIds.add(cursor.getString(cursor.getColumnIndex("userId")));
                }
                cursor.close();
            }
            Log.e("dept", "updateOrInsertUserInfos开始导入数据：" + System.currentTimeMillis());
            for (UserInfoDTO userinfo : users) {
                // Stamped before the update or insert, since both write the ownerId column through
                // initValue, and updateUserInfo also matches on the ownerId field set above.
                userinfo.setOwnerid(ownerId);
                String usreId = userinfo.getUserId();
                if (uIds.contains(usreId)) {
                    updateUserInfo(userinfo);
                } else {
                    addUserInfo(userinfo);
                }
            }
            Log.e("dept", "updateOrInsertUserInfos导入数据结束：" + System.currentTimeMillis());
            mDBHepler.mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            CCPCrashHandler.getInstance().getDeviceInfo(mContext);
            CCPCrashHandler.getInstance().saveCrashLogToFile(e, "updateOrInsertUserInfos");
        }
        mDBHepler.mDB.endTransaction();
        Log.e("dept", "updateOrInsertUserInfos结束：" + System.currentTimeMillis());
        // The callback runs after the transaction ends, whether the import committed or was rolled
        // back.
        if(null != callBack) {
        	callBack.onSuccess();
        }
    }

    public void addUserInfo(UserInfoDTO user) {
        mBaseDao.insert("userInfo", null, initValue(user));
    }

    /**
     * Returns the current owner's enabled users, one row per userId through group by, ordered by
     * sort. Returns an empty list if none match.
     */
    public synchronized List<UserInfoDTO> getUserInfo() {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        String sql = String.format(
                "select * from userInfo where %s = ? and isEnable = 1 group by userId order by %s",
                "ownerId", "sort");
        String[] selectionArgs = new String[]{ownerId};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        users = convertUserInfo(cursor);
        return users;
    }

    /**
     * Same as getUserInfo, further limited to rows whose deptId equals deptID.
     */
    public synchronized List<UserInfoDTO> getUserInfoByDeptID(String deptID) {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        String sql = String
                .format("select * from userInfo where %s = ? and  %s = ? and isEnable = 1 group by userId order by %s",
                        "ownerId", "deptId", "sort");
        String[] selectionArgs = new String[]{ownerId, deptID};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        users = convertUserInfo(cursor);
        return users;
    }

    /**
     * Same filter as getUserInfo, but it also excludes myId and applies no ordering.
     */
    public synchronized List<UserInfoDTO> getUserInfoExceptMyself(String myId) {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        String sql = String.format(
                "select * from userInfo where %s = ? and %s <> ? and isEnable = 1 group by userId ",
                "ownerId", "userId");
        String[] selectionArgs = new String[]{ownerId, myId};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        users = convertUserInfo(cursor);
        return users;
    }

    /**
     * Looks up one user of the current owner without the isEnable filter, so disabled users are
     * found too. Returns null when no row matches.
     */
    public synchronized UserInfoDTO getUserInfo(String userID) {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        String sql = String.format("select * from userInfo where %s = ? and %s = ? group by userId ",
                "ownerId", "userId");
        String[] selectionArgs = new String[]{ownerId, userID};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        users = convertUserInfo(cursor);

        UserInfoDTO user = null;
        if (users != null && users.size() > 0) {
            user = users.get(0);
        }
        return user;
    }

    public synchronized List<UserInfoDTO> getStarMarkUserInfos() {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        String sql = String
                .format("select * from userInfo where %s = ? and %s = ? and isEnable = 1 group by userId ",
                        "ownerId", "starMark");
        // Only enabled rows whose starMark equals 1 are returned.
        String[] selectionArgs = new String[]{ownerId, "1"};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        users = convertUserInfo(cursor);
        return users;
    }

    /**
     * Splits the ids into chunks of splitListConfig to bound the number of placeholders per query,
     * and concatenates the results in chunk order. For 120 ids, count is 2, giving chunks 0–50 and
     * 50–100, then the remainder 100–120. For exactly 100 ids the remainder check fails and only
     * the two full chunks run. Null or empty input returns an empty list.
     */
    public synchronized List<UserInfoDTO> getUserInfosByIds(List<String> userIds) {
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        if (userIds != null && userIds.size() > 0) {
            List<String> tempIdsList = new ArrayList<String>();
            // The chunks below are subList views over this copy rather than over the caller's
            // list.
            tempIdsList.addAll(userIds);
            int count = tempIdsList.size() / splitListConfig;
            for (int i = 0; i < count; i++) {
                users.addAll(getUserInfosById(tempIdsList.subList(i * splitListConfig, i
                        * splitListConfig + splitListConfig)));
            }
            if (count * splitListConfig < tempIdsList.size()) {
                users.addAll(getUserInfosById(tempIdsList.subList(count * splitListConfig,
                        tempIdsList.size())));
            }
        }
        return users;
    }

    /**
     * Builds one IN query with a placeholder per id. For ids a, b, c the text ends in userId in
     * (?,?,?) and the arguments are [ownerId, a, b, c]. Unlike the other list queries it applies
     * no isEnable filter, no group by and no ordering.
     */
    private synchronized List<UserInfoDTO> getUserInfosById(List<String> userIds) {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();
        if (userIds != null && userIds.size() > 0) {
            String sql = "select * from userInfo where ownerId=? and userId in (";
            StringBuffer sBuffer = new StringBuffer();
            // 第一个参数为ownerId，其后为各userId
            String[] selectionArgs = new String[userIds.size() + 1];
            selectionArgs[0] = ownerId;
            for (int i = 0; i < userIds.size(); i++) {
                sBuffer.append("?,");
                selectionArgs[i + 1] = userIds.get(i);
            }
            String temp = "";
            // Drops the trailing comma the loop leaves. The buffer is not empty here because the
            // list was checked for size above.
            if (!TextUtils.isEmpty(sBuffer.toString())) {
                temp = sBuffer.substring(0, sBuffer.length() - 1);
            }
            sql += (temp + ") ");

            Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

            users = convertUserInfo(cursor);
        }
        return users;
    }

    /**
     * Returns header icon URLs for at most nine users of the current owner. They come in the order
     * the database returns rows, not the input order. Ids without a row contribute nothing, and a
     * null or empty icon contributes an empty string. Any exception yields an empty list.
     */
    public synchronized List<String> getUserUrls(List<String> ids) {
        ownerId = OrgUserInfoDTO.getInstance().getUserId();
        List<String> urls = new ArrayList<String>();

        // Only the first nine ids are queried.
        if (ids != null && ids.size() > 9) {
            ids = ids.subList(0, 9);
        }

        if (ids != null && ids.size() > 0) {
            String sql = "select headerIcon from userInfo where ownerId=? and userId in (";
            StringBuffer sBuffer = new StringBuffer();
            // 第一个参数为ownerId，其后为各userId
            String[] selectionArgs = new String[ids.size() + 1];
            selectionArgs[0] = ownerId;
            for (int i = 0; i < ids.size(); i++) {
                sBuffer.append("?,");
                selectionArgs[i + 1] = ids.get(i);
            }
            String temp = "";
            if (!TextUtils.isEmpty(sBuffer.toString())) {
                temp = sBuffer.substring(0, sBuffer.length() - 1);
            }
            sql += (temp + ") group by userId ");

            Cursor cursor = null;
            try {
                cursor = mBaseDao.rawQuery(sql, selectionArgs);

                while (cursor.moveToNext()) {
                    String url = cursor.getString(cursor.getColumnIndex("headerIcon"));
                    if (TextUtils.isEmpty(url)) {
                        urls.add("");
                    } else {
                        urls.add(url);
                    }

                    if (urls.size() == 9) {// 最多获取9张
                        break;
                    }

                }
            } catch (Exception e) {
                urls.clear();
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return urls;
    }

    /**
     * Returns [headerIcon, name] from the first row matching the account for the current owner,
     * with empty strings in place of null or empty values. Returns an empty list when no row
     * matches or the query throws.
     */
    public synchronized List<String> getUserUrlAndName(String account) {
        List<String> strings = new ArrayList<String>();
        ownerId = OrgUserInfoDTO.getInstance().getUserId();

        String sql = "select headerIcon,name from userInfo where ownerId=? and loginAccount = ?";
        String[] args = new String[]{ownerId, account};
        Cursor cursor = null;

        try {
            cursor = mBaseDao.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("headerIcon"));
                if (TextUtils.isEmpty(url)) {
                    strings.add("");
                } else {
                    strings.add(url);
                }

                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (TextUtils.isEmpty(name)) {
                    strings.add("");
                } else {
                    strings.add(name);
                }
            }

        } catch (Exception e) {
            strings.clear();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strings;
    }

    /**
     * Copies every DTO field into the shared values object. The name column takes getRealName,
     * while convertUserInfo reads that column back through setName.
     */
    private ContentValues initValue(UserInfoDTO user) {
        values.clear();

        values.put("ownerId", user.getOwnerid());
        values.put("userId", user.getUserId());
        values.put("employeeId", user.getEmployeeId());
        values.put("name", user.getRealName());
        values.put("loginAccount", user.getLoginAccount());
        values.put("headerIcon", user.getHeaderIcon());
        values.put("deptId", user.getDeptId());
        values.put("deptName", user.getDeptName());
        values.put("positionId", user.getPositionId());
        values.put("positionName", user.getPositionName());
        values.put("gender", user.getGender());
        values.put("signature", user.getSignature());
        values.put("telPhone", user.getTelPhone());
        values.put("companyPhone", user.getCompanyPhone());
        values.put("email", user.getEmail());
        values.put("sort", user.getSort());
        values.put("lastUpdatedTime", user.getLastUpdatedTime());
        values.put("starMark", user.getStarMark());
        // Stored from a boolean, which the read queries compare with 1. convertUserInfo maps any
        // non-zero value back to true.
        values.put("isEnable", user.isIsEnable());
        values.put("companyPhoneVisibility", user.getCompanyPhoneVisibility());
        values.put("telPhoneVisibility", user.getTelPhoneVisibility());
        values.put("sortLetters", user.getSortLetters());
        values.put("pinYin", user.getPinYin());
        return values;
    }

    /**
     * Returns the user's name for the current owner. Returns an empty string when no row matches,
     * the stored name is null or empty, or the query throws.
     */
    public synchronized String getUserName(String userId) {
        String name = "";
        ownerId = OrgUserInfoDTO.getInstance().getUserId();

        String sql = "select name from userInfo where ownerId = ? and userId = ?";
        String[] selectionArgs = new String[]{ownerId, userId};
        Cursor cursor = null;
        try {
            cursor = mBaseDao.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                String tempName = cursor.getString(cursor.getColumnIndex("name"));
                if (!TextUtils.isEmpty(tempName)) {
                    name = tempName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * Maps every remaining cursor row to a DTO and closes the cursor in every case. If reading
     * throws, including on a null cursor, the error is logged and the users read so far are
     * returned.
     */
    private List<UserInfoDTO> convertUserInfo(Cursor c) {
        List<UserInfoDTO> us = new ArrayList<UserInfoDTO>();
        try {
            while (c.moveToNext()) {
                UserInfoDTO u = new UserInfoDTO();

                u.setOwnerid(c.getString(c.getColumnIndex("ownerId")));
                u.setUserId(c.getString(c.getColumnIndex("userId")));
                u.setEmployeeId(c.getString(c.getColumnIndex("employeeId")));
                u.setName(c.getString(c.getColumnIndex("name")));
                u.setLoginAccount(c.getString(c.getColumnIndex("loginAccount")));
                u.setHeaderIcon(c.getString(c.getColumnIndex("headerIcon")));
                u.setDeptId(c.getString(c.getColumnIndex("deptId")));
                u.setDeptName(c.getString(c.getColumnIndex("deptName")));
                u.setPositionId(c.getString(c.getColumnIndex("positionId")));
                u.setPositionName(c.getString(c.getColumnIndex("positionName")));
                u.setGender(c.getString(c.getColumnIndex("gender")));
                u.setSignature(c.getString(c.getColumnIndex("signature")));
                u.setTelPhone(c.getString(c.getColumnIndex("telPhone")));
                u.setCompanyPhone(c.getString(c.getColumnIndex("companyPhone")));
                u.setEmail(c.getString(c.getColumnIndex("email")));
                u.setSort(c.getInt(c.getColumnIndex("sort")));
                u.setLastUpdatedTime(c.getString(c.getColumnIndex("lastUpdatedTime")));
                u.setStarMark(c.getInt(c.getColumnIndex("starMark")));
                int enable = c.getInt(c.getColumnIndex("isEnable"));
                u.setIsEnable(enable != 0 ? true : false);
                u.setCompanyPhoneVisibility(c.getInt(c.getColumnIndex("companyPhoneVisibility")));
                u.setTelPhoneVisibility(c.getInt(c.getColumnIndex("telPhoneVisibility")));
                u.setSortLetters(c.getString(c.getColumnIndex("sortLetters")));
                u.setPinYin(c.getString(c.getColumnIndex("pinYin")));

                us.add(u);
            }
        } catch (Exception e) {
            CCPCrashHandler.getInstance().getDeviceInfo(mContext);
            CCPCrashHandler.getInstance().saveCrashLogToFile(e, "convertUserInfo");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return us;
    }

}
