/*
 * Names the noticepraise table; each row is keyed by praiseid and carries the noticeid column that
 * NoticeMainTable.ID also names.
 */
package com.jh.ccp.database.table;

public class NoticePraiseTable {
	
	public static final String TABLE = "noticepraise";//点赞记录表
	
	public static final String ID = "praiseid";//点赞编号
	public static final String NOTICE_ID = "noticeid";//点赞对应的公告信息编号
	public static final String USER_ID = "userid";//发表人员编号
	public static final String IS_SUPPORT = "issupport";//是否点赞
	public static final String IS_SUCCESS = "issuccess";//否已成功提交
	public static final String TIME = "time";//点赞时间
}
