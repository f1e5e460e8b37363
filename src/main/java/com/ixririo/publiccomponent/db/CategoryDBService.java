/*
 * Caches a user's media categories in a local table keyed by user and parent category, so a
 * category tree can be stored and read one level at a time. Writing a category also refreshes its
 * charge record through SSChargeInfoDBService, so both tables change together. Reads rebuild
 * MediaCategoryDTO objects for one level, optionally only those with stories. The static table
 * methods are driven by BBSDatabase's helper during create, rebuild and upgrade.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类表
 */

public class CategoryDBService {
    public static final String TABLE_CATEGORY = "category";

    private SQLiteDatabase db = null;
    /**
     * Holds charge details for categories; each insertCategory replaces the entry for that
     * category id.
     */
    private SSChargeInfoDBService chargeInfoDBService = null;

    public CategoryDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        chargeInfoDBService = new SSChargeInfoDBService(context);
    }

    public boolean insertCategory(MediaCategoryDTO category, String userId, String parentId) {
        ContentValues message = new ContentValues();

        message.put(CategoryColumns.USER_ID, userId);
        message.put(CategoryColumns.CATEGORY_ID, category.getId());
        message.put(CategoryColumns.CATEGORY_NAME, category.getName());
        message.put(CategoryColumns.CATEGORY_COVERURL, category.getCoverUrl());
        message.put(CategoryColumns.CATEGORY_STORY_COUNT, category.getStoryCount());
        // Stored as 1 or 0, and getCategorys maps only 1 back to true.
        message.put(CategoryColumns.CATEGORY_HASCHILD, (category.isHasChild() ? 1 : 0));
        message.put(CategoryColumns.CATEGORY_PARENTID, parentId);

        // The old charge entry is removed first, so a category that became free keeps no stale
        // price. For example, cost type 0 leaves no entry, while cost type 2 stores gold,
        // free-story count and type.
        chargeInfoDBService.delete(true, category.getId());
        // 收费分类才记录收费信息
        if (0 != category.getCostType()) {
            chargeInfoDBService.insertSpecialChargeInfo(category.getId(), category.getCostGold(), category.getFreeStoryCount(), category.getCostType());
        }

        long index = 0;
        // Only _id is a key, so REPLACE never fires and each call appends a row; re-inserting the
        // same category without deleting first leaves two rows. A value of -1 means the insert
        // failed.
        index = db.insertWithOnConflict(TABLE_CATEGORY, null, message, SQLiteDatabase.CONFLICT_REPLACE);
        if (index != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The results of single inserts are dropped, so this returns true for any list, including an
     * empty one. Every item shares the given userId and parentId.
     */
    public boolean insertCategorys(List<MediaCategoryDTO> categorys, String userId, String parentId) {
        for (MediaCategoryDTO category : categorys) {
            insertCategory(category, userId, parentId);
        }

        return true;
    }

    public void deleteCategory(String userId, String parentId) {
        String whereCondition;
        String[] whereArgs;
        // In SQL, "= ?" never matches NULL, so top-level rows, stored with a null parent, need IS
        // NULL instead.
        if (parentId == null) {
            whereCondition = CategoryDBService.CategoryColumns.USER_ID.concat(" = ? ") + " and " +
                    CategoryDBService.CategoryColumns.CATEGORY_PARENTID.concat(" is null ");
            whereArgs = new String[]{userId};
        } else {
            whereCondition = CategoryDBService.CategoryColumns.USER_ID.concat(" = ? ") + " and " +
                    CategoryDBService.CategoryColumns.CATEGORY_PARENTID.concat(" = ? ");
            whereArgs = new String[]{userId, parentId};
        }

        db.delete(CategoryDBService.TABLE_CATEGORY, whereCondition, whereArgs);
    }

    public void deleteCategorys(String userId) {
        String whereCondition = CategoryDBService.CategoryColumns.USER_ID.concat(" = ? ");
        String[] whereArgs = new String[]{userId};

        // Removes every level for the user, top-level and children alike.
        db.delete(CategoryDBService.TABLE_CATEGORY, whereCondition, whereArgs);
    }

    public List<MediaCategoryDTO> getCategorys(String userId, String parentId, boolean isAll) {
        List<MediaCategoryDTO> categorys = new ArrayList<MediaCategoryDTO>();
        String[] typeColum = new String[]{
                CategoryColumns.CATEGORY_ID,
                CategoryColumns.CATEGORY_NAME,
                CategoryColumns.CATEGORY_COVERURL,
                CategoryColumns.CATEGORY_STORY_COUNT,
                CategoryColumns.CATEGORY_PARENTID,
                CategoryColumns.CATEGORY_HASCHILD,
        };

        String typeSel = "";
        String[] typeSelArgs = null;

        // A null or empty parentId both mean the top level, matched by a null parent column.
        if (TextUtils.isEmpty(parentId)) {
            typeSel = TABLE_CATEGORY.concat(".").concat(CategoryColumns.USER_ID) + " =? and " +
                    CategoryColumns.CATEGORY_PARENTID + " is null ";
            typeSelArgs = new String[]{userId};
        } else {
            typeSel = TABLE_CATEGORY.concat(".").concat(CategoryColumns.USER_ID) + " =?  and  " +
                    TABLE_CATEGORY.concat(".").concat(CategoryColumns.CATEGORY_PARENTID + " =?  and " + CategoryColumns.CATEGORY_PARENTID + " is not null ");
            typeSelArgs = new String[]{userId, parentId};
        }
        if (!isAll) {
            // For example, userId "u", parentId "p" and isAll false yield category.userID =? and
            // category.parentId =? and parentId is not null and StoryCount >0 with arguments u and
            // p, so empty categories are skipped.
            typeSel += " and " + CategoryColumns.CATEGORY_STORY_COUNT + " >0 ";
        }
        String sortOrder = TABLE_CATEGORY.concat(".").concat(CategoryColumns.CATEGORY_ID);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CATEGORY, typeColum, typeSel, typeSelArgs, null, null, null);
            // No rows, or an exception below, yields an empty or partly filled list rather than
            // null; rows come back in whatever order the database returns them.
            if (cursor == null || !cursor.moveToFirst()) {
                return categorys;
            }
            do {
                MediaCategoryDTO mediaCategoryDTO = new MediaCategoryDTO();
                if (cursor != null) {
                    mediaCategoryDTO.setId(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_ID)));
                    mediaCategoryDTO.setName(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_NAME)));
                    mediaCategoryDTO.setCoverUrl(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_COVERURL)));
                    mediaCategoryDTO.setStoryCount(cursor.getInt(cursor.getColumnIndex(CategoryColumns.CATEGORY_STORY_COUNT)));
                    mediaCategoryDTO.setHasChild(cursor.getInt(cursor.getColumnIndex(CategoryColumns.CATEGORY_HASCHILD)) == 1 ? true : false);
                    categorys.add(mediaCategoryDTO);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categorys;
    }

    /**
     * parentId is left nullable so top-level rows can be stored with null, and StoryCount and
     * HasChild default to 0.
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append(" CREATE TABLE IF NOT EXISTS ")
                .append(CategoryDBService.TABLE_CATEGORY).append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(CategoryDBService.CategoryColumns.USER_ID).append(" TEXT NOT NULL,")
                .append(CategoryDBService.CategoryColumns.CATEGORY_ID).append(" TEXT,")
                .append(CategoryDBService.CategoryColumns.CATEGORY_NAME).append(" TEXT,")
                .append(CategoryDBService.CategoryColumns.CATEGORY_COVERURL).append(" TEXT,")
                .append(CategoryDBService.CategoryColumns.CATEGORY_HASCHILD).append(" INTEGER DEFAULT 0,")
                .append(CategoryDBService.CategoryColumns.CATEGORY_PARENTID).append(" TEXT,")
                .append(CategoryDBService.CategoryColumns.CATEGORY_STORY_COUNT).append(" INTEGER DEFAULT 0);")
        ;

        db.execSQL(sb.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + CategoryDBService.TABLE_CATEGORY);
    }

    /**
     * Makes no change for any version; columns added later go through tableAddColumn.
     */
    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {
    }

    public static final class CategoryColumns {
        public static final String USER_ID = "userID";
        public static final String CATEGORY_ID = "categoryId";
        public static final String CATEGORY_NAME = "categoryName";
        public static final String CATEGORY_COVERURL = "categoryCoverUrl";
        public static final String CATEGORY_HASCHILD = "HasChild";
        public static final String CATEGORY_PARENTID = "parentId";
        public static final String CATEGORY_STORY_COUNT = "StoryCount";
    }

    //给BBS category表添加了新的列。
    public static void tableAddColumn(SQLiteDatabase db, String column_name, String type, int dbVersion) {
        // Only databases older than version 23 are altered. The type is appended right after the
        // column name, so it must start with a space, for example " TEXT".
        if (dbVersion < 23) {
            StringBuffer sql = new StringBuffer();
            sql.append(" alter table ");
            sql.append(TABLE_CATEGORY);
            sql.append(" add ");
            sql.append(column_name);
            sql.append(type);
            db.execSQL(sql.toString());
        }
    }
}
