/*
 * Gives the apply_message table and its column names as string constants, so queries and row
 * values built elsewhere share one spelling of each name; the class holds no state and has no
 * behavior.
 */
package com.jh.ccp.database.table;

public class ApplyMessageTable {
	
	public static final String TABLE = "apply_message";//消息申请表
	public static final String COLUMN_ID = "_id";//id
	public static final String COLUMN_OWNERID = "ownerid";//拥有者id
	/**
	 * The constant is named MSGID but the stored column is spelled msgeid, so use the constant
	 * rather than typing the name by hand.
	 */
	public static final String COLUMN_MSGID = "msgeid";//多人聊天室id
	public static final String COLUMN_FROMID = "fromid";//user_id发送用户id
	public static final String COLUMN_CONTENT = "content";//申请消息内容
	public static final String COLUMN_DATE = "date";//申请时间
	public static final String COLUMN_APPLY = "isApply";//是否已申请
	public static final String COLUMN_URL = "url";//用户头像
	public static final String COLUMN_ISREAD = "isread";//是否阅读
	public static final String COLUMN_ACCOUNT="account";//成员通讯账号
	public static final String COLUMN_ORGID="orgid";//申请人用户orgid
	public static final String COLUMN_NAME = "name";//用户昵称
	public static final String COLUMN_ADMIN = "admin";//是否是管理员
}
