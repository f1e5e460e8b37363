/*
 * Caches image bytes per story id in the imageCache table. insertImageCache replaces a story's row
 * by deleting and then inserting, and updateImageCache overwrites the bytes only of rows that
 * already exist. The two getImageCache overloads read the bytes for one story, or for a batch of
 * stories in a single IN query. The read and delete paths swallow SQLException and return null or
 * an empty map instead.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.StoryExpandDTO;

import java.util.HashMap;
import java.util.List;

/**频道文章图片缓存
 * */
public class ImageDBService {


    private SQLiteDatabase db;
    public static final String TABLE_Image = "imageCache";

    /**
     * Column names shared by tableCreate and the queries; the table also has an autoincrement _id.
     */
    public final class ImageColumns {
        public static final String STORYID = "StoryId";/*文章ID*/
        public static final String IMAGEBYTES = "ImageBytes";/*图片二进制数据*/
    }

    public ImageDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**获取图片缓存之*/
    public <T extends StoryExpandDTO> HashMap<String, byte[]> getImageCache(List<T> dtos) {
        // Maps story id to bytes for those stories that have a cached row; others are simply
        // absent, and a null or empty list gives an empty map.
        HashMap<String, byte[]> caches = new HashMap<>();
        if(dtos != null && dtos.size() > 0){
            // One placeholder per story, so ids are bound rather than spliced into the SQL. For
            // example, three stories give "StoryId in(?,?,?)" with their three ids as arguments.
            // SQLite caps the number of bound parameters, so a very long list can make the query
            // throw, which leaves the map empty.
            StringBuffer paramIdBuf = new StringBuffer();
            String[] paramIds = new String[dtos.size()];
            paramIdBuf.append(ImageColumns.STORYID).append(" in(");
            for (int i = 0; i <dtos.size() ; i++) {
                paramIdBuf.append("?");
                // The id is turned into text because STORYID is a TEXT column.
                paramIds[i] = String.valueOf(dtos.get(i).getId());
                if(i != (dtos.size() - 1)){
                    paramIdBuf.append(",");
                }
            }
            paramIdBuf.append(")");
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_Image, null, paramIdBuf.toString(), paramIds, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // If two rows share a story id, the later row read replaces the earlier
                        // one in the map.
                        caches.put(cursor.getString(cursor.getColumnIndex(ImageColumns.STORYID)), cursor.getBlob(cursor.getColumnIndex(ImageColumns.IMAGEBYTES)));
                    } while (cursor.moveToNext());
                }
            }catch (SQLException e) {

            }finally {
                if(cursor!=null) cursor.close();
            }

        }

        return caches;
    }

    /**获取图片缓存二进制数据
     *@param storyId 频道文章ID*/
    public byte[] getImageCache(String storyId) {
        byte[] blob = null;
        // An empty or null id returns null without a query, the same as a miss.
        if(TextUtils.isEmpty(storyId)){
            return blob;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_Image, null, ImageColumns.STORYID + "=?", new String[]{storyId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                blob = cursor.getBlob(cursor.getColumnIndex(ImageColumns.IMAGEBYTES));
            }
        }catch (SQLException e) {
            // On a query error, null is returned like a miss, and the finally block still closes
            // the cursor.
            return blob;
        }finally {
            if(cursor!=null) cursor.close();
        }
        return blob;
    }

    /**
     * 删除图片缓存
     * @param storyId 频道文章ID
     */
    public void deleteImageCache(String storyId) {
        try {
            String where = ImageColumns.STORYID + "= ?";
            String[] params = new String[]{storyId};
            db.delete(TABLE_Image, where, params);
        } catch (SQLException e) {

        }
    }

    /*更新*/
    public void updateImageCache(String storyId, byte[] bytes) {
        ContentValues cv = new ContentValues();
        cv.put(ImageColumns.IMAGEBYTES,bytes);
        // Changes only rows that already exist, so nothing is written for an unknown story, and
        // SQLException is not caught here.
        db.update(TABLE_Image, cv , ImageColumns.STORYID + "= ?", new String[]{storyId});
    }

    /**
     * 存储到本地
     */
    public void insertImageCache(String storyId, byte[] bytes) {
        try {
            // Deleting first keeps one row per story. deleteImageCache catches its own
            // SQLException, so the insert still runs if the delete failed.
            deleteImageCache(storyId);
            ContentValues cv = new ContentValues();
            cv.put(ImageColumns.IMAGEBYTES,bytes);
            cv.put(ImageColumns.STORYID,storyId);
            db.insert(TABLE_Image, null, cv);
        }catch (SQLException e){

        }
    }

    /**
     * 创建图片缓存表
     */
    public static void tableCreate(SQLiteDatabase db){
        StringBuffer sb = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
        sb.append(ImageDBService.TABLE_Image)
                .append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(ImageColumns.IMAGEBYTES).append(" BLOB,")
                .append(ImageColumns.STORYID).append(" TEXT);");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * 删除图片缓存表
     */
    public static void tableDelete(SQLiteDatabase db){
        // Drops the table and all cached bytes; tableCreate must run again before the instance
        // methods can use it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Image);
    }

    /**
     * 升级图片缓存表
     * @param dbVersion 本地DB版本
     */
    public static void tableUpdate(SQLiteDatabase db,int dbVersion){
        //数据库升级版本改变时候才升级
    }
}
