/*
 * Keeps a local SQLite table of encrypted categories, one row per category with its stored value,
 * an open flag and a user id. Rows are written by the insert methods and read back either as a map
 * keyed by category id or as a single value or flag for one category. openEncryptedCategory sets
 * the flag for one category, and initEncryptedCategoryStatus resets it to 0 on every row. The
 * static tableCreate, tableDelete and tableUpdate work on the database passed in by the schema
 * code. The instance methods use the writable database obtained in the constructor.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixririo.publiccomponent.rightsmanage.EncryptedCategoryDTO;

import java.util.HashMap;
import java.util.List;

/**
 * 本地保存的加密产品
 */
public class EncryptedCategoryDBService {

    /**
     * Writable database fetched once in the constructor and shared by every instance method of
     * this object.
     */
    private SQLiteDatabase db;
    public static final String TABLE_ENCRYTEDCATEGORY = "encryptedCategory";

    /**
     * Column names used both by tableCreate and by every query, so renaming one here changes new
     * schemas and lookups together, while tables that already exist keep the old name.
     */
    public static final class EncryptedCategoryColumns {
        public static final String CATEGORY_ID = "categoryId";
        public static final String CATEGORY_VALUE = "categoryPwd";
        public static final String ENCRYPTEDOPEN = "encryptedOpen";///该加密类别是否已经被验证过了
        public static final String USERID = "userId";
    }

