/*
 * Stores a user's stories that failed review in the MyAuditStory table and reads them back as
 * MediaDTO objects ready for display. insertAuditStorys writes a batch inside one transaction by
 * calling insertAuditStory for each item. queryMyPayStorys selects one user's rows with a raw
 * query and hands each row to getStoryFromCursorByClass, which formats the submit time using a
 * string resource from the context kept at construction. deleteAuditStory removes one story, or
 * all of a user's stories when the story id is empty.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.AuditStoryDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 缓存审核未通过的频道文章
 */
public class MyAuditStoryDBService {
    private SQLiteDatabase db;
    public static final String TABLE_MYAUDITSTORY = "MyAuditStory";
    /**
     * Kept only to load the time format string resource when rows are turned into DTOs.
     */
    private Context mContext;

    /**
     * Column names used by tableCreate, the inserts and the select list; the table also has an
     * autoincrement _id.
     */
    public final class MyAuditStoryColumns {
        public static final String USER_ID = "UserID";/*用户ID*/
        public static final String CATEGORYNAME = "CategoryName";
        public static final String COVERURL = "CoverUrl";
        public static final String CREATORNICKNAME = "CreatorNickName";
        public static final String HTML = "Html";
        public static final String MEDIATYPE = "MediaType";
        public static final String MEDIAURL = "MediaUrl";
        public static final String STATUS = "Status";
        public static final String STORYID = "StoryId";
        public static final String STORYNAME = "StoryName";
        public static final String SUBTIME = "SubTime";
    }

