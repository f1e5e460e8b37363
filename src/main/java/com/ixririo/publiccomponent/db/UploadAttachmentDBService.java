/*
 * Stores upload attachment rows in one SQLite table. Each row is keyed by user id, story id, file
 * type and local path, and also holds piece data (total bytes, start position, piece length) and a
 * network URL. Each instance fetches the writable database once in its constructor, and every
 * operation runs on that handle. Rows go in through getContentValues and come back through
 * getAttachementFromCursor, so both must match the column set in UploadAttachmentColumns. Reads
 * sort by start position, deletes and updates match on combinations of the key columns, and
 * SQLExceptions are swallowed, so a failure shows up only as an empty list or unchanged rows.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.AttachementInfo;
import com.ixririo.publiccomponent.util.FilePieceType;
import com.ixririo.publiccomponent.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the database handle. Only the four-argument query is synchronized, and
 * only on this instance, so separate instances do not exclude each other.
 */
public class UploadAttachmentDBService {

    /** SQLite数据库 */
    private SQLiteDatabase   db;

    /**
     * Shared by every query here and by the DDL in tableCreate and tableDelete, so all of them
     * must use the same name.
     */
    public static final String TABLE_UPLOADATTACHMENT = "UploadAttachment";

    /**
     * 构造函数
     * 
     * @param context Context
     */
    public UploadAttachmentDBService(Context context) {
        // The handle is kept for the life of this object, and no method here closes it.
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     *  insert one AttachementInfo.
     * @param userId ：userId
     * @param Attachement  :the need insert attachement item
     */
    public void insertAttachementInfo(String userId, AttachementInfo Attachement) {

        try {
            // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a constraint.
            // A null AttachmentId, StoryId or UserId against their NOT NULL columns is therefore
            // dropped without notice. The table has no unique key, so inserting the same
            // attachment twice stores two rows.
            db.insert(TABLE_UPLOADATTACHMENT, null, getContentValues(userId, Attachement));

        } catch (SQLException e) {
        }

    }

    /**
     *   insert many AttachementInfos
     * @param userId：userId
     * @param Attachements :the need insert attachement list
     */
    public void insertAttachementInfos(String userId, List<AttachementInfo> Attachements) {

        try {
            // All inserts share one transaction, so the whole list is committed in a single write.
            // If an exception escapes the loop, setTransactionSuccessful is skipped and
            // endTransaction rolls back every earlier insert. A null list throws
            // NullPointerException at the loop, which the SQLException catch does not handle.
            db.beginTransaction();
            try {
                for (AttachementInfo attachementInfo : Attachements) {
                    db.insert(TABLE_UPLOADATTACHMENT, null,
                              getContentValues(userId, attachementInfo));
                }
                // Reached once every insert call has returned. Rows whose insert returned -1 are
                // still missing, because insert does not throw on constraint failure.
                db.setTransactionSuccessful();
            } finally {
                // endTransaction always runs, so the transaction is not left open on this
                // connection.
                db.endTransaction();
            }

        } catch (SQLException e) {
        }

    }

    /** 根据指定参数返回插入到数据库中的ContentValues */
    private ContentValues getContentValues(String userId, AttachementInfo AttachementInfo) {
        // USER_ID comes from the parameter rather than the entity, so the same entity can be
        // written under any user; synAccountStorys relies on this.
        final ContentValues values = new ContentValues();
        final AttachementInfo Attachement = AttachementInfo;

        values.put(UploadAttachmentColumns.ATTACHMENT_ID, Attachement.getAttachementId());
        values.put(UploadAttachmentColumns.STORY_ID, Attachement.getStoryId());
        values.put(UploadAttachmentColumns.USER_ID, userId);
        values.put(UploadAttachmentColumns.FILETYPE, Attachement.getFileType());
        values.put(UploadAttachmentColumns.LOCALURL, Attachement.getLocalUrl());
        values.put(UploadAttachmentColumns.NETURL, Attachement.getNetUrl());
        values.put(UploadAttachmentColumns.TOTALBYTES, Attachement.getTotalBytes());
        values.put(UploadAttachmentColumns.STARTPOSITION, Attachement.getStartPosition());
        // This mapping and getAttachementFromCursor must change together whenever a column is
        // added or renamed.
        values.put(UploadAttachmentColumns.FILEPIECELENGTH, Attachement.getFilePieceLenght());

        return values;
    }

   
    /**
     *  get many AttachementInfos,the params is userId 
     * @param userId
     * @return
     */
    public List<AttachementInfo> getAttachementInfos(String userId) {
        // Passes FilePieceType.All and null filters, so the query matches on user id alone and
        // returns every story and file type for that user.
        return getAttachementInfos(null, userId, FilePieceType.All, null);
    }

    /**
     *  get many AttachementInfos, the params is storyId, userId
     * @param storyId 
     * @param userId
     * @return
     */
    public List<AttachementInfo> getAttachementInfos(String storyId, String userId) {
        // A null or empty storyId here also falls back to matching on user id alone, because the
        // main overload skips empty story ids.
        return getAttachementInfos(storyId, userId, FilePieceType.All, null);
    }
    
    /**
     *  get many AttachementInfos,the params is userId, storyId,FilePieceType
     * @param storyId 
     * @param userId
     * @param filePieceType 
     * @return
     */
    public List<AttachementInfo> getAttachementInfos(String storyId, String userId,
                                                                 FilePieceType filePieceType) {
        // Same as the four-argument form with no local-path filter.
        return getAttachementInfos(storyId, userId, filePieceType, null);
    }

    /**
     * get many AttachmentInfos, the params is userId, storyId,FilePieceType and localUrl 
     * @param storyId : can be null
     * @param userId
     * @param filePieceType
     * @param localUrl : can be null
     * @return
     */
    public synchronized List<AttachementInfo> getAttachementInfos(String storyId, String userId,
                                                                 FilePieceType filePieceType, String localUrl) {

        List<AttachementInfo> AttachementResult = new ArrayList<AttachementInfo>();

        Cursor cursor = null;

        // Each optional column is joined to the one before by " =? and ", so the placeholders
        // always appear in the order UserId, StoryId, FileType, LocalUrl, and the argument arrays
        // below must follow that order. Example: storyId "s1", a type other than All and a null
        // localUrl give "UserId =?  and StoryId =? and FileType =? " with arguments {userId, "s1",
        // type value}.
        StringBuffer clause = new StringBuffer();
        clause.append(UploadAttachmentColumns.USER_ID);

        // TextUtils.isEmpty treats null and "" alike, so an empty string is never used as a filter
        // value.
        if (!TextUtils.isEmpty(storyId)) {
            clause.append(" =?  and ");
            clause.append(UploadAttachmentColumns.STORY_ID);
        }
      
        // filePieceType must not be null, since equals is called on it; FilePieceType.All turns
        // the type filter off.
        if (!filePieceType.equals(FilePieceType.All)) {
            clause.append(" =? and ");
            clause.append(UploadAttachmentColumns.FILETYPE);
        }

        if (!TextUtils.isEmpty(localUrl)) {
            clause.append(" =? and ");
            clause.append(UploadAttachmentColumns.LOCALURL);
        }
     
        // Closes the last column in the chain. With no optional filters the clause is just "UserId
        // =? ".
        clause.append(" =? ");

        try {
            
            // The branches run from all three optional filters down to none. The full combination
            // is tested first because every later test is a subset of it. Each branch passes
            // exactly one argument per placeholder added above. The type value is turned into text
            // with "" + value() because selection arguments are a String array.
            if (!filePieceType.equals(FilePieceType.All) && !TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(storyId)) {
                // Every branch orders by StartPosition ascending, so rows of one file come back in
                // offset order; SQLite sorts NULL start positions first.
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, storyId, "" + filePieceType.value(), localUrl }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else if (!filePieceType.equals(FilePieceType.All) && !TextUtils.isEmpty(localUrl)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, "" + filePieceType.value(), localUrl }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else if (!filePieceType.equals(FilePieceType.All) && !TextUtils.isEmpty(storyId)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, storyId, "" + filePieceType.value() }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else if (!TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(storyId)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, storyId, localUrl }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else if (!TextUtils.isEmpty(localUrl)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, localUrl }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else if (!TextUtils.isEmpty(storyId)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, storyId }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else if (!filePieceType.equals(FilePieceType.All)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId, "" + filePieceType.value() }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            } else {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, clause.toString(),
                                  new String[] { userId }, null, null,
                                  UploadAttachmentColumns.STARTPOSITION);
            }

            // moveToFirst returns false on an empty result, so no match yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    AttachementInfo AttachmentInfo = getAttachementFromCursor(cursor);
                    if (AttachmentInfo != null) {
                        AttachementResult.add(AttachmentInfo);
                    }

                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Callers get an empty list both when nothing matched and when the query threw
        // SQLException.
        return AttachementResult;
    }
    
