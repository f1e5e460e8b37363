/*
 * Names the noticemain table and its columns as string constants, one row per notice with its text
 * in several forms, attachment and photo addresses, and send state; ID's noticeid value is the
 * same name the comment and praise tables use for their notice column.
 */
package com.jh.ccp.database.table;

public class NoticeMainTable {
	
	public static final String TABLE = "noticemain";//公告信息表
	
	public static final String ID = "noticeid";//公告编号
	public static final String USER_ID = "userid";//发表人员编号
	/**
	 * Unlike every other column name in these table classes, this value is upper case and matches
	 * the constant's own name.
	 */
	public static final String OWNER_ID = "OWNER_ID";//拥有人id
	public static final String TITLE = "title";//公告标题
	public static final String CONTENT = "content";
	
	public static final String WEB_CONTENT = "webcontent";//短信内容
	public static final String URL_CONTENT = "urlcontent";//富文本的内容
	public static final String URL = "url";//附件下载地址
	public static final String PHOTO_URL="photourl";//发送的照片地址path
	public static final String FIRST_PIC_URL = "firstpicurl";//URL内容的解析照片
	public static final String SMPHOTO_URL="smphoto_url";//发送的照片地址path微信二维码
	public static final String AUTHUIDS = "authuids";
	public static final String IS_PUBLIC = "ispublic";
	public static final String IS_FOREIGN = "isforeign";//记录微信是否缓存过了,"t"则是已经缓存该消息,"f"表示未缓存该条消息
	public static final String SEND_TIME = "sendtime";//发送时间
	public static final String SEND_STATE = "sendstate";//发送状态


}