    public MyAuditStoryDBService(Context context) {
        mContext = context;
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /*获取审核未通过的频道文章*/
    public List<MediaDTO> queryMyPayStorys(String userId) {
        // Returns the user's rows as MediaDTOs; the list is empty when none match or the query
        // throws SQLException.
        Cursor cursor = null;
        List<MediaDTO> temps = new ArrayList<MediaDTO>();
        MediaDTO t = null;
        try {

            StringBuffer buffer = new StringBuffer();

            // The select list must name every column getStoryFromCursorByClass reads. If one is
            // dropped, getColumnIndex returns -1 and the getter for that column fails.
            buffer.append("select ");
            buffer.append(MyAuditStoryColumns.CATEGORYNAME).append(",");
            buffer.append(MyAuditStoryColumns.COVERURL).append(",");
            buffer.append(MyAuditStoryColumns.CREATORNICKNAME).append(",");
            buffer.append(MyAuditStoryColumns.HTML).append(",");
            buffer.append(MyAuditStoryColumns.MEDIATYPE).append(",");
            buffer.append(MyAuditStoryColumns.MEDIAURL).append(",");
            buffer.append(MyAuditStoryColumns.STATUS).append(",");
            buffer.append(MyAuditStoryColumns.STORYID).append(",");
            buffer.append(MyAuditStoryColumns.STORYNAME).append(",");
            buffer.append(MyAuditStoryColumns.SUBTIME).append(" ");



            buffer.append(" FROM ");
            buffer.append(TABLE_MYAUDITSTORY);

            buffer.append(" WHERE ");
            buffer.append(MyAuditStoryColumns.USER_ID);
            buffer.append(" =? ");

            // userId is bound through the placeholder rather than joined into the SQL text.
            cursor = db.rawQuery(buffer.toString(), new String[]{userId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    t = getStoryFromCursorByClass(cursor);
                    if (t != null) {
                        temps.add(t);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return temps;
    }


    private MediaDTO getStoryFromCursorByClass(Cursor cursor) {
        // A new formatter is built for each row, with the pattern yyyy-MM-dd and the China locale;
        // its day string is later placed into the upload time format resource.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        MediaDTO retDto = new MediaDTO();
        if (cursor != null) {
            retDto.setCategoryName(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.CATEGORYNAME)));
            retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.COVERURL)));
            retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.CREATORNICKNAME)));
            retDto.setHtml(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.HTML)));
            retDto.setId(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.STORYID)));
            retDto.setMediaType(cursor.getInt(cursor.getColumnIndex(MyAuditStoryColumns.MEDIATYPE)));
            retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.MEDIAURL)));
            retDto.setName(cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.STORYNAME)));
            retDto.setStatus(cursor.getInt(cursor.getColumnIndex(MyAuditStoryColumns.STATUS)));

            int formatRes = R.string.store_upload_time_format;

            String pTime = cursor.getString(cursor.getColumnIndex(MyAuditStoryColumns.SUBTIME));
            // TimeUtils.parseTime turns the stored SubTime text into epoch milliseconds; Date and
            // the formatter turn these into a day string, which fills the placeholder of the
            // resource format.
            retDto.setPublishTimeStr(String.format(mContext.getString(formatRes), formater.format(new Date(TimeUtils.parseTime(pTime)))));
            retDto.setOperateType(MediaOperateType.noOperate);
        }

        return retDto;
    }



    /**
     * Writes one row as a plain insert with no check for an existing row of the same user and
     * story, so inserting the same story twice stores two rows; SQLException is swallowed.
     */
    public void insertAuditStory(String userId, AuditStoryDTO dto) {
        try {
            ContentValues v = new ContentValues();
            v.put(MyAuditStoryColumns.CATEGORYNAME, dto.getCategoryName());
            v.put(MyAuditStoryColumns.COVERURL, dto.getCoverUrl());
            v.put(MyAuditStoryColumns.CREATORNICKNAME, dto.getCreatorNickName());
            v.put(MyAuditStoryColumns.HTML, dto.getHtml());
            v.put(MyAuditStoryColumns.MEDIATYPE, dto.getMediaType());
            v.put(MyAuditStoryColumns.MEDIAURL, dto.getMediaUrl());
            v.put(MyAuditStoryColumns.STATUS, dto.getStatus());
            v.put(MyAuditStoryColumns.STORYID, dto.getId());
            v.put(MyAuditStoryColumns.STORYNAME, dto.getName());
            v.put(MyAuditStoryColumns.SUBTIME, dto.getSubTime());
            v.put(MyAuditStoryColumns.USER_ID, userId);

            db.insert(TABLE_MYAUDITSTORY, null, v);
        } catch (SQLException e) {

        }
    }

    public void insertAuditStorys(String userId, List<AuditStoryDTO> dtos) {
        try {
            if (dtos != null && dtos.size() > 0) {
                // One transaction for the whole batch commits all inserts together and avoids a
                // separate implicit transaction for each row.
                db.beginTransaction();  // 手动设置开始事务
                try {
                for (AuditStoryDTO dto : dtos) {
                    insertAuditStory(userId, dto);
                }
                // Without this call, endTransaction rolls back every insert of the batch.
                db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
                } finally {
                    // Running endTransaction in finally closes the transaction even when an insert
                    // throws, so the database is never left inside an open transaction.
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {

        }
    }


    /**
     * 清空该用户审核未通过的频道文章
     *
     * @param userId 用户ID
     */
    public void deleteAuditStorys(String userId) {
        // A null story id takes the branch that deletes by user alone.
        deleteAuditStory(userId, null);
    }

    public void deleteAuditStory(String userId, String storyId) {
        StringBuffer sb = new StringBuffer();
        sb.append(MyAuditStoryColumns.USER_ID);
        // Builds either "UserID=? and StoryId=?" or "UserID=?". The argument array below follows
        // the same test, so the number of placeholders always equals the number of arguments.
        if (!TextUtils.isEmpty(storyId)) {
            sb.append("=? and ").append(MyAuditStoryColumns.STORYID);
        }
        sb.append("=?");


        if (!TextUtils.isEmpty(storyId)) {
            db.delete(TABLE_MYAUDITSTORY, sb.toString(), new String[]{userId, storyId});
        } else {
            db.delete(TABLE_MYAUDITSTORY, sb.toString(), new String[]{userId});
        }

    }

    /**
     * 创建我的审核失败频道文章表
     */
    public static void tableCreate(SQLiteDatabase db) {

        // SubTime is stored as TEXT and parsed on read, so stored values must be in a form
        // TimeUtils.parseTime accepts.
        StringBuffer sb = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");

        sb.append(MyAuditStoryDBService.TABLE_MYAUDITSTORY)
                .append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(MyAuditStoryColumns.CATEGORYNAME).append(" TEXT,")
                .append(MyAuditStoryColumns.COVERURL).append(" TEXT,")
                .append(MyAuditStoryColumns.CREATORNICKNAME).append(" TEXT,")
                .append(MyAuditStoryColumns.HTML).append(" TEXT,")
                .append(MyAuditStoryColumns.MEDIATYPE).append(" INTEGER,")
                .append(MyAuditStoryColumns.MEDIAURL).append(" TEXT,")
                .append(MyAuditStoryColumns.STATUS).append(" INTEGER,")
                .append(MyAuditStoryColumns.STORYID).append(" TEXT,")
                .append(MyAuditStoryColumns.STORYNAME).append(" TEXT,")
                .append(MyAuditStoryColumns.SUBTIME).append(" TEXT,")
                .append(MyAuditStoryColumns.USER_ID).append(" TEXT);");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * 删除审核未通过表
     */
    public static void tableDelete(SQLiteDatabase db) {
        // Drops the table and all its rows; tableCreate must run again before the instance methods
        // can use it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYAUDITSTORY);
    }

    /**
     * 升级审核未通过表
     *
     * @param dbVersion 本地DB版本
     */
    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {
        //数据库升级版本改变时候才升级
        if(dbVersion < 23) {
            // Databases below version 23 get the table added, and IF NOT EXISTS makes this
            // harmless if it is already there. For example, upgrading from 22 creates it, while
            // from 23 nothing happens.
            tableCreate(db);
        }
    }
}