    /**
     *  获取本地URL集合
     * @param storyId 
     * @param userId
     * @param filePieceType 
     * @return
     */
    public List<String> getContentUrls(String storyId, String userId, FilePieceType filePieceType) {
        // Collects each distinct LocalUrl recorded for one story, user and type. There is no ORDER
        // BY, so the order is whatever SQLite returns.
        List<String> contentUrls = new ArrayList<String>();
        Cursor cursor = null;

        StringBuffer clause = new StringBuffer();
        clause.append("select distinct ");
        clause.append(UploadAttachmentColumns.LOCALURL);
        clause.append(" from  ");
        clause.append(TABLE_UPLOADATTACHMENT);
        clause.append("  where ");
        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =?  and ");
        
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.FILETYPE);
        clause.append(" =? ");

        try {
            cursor = db.rawQuery(clause.toString(), new String[] { storyId,
                            userId, "" + filePieceType.value() });
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    String url = cursor.getString(cursor
                            .getColumnIndex(UploadAttachmentColumns.LOCALURL));
                    // DISTINCT merges duplicate paths, but a NULL LocalUrl still produces one row,
                    // which this check drops along with empty strings.
                    if (!TextUtils.isEmpty(url)) {
                        contentUrls.add(url);
                    }

                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contentUrls;
    }

