/*
 * Maps a pair of user id and server URL to a local file path in the fileCache table.
 * insertFileCache deletes any row for the pair before inserting, getLocalUrl reads one path back,
 * and getLocalUrls lists every pair of a user. synAccountStorys copies one user's rows under
 * another user id, and the two deleteFileCache overloads remove rows by user, or by user and URL.
 * Most write paths swallow SQLException, so callers learn of no failure.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.FileDTO;
import com.ixririo.publiccomponent.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**音频文件缓存服务
 * */
public class FileDBService {
    private SQLiteDatabase db;
    public static final String TABLE_File = "fileCache";

    /**
     * Column names shared by tableCreate and the queries; the table also carries an autoincrement
     * _id key.
     */
    public final class FileColumns {
        public static final String USER_ID = "userID";/*用户ID*/
        public static final String SERVICEURL = "serviceUrl";/*服务器网址*/
        public static final String LOCALURL = "localUrl";/*本地缓存网址*/
    }

    public FileDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * 获取文件缓存之
     * @param userId 用户ID
     * @param serviceUrl 服务器缓存Url
     * @return 本地缓存文件路径
     */
    public String getLocalUrl(String userId, String serviceUrl) {
        String localUrl = null;
        // An empty or null id returns null without touching the database, the same value a cache
        // miss gives.
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(serviceUrl)){
            return localUrl;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_File, null, FileColumns.USER_ID +" =? and " + FileColumns.SERVICEURL + " =? ", new String[]{userId, serviceUrl}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read; when duplicates exist, SQLite decides which
                // one comes first.
                localUrl = cursor.getString(cursor.getColumnIndex(FileColumns.LOCALURL));
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null) cursor.close();
        }
        return localUrl;
    }

    /**获取所有本地缓存数据*/
    public synchronized List<FileDTO> getLocalUrls(String userId) {
        // Synchronized on this instance; returns an empty list when the user has no rows or the
        // query throws SQLException.
        Cursor cursor = null;
        List<FileDTO> temps = new ArrayList<FileDTO>();
        FileDTO t = null;
        try {
            cursor = db.query(TABLE_File, null, FileColumns.USER_ID +" =? ", new String[]{userId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    t = new FileDTO();
                    t.setLocalUrl(cursor.getString(cursor.getColumnIndex(FileColumns.LOCALURL)));
                    t.setServiceUrl(cursor.getString(cursor.getColumnIndex(FileColumns.SERVICEURL)));
                    temps.add(t);
                } while (cursor.moveToNext());
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null) cursor.close();
        }
        return temps;
    }

    /**同步我的定制文章文件缓存*/
    public void synAccountStorys(String oldUserId ,String newUserId) {
        LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
        // All rows are read before any insert, so the copies written below are not re-read. Unlike
        // insertFileCache, this inserts without deleting first, so repeating the call adds another
        // copy of each row.
        List<FileDTO> dtos = getLocalUrls(oldUserId);
        if(dtos != null && dtos.size() > 0){
            try {
                for (FileDTO dto : dtos) {
                    // Each row has its own try, so one failed insert does not stop the rest; the
                    // old user's rows are left in place.
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put(FileColumns.SERVICEURL,dto.getServiceUrl());
                        cv.put(FileColumns.LOCALURL,dto.getLocalUrl());
                        cv.put(FileColumns.USER_ID,newUserId);
                        db.insert(TABLE_File, null, cv);
                    }catch (SQLException e){

                    }
                }
            } catch (SQLException e) {

            }
        }
    }

    /**
     * 清空音频缓存
     */
    public void deleteFileCache(String userId) {
        try {
            // Removes every cached pair of the user from the table; the files at the local paths
            // are not touched here.
            String where = FileColumns.USER_ID+ "= ?";
            String[] params = new String[]{userId};
            db.delete(TABLE_File, where, params);
        } catch (SQLException e) {

        }
    }

    /**
     * 清空单个音频缓存
     */
    public void deleteFileCache(String userId, String serviceUrl) {
        try {
            String where = FileColumns.USER_ID+ "= ? and " + FileColumns.SERVICEURL +"=?";
            String[] params = new String[]{userId, serviceUrl};
            db.delete(TABLE_File, where, params);
        } catch (SQLException e) {

        }
    }

    /**
     * 存储到本地
     */
    public void insertFileCache(String userId, String serviceUrl, String localUrl) {
        // Deleting first keeps one row per user and URL pair, so getLocalUrl sees the newest path.
        // The delete and the insert are separate statements, not one transaction.
        deleteFileCache(userId, serviceUrl);//先清除再存储
        try {
            ContentValues cv = new ContentValues();
            cv.put(FileColumns.SERVICEURL,serviceUrl);
            cv.put(FileColumns.LOCALURL,localUrl);
            cv.put(FileColumns.USER_ID,userId);
            db.insert(TABLE_File, null, cv);
        }catch (SQLException e){

        }
    }

    /**
     * 创建文件缓存表
     */
    public static void tableCreate(SQLiteDatabase db){
        StringBuffer sb = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
        // USER_ID is NOT NULL, so SQLite rejects a row whose user id is null.
        sb.append(FileDBService.TABLE_File)
            .append("(")
            .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
            .append(FileColumns.USER_ID).append(" TEXT NOT NULL,")
            .append(FileColumns.SERVICEURL).append(" TEXT,")
            .append(FileColumns.LOCALURL).append(" TEXT);");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * 删除文件缓存表
     */
    public static void tableDelete(SQLiteDatabase db){
        // Drops the table and all its rows; tableCreate must run again before the instance methods
        // can use it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_File);
    }

    /**
     * 升级文件缓存表
     * @param dbVersion 本地DB版本
     */
    public static void tableUpdate(SQLiteDatabase db,int dbVersion){
        //数据库升级版本改变时候才升级
    }
}
