/*
 * Holds the table name and column names of the group notice message table.
 * GroupNoticeMessageHelper uses them to create the table, write rows and read columns back, so
 * create, write and read all depend on these same values.
 */
package com.jh.contact.group.database;

public class GroupNoticeMessageContacts {
    public static String tableName = "group_message";
    public static String groupHeadUrl = "groupHeadUrl";
    public static String name = "name";
    public static String content = "content";
    public static String date = "messageDate";
    public static String messageType = "messageType";
    public static String approveType = "approveType";
    public static String ownerId = "ownerId";
    public static String messageId = "messageId";
    public static String eventId = "eventId";
    public static String itemId = "itemId";
    public static String uData = "udata";
}
