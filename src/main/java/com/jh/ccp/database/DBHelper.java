/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper, and
 * hands out one shared helper for it. getInstance builds the helper once, and its constructor
 * opens the database at once, so the framework runs onCreate on a fresh install or onUpgrade when
 * the stored version is below DB_VERSION. onCreate runs ten CREATE TABLE IF NOT EXISTS statements
 * built by the private create methods. onUpgrade adds any missing columns listed by
 * UpdateTableColumn and then makes sure the apply_message table exists. selectSql only builds a
 * query string and never touches the database.
 */
package com.jh.ccp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.ccp.bean.UpdateTableColumn;
import com.jh.ccp.message.CCPCrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作本地数据库的类
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Shared instance made by getInstance; it keeps the Context passed on the first call, and
	 * contexts passed later are ignored.
	 */
	private static DBHelper mInstance = null;
	private static final String DB_NAME = "ccp.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time a device with a
	 * lower stored version opens the database.
	 */
	private static final int DB_VERSION = 19;
	
	/**
	 * Handle opened in the constructor. It is writable unless opening for writing threw, in which
	 * case it holds what getReadableDatabase returned.
	 */
	public SQLiteDatabase mDB = null;
    /**
     * Kept for the upgrade path, which passes it to UpdateTableColumn and to the crash handler.
     */
    private Context con;
    
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS ";
	private static final String ALTER = "ALTER TABLE ";

	private DBHelper(Context context) throws SQLiteException {
		super(context, DB_NAME, null, DB_VERSION);
		con = context;
		// Opening here runs onCreate or onUpgrade inside the constructor, so table setup has
		// already finished when getInstance returns.
		try {
			mDB = getWritableDatabase();
		} catch (Exception e) {
			// Any failure to open for writing falls back to a read-only attempt. If that also
			// fails, the exception leaves both the constructor and getInstance.
			mDB = getReadableDatabase();
		}
	}

	/**
	 * Synchronized so that two threads on first use cannot build two helpers over the same
	 * database file.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createUserInfo());
		db.execSQL(createDept());
		db.execSQL(creatChatContent());
		db.execSQL(createMesSummary());
		db.execSQL(createGroupList());
		db.execSQL(createNoticeTable());
		db.execSQL(createNoticeCommentTable());
		db.execSQL(createNoticePraiseTable());
		db.execSQL(createNoticeVisualRange());
        db.execSQL(createApplyMessageTable());
    }
    /**
     * 
     * [数据库版本更新方法]<br/>
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade runs the same steps, whatever oldVersion and newVersion are: add the
		// missing columns, then create apply_message if it is absent. Both steps check before they
		// change anything, so repeating them or skipping several versions at once does no harm.
		try{
			db.beginTransaction();
			dbUpgrade(db);
			db.execSQL(createApplyMessageTable());
			// Only this call lets endTransaction commit. If any step above threw, it is skipped
			// and endTransaction rolls back every column added so far.
			db.setTransactionSuccessful();
		}catch(Exception e){
			// The error is written to the crash log and not rethrown, so onUpgrade returns
			// normally even when the upgrade failed.
			CCPCrashHandler.getInstance().getDeviceInfo(con);
			CCPCrashHandler.getInstance().saveCrashLogToFile(e);
		}finally{
			db.endTransaction();
		}
		
	}
	
    /**
     * Walks the column list from UpdateTableColumn and adds only the columns the table lacks. An
     * upgrade that runs again therefore issues no ALTER for columns already present.
     */
    private void dbUpgrade(SQLiteDatabase db) {
    	List<UpdateTableColumn> list = new ArrayList<UpdateTableColumn>();
    	UpdateTableColumn updateColumn = null;
    	list = UpdateTableColumn.setNewColumns(con);
    	for(int i = 0; i < list.size(); i++){
    		updateColumn = list.get(i);
	    	// getColumn is the name that is looked up, and getNewColumn is the text placed after
	    	// ADD COLUMN, so it must start with the column name. For example, table userInfo with
	    	// new column "starMark INTEGER" runs ALTER TABLE userInfo ADD COLUMN starMark INTEGER.
	    	if(!checkColumnExist(db, updateColumn.getTable(), updateColumn.getColumn())){
	    		db.execSQL(ALTER + updateColumn.getTable() + " ADD COLUMN " + updateColumn.getNewColumn());
	    	 }
    	}
    }
	 /**
     * 判断某张表中是否存在某个字段
     * 
     * @param db
     * @param tableName
     *            表名
     * @param columnName
     *            字段名
     * @return
     */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still reports the table's column names, and
			// that is all getColumnIndex needs.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			}
		} catch (Exception e) {
			// A failing query, such as one on a table that does not exist, is printed here and
			// reported as a missing column.
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when the query or the lookup
			// throws.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * The condition is appended after "where 1=1 ", so it should begin with "and". For example,
	 * selectSql("dept", "and deptId='7'") gives "select * from dept where 1=1 and deptId='7'". An
	 * empty condition selects every row.
	 */
	public String selectSql(String table, String condition) {
		String sql = "select * from " + table + " where 1=1 " + condition;
		return sql;
	}
	// 申请表
	private String createApplyMessageTable() {
		// The only table with an autoincrementing integer key. It is built both by onCreate and by
		// every onUpgrade, so an upgraded database gains it as well.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("apply_message");
		sql.append("(");
		sql.append(" id INTEGER PRIMARY KEY AUTOINCREMENT , ");
		sql.append("ownerid").append(" VARCHAR NOT NULL, ");
		sql.append("fromid").append(" VARCHAR , ");
		sql.append("orgid").append(" VARCHAR NOT NULL, ");
		sql.append("msgeid").append(" VARCHAR NOT NULL, ");
		sql.append("name").append(" VARCHAR, ");
		sql.append("date").append(" VARCHAR, ");
		sql.append("content").append(" VARCHAR, ");
		sql.append("account").append(" VARCHAR, ");
		sql.append("url").append(" VARCHAR, ");
		sql.append("admin").append(" VARCHAR, ");
		sql.append("isApply").append(" INTEGER, ");
		sql.append("isread").append(" INTEGER ");
		sql.append(")");
		return sql.toString();
	}

	// 用户信息表
	private String createUserInfo() {
		// There is no primary key or unique constraint, so the same user can be stored more than
		// once. Inserts that lack ownerId, userId, employeeId, deptId or positionId are rejected.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("userInfo");
		sql.append("(");
		sql.append("ownerId").append(" VARCHAR NOT NULL, ");
		sql.append("userId").append(" VARCHAR NOT NULL, ");
		sql.append("employeeId").append(" VARCHAR NOT NULL, ");
		sql.append("name").append(" VARCHAR, ");
		sql.append("loginAccount").append(" VARCHAR, ");
		sql.append("headerIcon").append(" VARCHAR, ");
		sql.append("deptId").append(" VARCHAR NOT NULL, ");
		sql.append("deptName").append(" VARCHAR, ");
		sql.append("positionId").append(" VARCHAR NOT NULL, ");
		sql.append("positionName").append(" VARCHAR, ");
		sql.append("gender").append(" VARCHAR, ");
		sql.append("signature").append(" VARCHAR, ");
		sql.append("telPhone").append(" VARCHAR, ");
		sql.append("companyPhone").append(" VARCHAR, ");
		sql.append("email").append(" VARCHAR, ");
		sql.append("sort").append(" VARCHAR, ");
		sql.append("lastUpdatedTime").append(" VARCHAR, ");
		sql.append("isEnable").append(" INTEGER, ");
		sql.append("companyPhoneVisibility").append(" INTEGER, ");
		sql.append("telPhoneVisibility").append(" INTEGER, ");
		sql.append("sortLetters").append(" VARCHAR, ");// 表示 录入名字中文,将中文首字母拼音转成的字母  (同通讯录 字母索引  a-z)
		sql.append("pinYin").append(" VARCHAR, ");//录入名字中文,将中文首字母拼音，可作为字母索引a-z
		sql.append("starMark").append(" INTEGER ");// 是否加星标  0未标记 1标记
		sql.append(")");
		return sql.toString();
	}

	// 部门信息
	private String createDept() {
		// No key here either, so duplicate deptId rows are allowed; parent_id links each
		// department to its parent's deptId.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("dept");
		sql.append("(");
		// 	从属机构id
		sql.append("deptId").append(" VARCHAR NOT NULL, ");
		sql.append("deptName").append(" VARCHAR NOT NULL, ");
		sql.append("parent_id").append(" VARCHAR NOT NULL, ");
		sql.append("sort_number").append(" VARCHAR ");
		sql.append(")");
		return sql.toString();
	}

	// 聊天内容表
	private String creatChatContent() {
		// date and localtime are INTEGER here, while message_summary stores date as VARCHAR, so
		// comparing times across the two tables needs a cast.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("chat_content");
		sql.append("(");
		sql.append("ownerid").append(" VARCHAR NOT NULL, ");
		sql.append("chatid").append(" VARCHAR NOT NULL, ");
		sql.append("fromid").append(" VARCHAR , ");
		sql.append("name").append(" VARCHAR, ");
		sql.append("url").append(" VARCHAR, ");
		sql.append("content").append(" VARCHAR, ");
		sql.append("thumbnail").append(" VARCHAR, ");
		sql.append("localpath").append(" VARCHAR, ");
		sql.append("mesid").append(" VARCHAR, ");
		// 毫秒 , 语音通话时长
		sql.append("duration").append(" INTEGER, ");
		sql.append("totalsize").append(" INTEGER, ");
		sql.append("progress").append(" INTEGER, ");
		// 服务器时间
		sql.append("date").append(" INTEGER, ");
		// 本地发出时间
		sql.append("localtime").append(" INTEGER, ");
		sql.append("isfail").append(" INTEGER, ");
		sql.append("issend").append(" INTEGER, ");
		sql.append("isread").append(" INTEGER, ");
		// 点对点，群聊
		sql.append("chattype").append(" INTEGER, ");
		// 文字,语音，文件 0 , 1 , 2 , 3 ,4 地图位置
		sql.append("filetype").append(" INTEGER ");
		sql.append(")");
		return sql.toString();
	}

	// 会话最新聊天记录
	private String createMesSummary() {
		// Both isRead and count mark unread state, and any value above zero means there are unread
		// messages.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("message_summary");
		sql.append("(");
		// 自己id
		sql.append("ownerid").append(" VARCHAR NOT NULL, ");
		// 对方id,群组id
		sql.append("chatid").append(" VARCHAR NOT NULL, ");
		sql.append("fromid").append(" VARCHAR , ");
		sql.append("toptime").append(" VARCHAR, ");// 置顶时间(发消息时间)
		sql.append("date").append(" VARCHAR, ");
		sql.append("content").append(" VARCHAR, ");
		sql.append("filetype").append(" INTEGER, "); //文字 (表情 ), 语音，文件 0 , 1 , 2 , 3  4:定位信息 5:活动信息
		sql.append("chattype").append(" INTEGER, ");//点对点，群聊
		sql.append("istop").append(" INTEGER, ");//置顶状态
		sql.append("state").append(" INTEGER, ");// 消息类型 文字,语音，文件: 发送 成功 , 发送失败 ,  读取  2 成功 ,读取 1 失败 ,读取 0   原来中转是4,接收是5 回执--在线消息 ：1.2  被踢中转0.1  基础 0读取 1失败 2成功 
		sql.append("isRead").append(" INTEGER, ");// 小于等于0:无未读，大于0：有未读
		sql.append("sceneType").append(" VARCHAR, ");  //场景 -- 场景字段,0私聊，1群聊 
		sql.append("chatTitle").append(" VARCHAR, ");//聊天标题，群组为群组名，点对点会话为对方的名字  -- 聊天标题 
		sql.append("count").append(" INTEGER ");//未读消息个数 小于等于0:无未读，大于0：有未读                   --现在的未读字段 
		
		sql.append(")");
		return sql.toString();
	}

	private String createGroupList() {
		// The default of 50 for maxMembers applies only when an insert leaves that column out;
		// every other column without a value becomes NULL.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("group_list");
		sql.append("(");
		sql.append("groupid").append(" VARCHAR NOT NULL, ");
		sql.append("ownerid").append(" VARCHAR NOT NULL, ");
		sql.append("groupname").append(" VARCHAR, ");
		sql.append("photourl").append(" VARCHAR, ");
		sql.append("managerid").append(" VARCHAR, ");
		sql.append("createTime").append(" INTEGER, ");
		sql.append("members").append(" TEXT , ");
		// 群昵称显示
		sql.append("isNameVisible").append(" INTEGER, ");
		sql.append("maxMembers").append(" INTEGER default 50, ");
		// 群可用性
		sql.append("invalid").append(" INTEGER, ");
		sql.append("oftenUse").append(" INTEGER, ");//常用群组
		sql.append("count").append(" INTEGER ");//群组中的成员数量
		sql.append(")");
		return sql.toString();
	}

	private String createNoticeTable() {
		// noticeid is the primary key, so inserting a notice with an existing id fails unless the
		// insert uses a conflict rule such as replace.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("noticemain");
		sql.append(" ( ");
		sql.append("noticeid").append(" VARCHAR PRIMARY KEY , ");
		sql.append("userid").append(" VARCHAR , ");
		sql.append("content").append(" VARCHAR , ");
		sql.append("ispublic").append(" INTEGER , ");// 1 公开 ；2，basegroup:;3,group
		sql.append("sendtime").append(" INTEGER , ");//表示服务器发送时间
		sql.append("authuids").append(" VARCHAR , ");
		sql.append("photourl").append(" VARCHAR , ");
		sql.append("OWNER_ID").append(" VARCHAR , ");
		sql.append("smphoto_url").append(" VARCHAR , ");
		sql.append("firstpicurl").append(" VARCHAR , ");
		sql.append("urlcontent").append(" VARCHAR , ");
		sql.append("isforeign").append(" INTEGER , ");// 是否显示外网https 0否 1是
		sql.append("title").append(" VARCHAR , ");
		sql.append("url").append(" VARCHAR , ");
		sql.append("webcontent").append(" VARCHAR , ");//显示内容
		sql.append("sendstate").append(" INTEGER  ");//发送状态
		sql.append(" ) ");
		return sql.toString();
	}

	private String createNoticeCommentTable() {
		// Keyed by noticecommentid; noticeid ties each comment to a row in noticemain.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("noticecomment");
		sql.append(" ( ");
		sql.append("noticecommentid").append(" VARCHAR  PRIMARY KEY , ");
		sql.append("noticeid").append(" VARCHAR , ");
		sql.append("userid").append(" VARCHAR , ");
		sql.append("content").append(" VARCHAR , ");
		sql.append("replyuid").append(" VARCHAR , ");
		sql.append("time").append(" INTEGER , ");
		sql.append("isdelete").append(" INTEGER , ");
		sql.append("sendstate").append(" INTEGER ");
		sql.append(" ) ");
		return sql.toString();
	}

	private String createNoticePraiseTable() {
		// Keyed by praiseid, so one notice can hold many praise rows, each linked through
		// noticeid.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("noticepraise");
		sql.append(" ( ");
		sql.append("praiseid").append(" VARCHAR PRIMARY KEY , ");
		sql.append("noticeid").append(" VARCHAR , ");
		sql.append("userid").append(" VARCHAR , ");
		sql.append("time").append(" INTEGER , ");
		sql.append("issupport").append(" INTEGER , ");
		sql.append("issuccess").append(" INTEGER ");
		sql.append(" ) ");
		return sql.toString();
	}

	private String createNoticeVisualRange() {
		// Keyed by groupid, so each group has at most one visibility row.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("noticevisualrange");
		sql.append(" ( ");
		sql.append("groupid").append(" VARCHAR PRIMARY KEY , ");
		sql.append("visualrange").append(" VARCHAR , ");
		sql.append("groupname").append(" VARCHAR , ");
		sql.append("time").append(" INTEGER , ");
		sql.append("isdelete").append(" INTEGER , ");
		sql.append("owner").append(" VARCHAR , ");
		sql.append("sendstate").append(" INTEGER ");
		sql.append(" ) ");
		return sql.toString();
	}

}