    /**
     *  get the AttachementInfo 
     * @param cursor
     * @return
     */
    private AttachementInfo getAttachementFromCursor(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must already have moved it
        // to a valid row. Columns are looked up by name, so their order in the table does not
        // matter.
        AttachementInfo AttachmentInfo = new AttachementInfo();

        AttachmentInfo.setAttachementId(cursor.getString(cursor
                .getColumnIndex(UploadAttachmentColumns.ATTACHMENT_ID)));
        AttachmentInfo.setFilePieceLenght(cursor.getInt(cursor
                .getColumnIndex(UploadAttachmentColumns.FILEPIECELENGTH)));
        AttachmentInfo.setFileType(cursor.getInt(cursor
                .getColumnIndex(UploadAttachmentColumns.FILETYPE)));
        AttachmentInfo.setLocalUrl(cursor.getString(cursor
                .getColumnIndex(UploadAttachmentColumns.LOCALURL)));
        AttachmentInfo.setNetUrl(cursor.getString(cursor
                .getColumnIndex(UploadAttachmentColumns.NETURL)));
        AttachmentInfo.setStartPosition(cursor.getInt(cursor
                .getColumnIndex(UploadAttachmentColumns.STARTPOSITION)));
        AttachmentInfo.setTotalBytes(cursor.getInt(cursor
                .getColumnIndex(UploadAttachmentColumns.TOTALBYTES)));
        AttachmentInfo
                .setStoryId(cursor.getString(cursor.getColumnIndex(UploadAttachmentColumns.STORY_ID)));
       

        return AttachmentInfo;
    }

