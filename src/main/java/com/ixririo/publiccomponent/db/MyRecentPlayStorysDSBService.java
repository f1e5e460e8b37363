/*
 * Keeps each user's recently played stories as rows in the MyRecentPlay table, which link a user
 * ID to a story ID and carry a PlayOrder number, and reads them back by joining with the Story
 * table. Each new entry gets one more than the user's highest PlayOrder, and the list queries sort
 * by PlayOrder descending, so the latest addition comes first. Before each insert the list is
 * trimmed so that a user keeps at most 100 rows. Deleting an entry also removes Story rows that
 * the user no longer references from the listed tables. After deletes or account syncs, the row
 * count is written to the recent playlist through MyDbService.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.PlayListUtil;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 最近播放业务
 */
public class MyRecentPlayStorysDSBService {
    /**
     * Turns publish times into yyyy-MM-dd text in getStoryFromCursorByClass; one instance serves
     * every call on this object.
     */
    private SimpleDateFormat formater;

    /**
     * 最近播放表
     */
    public static final String TABLE_MYRECENTPLAY = "MyRecentPlay";

    private Context mContext;
    private StoryDBService dbService;
    /**
     * Writable handle from the shared database helper; every query, insert, delete and transaction
     * in this class runs on it.
     */
    private SQLiteDatabase db;

