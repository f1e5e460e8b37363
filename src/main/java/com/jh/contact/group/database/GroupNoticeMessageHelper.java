/*
 * Stores group notice messages in one SQLite table and reads them back as GroupNoticeMessage
 * objects. Callers get the shared helper from getInstance, and each statement first calls getDb,
 * which opens the writable database once and keeps it in a static field. Writes pass through
 * getValue, which turns a message's time into a formatted string and its uData list into JSON.
 * Reads pass through parseForum, which undoes both conversions. Rows are treated as keyed by
 * messageId: insertMessage deletes rows with the same messageId before inserting, so inserting
 * again replaces the row.
 */
package com.jh.contact.group.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.contact.group.model.GroupNoticeMessage;
import com.jh.contact.group.model.UData;
import com.jh.contact.util.DateUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  table group_message
 *
 */
public class GroupNoticeMessageHelper extends SQLiteOpenHelper {
//	 数据库名称
    private static String dbName = "group_notice_message_list.db";
    /**
     * Only insertMessage uses this copy; the other statements read
     * GroupNoticeMessageContacts.tableName directly.
     */
    private String tableName = GroupNoticeMessageContacts.tableName;
    /**
     * Used both to write and to parse the date column, so changing it would break parsing of rows
     * already stored. It is fixed-width with the year first, so text order of the stored strings
     * matches time order, which getMessages relies on when sorting.
     */
    private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
    // 数据库
    private static SQLiteDatabase db;

    /**
     * Created on the first getInstance call; later calls return it and ignore their Context.
     */
    private static GroupNoticeMessageHelper instance;

    /**
     * Private, so instances come only from getInstance; opens the named file at schema version 1
     * with the default cursor factory.
     */
    private GroupNoticeMessageHelper(Context context) {
        super(context, dbName, null, 1);
    }

    /**
     * Opening the writable database the first time may run onCreate, so the table exists before
     * any statement below runs.
     */
    public SQLiteDatabase getDb() {
        if(null == db){
            db = this.getWritableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created.
        createGroupMessageTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static GroupNoticeMessageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GroupNoticeMessageHelper(context);
        }
        return instance;
    }

    private void createGroupMessageTable(SQLiteDatabase db) {
        // SQLite does not enforce the varchar and int lengths. The table has no primary key, so
        // duplicate messageIds are avoided only by insertMessage deleting first.
        String createStr = "create table IF NOT EXISTS  "
                + GroupNoticeMessageContacts.tableName + " ( "
                + GroupNoticeMessageContacts.date + " varchar(50), "
                + GroupNoticeMessageContacts.content + " varchar(200), "
                + GroupNoticeMessageContacts.groupHeadUrl + " varchar(500), "
                + GroupNoticeMessageContacts.name + " varchar(100), "
                + GroupNoticeMessageContacts.itemId + " varchar(200), "
                + GroupNoticeMessageContacts.approveType + " int(10), "
                + GroupNoticeMessageContacts.ownerId + " varchar(100), "
                + GroupNoticeMessageContacts.messageId + " varchar(100), "
                + GroupNoticeMessageContacts.eventId + " varchar(100), "
                + GroupNoticeMessageContacts.messageType + " int(10), "
                + GroupNoticeMessageContacts.uData + " varchar(1000) " +
                " ) ";

        db.execSQL(createStr);
    }

    /**
     * A null message is ignored. The delete matches messageId alone, regardless of ownerId.
     */
    public void insertMessage(GroupNoticeMessage GroupNoticeMessage) {
        SQLiteDatabase db = getDb();
        if(GroupNoticeMessage != null){
            // This must come before the insert; deleting afterwards would remove the new row too.
            deleteMessage(GroupNoticeMessage);
            db.insert(tableName, null, getValue(GroupNoticeMessage));
        }
    }

    /**
     * 删除当前用户的所有消息
     */
    public void deleteMessages() {
        // The owner comes from ILoginService's last user id rather than a parameter, so only rows
        // whose ownerId equals that id are removed.
        String deleteSql = "delete from  " + GroupNoticeMessageContacts.tableName +
                "  where " + GroupNoticeMessageContacts.ownerId + "=? ";
        SQLiteDatabase db = getDb();
        db.execSQL(deleteSql, new Object[]{ILoginService.getIntance().getLastUserId()});
    }

    /**
     * 删除单个消息
     */
    public void deleteMessage(GroupNoticeMessage GroupNoticeMessage) {
        // Removes every row with this messageId for any owner; a null messageId binds as NULL,
        // which "=?" never matches.
        String deleteSql = "delete from  " + GroupNoticeMessageContacts.tableName +
                "  where " + GroupNoticeMessageContacts.messageId + "=? ";
        SQLiteDatabase db = getDb();
        db.execSQL(deleteSql, new Object[]{GroupNoticeMessage.getMessageId()});
    }

    /**
     * 标记消息
     */
    public void updateMessage(GroupNoticeMessage GroupNoticeMessage) {
        // Only approveType changes. Its value is written into the SQL text while messageId is
        // bound, and every row with that messageId is updated whatever its owner; nothing is
        // inserted if no row matches.
        String updateSql = "update  " + GroupNoticeMessageContacts.tableName +
                " set " + GroupNoticeMessageContacts.approveType + "= " + GroupNoticeMessage.getApproveType()
                +" where " + GroupNoticeMessageContacts.messageId + "=?";
        SQLiteDatabase db = getDb();
        db.execSQL(updateSql, new Object[]{GroupNoticeMessage.getMessageId()});
    }