    /**
     * 根据给定参数删除数据库中对应的所有数据
     * 
     * @param userId 当前用户id
     */
    public void deleteAttachementInfo(String storyId, String userId) {
        // Removes every row of the story for this user, whatever its file type or local path.
        StringBuffer clause = new StringBuffer();

        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? ");

        final String whereClause = clause.toString();
        try {
            // The count of deleted rows is ignored, so a delete that matches nothing is not
            // treated as an error.
            db.delete(TABLE_UPLOADATTACHMENT, whereClause,
                      new String[] { storyId, userId });
        } catch (SQLException e) {

        }
    }

    /**
     *  删除附件
     * @param storyId
     * @param userId
     * @param filePieceType
     */
    public void deleteAttachementInfo(String storyId, String userId,
                                      FilePieceType filePieceType) {
        // Narrows the story-wide delete to one file type and leaves rows of other types in place.
        StringBuffer clause = new StringBuffer();

        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.FILETYPE);
        clause.append(" =? ");

        final String whereClause = clause.toString();
        try {
            db.delete(TABLE_UPLOADATTACHMENT, whereClause,
                      new String[] { storyId, userId, "" + filePieceType.value() });
        } catch (SQLException e) {

        }
    }
    
    /**
     *  delete Content Attachement
     * @param storyId
     * @param userId
     * @param filePieceType
     * @param localUrl
     */
    public void deleteContentAttachementInfo(String storyId, String userId,
                                      FilePieceType filePieceType, String localUrl) {
        // Needs its own name because deleteAttachementInfo already has a (String, String,
        // FilePieceType, String) overload for the attachment id form, and Java cannot overload on
        // parameter names alone. Removes every row that shares this local path within the story,
        // user and type.
        StringBuffer clause = new StringBuffer();

        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.FILETYPE);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.LOCALURL);
        clause.append(" =?  ");

        final String whereClause = clause.toString();
        try {
            db.delete(TABLE_UPLOADATTACHMENT, whereClause,
                      new String[] { storyId, userId, "" + filePieceType.value(), localUrl });
        } catch (SQLException e) {

        }
    }

    /**
     *  根据条件删除 附件
     * @param storyId
     * @param userId
     * @param filePieceType
     * @param attachmentId
     */
    public void deleteAttachementInfo(String storyId, String userId,
                                      FilePieceType filePieceType, String attachmentId) {
        // AttachmentId carries no unique constraint, so every row with that id under the same
        // story, user and type is removed.
        StringBuffer clause = new StringBuffer();

        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.FILETYPE);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.ATTACHMENT_ID);
        clause.append(" =? ");

        final String whereClause = clause.toString();
        try {
            db.delete(TABLE_UPLOADATTACHMENT, whereClause,
                      new String[] { storyId, userId, "" + filePieceType.value(), attachmentId });
        } catch (SQLException e) {

        }
    }
    
    /**
     *  delete many attachment.
     * @param storyId
     * @param userId
     * @param filePieceType
     * @param listAttachmentIds :the need delete attachement Ids
     */
    public void deleteAttachementInfos(String storyId, String userId,
                                      FilePieceType filePieceType, List<String> listAttachmentIds) {
        // The clause is built once and reused with a different attachment id on each pass of the
        // loop below.
        StringBuffer clause = new StringBuffer();

        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.FILETYPE);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.ATTACHMENT_ID);
        clause.append(" =? ");

        final String whereClause = clause.toString();
        try {
            // A null or empty list returns without opening a transaction.
            if (null != listAttachmentIds && listAttachmentIds.size() > 0) {
                // One delete per id inside a single transaction. Either all of them commit, or
                // endTransaction rolls back the earlier ones if a later delete throws.
                db.beginTransaction();
                try {
                    for (String attachmentId : listAttachmentIds) {
                        db.delete(TABLE_UPLOADATTACHMENT, whereClause,
                                  new String[] { storyId, userId,
                                    "" + filePieceType.value(), attachmentId });
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {

        }
    }

    /** 根据指定参数更新相应附件数据库中的网络地址 */
    public void updateAttachementNetUrl(String storyId, String userId,
                                     FilePieceType filePieceType, String localPath, String netUrl) {

        // Sets NetUrl on every row sharing this story, user, type and local path, so all piece
        // rows of one local file get the same network address in one statement.
        StringBuffer clause = new StringBuffer();

        clause.append(UploadAttachmentColumns.STORY_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.USER_ID);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.FILETYPE);
        clause.append(" =? and ");
        clause.append(UploadAttachmentColumns.LOCALURL);
        clause.append(" =? ");
     
        String whereClause = clause.toString();

        ContentValues in = new ContentValues();
        // Only NetUrl is in the values, so every other column keeps its stored value.
        in.put(UploadAttachmentColumns.NETURL, netUrl);
        try {
            db.update(TABLE_UPLOADATTACHMENT, in, whereClause, new String[] { storyId,
                userId, "" + filePieceType.value(), localPath });
        } catch (SQLException e) {
        }

    }

    /**
     *  同步附件
     * @param oldUid 
     * @param newUid :new 
     */
    public void synAccountStorys(String oldUid, String newUid) {
        // Copies every row of oldUid, across all stories and types, under newUid. The old rows
        // stay in place, and since nothing is unique, calling this twice writes the copies twice.
        LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
        List<AttachementInfo> myCustoms = getAttachementInfos(oldUid);   
      
        // 将旧用户的附件插入到新用户下
        if (null != myCustoms && myCustoms.size() > 0) {
            // Skipped for an empty list, so no empty transaction is opened. Individual insert
            // failures inside stay silent, as in insertAttachementInfos.
            insertAttachementInfos(newUid, myCustoms);
        }   

    }

    /** 创建对应的表，不存在则创建 */
    public static void tableCreate(SQLiteDatabase db) {
        // @formatter:off
        String ss = new StringBuffer()
                .append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_UPLOADATTACHMENT).append("(")
                .append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,") 
                .append(UploadAttachmentColumns.ATTACHMENT_ID).append(" TEXT NOT NULL,")
                .append(UploadAttachmentColumns.STORY_ID)
                .append(" TEXT NOT NULL,")
                .append(UploadAttachmentColumns.USER_ID)
                .append(" TEXT NOT NULL,")
                .append(UploadAttachmentColumns.FILETYPE)
                .append(" INTEGER, ")
                .append(UploadAttachmentColumns.LOCALURL)
                .append(" TEXT,")
                .append(UploadAttachmentColumns.NETURL)
                .append(" TEXT,")
                .append(UploadAttachmentColumns.TOTALBYTES)
                .append(" INTEGER NOT NULL DEFAULT 0,")
                .append(UploadAttachmentColumns.STARTPOSITION)
                .append(" INTEGER,")
                .append(UploadAttachmentColumns.FILEPIECELENGTH)
                .append(" INTEGER").append(");").toString();
        // @formatter:on
        db.execSQL(ss);

    }

    /**
     * 删除表
     * 
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db) {
        // 删除该表
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOADATTACHMENT);
    }

    /**
     * 更新表结构
     * 
     * @param db SQLiteDatabase
     * @param oldVersion 旧版本号
     */
    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
        // Databases upgraded from a version below 17 get the table created. Since tableCreate uses
        // IF NOT EXISTS, the call does nothing when the table already exists, and existing rows
        // are not changed.
        if (oldVersion < 17) {
            tableCreate(db);
        }

    }

    /**
     * These names are used in the DDL, in ContentValues and in cursor lookups. Renaming one here
     * without migrating the table breaks reads and writes on databases that already hold the old
     * column.
     */
    public static final class UploadAttachmentColumns {

        public static final String USER_ID = "UserId"; 
        public static final String STORY_ID = "StoryId";
        public static final String ATTACHMENT_ID = "AttachmentId";
        public static final String FILETYPE = "FileType";
        public static final String LOCALURL = "LocalUrl";
        public static final String NETURL = "NetUrl";
        public static final String TOTALBYTES = "TotalBytes";
        public static final String STARTPOSITION = "StartPosition";
        public static final String FILEPIECELENGTH = "FilePieceLength";
    }
}