    public MyRecentPlayStorysDSBService(Context context) {
        mContext = context;
        dbService = new StoryDBService(mContext);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * 查询最近播放列表
     */
    public synchronized List<CategoryStoryResponseDTO> queryMyRecentPlayStorys(String UserID) {
        // Stays empty when the user has no entries or the query throws, so callers get an empty
        // list rather than null.
        List<CategoryStoryResponseDTO> storys = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT a.*,c.*  FROM ");
            // The inner join keeps only recent-play rows whose story also exists in Story for the
            // same user. The left join to SSChargeInfo keeps stories that have no charge row, and
            // their c columns then come back null.
            sql.append("Story").append(" a INNER JOIN ").append(TABLE_MYRECENTPLAY).append(" b ON a.")
                    .append("StoryId").append("=b.").append(MyRecentPlayColumns.STORYID).append(" and a.")
                    .append("userID").append("=b.").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID);
            sql.append(" left join " + "SSChargeInfo" + " c ON a." + "StoryId" + "=c." + "SSID");
            sql.append(" WHERE ").append("b.").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID).append(" =? ");
            sql.append(" order by ").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.PLAYORDER).append(" desc");
            sql.append(" ");
            cursor = db.rawQuery(sql.toString(), new String[]{UserID});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // StoryDBService does the parsing and reads both the story and the charge
                    // columns; a null result is skipped rather than ending the loop.
                    CategoryStoryResponseDTO category = dbService.analyticStoryExpandDTO(cursor);
                    if (category != null) {
                        storys.add(category);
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
        return storys;
    }

    /**
     * 查询最近播放列表
     */
    public List<MediaDTO> queryMyRecentPlayStorys(String userId, StoryUtil.MediaType type) {
        List<MediaDTO> storys = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select ");
            // Only the columns that getStoryFromCursorByClass reads are selected. A new field read
            // there needs a matching column here, or getColumnIndex will not find it.
            sql.append("a.").append("StoryId").append(",");
            sql.append("a.").append("Name").append(",");
            sql.append("a.").append("MediaType").append(",");
            sql.append("a.").append("MediaUrl").append(",");
            sql.append("a.").append("MediaFileName").append(",");
            sql.append("a.").append("CreatorNickName").append(",");
            sql.append("a.").append("CategoryId").append(",");
            sql.append("a.").append("CategoryName").append(",");
            sql.append("a.").append("Html").append(",");
            sql.append("a.").append("Status").append(",");
            sql.append("a.").append("HasPraised").append(",");
            sql.append("a.").append("HasCollected").append(",");
            sql.append("a.").append("PraiseCount").append(",");
            sql.append("a.").append("CollectCount").append(",");
            sql.append("a.").append("ReportCount").append(",");
            sql.append("a.").append("CommentCount").append(",");
            sql.append("a.").append("DownloadCount").append(",");
            sql.append("a.").append("ShareCount").append(",");
            sql.append("a.").append("PlayCount").append(",");
            sql.append("a.").append("PlayingCount").append(",");
            sql.append("a.").append("PublishTime").append(",");
            sql.append("a.").append("CoverUrl").append(" ");
            sql.append(" FROM  ");
            sql.append("Story").append(" a INNER JOIN ").append(TABLE_MYRECENTPLAY).append(" b ON a.").append("StoryId").append("=b.")
                    .append(MyRecentPlayColumns.STORYID).append(" and a.").append("userID").append("=b.").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID);
            sql.append(" WHERE ").append("b.").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID);
            // The placeholder is appended after this branch. For a specific type the clause reads
            // "b.UserID =? and a.MediaType =?", and for all it reads "b.UserID =?". The argument
            // arrays below must match that count of one or two.
            if (!type.equals(StoryUtil.MediaType.all)) {
                sql.append(" =? and a.").append("MediaType");
            }
            sql.append(" =?");
            sql.append(" order by ").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.PLAYORDER).append(" desc");
            sql.append(" ");
            if (!type.equals(StoryUtil.MediaType.all)) {
                // The media type is bound as text from its numeric value; for example, a value of
                // 2 is passed as "2".
                cursor = db.rawQuery(sql.toString(), new String[]{userId, type.value() + ""});
            } else {
                cursor = db.rawQuery(sql.toString(), new String[]{userId});
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaDTO mediaDTO = getStoryFromCursorByClass(cursor);
                    if (mediaDTO != null) {
                        storys.add(mediaDTO);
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
        return storys;
    }

    /**
     * 查询最近播放对应故事
     */
    public CategoryStoryResponseDTO queryMyRecentPlayStory(String UserID, String id) {
        Cursor cursor = null;
        CategoryStoryResponseDTO story = null;
        try {
            StringBuffer sql = new StringBuffer();
            // Uses the same join as the list query, narrowed by story ID. Only the first matching
            // row is parsed, and null is returned when nothing matches or the query fails.
            sql.append("SELECT a.*,c.*  FROM ");
            sql.append("Story").append(" a INNER JOIN ").append(TABLE_MYRECENTPLAY).append(" b ON a.")
                    .append("StoryId").append("=b.").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.STORYID).append(" and a.")
                    .append("userID").append("=b.").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID);
            sql.append(" left join " + "SSChargeInfo" + " c ON a." + "StoryId" + "=c." + "SSID");
            sql.append(" WHERE ").append("b.").append(MyRecentPlayColumns.USER_ID).append(" =? ");
            sql.append(" and ").append("b.").append(MyRecentPlayColumns.STORYID).append(" =?");
            cursor = db.rawQuery(sql.toString(), new String[]{UserID, id});
            if (cursor != null && cursor.moveToFirst()) {
                story = dbService.analyticStoryExpandDTO(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return story;
    }

    /**
     * 添加一个最近播放故事
     */
    public void insertMyRecentPlayStory(String UserID, String StoryID) {
        try {
            // Exceptions from the helper are swallowed, so callers cannot tell whether a row was
            // added.
            inserRecentPlayStory(UserID, StoryID);
        } catch (SQLException ex) {
        }
    }

    private void inserRecentPlayStory(String UserID, String StoryID) {
        try {
            // A story already in the user's list is left as it is and keeps its old PlayOrder;
            // only new stories are trimmed for, numbered and inserted.
            if (!checkStoryExist(StoryID, UserID)) {
                // Trimming to 99 rows before adding one keeps the user at no more than 100
                // entries.
                checkMaxNumber(UserID, 1);
                ContentValues content = new ContentValues();
                content.put(MyRecentPlayStorysDSBService.MyRecentPlayColumns.STORYID, StoryID);
                content.put(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID, UserID);
                // The new order is the current maximum plus one. For example, existing orders 4, 7
                // and 9 give 10, so the new row sorts first under the descending order used by the
                // queries.
                int order = getMaxPlayOrder(UserID);
                content.put(MyRecentPlayStorysDSBService.MyRecentPlayColumns.PLAYORDER, order + 1);
                db.insert(TABLE_MYRECENTPLAY, null, content);
            }
        } catch (SQLException ex) {
        }
    }

    /**
     * 添加最近播放列表
     */
    public void insertMyRecentPlayStorys(String UserID, List<CategoryStoryResponseDTO> storys) {
        try {
            if (storys != null && storys.size() > 0) {
                // The whole batch runs in one transaction. endTransaction in the finally block
                // commits only when setTransactionSuccessful was reached, and rolls back if
                // anything throws before that.
                db.beginTransaction();
                try {
                // Makes room for the full batch up front; for example, 30 stories trim the user to
                // 70 rows. Each inserRecentPlayStory call below still trims again for one row.
                checkMaxNumber(UserID, storys.size());
                for (CategoryStoryResponseDTO story : storys) {
                    // A missing story is saved to Story first, so the join in the query methods
                    // can find it; the recent-play link is then added only if it is absent.
                    if (!dbService.checkStoryExist(story.getId(), UserID)) {
                        dbService.insertStory(UserID, story);
                    }
                    inserRecentPlayStory(UserID, story.getId());
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException ex) {
        }
    }

    // 最近播放最多保留 100 条
    private void checkMaxNumber(String UserID, int insetNumber) {
        // Worked example: with insetNumber 1 and a user holding 100 rows with PlayOrder 1 to 100,
        // the subquery keeps orders 100 down to 2, so the row with order 1 is deleted and 99
        // remain.
        StringBuffer condition = new StringBuffer();
        // The subquery lists this user's story ids ordered by PlayOrder descending and cut off at 100 -
        // insetNumber. Rows of this user whose story id is not in that list are deleted.
        condition.append(MyRecentPlayColumns.STORYID).append(
                " not in ( select ").append(MyRecentPlayColumns.STORYID).append(" from ").append(TABLE_MYRECENTPLAY).append(" where ").
                append(MyRecentPlayColumns.USER_ID).append(" =? order by ").
                append(MyRecentPlayColumns.PLAYORDER).append(" desc limit ").
                append(100 - insetNumber).append(" ) and ").
                append(MyRecentPlayColumns.USER_ID).append(" =? ");
        try {
            // The same user ID fills both placeholders, one in the subquery and one in the outer
            // filter, so rows of other users are never touched.
            db.delete(TABLE_MYRECENTPLAY, condition.toString(), new String[]{UserID, UserID});
        } catch (SQLException ex) {
        }
    }

    /**
     * 删除最近播放列表
     */
    public void deleteMyRecentPlayStorys(String UserID) {
        try {
            // Entries are gathered through the joined query, so only rows that still have a
            // matching Story row are removed here. An empty list skips both the deletes and the
            // count update.
            List<CategoryStoryResponseDTO> storys = queryMyRecentPlayStorys(UserID);
            if (storys != null && storys.size() > 0) {
                db.beginTransaction();
                try {
                for (CategoryStoryResponseDTO story : storys) {
                    deleteRecentPlayStory(UserID, story.getId());
                }
                // The count is refreshed inside the same transaction, after all the deletes.
                synStorysNumber(UserID);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException ex) {
        }
    }

    /**
     * 删除指定故事
     */
    public void deleteMyRecentPlayStory(String UserID, String id) {
        try {
            // The recent playlist count is refreshed right after the delete, so it matches the
            // remaining rows.
            deleteRecentPlayStory(UserID, id);
            synStorysNumber(UserID);
        } catch (SQLException ex) {
        }
    }

    private void deleteRecentPlayStory(String UserID, String id) {
        try {
            StringBuffer condition = new StringBuffer();
            // First removes this user's Story rows that none of the category, speak, custom,
            // praised, collect, download or recommend tables reference. MyRecentPlay is not in
            // this union, so a story kept only by recent play is dropped from Story.
            condition.append("StoryId").append(" not in(").append("Select ")
                    .append("StoryId").append(" from ").append("CategoryStory")
                    .append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ")
                    .append("MySpeak")
                    .append(" where ").append("UserId").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ")
                    .append("MyCustom")
                    .append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ")
                    .append("MyPraised")
                    .append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ")
                    .append("MyCollect")
                    .append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("DownloadId").append(" as ")
                    .append("StoryId").append(" from ")
                    .append("MyDownload")
                    .append(" where ").append("UserID").append(" =? ")
                    .append(" union Select ").append("StoryId").append(" from ")
                    .append("RecommendStory")
                    .append(" where ").append("UserID").append(" =? ").append(") and ")
                    .append("userID");
            // With an id, the filter ends "userID =? and StoryId =?". With an empty or null id, it
            // ends "userID =?", so all of the user's unreferenced stories are removed.
            if (!TextUtils.isEmpty(id)){
                condition.append(" =? and ").append("StoryId");
            }
            condition.append(" =? ");
            String[] args;
            if (!TextUtils.isEmpty(id)){
                // Seven user IDs fill the union subqueries and the eighth fills the outer userID
                // check; the story id is added last, and only when the filter names it.
                args = new String[]{UserID, UserID, UserID, UserID, UserID, UserID, UserID,UserID,id};
            }else {
                args = new String[]{UserID, UserID, UserID, UserID, UserID, UserID, UserID,UserID};
            }

            db.delete("Story", condition.toString(), args);
           // Then removes the link rows the same way: one story when an id is given, otherwise
           // every recent-play row of the user.
           StringBuffer buffer=new StringBuffer();
            buffer.append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.USER_ID);
            if (!TextUtils.isEmpty(id)){
                buffer.append(" =? and ").append(MyRecentPlayStorysDSBService.MyRecentPlayColumns.STORYID);
            }
            buffer.append(" =? ");
            String[] param;
            if (!TextUtils.isEmpty(id)){
                param = new String[]{UserID, id};
            }else {
                param = new String[]{UserID};
            }
            db.delete(MyRecentPlayStorysDSBService.TABLE_MYRECENTPLAY, buffer.toString(),param);
        } catch (SQLException ex) {
        }
    }

    /**
     * 清空历史故事中间表数据
     */
    public void clearMyRecentPlayStorysRelation(String UserID) {
        // Removes only link rows, leaving Story rows and the playlist count unchanged. Unlike the
        // other methods, an SQLException here reaches the caller.
        StringBuffer cond = new StringBuffer();
        cond.append(MyRecentPlayColumns.USER_ID).append(" =? ");
        db.delete(TABLE_MYRECENTPLAY, cond.toString(), new String[]{UserID});
    }

    private boolean checkStoryExist(String storyId, String UserID) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append(MyRecentPlayColumns.STORYID).append("=?").append(" and ").append(MyRecentPlayColumns.USER_ID).append("=? ");
            // Only one column is fetched, because the method needs only to know whether a row
            // exists.
            cursor = db.query(TABLE_MYRECENTPLAY, new String[]{MyRecentPlayColumns.STORYID}, sql.toString(),
                    new String[]{storyId, UserID}, null, null, null);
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

    /**
     * Counts all link rows of the user, including ones without a matching Story row, and returns 0
     * when the query fails.
     */
    private int getRecentPlayStorysNumber(String UserID) {
        Cursor cursor = null;
        int number = 0;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append(" select count(*) ").append(" from ").append(TABLE_MYRECENTPLAY).append(" where ")
                    .append(MyRecentPlayColumns.USER_ID).append(" =? ");
            cursor = db.rawQuery(condition.toString(), new String[]{UserID});
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    private int getMaxPlayOrder(String UserID) {
        Cursor cursor = null;
        int number = 0;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append(" select max( ").append(MyRecentPlayColumns.PLAYORDER).append(" ) from ")
                    .append(TABLE_MYRECENTPLAY).append(" where ")
                    .append(MyRecentPlayColumns.USER_ID).append(" =? ");
            // max() over no rows gives one row holding NULL, which is read here through getInt. If
            // the query fails, number stays 0 and the next order is 1.
            cursor = db.rawQuery(condition.toString(), new String[]{UserID});
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    /**
     * Copies the recent-play links of oldID onto newID. Stories come from the joined query on
     * oldID, and only IDs not yet linked to newID are added, each through the trimmed insert path.
     */
    public void synAccountStorys(String oldID, String newID) {
        LogUtils.getInst().logI("AccountAnony", "同步MyRecentPlay");
        List<CategoryStoryResponseDTO> storys = queryMyRecentPlayStorys(oldID);
        if (storys != null && storys.size() > 0) {
            for (CategoryStoryResponseDTO story : storys) {
                if (!checkStoryExist(story.getId(), newID)) {
                    insertMyRecentPlayStory(newID, story.getId());
                }
            }
            // The count for newID is refreshed only when oldID had at least one story to copy.
            synStorysNumber(newID);
        }

    }

    private void synStorysNumber(String UserID) {
        // The playlist count is the number of link rows, stored under the recent playlist ID from
        // PlayListUtil.
        int additionNumber = getRecentPlayStorysNumber(UserID);
        MyDbService myDbService = new MyDbService(mContext);
        String playlistID = PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.recentPlaylist);
        myDbService.updateStorysCount(UserID, playlistID, additionNumber);
    }

    private MediaDTO getStoryFromCursorByClass(Cursor cursor) {
        // Always returns a DTO; a null cursor yields one with only the defaults of a new MediaDTO.
        MediaDTO dto = new MediaDTO();
        if (cursor != null) {
            StringBuffer buffer = new StringBuffer();
            dto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
            dto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
            int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
            dto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            dto.setCollectCount(collectCount);
            dto.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
            dto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
            dto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
            dto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            dto.setDownloadCount(downloadCount);
            // Only a stored 1 means true; 0 and any other number read as false.
            dto.setHasCollected((cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1) ? true : false);
            dto.setHasPraised((cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1) ? true : false);
            dto.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
            dto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
            int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
            dto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            dto.setPraiseCount(praiseCount);
            dto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
            dto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
            dto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
            dto.setName(cursor.getString(cursor.getColumnIndex("Name")));
            int formatId = R.string.store_upload_time_format;
            String pulishTime = cursor.getString(cursor.getColumnIndex("PublishTime"));
            // TimeUtils parses the stored publish text into milliseconds; the result is formatted
            // as yyyy-MM-dd and placed into the store_upload_time_format string resource.
            dto.setPublishTimeStr(String.format(mContext.getString(formatId), formater.format(new Date(TimeUtils.parseTime(pulishTime)))));
            int playcount = cursor.getInt(cursor.getColumnIndex("PlayCount"));
            int playingcount = cursor.getInt(cursor.getColumnIndex("PlayingCount"));
            dto.setPlayCount(playcount);
            dto.setPlayingCount(playingcount);
            // The listening text is the playing count and the play count, each passed through
            // Helpers.getFormatedNumber and joined by a slash; for example, playing 3 and plays
            // 120 become the formatted 3, then "/", then the formatted 120.
            buffer.append(Helpers.getFormatedNumber(playingcount));
            buffer.append("/");
            buffer.append(Helpers.getFormatedNumber(playcount));
            dto.setListenStr(buffer.toString());
            dto.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
            dto.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
            dto.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            dto.setOperateType(MediaOperateType.canOperate);
        }
        return dto;
    }

    /**
     * 表创建
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer();
        // The table has no unique constraint on user and story, so calling checkStoryExist before
        // each insert is what keeps one row per pair. PlayOrder defaults to 0 when no value is
        // given.
        buffer.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYRECENTPLAY).append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(MyRecentPlayColumns.USER_ID).append(" TEXT,")
                .append(MyRecentPlayColumns.STORYID).append(" TEXT,")
                .append(MyRecentPlayColumns.PLAYORDER).append(" INTEGER NOT NULL DEFAULT 0);");
        String sql = buffer.toString();
        db.execSQL(sql);
    }

    /**
     * 表删除
     */
    public static void tableDelete(SQLiteDatabase db) {
        // Drops the table along with the recent-play rows of every user; tableCreate rebuilds it
        // empty.
        StringBuffer sql = new StringBuffer();
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_MYRECENTPLAY);
        db.execSQL(sql.toString());
    }

    /**
     * 表升级
     */
    public static void tableUpdate(SQLiteDatabase db, int oldVersionCode) {
    }

    /**
     * 最近播放列表
     */
    public final class MyRecentPlayColumns {
        /**
         * 用户ID
         */
        public static final String USER_ID = "UserID";
        /**
         * 故事ID
         */
        public static final String STORYID = "StoryId";
        /**
         * 最近播放顺序
         */
        public static final String PLAYORDER = "PlayOrder";
    }

}
