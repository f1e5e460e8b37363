/*
 * Stores each user's story categories in the SQLite table MyStoryType and reads them back as
 * ExtPlayList objects, keyed by user id plus type id or type name. An instance works on the one
 * writable database it obtains in its constructor, while the static tableCreate and tableDelete
 * act on the database passed to them. The category reads replace stored typeCount values with live
 * counts that getStoryNumbers computes from the MyCustom, MyDownload, MyCollect, MySpeak and
 * MyRecentPlay tables, so those tables must exist whenever categories are listed. The isSystem and
 * isUpload flags, each 0 or 1, split system categories from custom ones and uploaded categories
 * from pending ones.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.PlayListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDbService {

    /**
     * Table name shared by every query below and by the DDL in tableCreate and tableDelete.
     */
    public static final String TABLE_MY_STORY_TYPE = "MyStoryType";
    /**
     * Obtained once per instance and reused by every instance method; it is never closed here.
     */
    private SQLiteDatabase db;

    public MyDbService(Context context) {
        // Opening the database here means constructing the service can already trigger schema
        // creation or upgrade through the helper.
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * 插入
     *
     */
    public boolean insertMyStoryType(ExtPlayList storyType, String userId) {

        // The pinyin-style column typeNamePY is derived from the name at insert time, and
        // getCustomTypes later sorts on it.
        ContentValues values = new ContentValues();
        values.put(MyStoryTypeColumns.USER_ID, userId);
        values.put(MyStoryTypeColumns.TYPE_COUNT, storyType.getCount());
        values.put(MyStoryTypeColumns.TYPE_ID, storyType.getId());
        values.put(MyStoryTypeColumns.TYPE_ISSYSTEM, storyType.getIsSystem());
        values.put(MyStoryTypeColumns.TYPE_ISUPLOAD, storyType.getIsUpload());
        values.put(MyStoryTypeColumns.TYPE_NAME, storyType.getName());
        values.put(MyStoryTypeColumns.TYPE_NAME_PY, Helpers.converterToSpell(storyType.getName()));

        // The table has no unique key on user and name; only _id is a primary key, and it is not
        // in values. Deleting same-name rows first keeps at most one row per user and name, so
        // CONFLICT_REPLACE has nothing to match here. Without the delete, repeated inserts would
        // stack duplicate rows, and getTypeIdByTypeName would then return only the first of them.
        try {
            StringBuffer whereSB = new StringBuffer();
            whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ").append(MyStoryTypeColumns.TYPE_NAME).append("=?") ;
            db.delete(TABLE_MY_STORY_TYPE, whereSB.toString(), new String[]{ userId, storyType.getName()});

            long rowID = db.insertWithOnConflict(TABLE_MY_STORY_TYPE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // insertWithOnConflict reports a failed insert as -1 rather than throwing, so that is
            // the only path that yields false.
            if (rowID == -1) {
                return false;
            }
        } catch (SQLException e) {

        }
        return true;
    }

    public boolean insertMyStoryTypes(List<ExtPlayList> storyTypes, String userId){
        // Each playlist is written independently through insertMyStoryType, so a name that appears
        // twice in the list keeps only its last entry.
        for (ExtPlayList playList : storyTypes) {
            insertMyStoryType(playList , userId);
        }
        return true;
    }

    /**
     * 删除指定故事分类信息
     *
     * @param typeId
     */
    public void deleteMyStoryType(String typeId, String userid) {
        // Matches on user and typeId together, so the same typeId held under another user is left
        // untouched.
        db.delete(TABLE_MY_STORY_TYPE, MyStoryTypeColumns.USER_ID.concat(" = ? ") + " and " + MyStoryTypeColumns.TYPE_ID.concat(" = ? "),
                new String[]{userid, typeId});
    }

    /**
     * 删除表中所有信息
     */
    public void deleteMyStoryTypes(String userId) {
        // Removes every category of this user, system and custom alike.
        db.delete(TABLE_MY_STORY_TYPE, MyStoryTypeColumns.USER_ID.concat(" = ? "), new String[]{userId});
    }

    /**
     * 删除表中所有已经上传的信息
     */
    public void deleteUploadMyStoryTypes(String userId) {
        // Keeps rows with isUpload = 0, so categories still pending upload survive this call.
        StringBuffer whereSB = new StringBuffer();
        whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ")
         .append(MyStoryTypeColumns.TYPE_ISUPLOAD).append("=1 ");
        db.delete(TABLE_MY_STORY_TYPE, whereSB.toString(), new String[]{userId});
    }

    /**
     * 删除历史没有作用的数据
     */
    public void deleteOldCache(String userId){
        // Only system rows (isSystem = 1) whose name equals the fixed literal passed as the second
        // argument are removed for this user.
        StringBuffer whereSB = new StringBuffer();
        whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ")
                .append(MyStoryTypeColumns.TYPE_ISSYSTEM).append("=1 and ").append(MyStoryTypeColumns.TYPE_NAME).append("=? ");
        db.delete(TABLE_MY_STORY_TYPE, whereSB.toString(), new String[]{userId, "我录制的"});
    }

    /**
     * Renames the category identified by typeId for this user; only the typeName column is
     * written.
     */
    public void updateMyStoryType(String userId,String typeId, String newTypeName) {
        ContentValues values = new ContentValues();
        values.put(MyStoryTypeColumns.TYPE_NAME, newTypeName);

        db.update(TABLE_MY_STORY_TYPE, values, MyStoryTypeColumns.TYPE_ID .concat(" = ?") + " and " + MyStoryTypeColumns.USER_ID.concat(" = ?"), new String[]{typeId,userId});
    }

    /**
     * Re-keys a category: rows matching oldTypeId for this user get newTypeId and the given upload
     * flag, so later lookups must use newTypeId.
     */
    public void updateMyStoryType(String userId,String oldTypeId, String newTypeId, int isUpload) {
        ContentValues values = new ContentValues();
        values.put(MyStoryTypeColumns.TYPE_ID, newTypeId);
        values.put(MyStoryTypeColumns.TYPE_ISUPLOAD, isUpload);

        db.update(TABLE_MY_STORY_TYPE, values, MyStoryTypeColumns.TYPE_ID .concat(" = ?") + " and " + MyStoryTypeColumns.USER_ID.concat(" = ?"), new String[]{oldTypeId,userId});
    }

    /**
     * 获取我的故事 包括系统分类和自定义分类
     */
    public List<ExtPlayList> getMyStoryTypes(String userId) {
        // System categories come first, then custom ones sorted by typeNamePY. Each half runs its
        // own getStoryNumbers query.
        List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();

        storyTypes.addAll(getSystemTypes(userId));
        storyTypes.addAll(getCustomTypes(userId));

        return storyTypes;
    }

    /**
     * @return 获取系统分类
     */
    public List<ExtPlayList> getSystemTypes(String userId) {
        List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();
        // Live counts keyed by playlist id, plus the fixed keys myDowload, myCollect, myCreate and
        // myRecentPlay.
        HashMap<String, Integer> numbers = getStoryNumbers(userId);

        String types[] = new String[]{
                MyStoryTypeColumns.TYPE_ID, MyStoryTypeColumns.TYPE_NAME, MyStoryTypeColumns.TYPE_COUNT,
                MyStoryTypeColumns.TYPE_ISSYSTEM, MyStoryTypeColumns.TYPE_ISUPLOAD};
        StringBuffer whereSB = new StringBuffer();
        whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ")
                .append(MyStoryTypeColumns.TYPE_ISSYSTEM).append("=?");

        String[] selectionArgs = new String[]{userId,"1"};
        // Every selected row has isSystem = 1, so ordering on that column leaves the row order to
        // SQLite.
        String order = MyStoryTypeColumns.TYPE_ISSYSTEM;

        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_MY_STORY_TYPE, types, whereSB.toString(), selectionArgs,
                    null, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        ExtPlayList type = getTypesFromCursor(cursor, userId);

                        // System rows store the ids that PlayListUtil reports for its built-in
                        // playlists. Those ids are translated here to the fixed keys used by the
                        // union rows in getStoryNumbers. A null id makes equals throw; the catch
                        // below then returns only the rows read before it.
                        String playListId = type.getId();
                        if (playListId.equals(PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.downloadPlaylist))) {
                            playListId = "myDowload";
                        } else if (playListId.equals(PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.publishPlaylist))) {
                            playListId = "myCreate";
                        } else if (playListId.equals(PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.collectPlaylist))) {
                            playListId = "myCollect";
                        } else if (playListId.equals(PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.recentPlaylist))) {
                            playListId = "myRecentPlay";
                        }
                        // A zero live count keeps the stored typeCount, except for the download
                        // key, which the next branch sets even when it is zero. For example, a
                        // user with no MyDownload rows gets number 0 for myDowload, the first test
                        // fails, the second sets count 0, and any stored count is replaced.
                        if (numbers.containsKey(playListId) && numbers.get(playListId) != 0) {
                            type.setCount(numbers.get(playListId));
                        } else if (numbers.containsKey("myDowload") && playListId.equals("myDowload")){
                            type.setCount(numbers.get(playListId));
                        }

                        storyTypes.add(type);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return storyTypes;
    }

    /**
     * @return 获取自定义分类
     */
    public List<ExtPlayList> getCustomTypes(String userId) {
        // Custom categories are the rows with isSystem = 0, returned in typeNamePY order.
        List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();
        HashMap<String, Integer> numbers = getStoryNumbers(userId);

        String types[] = new String[]{
                MyStoryTypeColumns.TYPE_ID, MyStoryTypeColumns.TYPE_NAME, MyStoryTypeColumns.TYPE_COUNT,
                MyStoryTypeColumns.TYPE_ISSYSTEM, MyStoryTypeColumns.TYPE_NAME_PY, MyStoryTypeColumns.TYPE_ISUPLOAD};

        StringBuffer whereSB = new StringBuffer();
        whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ").append(MyStoryTypeColumns.TYPE_ISSYSTEM).append("=?");

        String[] selectionArgs = new String[]{userId ,"0"};
        String order = MyStoryTypeColumns.TYPE_NAME_PY;

        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_MY_STORY_TYPE, types, whereSB.toString(), selectionArgs,
                    null, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        ExtPlayList type = getTypesFromCursor(cursor, userId);
                        // Counts come from MyCustom rows grouped by PlayListId, so a category with
                        // no stories, or a zero count, keeps its stored typeCount.
                        if (numbers.containsKey(type.getId()) && numbers.get(type.getId()) != 0){
                            type.setCount(numbers.get(type.getId()));
                        }
                        storyTypes.add(type);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return storyTypes;
    }

    /**
     * @return 获取自定义分类 - 未上传的
     */
    public List<ExtPlayList> getUnUploadCustomTypes(String userId) {
        // Pending categories are those whose isUpload column is 0.
        return getCustomTypes(userId, false);
    }

    /**
     * @return 获取自定义分类 - 上传后的
     */
    public List<ExtPlayList> getUploadedCustomTypes(String userId){
        return getCustomTypes(userId ,true);
    }

    /**
     * The upload filter is written into the SQL as a literal, so userId is the only bound argument
     * and selectionArgs has one element.
     */
    private List<ExtPlayList> getCustomTypes(String userId, boolean isUpload) {
        List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();
        HashMap<String, Integer> numbers = getStoryNumbers(userId);

        String types[] = new String[]{
                MyStoryTypeColumns.TYPE_ID, MyStoryTypeColumns.TYPE_NAME, MyStoryTypeColumns.TYPE_COUNT,
                MyStoryTypeColumns.TYPE_ISSYSTEM, MyStoryTypeColumns.TYPE_NAME_PY, MyStoryTypeColumns.TYPE_ISUPLOAD};

        StringBuffer whereSB = new StringBuffer();
        whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ").append(MyStoryTypeColumns.TYPE_ISSYSTEM).append("=0  and ")
                .append(MyStoryTypeColumns.TYPE_ISUPLOAD).append(isUpload ? "=1 " : "=0 ");

        String[] selectionArgs = new String[]{userId};
        String order = MyStoryTypeColumns.TYPE_NAME_PY;

        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_MY_STORY_TYPE, types, whereSB.toString(), selectionArgs,
                    null, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        ExtPlayList type = getTypesFromCursor(cursor, userId);
                        // Same count overlay as in the public getCustomTypes: only non-zero live
                        // counts replace the stored value.
                        if (numbers.containsKey(type.getId()) && numbers.get(type.getId()) != 0){
                            type.setCount(numbers.get(type.getId()));
                        }
                        storyTypes.add(type);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return storyTypes;
    }
    /**
     * 根据自定义分类 获取 未上传的故事内容
     */
    public List<UpdateStoryEntity> getUpdateStoryEntities(String userId , String typeId){
        // Reads from MyCustom rather than from this class's table, and returns the stories that
        // are filed under typeId and have IsUpload = 0.
        List<UpdateStoryEntity> storyEntities = new ArrayList<>();

        String types[] = new String[]{
                "StoryId"
        };
        StringBuffer whereSB = new StringBuffer();
        whereSB.append("UserID").append("=?").append(" and ").append("PlayListId").append("=? and ")
                .append("IsUpload").append("=0 ");

        String[] selectionArgs = new String[]{userId ,typeId};

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "MyCustom", types, whereSB.toString(), selectionArgs,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        UpdateStoryEntity updateStoryEntity = new UpdateStoryEntity();
                        // Each entity gets order 0; the rows come back in no requested order,
                        // since the query passes no orderBy.
                        updateStoryEntity.setOrder(0);
                        updateStoryEntity.setStoryId(cursor.getString(cursor.getColumnIndex("StoryId")));
                        storyEntities.add(updateStoryEntity);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return storyEntities;
    }

    /**
     * 根据名称获取分类id
     * @param userId
     * @param typeName
     */
    public String getTypeIdByTypeName(String userId, String typeName) {
        // Stays null when no row matches or the query throws.
        String typeId = null;
        Cursor cursor = null;
        try {
            StringBuffer whereSB = new StringBuffer();
            whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ")
                    .append(MyStoryTypeColumns.TYPE_NAME).append("=?");

            cursor = db.query(
                    TABLE_MY_STORY_TYPE, new String[]{MyStoryTypeColumns.TYPE_ID}, whereSB.toString(),
                    new String[]{userId,typeName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read; insertMyStoryType keeps one row per user
                // and name, so for rows written through it there is at most one match.
                typeId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return typeId;
    }

    /**
     * 获取故事数量
     */
    public int getStorysCount(String userId, String playListId) {
        // Returns 0 both when the category row is missing and when the query fails.
        int typeCount = 0;

        Cursor cursor = null;
        try {
            StringBuffer whereSB = new StringBuffer();
            whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ").append(MyStoryTypeColumns.TYPE_ID).append("=?");

            cursor = db.query(
                    TABLE_MY_STORY_TYPE, new String[]{MyStoryTypeColumns.TYPE_COUNT}, whereSB.toString(),
                    new String[]{userId ,playListId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                typeCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return typeCount;
    }

    /**
     * 更新故事数量
     */
    public void updateStorysCount(String userId, String playListId, int count) {
        // Overwrites typeCount with an absolute value; when no row matches user and type id,
        // nothing is written and no row is created.
        ContentValues values = new ContentValues();
        values.put(MyStoryTypeColumns.TYPE_COUNT, count);

        StringBuffer whereSB = new StringBuffer();
        whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ").append(MyStoryTypeColumns.TYPE_ID).append("=?");
        try {
            // An SQLException is swallowed here, so callers get no signal that the update failed.
            db.update(TABLE_MY_STORY_TYPE, values, whereSB.toString(), new String[]{userId,playListId});
        } catch (SQLException e) {
        }
    }

    /**
     * Read-modify-write on typeCount: a stored 5 plus typeCount 2 writes 7, and a negative
     * typeCount lowers it. With no matching row the read gives 0, the update then affects no rows,
     * and the category stays absent.
     */
    public void StorysCountAdd(String userId, String playListId, int typeCount) {
        int interType = getStorysCount(userId,playListId);
        int nowType = interType + typeCount;
        updateStorysCount(userId, playListId, nowType);
    }

    /**
     * 检查分类是否已上传
     */
    public boolean checkPlayListIsUpload(String userId, String palyListId){
        // True only when a row for this user and playlist exists with isUpload = 1. A missing row
        // and a query failure both give false.
        boolean isUpload = false;

        Cursor cursor = null;
        try {
            StringBuffer whereSB = new StringBuffer();
            whereSB.append(MyStoryTypeColumns.USER_ID).append("=?").append(" and ")
                    .append(MyStoryTypeColumns.TYPE_ID).append("=?").append(" and ")
                    .append(MyStoryTypeColumns.TYPE_ISUPLOAD).append("=1 ");

            cursor = db.query(
                    TABLE_MY_STORY_TYPE, new String[]{MyStoryTypeColumns.TYPE_ID}, whereSB.toString(),
                    new String[]{userId,palyListId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isUpload = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return isUpload;
    }

    private ExtPlayList getTypesFromCursor(Cursor cursor, String userId) {
        // The columns are looked up by name, so the cursor must project typeId, typeName,
        // typeCount, isSystem and isUpload. Every query that calls this method selects all five,
        // while typeNamePY is selected but not read.
        ExtPlayList storyType = new ExtPlayList();
        if (cursor != null) {
            storyType.setId(userId);
            // The second setId overwrites the user id set on the line above, so the id returned is
            // always the stored typeId.
            storyType.setId(cursor.getString(cursor.getColumnIndex(MyStoryTypeColumns.TYPE_ID)));
            storyType.setName(cursor.getString(cursor.getColumnIndex(MyStoryTypeColumns.TYPE_NAME)));
            storyType.setCount(cursor.getInt(cursor.getColumnIndex(MyStoryTypeColumns.TYPE_COUNT)));
            storyType.setIsSystem(cursor.getInt(cursor.getColumnIndex(MyStoryTypeColumns.TYPE_ISSYSTEM)));
            storyType.setIsUpload(cursor.getInt(cursor.getColumnIndex(MyStoryTypeColumns.TYPE_ISUPLOAD)));
        }
        return storyType;
    }

    /**
     * 把旧账号中新账号没有同名的分类复制到新账号下，标记为未上传
     */
    public void synAccountData(String oldUserId,String newUserId){
        // Both lists come from getMyStoryTypes, so the counts copied are the live counts for the
        // old user, not the raw stored typeCount.
        List<ExtPlayList> exts = getMyStoryTypes(oldUserId);
        List<ExtPlayList> newExts = getMyStoryTypes(newUserId);

        // Used as a set of category names that the new account already has; key and value are the
        // same name.
        HashMap<String,String> idNames = new HashMap<>();

        if (newExts != null && newExts.size() > 0){
            for (ExtPlayList extPlayList : newExts){
                if (!idNames.containsKey(extPlayList.getName())) {
                    idNames.put(extPlayList.getName() , extPlayList.getName());
                }
            }
        }

        if (exts != null && exts.size() > 0){
            for (ExtPlayList extPlayList : exts){
                // Example: the new account has A and B, and the old one has B and C. Only C is
                // inserted under newUserId, keeping its old typeId, isSystem flag and count, with
                // isUpload set to 0.
                if (!idNames.containsKey(extPlayList.getName())) {
                    extPlayList.setIsUpload(0);
                    insertMyStoryType(extPlayList,newUserId);
                }
            }
        }
    }

    private HashMap<String,Integer> getStoryNumbers(String userId){
        // Each union arm returns rows shaped (PlayListId, number). The four fixed arms use
        // count(*) without group by, so each gives exactly one row, even when the count is 0.
        HashMap<String, Integer> numbers = new HashMap<>();

        StringBuffer sb = new StringBuffer();
        // The five placeholders are bound in order, all to userId, which is why the argument array
        // repeats it five times. The MyCustom arm counts only rows with a non-null StoryId and
        // groups them per playlist.
        sb.append(" select ").append("PlayListId").append("  as  ").append("PlayListId").append(" , count(*) as number from ").append("MyCustom")
                .append(" where ").append("StoryId").append(" is not null and ").append("UserID").append("=?").append(" group by ").append("PlayListId")
                .append(" union select 'myDowload' as ").append("PlayListId").append(" , count(*) as number from ").append("MyDownload")
                .append(" where ").append("UserID").append("=?")
                .append(" union select 'myCollect' as ").append("PlayListId").append(" , count(*) as number from ").append("MyCollect")
                .append(" where ").append("UserID").append("=?")
                .append(" union select 'myCreate' as ").append("PlayListId").append(" , count(*) as number from ").append("MySpeak")
                .append(" where ").append("UserId").append("=?")
                .append(" union select 'myRecentPlay' as ").append("PlayListId").append(" , count(*) as number from ").append("MyRecentPlay")
                .append(" where ").append("UserID").append("=?");

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sb.toString(), new String[] {userId ,userId,userId,userId,userId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor != null) {
                        String playlistId = cursor.getString(cursor.getColumnIndex("PlayListId"));
                        int number = cursor.getInt(cursor.getColumnIndex("number"));

                        // UNION drops exact duplicate rows, but two rows can still share an id
                        // with different numbers. In that case the first row the cursor yields is
                        // kept. Rows with an empty or null id are skipped.
                        if (!TextUtils.isEmpty(playlistId) && !numbers.containsKey(playlistId)) {
                            numbers.put(playlistId, number);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return numbers;
    }

    /**
     * 创建表
     *
     * @param db
     */
    public static void tableCreate(SQLiteDatabase db) {
        // The column defaults make isSystem and isUpload 1 and typeCount 0 when an insert omits
        // them. userID is the only column declared NOT NULL besides _id.
        StringBuffer sb = new StringBuffer();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MY_STORY_TYPE).append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(MyStoryTypeColumns.USER_ID).append(" TEXT NOT NULL,")
                .append(MyStoryTypeColumns.TYPE_ID).append(" TEXT,")
                .append(MyStoryTypeColumns.TYPE_NAME).append(" TEXT,")
                .append(MyStoryTypeColumns.TYPE_NAME_PY).append(" TEXT,")
                .append(MyStoryTypeColumns.TYPE_COUNT).append(" INTEGER DEFAULT 0,")
                .append(MyStoryTypeColumns.TYPE_ISSYSTEM).append(" INTEGER DEFAULT 1,")
                .append(MyStoryTypeColumns.TYPE_ISUPLOAD).append(" INTEGER DEFAULT 1 ");
        sb.append(");");

        // IF NOT EXISTS makes this a no-op when the table is already present, so it is safe to
        // call again on an existing database.
        db.execSQL(sb.toString());
    }

    /**
     * 更新表结构
     *
     * @param db
     */
    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
    }

    /**
     * 删除表结构
     *
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db) {
        // Drops all stored categories for every user along with the schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_STORY_TYPE);
    }

    /**
     * Column names shared by the DDL in tableCreate and every query here, so a rename here changes
     * both the schema and the queries built from it.
     */
    public static final class MyStoryTypeColumns {
        public static final String USER_ID = "userID";
        public static final String TYPE_ID = "typeId";
        public static final String TYPE_NAME = "typeName";
        public static final String TYPE_NAME_PY = "typeNamePY";
        public static final String TYPE_COUNT = "typeCount";
        public static final String TYPE_ISSYSTEM = "isSystem";
        public static final String TYPE_ISUPLOAD = "isUpload";
    }
}
