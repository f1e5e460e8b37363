/*
 * Names the noticecomment table and its columns as string constants; NOTICE_ID holds the same
 * noticeid name as NoticeMainTable.ID and NoticePraiseTable.NOTICE_ID.
 */
package com.jh.ccp.database.table;

public class NoticeCommentTable {
	
	public static final String TABLE = "noticecomment";//评论记录表
	
	public static final String ID = "noticecommentid";//评论编号
	public static final String NOTICE_ID = "noticeid";//评论对应的公告信息编号
	public static final String USER_ID = "userid";//发表人员编号
	public static final String CONTENT = "content";//评论内容
	public static final String TIME = "time";//评论时间
	public static final String SEND_STATE = "sendstate";//发送状态
	public static final String IS_DELETE = "isdelete";//否被删除
	public static final String REPLYUID = "replyuid";//动态回复人id
}
