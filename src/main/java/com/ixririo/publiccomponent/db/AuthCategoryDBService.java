/*
 * Keeps a local table of category ids granted to a user, one row per category and user pair. Each
 * instance writes through the shared writable database obtained from BBSDatabase. The static
 * tableCreate, tableDelete and tableUpdate methods are called by the database helper when the
 * schema is built or upgraded. Callers store ids with the insert methods, read them back per user
 * as a map, and clear them by category or all at once.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

/**
 * 授权的分类Id表
 */
public class AuthCategoryDBService {
    public static final String TABLE_AUTHCATEGORY = "authCategory";

    private SQLiteDatabase db = null;

    public AuthCategoryDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    public boolean insertAuthCategory(String categoryId, String userId) {
        ContentValues message = new ContentValues();

        message.put(AuthCategoryColumns.CATEGORY_ID, categoryId);
        message.put(AuthCategoryColumns.USER_ID, userId);

        long index = 0;
        // The table has no unique key, so the REPLACE strategy never fires and repeating the same
        // pair adds another row; insertWithOnConflict returns -1 on failure, which becomes false.
        index = db.insertWithOnConflict(TABLE_AUTHCATEGORY, null, message, SQLiteDatabase.CONFLICT_REPLACE);
        if (index != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean insertAuthCategorys(List<String> catetegoryIds, String userId) {
        // Each id is inserted on its own and the per-id results are dropped, so the return value
        // is always true, even for an empty list.
        for (String catetegoryId : catetegoryIds) {
            insertAuthCategory(catetegoryId, userId);
        }

        return true;
    }

    public void deleteAuthCategorys() {
        String whereClause = null;
        String[] whereArgs = null;

        // A null where clause removes every row for every user.
        db.delete(AuthCategoryDBService.TABLE_AUTHCATEGORY, whereClause, whereArgs);
    }

    public void deleteCategory(String categoryId) {
        String whereCondition = AuthCategoryColumns.CATEGORY_ID.concat(" = ? ");
        String[] whereArgs = new String[]{categoryId};

        // Matches the category id across all users.
        db.delete(AuthCategoryDBService.TABLE_AUTHCATEGORY, whereCondition, whereArgs);
    }

    public synchronized HashMap<String,String> getAuthCategorys(String userId) {
        HashMap<String,String> catetegoryIds = new HashMap<String,String>();
        String[] typeColum = new String[] {
            AuthCategoryColumns.CATEGORY_ID
        };
        Cursor cursor = null;

        try {
            cursor = db.query(AuthCategoryDBService.TABLE_AUTHCATEGORY, typeColum, AuthCategoryColumns.USER_ID.concat("=?"), new String[]{userId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        String categoryId = cursor.getString(cursor.getColumnIndex(AuthCategoryColumns.CATEGORY_ID));
                        // Key and value are the same id, so the map acts as a set and duplicate
                        // rows collapse into one entry; a query error returns whatever was read so
                        // far.
                        catetegoryIds.put(categoryId, categoryId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return catetegoryIds;
    }

    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(AuthCategoryDBService.TABLE_AUTHCATEGORY).append("(")
                .append(AuthCategoryColumns.CATEGORY_ID).append(" TEXT,").append(AuthCategoryColumns.USER_ID).append(" TEXT)");

        db.execSQL(sb.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + AuthCategoryDBService.TABLE_AUTHCATEGORY);
    }

    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {
        // 22 以前的版本没有这个表
        if (dbVersion < 22) {
            tableCreate(db);
        }
    }

    public static final class AuthCategoryColumns {

        public static final String CATEGORY_ID = "categoryId";
        public static final String USER_ID = "userId";
    }
}
