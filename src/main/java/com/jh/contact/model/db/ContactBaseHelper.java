/*
 * Creates and migrates the app's SQLite contact database, "public_contact.db", at schema version
 * 8. onCreate builds the four base tables, then replays every migration step from version 1.
 * onUpgrade replays only the steps above the stored version. Each step is made safe to repeat: it
 * checks for a column before adding it, and creates tables with IF NOT EXISTS. The three private
 * backfill methods stamp existing rows with the appId read at construction, but only when the
 * matching user_app_id column has just been added.
 */
package com.jh.contact.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

public abstract class ContactBaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "public_contact.db";

	/**
	 * Schema version handed to SQLiteOpenHelper; the highest case in update() must match it, since
	 * update() loops up to this value.
	 */
	protected static final int version = 8;

	/**
	 * Read once in the constructor and used only to backfill the user_app_id columns during
	 * migration; AppSystem must already hold an app id when this helper is built.
	 */
	String appId;

	/**
	 * @param context
	 */
	public ContactBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
		appId = AppSystem.getInstance().getAppId();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Base contacts table; columns such as location, longitude, latitude, user_app_id, sex and
		// distance are either here or added later by update(), which skips any column that already
		// exists.
		String contactTable = "CREATE TABLE  IF NOT EXISTS contacts("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "logined_userid VARCHAR,"
				+ "from_id VARCHAR," + "user_name VARCHAR,"
				+ "head_url VARCHAR," + "user_account VARCHAR,"
				+ "location VARCHAR," + "scene_type VARCHAR,"
				+ "is_normal INTEGER" + ")";
		db.execSQL(contactTable);

		contactTable = "CREATE TABLE  IF NOT EXISTS contactdetail("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "logined_userid VARCHAR ," + "from_id VARCHAR ,"
				+ "chat_date  VARCHAR ," + "message  TEXT,"
				+ "type  INTEGER," + "is_read  INTEGER,"
				+ "is_read_nc  INTEGER," + "sound_time  INTEGER,"
				+ "isshow  INTEGER," + "is_commeg  INTEGER,"
				+ "img  VARCHAR," + "ad_url  VARCHAR,"
				+ "message_type  INTEGER," + "localPath  VARCHAR,"
				+ "msgid  VARCHAR ," + "upload_guid  VARCHAR ,"
				+ "status  INTEGER ," + "scene_type VARCHAR," + "isourself  INTEGER "
				+ ")";
		db.execSQL(contactTable);

		contactTable = "CREATE TABLE  IF NOT EXISTS newlycontacts("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "logined_userid varchar ," + "from_id varchar ,"
				+ "msg_id varchar ," + "head_url varchar ,"
				+ "user_name varchar ," + "img varchar,"
				+ "url varchar," + "msg_content varchar," + "sound varchar,"
				+ "isread  INTEGER," + "type  INTEGER," + "msg_type  INTEGER,"
				+ "scene_type VARCHAR,"
				+ "chat_date varchar "
 				+ ")";
		db.execSQL(contactTable);

		// Keyed by msgid, so each message maps to at most one local path.
		contactTable = "CREATE TABLE  IF NOT EXISTS multiLocalMapping (" 
				+ "msgid varchar PRIMARY KEY, "
				+ "url varchar, "
				+ "localpath varchar, "
				+ "filetype int)";

		db.execSQL(contactTable);
		// A new database is brought to the current schema by replaying steps 2 through version (2,
		// 4, 6, 7, 8; 3 and 5 have no case) on the tables just created. Because every step checks
		// before adding a column, a column already present in the CREATE statements (e.g.
		// contacts.location) is simply skipped.
		update(db, 1, version);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
		// Only the steps above the stored version run: upgrading from 5 to 8 runs cases 6, 7 and 8
		// in that order.
		update(db, fromVersion, toVersion);
	}

	/**
	 * 检查表中是否存在指定列
	 * 
	 * @param db
	 * @param table
	 * @param columnName
	 * @return boolean
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String table,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;

		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
			// the column lookup needs no data.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			// getColumnIndex returns -1 for a missing column; if the query throws (for instance
			// because the table does not exist), result stays false.
			result = (cursor != null && cursor.getColumnIndex(columnName) != -1);
		} catch (Exception e) {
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
	 * 逐个版本升级表结构
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void update(SQLiteDatabase db, int oldVersion, int newVersion) {
		String contactTable;

		// Steps run in ascending order because later steps assume earlier ones ran; for example,
		// case 4 alters contact_scene, which case 2 creates.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
			case 2:// 名片加入坐标字段
				if (!checkColumnExist(db, "contacts", "location")) {
					contactTable = "ALTER TABLE contacts ADD COLUMN location VARCHAR";
					db.execSQL(contactTable);
				}
				// The scene table is created here rather than in onCreate, so a fresh database
				// gets it through the replay from version 1.
				contactTable = "CREATE TABLE  IF NOT EXISTS contact_scene("
						+ "scene_type varchar ," + "scene_name varchar ,"
						+ "isread int ," + "success_get_head_url int )";
				db.execSQL(contactTable);
				break;

			case 4:// 名片加入置顶时间 是否置顶 消息条数 字段
				if (!checkColumnExist(db, "contact_scene", "is_top")) {
					contactTable = "ALTER TABLE contact_scene ADD COLUMN is_top INTEGER";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contact_scene", "top_time")) {
					contactTable = "ALTER TABLE contact_scene ADD COLUMN top_time BIGINT";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contact_scene", "not_read_count")) {
					contactTable = "ALTER TABLE contact_scene ADD COLUMN not_read_count INTEGER";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "newlycontacts", "is_top")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN is_top INTEGER";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "newlycontacts", "not_read_count")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN not_read_count INTEGER";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "newlycontacts", "top_time")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN top_time BIGINT";
					db.execSQL(contactTable);
				}
				break;
			case 6:
				if (!checkColumnExist(db, "contactdetail", "square_id")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN square_id VARCHAR";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contactdetail", "square_appid")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN square_appid VARCHAR";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contactdetail", "user_name")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN user_name VARCHAR";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contactdetail", "head_url")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN head_url VARCHAR";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contactdetail", "square_name")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN square_name VARCHAR";
					db.execSQL(contactTable);
				}
				contactTable = "CREATE TABLE  IF NOT EXISTS square_table("
						+ "user_id varchar ," + "square_id  varchar,"
						+ "square_url  varchar," + "square_appid  varchar,"
						+ "square_wel  varchar," + "square_des  varchar,"
						+ "square_name  varchar" + ")";
				db.execSQL(contactTable);
				if (!checkColumnExist(db, "contacts", "longitude")) {
					contactTable = "ALTER TABLE contacts ADD COLUMN longitude float";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contacts", "latitude")) {
					contactTable = "ALTER TABLE contacts ADD COLUMN latitude float";
					db.execSQL(contactTable);
				}

				// The backfill runs only when the column was just added. Rows that exist at that
				// moment get the current appId; on a fresh database the tables are still empty, so
				// nothing changes.
				if (!checkColumnExist(db, "contacts", "user_app_id")) {
					contactTable = "ALTER TABLE contacts ADD COLUMN user_app_id VARCHAR";
					db.execSQL(contactTable);
					initContactTableDataAppId(db);
				}
				
				if (!checkColumnExist(db, "contacts", "sex")) {
					contactTable = "ALTER TABLE contacts ADD COLUMN sex VARCHAR";
					db.execSQL(contactTable);
				}
				
				if (!checkColumnExist(db, "contacts", "distance")) {
					contactTable = "ALTER TABLE contacts ADD COLUMN distance integer";
					db.execSQL(contactTable);
				}

				if (!checkColumnExist(db, "newlycontacts", "square_id")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN square_id VARCHAR";
					db.execSQL(contactTable);
				}

				if (!checkColumnExist(db, "newlycontacts", "square_appid")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN square_appid VARCHAR";
					db.execSQL(contactTable);
				}

				if (!checkColumnExist(db, "newlycontacts", "square_name")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN square_name VARCHAR";
					db.execSQL(contactTable);
				}
				// The same pattern applies to contactdetail and, below, newlycontacts: add the
				// column, then stamp existing rows once.
				if (!checkColumnExist(db, "contactdetail", "user_app_id")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN user_app_id VARCHAR";
					db.execSQL(contactTable);
					initContactDetailTableDataAppId(db);
				}

				if (!checkColumnExist(db, "newlycontacts", "user_app_id")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN user_app_id VARCHAR";
					db.execSQL(contactTable);
					initNewlyContactsTableDataAppId(db);
				}
				if (!checkColumnExist(db, "newlycontacts", "salutatory")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN salutatory VARCHAR";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contact_scene", "scene_app_id")) {
					contactTable = "ALTER TABLE contact_scene ADD COLUMN scene_app_id VARCHAR";
					db.execSQL(contactTable);
				}
				break;
			case 7:
				if (!checkColumnExist(db, "newlycontacts", "user_status")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN user_status int";
					db.execSQL(contactTable);
				}
				
				if (!checkColumnExist(db, "contactdetail", "user_status")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN user_status int";
					db.execSQL(contactTable);
				}
				
				if (!checkColumnExist(db, "contactdetail", "to_user_id")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN to_user_id VARCHAR ";
					db.execSQL(contactTable);
				}
				
				if (!checkColumnExist(db, "newlycontacts", "to_user_id")) {
					contactTable = "ALTER TABLE newlycontacts ADD COLUMN to_user_id VARCHAR ";
					db.execSQL(contactTable);
				}
				
				break;
			case 8:
				if (!checkColumnExist(db, "contactdetail", "content")) {
					contactTable = "ALTER TABLE contactdetail ADD COLUMN content VARCHAR";
					db.execSQL(contactTable);
				}
				if (!checkColumnExist(db, "contact_scene", "isdeleted")) {
					contactTable = "ALTER TABLE contact_scene ADD COLUMN isdeleted int";
					db.execSQL(contactTable);
				}
				break;
			}
		}
	}

	private void initContactTableDataAppId(SQLiteDatabase db) {
		// The UPDATE runs inside its own transaction. Any exception is caught and discarded, so
		// setTransactionSuccessful is skipped and endTransaction rolls back only this UPDATE, not
		// the added column.
		db.beginTransaction();
		try {
			String sql = "update contacts set user_app_id = ?";
			db.execSQL(sql, new String[]{appId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same backfill as initContactTableDataAppId, applied to every row of newlycontacts.
	 */
	private void initNewlyContactsTableDataAppId(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String sql = "update newlycontacts set user_app_id = ?";
			db.execSQL(sql, new String[]{appId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same backfill again, applied to every row of contactdetail.
	 */
	private void initContactDetailTableDataAppId(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String sql = "update contactdetail set user_app_id = ?";
			db.execSQL(sql, new String[]{appId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
}
