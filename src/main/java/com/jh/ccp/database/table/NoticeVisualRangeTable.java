/*
 * Names the noticevisualrange table, which stores the groups chosen for a notice's visible range,
 * each keyed by groupid with its owner, range code, delete flag and send state beside it.
 */
package com.jh.ccp.database.table;

public class NoticeVisualRangeTable {
	
	public static final String TABLE = "noticevisualrange";//公告可见范围
	
	public static final String ID = "groupid";//被选群组的编号
	public static final String NAME = "groupname";//被选群组的名称
	public static final String TIME = "time";//上一次可见范围改变的时间
	
	/**
	 * 记录群组所对应的拥有者,正常情况下,平台中的群归拥有者所有,但是目前还没有和
	 * 平台中的群组进行关联.免得查询的时候将其他人的群查出来了(其他人的群还有spid)
	 */
	public static final String OWNER = "owner";
	/**
	 * 群组在服务端的可见范围:0为全公开,1为部分公开,2为部分部门公开,3为仅自己可见,
	 * 4为移除可见范围internet,5为公共创建,6为仅公告创建者可见
	 */
	public static final String VISUAL_RANGE = "visualrange";
	public static final String IS_DELETE = "isdelete";//群组否被标砖为删除
	public static final String SEND_STATE = "sendstate";//发送状态


}