    /**
     * Returns newest first by sorting the formatted date strings, and returns an empty list when
     * nothing matches.
     */
    public List<GroupNoticeMessage> getMessages(String ownerId) {
		SQLiteDatabase db = getDb();
		List<GroupNoticeMessage> list = new ArrayList<GroupNoticeMessage>();
        String sql = "select * from " + GroupNoticeMessageContacts.tableName
                + " where " + GroupNoticeMessageContacts.ownerId + " = ? order by " + GroupNoticeMessageContacts.date
                + " desc";
        // rawQuery rejects a null ownerId with an IllegalArgumentException, because binding a null
        // string is not allowed.
        Cursor cursor = db.rawQuery(sql, new String[]{ownerId});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                GroupNoticeMessage message = parseForum(cursor);
                list.add(message);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null when no row matches; if several rows match, the loop keeps the last one read.
     */
    public GroupNoticeMessage getMessage(String ownerId, String messageId) {
        SQLiteDatabase db = getDb();
        String sql = "select * from " + GroupNoticeMessageContacts.tableName
                + " where " + GroupNoticeMessageContacts.ownerId + " = ?  and "
                + GroupNoticeMessageContacts.messageId + " =? ";
        Cursor cursor = db.rawQuery(sql, new String[]{ownerId,messageId});
        GroupNoticeMessage message = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                message = parseForum(cursor);
            }
            cursor.close();
        }
        return message;
    }

    /**
     * The model's id goes to the itemId column and headUrl to groupHeadUrl; parseForum maps them
     * back the same way.
     */
    private ContentValues getValue(GroupNoticeMessage GroupNoticeMessage) {
        ContentValues values = new ContentValues();
        values.put(GroupNoticeMessageContacts.approveType, GroupNoticeMessage.getApproveType());
        values.put(GroupNoticeMessageContacts.content, GroupNoticeMessage.getContent());
        // A Date-like time becomes a DatePattern string, so the column sorts and parses
        // consistently.
        values.put(GroupNoticeMessageContacts.date,
                DateUtil.SimpleDateFormat(DatePattern, GroupNoticeMessage.getMessageTime()));
        values.put(GroupNoticeMessageContacts.groupHeadUrl,
                GroupNoticeMessage.getHeadUrl());
        values.put(GroupNoticeMessageContacts.itemId,
                GroupNoticeMessage.getId());
        values.put(GroupNoticeMessageContacts.messageId,
                GroupNoticeMessage.getMessageId());
        values.put(GroupNoticeMessageContacts.eventId,
                GroupNoticeMessage.getEventId());
        values.put(GroupNoticeMessageContacts.messageType, GroupNoticeMessage.getMessageType());
        values.put(GroupNoticeMessageContacts.name, GroupNoticeMessage.getName());
        values.put(GroupNoticeMessageContacts.ownerId, GroupNoticeMessage.getOwnerId());
        values.put(GroupNoticeMessageContacts.uData, GsonUtil.toJson(GroupNoticeMessage.getuData()));
        return values;
    }

    /**
     * Builds a message from the cursor's current row by looking up each column by name, so column
     * order in the table does not matter.
     */
    private GroupNoticeMessage parseForum(Cursor cursor) {
        int approveType = cursor.getInt(cursor
                .getColumnIndex(GroupNoticeMessageContacts.approveType));
        int messageType = cursor.getInt(cursor
                .getColumnIndex(GroupNoticeMessageContacts.messageType));
        String date = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.date));
        String url = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.groupHeadUrl));
        String id = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.itemId));
        String messageId = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.messageId));
        String eventId = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.eventId));
        String uData = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.uData));
        String content = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.content));
        String name = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.name));
        String ownerId = cursor.getString(cursor
                .getColumnIndex(GroupNoticeMessageContacts.ownerId));
        GroupNoticeMessage GroupNoticeMessage = new GroupNoticeMessage();
        GroupNoticeMessage.setApproveType(approveType);
        GroupNoticeMessage.setContent(content);
        GroupNoticeMessage.setHeadUrl(url);
        GroupNoticeMessage.setId(id);
        GroupNoticeMessage.setMessageId(messageId);
        GroupNoticeMessage.setEventId(eventId);
        // A date that fails to parse is caught and printed, leaving messageTime unset while the
        // rest of the row is still returned.
        try {
            GroupNoticeMessage.setMessageTime(DateUtil.SimpleDateFormatToDate(DatePattern,date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        GroupNoticeMessage.setMessageType(messageType);
        GroupNoticeMessage.setName(name);
        GroupNoticeMessage.setOwnerId(ownerId);
        // Empty, null and "{}" values are skipped before parseList, since "{}" is a JSON object
        // rather than a list; uData then stays unset.
        if(!TextUtils.isEmpty(uData) && !"{}".equals(uData)){
            List<UData> uDataList = GsonUtil.parseList(uData, UData.class);
            GroupNoticeMessage.setuData(uDataList);
        }
        return GroupNoticeMessage;
    }


}
