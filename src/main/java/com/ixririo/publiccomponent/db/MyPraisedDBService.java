/*
 * Keeps a per-user list of praised stories: MyPraised holds one (UserID, StoryId) link row per
 * praise, and the story details live in the shared Story table, written and parsed through
 * StoryDBService. Reads join Story with the links and left-join SSChargeInfo, so each result row
 * carries story columns plus any charge columns. Inserts write the Story row first and then the
 * link. Deletes clear the praise flag on Story, drop the Story row only when no other list of that
 * user still references it, remove the link, and then push the new link count to the praise
 * playlist through MyDbService.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.PlayListUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPraisedDBService {

    /**
     * Table name used by every statement here and by tableCreate and tableDelete.
     */
    public static final String TABLE_MYPRAISED = "MyPraised";

    /**
     * Column names of MyPraised. STORYID matches Story.StoryId and USER_ID matches Story.userID in
     * the joins below.
     */
    public final class MyPraisedColumns {

        // userID
        public static final String USER_ID = "UserID";

        // 故事ID
        public static final String STORYID = "StoryId";

    }

    /**
     * Writable handle opened once in the constructor and reused by every query, insert, delete and
     * transaction in this instance.
     */
    private SQLiteDatabase db;

    /**
     * Kept so synStorysNumber can build a MyDbService on each call.
     */
    private Context mContext;

    /**
     * Owns the Story table: it inserts story rows and turns a joined cursor row into a
     * CategoryStoryResponseDTO.
     */
    private StoryDBService dbService;

    public MyPraisedDBService(Context context) {
        this.mContext = context;

        dbService = new StoryDBService(mContext);

        // Taken from the shared BBSDatabase helper rather than a helper of its own, so these
        // tables sit in the same database as Story and the other list tables.
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    // 获取用户已赞过的面板列表
    public List<CategoryStoryResponseDTO> queryPraisedStorys(String userID) {
        List<CategoryStoryResponseDTO> dtos = new ArrayList<CategoryStoryResponseDTO>();
        Cursor cursor = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // A story appears only if it has both a link row and a Story row for the same user,
            // because the join matches on StoryId and user ID together. The left join keeps
            // stories that have no SSChargeInfo row. Rows come back sorted by NamePY descending.
            buffer.append("SELECT ").append("a").append(".*,").append("c").append(".*")
                    .append("  FROM ").append("Story").append(" a")
                    .append(" INNER JOIN ").append(TABLE_MYPRAISED).append(" b")
                    .append(" ON ").append("a").append(".").append("StoryId")
                    .append("=").append("b").append(".").append(MyPraisedColumns.STORYID)
                    .append(" and ").append("a").append(".").append("userID")
                    .append("=").append("b").append(".").append(MyPraisedColumns.USER_ID)
                    .append(" left join ").append("SSChargeInfo").append(" c")
                    .append(" ON ").append("a").append(".").append("StoryId")
                    .append("=").append("c").append(".").append("SSID")
                    .append(" WHERE ").append("b").append(".").append(MyPraisedColumns.USER_ID).append(" =?")
                    .append(" order by ").append("NamePY").append(" desc ");
            // The user ID is bound as a parameter instead of concatenated into the SQL.
            cursor = db.rawQuery(buffer.toString(), new String[] { userID });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows the parser returns null for are skipped, so the list can be shorter
                    // than the number of joined rows.
                    CategoryStoryResponseDTO dto = dbService.analyticStoryExpandDTO(cursor);
                    if (dto != null) {
                        dtos.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null. It is empty when nothing matches or when an SQLException was caught.
        return dtos;
    }

    // 获取用户已赞指定的面板
    public CategoryStoryResponseDTO queryPraisedStory(String userID, String storyId) {
        CategoryStoryResponseDTO dto = null ;
        Cursor cursor = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Same join as queryPraisedStorys, narrowed to one story ID and with no ordering.
            buffer.append("SELECT ").append("a").append(".*,").append("c").append(".*")
                    .append("  FROM ").append("Story").append(" a")
                    .append(" INNER JOIN ").append(TABLE_MYPRAISED).append(" b")
                    .append(" ON ").append("a").append(".").append("StoryId")
                    .append("=").append("b").append(".").append(MyPraisedColumns.STORYID)
                    .append(" and ").append("a").append(".").append("userID")
                    .append("=").append("b").append(".").append(MyPraisedColumns.USER_ID)
                    .append(" left join ").append("SSChargeInfo").append(" c")
                    .append(" ON ").append("a").append(".").append("StoryId")
                    .append("=").append("c").append(".").append("SSID")
                    .append(" WHERE ").append("b").append(".").append(MyPraisedColumns.USER_ID).append(" =?")
                    .append(" and ").append("b").append(".").append(MyPraisedColumns.STORYID).append(" =?");
            cursor = db.rawQuery(buffer.toString(), new String[] { userID, storyId });
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is parsed. The result stays null when the story is
                // not praised by this user or has no Story row.
                dto = dbService.analyticStoryExpandDTO(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dto;
    }

    public void insertPraisedStory(String userID, StoryExpandDTO storyExpandDTO) {
        try {
            // The helper already catches SQLException, so this method returns quietly on failure.
            inserMyPraisedStory(userID, storyExpandDTO);
        } catch (SQLException e) {
        }
    }

    public void insertPraisedStorys(String userID, List<StoryExpandDTO> storyExpandDTOs) {
        try {
            if (storyExpandDTOs != null && storyExpandDTOs.size() > 0) {
                // One transaction covers the whole batch, so the inserts commit together. A null
                // or empty list opens no transaction.
                db.beginTransaction();
                try {
                for (StoryExpandDTO dto : storyExpandDTOs) {
                    inserMyPraisedStory(userID, dto);
                }
                // Marked successful only after every item has gone through the helper. Because the
                // helper catches SQLException per item, a failed item does not roll back the
                // others.
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
        }
    }

    private void inserMyPraisedStory(String userID, StoryExpandDTO storyExpandDTO) {
        try {
            // MyPraised has no unique constraint, so this lookup is the only thing that stops a
            // duplicate link. An already praised pair adds nothing, not even a Story row. The DTO
            // must be non-null because getId is called before any check.
            if (!checkStoryExist(storyExpandDTO.getId(), userID)) {
                // The Story row is written before the link row, so queryPraisedStorys can join the
                // two.
                dbService.insertStory(userID, storyExpandDTO);

                // 自己已赞列表
                ContentValues values = new ContentValues();
                values.put(MyPraisedColumns.STORYID, storyExpandDTO.getId());
                values.put(MyPraisedColumns.USER_ID, userID);

                db.insert(TABLE_MYPRAISED, null, values);
            }
        } catch (SQLException e) {
        }
    }

    public void deletePraisedStorys(String userID) {
        try {
            // The list comes from the join, so link rows without a matching Story row are not
            // visited here.
            List<CategoryStoryResponseDTO> dtos = queryPraisedStorys(userID);
            if (dtos != null && dtos.size() > 0) {
                db.beginTransaction();
                try {
                for (CategoryStoryResponseDTO dto : dtos) {
                    deleteMyPraisedStory(userID, dto.getId());
                }
                // Called inside the transaction, after the loops, so the count it reads already
                // excludes the deleted links.
                synStorysNumber(userID);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
        }
    }

    public void deletePraisedStory(String userID, String storyID) {
        try {
            deleteMyPraisedStory(userID, storyID);
            // Refreshes the playlist count right after the single delete, outside any transaction.
            synStorysNumber(userID);
        } catch (SQLException e) {
        }
    }

    // 删除单个已赞面板，如果在其他数据表也有的话，不删Story表的数据
    private void deleteMyPraisedStory(String userID, String storyID) {
        try {
            // 设置Story表中的是否赞过标识字段为false，并把点赞的次数减1
            ContentValues cv = new ContentValues();
            cv.put("HasPraised", false);
            // 删除是否赞过标识时，把点赞过的计数减去1
            int praisedCount = getStoryPraisedNumber(storyID, userID);
            // Floors at zero. A count of 3 becomes 2, and a count of 0, or a missing Story row
            // (read as 0), stays 0.
            cv.put("PraiseCount", praisedCount != 0 ? (praisedCount - 1) : 0);
            db.update("Story", cv, "StoryId"
                    + "=? and " + "userID" + "=?", new String[] { storyID, userID });

            // 其他面板数据表都没有引用时才删除Story表的数据
            StringBuffer notExistBuffer = new StringBuffer();
            // Deletes the user's Story rows that none of the seven other list tables still
            // reference. MyDownload exposes its DownloadId as StoryId for the union. MyPraised is
            // not in the list because its own link row is removed afterwards.
            notExistBuffer.append("StoryId").append(" not in(")
                    .append("Select ").append("StoryId").append(" from ").append("CategoryStory").append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ").append("MySpeak").append(" where ").append("UserId").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ").append("MyCustom").append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ").append("MyCollect").append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ").append("MyRecentPlay").append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("DownloadId").append(" as ").append("StoryId").append(" from ").append("MyDownload").append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ").append("RecommendStory").append(" where ").append("UserID").append(" =? ")
                    .append(") and ").append("userID");
            // With an empty storyID the StoryId filter is left out, so every unreferenced Story
            // row of the user is deleted.
            if (!TextUtils.isEmpty(storyID)) {
                notExistBuffer.append(" =? and ").append("StoryId");
            }
            notExistBuffer.append(" =? ");
            String[] whereAgrs = null;
            if (!TextUtils.isEmpty(storyID)) {
                // Argument order follows the placeholders: seven user IDs for the subqueries, one
                // for userID, then the story ID, for nine values. Without a story ID there are
                // eight.
                whereAgrs = new String[] { userID, userID, userID, userID, userID, userID, userID, userID, storyID };
            }else {
                whereAgrs = new String[] { userID, userID, userID, userID, userID, userID, userID, userID };
            }
            db.delete("Story", notExistBuffer.toString(), whereAgrs);

            // 删除已赞面板数据项
            StringBuffer buffer = new StringBuffer();
            // Same pattern: an empty storyID removes all of the user's link rows, otherwise only
            // the one pair.
            buffer.append("userID");
            if (!TextUtils.isEmpty(storyID)) {
                buffer.append(" =? and ").append(MyPraisedColumns.STORYID);
            }
            buffer.append(" =? ");
            String[] whereAgs = null;
            if (!TextUtils.isEmpty(storyID)) {
                whereAgs = new String[] { userID, storyID };
            } else {
                whereAgs = new String[] { userID };
            }
            db.delete(TABLE_MYPRAISED, buffer.toString(), whereAgs);
        } catch (SQLException e) {
        }
    }

    // 单独清除用户已赞面板的关系，与其他数据没有关系，如删除账户清除所有数据
    public void clearMyPraisedStorysRelation(String userID) {
        // Removes only link rows. Story rows, PraiseCount, HasPraised and the playlist count are
        // left as they are. An SQLException is not caught here and reaches the caller.
        StringBuffer dBuffer = new StringBuffer();
        dBuffer.append(MyPraisedColumns.USER_ID).append(" =? ");
        db.delete(TABLE_MYPRAISED, dBuffer.toString(), new String[] { userID });
    }

    // 检查是否存在
    private boolean checkStoryExist(String storyID, String userID) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(MyPraisedColumns.STORYID).append("=? and ").append(MyPraisedColumns.USER_ID).append("=? ");
            cursor = db.query(TABLE_MYPRAISED, new String[] { MyPraisedColumns.STORYID },
                    buffer.toString(), new String[] { storyID, userID }, null,
                    null, null);
            // One row is enough to count as praised. Any SQLException also yields false.
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    // 获取用户已赞面板的数量
    private int getPraisedStorysNumber(String userID) {
        int number = 0;
        Cursor cursor = null;
        try {
            StringBuffer dBuffer = new StringBuffer();
            // Counts link rows directly, so links whose Story row is missing are still counted,
            // unlike the join in queryPraisedStorys.
            dBuffer.append(" select count(*) from ").append(TABLE_MYPRAISED).append(" where ").append(MyPraisedColumns.USER_ID).append(" =? ");
            cursor = db.rawQuery(dBuffer.toString(),new String[] { userID });
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    // 用于账号间数据同步
    public void synAccountStorys(String oldUserID, String newUserID) {
        LogUtils.getInst().logI("AccountAnony", "同步MyCollect");
        // Reads the old user's praised stories through the join. The old user's rows are never
        // changed.
        List<CategoryStoryResponseDTO> dtos = queryPraisedStorys(oldUserID);
        if (dtos != null && dtos.size() > 0) {
            for (CategoryStoryResponseDTO storyResponseDTO : dtos) {
                // The helper repeats this same check before it inserts.
                if (!checkStoryExist(storyResponseDTO.getId(), newUserID)) {
                    // 这块仅同步数据本身不管赞次数的
                    inserMyPraisedStory(newUserID, storyResponseDTO);
                }
            }
        }
    }

    private int getStoryPraisedNumber(String storyID, String userID){
        int praisedCount = 0;
        Cursor cursor = null;
        try {
            // Reads the count from the user's own Story row. It returns 0 when no row matches or
            // on SQLException, which the caller treats as nothing to decrement.
            cursor = db.query("Story", new String[] { "PraiseCount" },
                    "StoryId" + "=? and " + "userID" + "=?", new String[] { storyID, userID }, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                praisedCount = cursor.getInt(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return praisedCount;
    }

    private void synStorysNumber(String userID){
        // The praise playlist gets the raw number of link rows. For example, 5 link rows for the
        // user set its count to 5.
        int number = getPraisedStorysNumber(userID);
        MyDbService dbService = new MyDbService(mContext);
        dbService.updateStorysCount(userID, PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.praisePlaylist), number);
    }

    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        // StoryId is stored as TEXT to match the string IDs bound everywhere else. IF NOT EXISTS
        // makes a repeated call a no-op.
        sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYPRAISED).append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(MyPraisedColumns.USER_ID).append(" TEXT,")
                .append(MyPraisedColumns.STORYID).append(" TEXT);");
        db.execSQL(sql.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        // Drops only the link table. Story rows that were written for praises remain.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPRAISED);
    }

    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {
    }
}