    public EncryptedCategoryDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * 向数据库插入加密类别
     */
    public boolean insertEncryptedCategory(EncryptedCategoryDTO encryptedCategory,String userId) {
        ContentValues vaues = new ContentValues();
        vaues.put(EncryptedCategoryColumns.CATEGORY_ID, encryptedCategory.getKey());
        vaues.put(EncryptedCategoryColumns.CATEGORY_VALUE, encryptedCategory.getValue());
        vaues.put(EncryptedCategoryColumns.ENCRYPTEDOPEN, encryptedCategory.getIsOpen());
        vaues.put(EncryptedCategoryColumns.USERID, userId);
        // CONFLICT_REPLACE lets SQLite remove rows that break a uniqueness constraint before
        // inserting; insertWithOnConflict returns the new row id or -1 on error, so the result is
        // true whenever a row was written.
        long bl = db.insertWithOnConflict(TABLE_ENCRYTEDCATEGORY, null, vaues, SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != bl;
    }

    /**
     * 批量插入加密类别
     */
    public boolean insertEncryptedCategorys(List<EncryptedCategoryDTO> encryptedCategorys,String userId) {
        // Each item is inserted on its own with no transaction and its result is ignored, so the
        // method returns true even if some inserts failed; an empty list writes nothing and still
        // returns true.
        for (EncryptedCategoryDTO temp : encryptedCategorys) {
            insertEncryptedCategory(temp,userId);
        }
        return true;
    }

    public void deleteEncryptedCategorys() {
        // A null where clause removes every row of the table, whatever its user.
        db.delete(TABLE_ENCRYTEDCATEGORY, null, null);
    }

    public void deleteEncryptedCategory(String categoryId) {
        // Matches by category id alone, so every row with that id is removed, whatever its user.
        String where = EncryptedCategoryColumns.CATEGORY_ID + " = ? ";
        db.delete(TABLE_ENCRYTEDCATEGORY, where, new String[]{categoryId});
    }

    /**
     * Synchronized on this instance, so concurrent calls on the same service run one at a time.
     * Rows that share a category id collapse into one map entry, and the last row read wins. On an
     * exception the stack trace is printed and the map built so far is returned, empty when
     * nothing was read.
     */
    public synchronized HashMap<String, EncryptedCategoryDTO> getEncryptedCategorys(String userId) {
        Cursor cursor = null;
        HashMap<String, EncryptedCategoryDTO> temps = new HashMap<String, EncryptedCategoryDTO>();
        EncryptedCategoryDTO t = null;
        String[] typeColum = new String[]{EncryptedCategoryColumns.CATEGORY_ID,
                EncryptedCategoryColumns.CATEGORY_VALUE, EncryptedCategoryColumns.ENCRYPTEDOPEN};
        try {
            // The query has no selection, so every row in the table is read.
            cursor = db.query(TABLE_ENCRYTEDCATEGORY, typeColum, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        t = new EncryptedCategoryDTO();
                        t.setKey(cursor.getString(cursor.getColumnIndex(EncryptedCategoryColumns.CATEGORY_ID)));
                        t.setValue(cursor.getString(cursor.getColumnIndex(EncryptedCategoryColumns.CATEGORY_VALUE)));
                        // The flag is read as an int: 1 after openEncryptedCategory, 0 after
                        // initEncryptedCategoryStatus, otherwise whatever getIsOpen gave at insert
                        // time.
                        t.setIsOpen(cursor.getInt(cursor.getColumnIndex(EncryptedCategoryColumns.ENCRYPTEDOPEN)));
                        temps.put(t.getKey(),t);
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null) cursor.close();
        }
        return temps;
    }

    /**
     * Returns the stored value for the category, or an empty string when no row matches or the
     * query throws; if several rows share the id, the loop keeps overwriting, so the last row read
     * wins.
     */
    public String getCategoryPassword( String userId, String categoryId) {
        Cursor cursor = null;
        String pasw = "";
        String[] typeColum = new String[]{EncryptedCategoryColumns.CATEGORY_VALUE};
        try {
            cursor = db.query(TABLE_ENCRYTEDCATEGORY, typeColum, EncryptedCategoryColumns.CATEGORY_ID+ "=?", new String[]{categoryId},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pasw = cursor.getString(cursor.getColumnIndex(EncryptedCategoryColumns.CATEGORY_VALUE));
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null) cursor.close();
        }
        return pasw;
    }

    /**
     * Returns true when at least one row for the category has its flag at 0, and false when every
     * matching row is non-zero, none match, or the query throws. For example, matching rows with
     * flags 1 and 0 give true.
     */
    public boolean checkEncryptedStatus(String userId, String categoryId) {
        Cursor cursor = null;
        boolean ret = false;
        String[] typeColum = new String[]{EncryptedCategoryColumns.ENCRYPTEDOPEN};
        try {
            cursor = db.query(TABLE_ENCRYTEDCATEGORY, typeColum, EncryptedCategoryColumns.CATEGORY_ID+ "=?", new String[]{categoryId},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int encyOpen = cursor.getInt(cursor.getColumnIndex(EncryptedCategoryColumns.ENCRYPTEDOPEN));
                    if(encyOpen==0) ret = true;
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null) cursor.close();
        }
        return ret;
    }

    /**
     * 把本地产品状态改为已打开
     */
    public void openEncryptedCategory(String userId, String categoryId) {
        ContentValues values = new ContentValues();
        // Sets the flag to 1 on every row with this category id; a SQLException is swallowed, so
        // the flag may stay unchanged without notice.
        values.put(EncryptedCategoryColumns.ENCRYPTEDOPEN, 1);
        try {
            db.update(TABLE_ENCRYTEDCATEGORY, values, EncryptedCategoryColumns.CATEGORY_ID+ "=?", new String[]{categoryId});
        } catch (SQLException e) {
        }
    }

    /**
     * 初始化所有加密产品，把状态设置为未打开
     */
    public void initEncryptedCategoryStatus() {
        ContentValues values = new ContentValues();
        // Resets the flag to 0 on every row, so checkEncryptedStatus then returns true for each
        // stored category until it is opened again.
        values.put(EncryptedCategoryColumns.ENCRYPTEDOPEN, 0);
        try {
            db.update(TABLE_ENCRYTEDCATEGORY, values, null, null);
        } catch (SQLException e) {
        }
    }

    /**
     * 创建加密类别表
     */
    public static void tableCreate(SQLiteDatabase db){
        // IF NOT EXISTS lets this run again, as tableUpdate does, without an error when the table
        // is already there.
        StringBuffer sb = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
        sb.append(EncryptedCategoryDBService.TABLE_ENCRYTEDCATEGORY)
                .append("(")
                .append(EncryptedCategoryColumns.CATEGORY_ID).append(" TEXT,")
                .append(EncryptedCategoryColumns.ENCRYPTEDOPEN).append(" INTEGER,")
                .append(EncryptedCategoryColumns.USERID).append(" TEXT,")
                .append(EncryptedCategoryColumns.CATEGORY_VALUE).append(" TEXT)");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * 删除加密类别表
     */
    public static void tableDelete(SQLiteDatabase db){
        // Drops the table and all its rows; tableCreate must run again before any instance method
        // touches it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENCRYTEDCATEGORY);
    }

    /**
     * 升级加密类别表
     * @param dbVersion 本地DB版本
     */
    public static void tableUpdate(SQLiteDatabase db,int dbVersion){
        //数据库升级版本改变时候才升级
        if(dbVersion < 21) {
            // Databases below version 21 get the table created. For example, upgrading from 20
            // creates it, while at 21 or later nothing is done.
            tableCreate(db);
        }
    }
}
