/*
 * Keeps the MyCustom link table, which ties a user's stories to a custom playlist and marks each
 * link as uploaded or not, together with the Story rows those links point to. Reads join Story to
 * MyCustom on both story id and user id, and all of them order the rows by NamePY. Writes go
 * through StoryDBService.insertStory for the story data and then add a MyCustom row. Deletes also
 * remove Story rows that no other table still references. Any change to a named playlist's links
 * recounts them with synStorysNumber and stores the count through MyDbService. synAccountStorys
 * copies one user's custom playlists to another user by matching playlist names.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every instance opens the shared writable database in its constructor and keeps it for all
 * queries; StoryDBService and MyDbService handle the Story and playlist tables it touches.
 */
public class MyCustomStorysDBService {
    private Context                mContext;

    /**
     * Writable handle from BBSDatabase's helper, used directly for every raw query, insert,
     * update, delete and transaction here.
     */
    private SQLiteDatabase         db;

    /**
     * Used to insert Story rows and to turn the wide joined cursor rows into
     * CategoryStoryResponseDTO objects.
     */
    private StoryDBService         dbService;

    /**
     * Day-only pattern, used by getStoryFromCursorByClass to render PublishTime.
     */
    private SimpleDateFormat       formater;

    /**
     * Name used both in tableCreate and in every join and subquery, so renaming it here renames
     * the table everywhere in this class.
     */
    public static final String     TABLE_MYCUSTOM = "MyCustom";

    /**
     * Column names of the MyCustom table; the Story-side columns in the SQL below are written as
     * literals instead.
     */
    public final class MyCustomColumns {

        public static final String USER_ID      = "UserID";

        public static final String STORYID      = "StoryId";

        public static final String PLAYLISTID   = "PlayListId";

        /**
         * Stored as INTEGER: 1 means uploaded, 0 means not; tableCreate defaults it to 1.
         */
        public static final String IS_UPLOAD    = "IsUpload";
    }

    public MyCustomStorysDBService(Context context) {
        this.mContext = context;
        this.dbService = new StoryDBService(mContext);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * query storys by play list. {@link #queryMyCustomStorys(String, String, StoryUtil.MediaType)}
     * 
     * @param userId
     * @param playListId
     * @return
     */
    public List<CategoryStoryResponseDTO> queryMyCustomStorys(String userId, String playListId) {
        List<CategoryStoryResponseDTO> storys = new ArrayList<CategoryStoryResponseDTO>();

        Cursor cursor = null;
        try {
            // A null story id, an upload flag of -1 and MediaType.all remove those three filters,
            // so every linked story of the playlist is returned whatever its upload state.
            cursor = getMyCustomStoryCursor(userId, null, playListId, -1, StoryUtil.MediaType.all);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows the parser returns as null are dropped instead of being added as gaps.
                    CategoryStoryResponseDTO story = dbService.analyticStoryExpandDTO(cursor);
                    if (story != null) {
                        storys.add(story);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            // On a SQL error the method still returns the rows gathered so far, possibly an empty
            // list, never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return storys;
    }

    /**
     * query storys by play list and story type. {@link #queryMyCustomStorys(String, String)}
     * 
     * @param userId
     * @param playListId
     * @param mediaType
     * @return
     */
    public List<MediaDTO> queryMyCustomStorys(String userId, String playListId, StoryUtil.MediaType mediaType) {
        // Unlike the two-argument overload, this one selects a fixed column list without the
        // charge-info join and maps rows into MediaDTO; the upload flag is not filtered.
        List<MediaDTO> storys = new ArrayList<MediaDTO>();

        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select ");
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
            sql.append(" FROM  ").append("Story").append(" a INNER JOIN ");
            sql.append(TABLE_MYCUSTOM).append(" b ON a.").append("StoryId").append("=b.").append("StoryId");
            // The join also matches user id, so a Story row cached for another user never pairs
            // with this user's link.
            sql.append(" and a.").append("userID").append("=b.").append(MyCustomColumns.USER_ID);
            // The trailing " =? " is shared: with MediaType.all it closes "b.PlayListId",
            // otherwise the inserted text turns it into "b.PlayListId =? and a.MediaType =?".
            sql.append(" WHERE b.").append(MyCustomColumns.USER_ID).append(" =? and b.").append(MyCustomColumns.PLAYLISTID);
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                sql.append(" =? and a.").append("MediaType");
            }
            sql.append(" =? ");
            sql.append(" order by ").append("NamePY");

            // Arguments follow placeholder order, user id, playlist id, then the media type's
            // numeric value as a string, e.g. {u, p, "2"} for a type whose value() is 2.
            if (!mediaType.equals(StoryUtil.MediaType.all)) cursor = db.rawQuery(sql.toString(), new String[] { userId, playListId, mediaType.value() + "" });
            else cursor = db.rawQuery(sql.toString(), new String[] { userId, playListId });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Reads the columns by the names listed in the select above, so a column
                    // removed from the list breaks the mapping.
                    MediaDTO story = getStoryFromCursorByClass(cursor);
                    if (story != null) {
                        storys.add(story);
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
     * query story
     * 
     * @param userId
     * @param storyId
     * @param playListId
     * @return
     */
    public CategoryStoryResponseDTO queryMyCustomStory(String userId, String storyId, String playListId) {
        CategoryStoryResponseDTO story = null;

        Cursor cursor = null;
        try {
            // Same filters as the list query plus the story id, and only the first row is parsed;
            // null comes back when nothing matches or a SQL error occurs.
            cursor = getMyCustomStoryCursor(userId, storyId, playListId, -1, StoryUtil.MediaType.all);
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
     * query unupload storys by play list. {@link #queryMyCustomStorys(String, String, StoryUtil.MediaType)}
     * 
     * @param userId
     * @param playListId
     * @return
     */
    public List<CategoryStoryResponseDTO> queryUnUploadCustomStorys(String userId, String playListId) {
        List<CategoryStoryResponseDTO> storys = new ArrayList<CategoryStoryResponseDTO>();

        Cursor cursor = null;
        try {
            // An upload flag of 0 keeps only links that have not been uploaded yet.
            cursor = getMyCustomStoryCursor(userId, null, playListId, 0, StoryUtil.MediaType.all);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryStoryResponseDTO story = dbService.analyticStoryExpandDTO(cursor);
                    if (story != null) {
                        storys.add(story);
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
     * query story, {@link #queryMyCustomStory(String, String, String)}
     * 
     * @param userId
     * @param playListId
     * @param storyId
     * @return
     */
    public CategoryStoryResponseDTO queryUnUploadCustomStory(String userId, String playListId, String storyId) {
        CategoryStoryResponseDTO story = null;

        Cursor cursor = null;
        try {
            // The parameter order is playlist id then story id, the reverse of queryMyCustomStory,
            // while the helper call keeps its own fixed order.
            cursor = getMyCustomStoryCursor(userId, storyId, playListId, 0, StoryUtil.MediaType.all);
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
     * get my custom storys cursor
     * 
     * @param userId
     *            user id
     * @param storyId
     *            story id
     * @param playListId
     *            play list id
     * @param isUpload
     *            if upload(0:no upload,1:upload;-1:all)
     * @param mediaType
     *            story media type
     * @return
     */
    private Cursor getMyCustomStoryCursor(String userId, String storyId, String playListId, int isUpload, StoryUtil.MediaType mediaType) {
        // The caller owns the returned cursor and must close it, as every caller here does in a
        // finally block.
        Cursor cursor = null;

        StringBuffer sql = new StringBuffer();
        // DISTINCT over a.* and c.* keeps one row per story-and-charge pair when the same story is
        // linked more than once to this user and playlist.
        sql.append("SELECT distinct a.*,c.*  FROM ");
        sql.append("Story").append(" a INNER JOIN ");
        sql.append(TABLE_MYCUSTOM).append(" b ON a.").append("StoryId").append("=b.").append("StoryId");
        sql.append(" and a.").append("userID").append("=b.").append(MyCustomColumns.USER_ID);

        // Left join, so stories without a SSChargeInfo row still appear with the c columns set to
        // NULL.
        sql.append(" left join ").append("SSChargeInfo").append(" c ON a.").append("StoryId").append("=c.")
            .append("SSID");
        sql.append(" WHERE b.");
        // The upload flag is written into the SQL as a literal number instead of being bound; -1
        // leaves it out.
        if (isUpload != -1) {
            sql.append(MyCustomColumns.IS_UPLOAD).append(" =").append(isUpload).append(" and b.");
        }
        // Each optional clause ends with " and b." so the next condition always follows a valid
        // prefix.
        if (!TextUtils.isEmpty(storyId)) {
            sql.append("StoryId").append(" =? and b.");
        }
        // Example with story "s1", flag 0 and MediaType.all: "WHERE b.IsUpload =0 and b.StoryId =?
        // and b.UserID =? and b.PlayListId =?".
        sql.append(MyCustomColumns.USER_ID).append(" =? and b.").append(MyCustomColumns.PLAYLISTID);
        if (!mediaType.equals(StoryUtil.MediaType.all)) {
            sql.append(" =? and a.").append("MediaType");
        }
        sql.append(" =? ");
        sql.append(" order by ").append("NamePY");

        // The four argument arrays mirror the placeholders added above, in the order story id,
        // user id, playlist id, media type; an empty story id gives no story placeholder.
        if (!TextUtils.isEmpty(storyId)) {
            if (!mediaType.equals(StoryUtil.MediaType.all)) cursor = db.rawQuery(sql.toString(), new String[] { storyId, userId, playListId, mediaType.value() + "" });
            else cursor = db.rawQuery(sql.toString(), new String[] { storyId, userId, playListId });
        } else {
            if (!mediaType.equals(StoryUtil.MediaType.all)) cursor = db.rawQuery(sql.toString(), new String[] { userId, playListId, mediaType.value() + "" });
            else cursor = db.rawQuery(sql.toString(), new String[] { userId, playListId });
        }
        return cursor;
    }

    /**
     * insert custom story
     * 
     * @param userId
     *            user id
     * @param playlistId
     *            play list id
     * @param storyInfoDTO
     *            story
     * @param isUpload
     *            if upload
     */
    public void insertMyCustomStory(String userId, String playlistId, CategoryStoryResponseDTO storyInfoDTO, boolean isUpload) {
        try {
            // No existing link is removed first, unlike insertMyCustomStorys; tableCreate defines
            // no unique constraint, so repeating the call adds another MyCustom row, and
            // getCustomStorysNumber counts it.
            insertCustomStory(userId, playlistId, storyInfoDTO, isUpload);
            // The count is refreshed only for a named playlist; a SQL error skips it and is
            // swallowed with no log.
            if (!TextUtils.isEmpty(playlistId)) {
                synStorysNumber(userId, playlistId);
            }
        } catch (SQLException e) {
            
        }
    }

    /**
     * insert custom storys
     * 
     * @param userId
     *            user id
     * @param playlistId
     *            play list id
     * @param storysInfoDTO
     *            storys
     * @param isUpload
     *            if upload
     */
    public void insertMyCustomStorys(String userId, String playlistId, List<CategoryStoryResponseDTO> storysInfoDTO, boolean isUpload) {
        try {
            // A null or empty list does nothing, not even a recount.
            if (storysInfoDTO != null && storysInfoDTO.size() > 0) {
                // All deletes, inserts and the recount run in one transaction, so a failure part
                // way leaves none of them applied.
                db.beginTransaction();
                try {
                for (CategoryStoryResponseDTO story : storysInfoDTO) {
                    // Removes the story's existing link with the same upload flag, and its Story
                    // row if nothing else uses it, so the insert that follows replaces it instead
                    // of adding a second link; that delete also recounts the playlist each time.
                    delteCustomtory(userId, story.getId(), playlistId, isUpload);
                    insertCustomStory(userId, playlistId, story, isUpload);
                }
                if (!TextUtils.isEmpty(playlistId)) {
                    synStorysNumber(userId, playlistId);
                }
                // Reached only when every step succeeded; otherwise endTransaction in the finally
                // block rolls everything back before the outer catch swallows the error.
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
        }
    }

    /**
     * insert custom
     * 
     * @param userId
     *            user id
     * @param playlistId
     *            play list id
     * @param storyInfoDTO
     *            story
     * @param isUpload
     *            if upload
     */
    private void insertCustomStory(String userId, String playlistId, CategoryStoryResponseDTO storyInfoDTO, boolean isUpload) {
        // The Story row is written first through StoryDBService so the join in the queries finds
        // it for this user.
        dbService.insertStory(userId, storyInfoDTO);

        ContentValues values = new ContentValues();
        // The boolean becomes the 1 or 0 that the query helper's integer filter compares against.
        values.put(MyCustomColumns.IS_UPLOAD, isUpload ? 1 : 0);
        values.put(MyCustomColumns.PLAYLISTID, playlistId);
        values.put(MyCustomColumns.STORYID, storyInfoDTO.getId());
        values.put(MyCustomColumns.USER_ID, userId);
        // SQLiteDatabase.insert reports failure by its return value instead of throwing, and that
        // value is ignored here.
        db.insert(TABLE_MYCUSTOM, null, values);
    }

    /**
     * update story upload status
     * 
     * @param userId
     * @param playListId
     * @param storyid
     * @param isupload
     */
    public void updateStoryUploadStatus(String userId, String playListId, String storyid, boolean isupload) {
        try {
            ContentValues values = new ContentValues();
            // Matches on story, user and playlist together, so the same story in another playlist
            // keeps its flag; the playlist count is not touched since no link is added or removed.
            values.put(MyCustomColumns.IS_UPLOAD, isupload ? 1 : 0);
            StringBuffer sql = new StringBuffer();
            sql.append(MyCustomColumns.STORYID).append(" =? and ").append(MyCustomColumns.USER_ID).append(" =? and ").append(MyCustomColumns.PLAYLISTID).append(" =? ");
            db.update(TABLE_MYCUSTOM, values, sql.toString(), new String[] { storyid, userId, playListId });
        } catch (SQLException e) {

        }

    }

    /**
     * update storys upload status
     * 
     * @param userId
     * @param playListId
     * @param isupload
     */
    public void updateStorysUploadStatus(String userId, String playListId, boolean isupload) {
        try {
            ContentValues values = new ContentValues();
            values.put(MyCustomColumns.IS_UPLOAD, isupload ? 1 : 0);
            StringBuffer sql = new StringBuffer();
            sql.append(MyCustomColumns.USER_ID).append(" =? and ").append(MyCustomColumns.PLAYLISTID).append(" =? ");
            // Sets the flag on every link of this user's playlist in one statement.
            db.update(TABLE_MYCUSTOM, values, sql.toString(), new String[] {userId, playListId });
        } catch (SQLException e) {

        }

    }

    /**
     * update story's api playListId by anonymous playListId
     * 
     * @param userId
     * @param oldPlayListId
     * @param newPlayListId
     */
    public void updateStoryPlayListId(String userId, String oldPlayListId, String newPlayListId) {
        try {

            ContentValues values = new ContentValues();
            // Moves every link of the old playlist id to the new one and marks them uploaded; the
            // stored counts of either playlist are not recalculated here.
            values.put(MyCustomColumns.PLAYLISTID, newPlayListId);
            values.put(MyCustomColumns.IS_UPLOAD, 1);
            StringBuffer sql = new StringBuffer();

            sql.append(MyCustomColumns.USER_ID).append(" =? and ").append(MyCustomColumns.PLAYLISTID).append(" =? ");
            db.update(TABLE_MYCUSTOM, values, sql.toString(), new String[] {userId, oldPlayListId });

        } catch (SQLException e) {

        }

    }

    /**
     * delete upload storys but not exist in CategoryStory、MyCollect、MyPraised、MyRecentPlay、MyDownload、MySpeak、MyCustom(isupload=0)、RecommendStory
     * {@link #delteCustomtory(String, String, String, boolean)}
     * 
     * @param userId
     *            user id
     */
    public void deleteUploadCustomStorys(String userId, String playlistId) {
        // A null story id makes the delete helper remove every uploaded link of the playlist, with
        // their unused Story rows.
        delteCustomtory(userId, null, playlistId, true);
    }

    /**
     * delete upload story but not exist in CategoryStory、MyCollect、MyPraised、MyRecentPlay、MyDownload、MySpeak、MyCustom(isupload=0)、RecommendStory {@link #delteCustomtory(String, String, String, boolean)}
     * 
     * @param userId
     *            user id
     */
    public void deleteUploadCustomStory(String userId, String playlistId, String storyId) {
        // Only the uploaded link of this one story is removed; a not-uploaded link of the same
        // story stays.
        delteCustomtory(userId, storyId, playlistId, true);
    }

    /**
     * delete unupload story but not exist in CategoryStory、MyCollect、MyPraised、MyRecentPlay、MyDownload、MySpeak、MyCustom(isupload=1)、RecommendStory {@link #delteCustomtory(String, String, String, boolean)}
     * 
     * @param userId
     *            user id
     */
    public void deleteUnUploadCustomStory(String userId, String playlistId, String storyId) {
        // Passing false limits the delete to links with IsUpload 0.
        delteCustomtory(userId, storyId, playlistId, false);
    }

    /**
     * delete custom story but not exist in CategoryStory、MyCollect、MyPraised、MyRecentPlay、MyDownload、MyCustom、MySpeak、RecommendStory
     * 
     * @param userId
     *            user id
     * @param isUpload
     *            if contains upload stories
     */
    private void delteCustomtory(String userId, String storyId, String playlistId, boolean isUpload) {
        StringBuffer whereDeleteMyCustomsb = new StringBuffer();
        // Builds "StoryId not in (union of ids still used by this user)": category, collect,
        // praise, recent-play, download (DownloadId renamed to StoryId), speak, recommend, and any
        // MyCustom link that is not one of those being deleted, meaning another user, another
        // playlist or the opposite upload flag.
        whereDeleteMyCustomsb.append("StoryId").append(" not in(").append("Select ").append("StoryId").append(" from ").append("CategoryStory").append(" where ").append("UserID").append(" =? ")
            .append(" union Select ").append("StoryId").append(" from ").append("MyCollect").append(" where ").append("UserID").append(" =? ").append(" union Select ").append("StoryId").append(" from ")
            .append("MyPraised").append(" where ").append("UserID").append(" =? ").append(" union Select ").append("StoryId").append(" from ").append("MyRecentPlay").append(" where ")
            .append("UserID").append(" =? ").append(" union Select ").append("DownloadId" + " as " + "StoryId").append(" from ").append("MyDownload").append(" where ")
            .append("UserID").append(" =? ").append(" union Select ").append("StoryId").append(" from ")
            .append("MySpeak").append(" where ").append("UserId").append(" =? ").append(" union Select ").append("StoryId").append(" from ")
            .append(TABLE_MYCUSTOM).append(" where ").append("UserID")
            .append(" !=? or ").append(MyCustomColumns.PLAYLISTID).append(" !=? or ").append(MyCustomColumns.IS_UPLOAD).append(isUpload ? "=0 " : "=1 ");
        // Placeholders so far: six user ids, then the MyCustom user id and playlist id, and this
        // one makes the ninth.
        whereDeleteMyCustomsb.append(" union Select ").append("StoryId").append(" from ")
        .append("RecommendStory").append(" where ").append("UserID").append(" =? ");
        // The outer condition limits the Story delete to this user's rows, and to the one story
        // when a story id is given.
        whereDeleteMyCustomsb.append(") and ").append("userID");
        if (!TextUtils.isEmpty(storyId)) {
            whereDeleteMyCustomsb.append(" =? and ").append("StoryId");
        }
        whereDeleteMyCustomsb.append(" =? ");

        if (!TextUtils.isEmpty(storyId)) {
            // Eleven arguments in placeholder order: user id seven times, playlist id, user id for
            // RecommendStory, user id for the outer filter, then the story id; the else branch
            // drops only the last.
            db.delete("Story", whereDeleteMyCustomsb.toString(), new String[] { userId, userId, userId, userId, userId, userId, userId, playlistId, userId, userId, storyId });
        } else {
            db.delete("Story", whereDeleteMyCustomsb.toString(), new String[] { userId, userId, userId, userId, userId, userId, userId, playlistId, userId, userId });
        }

        StringBuffer whereClause = new StringBuffer();
        // Second step: remove the link rows themselves, limited to the requested upload flag and,
        // when given, the one story.
        whereClause.append(MyCustomColumns.USER_ID).append(" =? and ").append(MyCustomColumns.PLAYLISTID);
        if (!TextUtils.isEmpty(storyId)) {
            whereClause.append(" =? and ").append(MyCustomColumns.STORYID);
        }
        // Example for an uploaded story "s1": "UserID =? and PlayListId =? and StoryId =? and
        // IsUpload=1 " with {userId, playlistId, "s1"}.
        whereClause.append(" =? and ").append(MyCustomColumns.IS_UPLOAD).append(isUpload ? "=1 " : "=0 ");

        if (!TextUtils.isEmpty(storyId))
            db.delete(TABLE_MYCUSTOM, whereClause.toString(), new String[] { userId, playlistId, storyId });
        else
            db.delete(TABLE_MYCUSTOM, whereClause.toString(), new String[] { userId, playlistId });
        // The recount runs after the link delete so it sees the reduced number of rows.
        if (!TextUtils.isEmpty(playlistId)) {
            synStorysNumber(userId, playlistId);
        }
    }

    /**
     * clear anonymous my custom storys relation only
     * 
     * @param userId
     *            anonymous user id
     */
    public void clearMyCustomStorysRelation(String userId) {
        StringBuffer dBuffer = new StringBuffer();
        dBuffer.append(MyCustomColumns.USER_ID).append(" =? ");
        // Only link rows are removed; Story rows stay and no playlist count is recalculated.
        db.delete(TABLE_MYCUSTOM, dBuffer.toString(), new String[] { userId });
    }

    /**
     * synchronize account storys of mycustom type to sqlite
     * 
     * @param oldUserID
     *            old user id
     * @param newUserId
     *            new user id
     */
    public synchronized void synAccountStorys(String oldUserID, String newUserId) {
        // synchronized serializes calls to this method on one instance; the other methods of the
        // class are not synchronized.
        LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
        // This local MyDbService hides the database field for the rest of the method; only
        // playlist lists are read through it.
        MyDbService db = new MyDbService(mContext);
        List<ExtPlayList> exts = db.getCustomTypes(oldUserID);
        if (exts != null && exts.size() > 0) {
            LogUtils.getInst().logI("AccountAnony", "同步MyCustomexts:" + exts.size());
            List<ExtPlayList> newExts = db.getCustomTypes(newUserId);
            // Maps playlist name to the new user's playlist id; if two new playlists share a name,
            // the one listed later wins.
            HashMap<String, String> idName = new HashMap<String, String>();
            if (newExts != null && newExts.size() > 0) {
                for (ExtPlayList p : newExts) {
                    idName.put(p.getName(), p.getId());
                }
            }
            try {
                List<CategoryStoryResponseDTO> storys;
                for (ExtPlayList ext : exts) {
                    // id is the new user's playlist id. The old user's stories are read under the
                    // old playlist id and reinserted under id for the new user as not uploaded.
                    String id = idName.get(ext.getName());
                    // Old playlists with no same-named playlist for the new user are skipped, and
                    // their stories are not copied.
                    if (!TextUtils.isEmpty(id)) {
                        storys = queryMyCustomStorys(oldUserID, ext.getId());
                        if (storys != null && storys.size() > 0) {
                            // Copies go in as not uploaded inside one transaction per playlist;
                            // the old user's links are left in place.
                            insertMyCustomStorys(newUserId, id, storys, false);
                        }
                    }
                }
            } catch (SQLException e) {
                LogUtils.getInst().logI("AccountAnony", "同步MyCustomErr");
            }
        }
    }

    /**
     * synStorysNumber update story number
     * 
     * @param mPlaylistId
     *            play list id
     */
    private void synStorysNumber(String userId, String mPlaylistId) {
        // The count includes uploaded and not-uploaded links, and is stored through MyDbService
        // for this user and playlist.
        int customCount = getCustomStorysNumber(userId, mPlaylistId);
        MyDbService dbService = new MyDbService(mContext);
        dbService.updateStorysCount(userId, mPlaylistId, customCount);

    }

    /**
     * get storys count
     * 
     * @param userId
     *            user id
     * @param mPlaylistId
     *            the id of play list
     * @return count
     */
    private int getCustomStorysNumber(String userId, String mPlaylistId) {
        int customCount = 0;
        Cursor c = null;
        try {
            StringBuffer sql = new StringBuffer();
            // Counts link rows and not distinct stories, so a story linked twice counts twice.
            sql.append(" select count(*) from ").append(TABLE_MYCUSTOM).append(" where ");
            sql.append(MyCustomColumns.USER_ID).append(" =? and ");
            sql.append(MyCustomColumns.PLAYLISTID).append(" =? ");
            c = db.rawQuery(sql.toString(), new String[] { userId, mPlaylistId });
            if (c != null) {
                if (c.moveToFirst()) {
                    // Stays 0 when the query fails or returns no row.
                    customCount = c.getInt(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // 释放资源
            if (c != null) {
                c.close();
            }
        }

        return customCount;
    }

    /**
     * create table
     * 
     * @param db
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sbSql = new StringBuffer();
        sbSql.append(" CREATE TABLE IF NOT EXISTS ");
        sbSql.append(TABLE_MYCUSTOM).append("(");
        // BaseColumns._ID gives each link row its own key; the story, user and playlist columns
        // themselves have no key or unique constraint.
        sbSql.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sbSql.append(MyCustomColumns.USER_ID).append(" TEXT,");
        sbSql.append(MyCustomColumns.STORYID).append(" TEXT,");
        sbSql.append(MyCustomColumns.PLAYLISTID).append(" TEXT,");
        // Rows inserted without a flag count as uploaded.
        sbSql.append(MyCustomColumns.IS_UPLOAD).append(" INTEGER NOT NULL DEFAULT 1);");
        db.execSQL(sbSql.toString());
    }

    /**
     * update table
     * 
     * @param db
     * @param dbVersion
     */
    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {

    }
    

    /**
     * delete table
     * 
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db) {
        // Drops only the link table; Story rows that it linked are left as they are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCUSTOM);
    }

    /**
     * parser cursor
     * 
     * @param cursor
     * @return
     */
    private MediaDTO getStoryFromCursorByClass(Cursor cursor) {
        // A null cursor yields a MediaDTO with default field values, never null.
        MediaDTO retDto = new MediaDTO();
        if (cursor != null) {
            StringBuffer sBuffer = new StringBuffer();
            retDto.setCategoryId(cursor.getString(cursor
                    .getColumnIndex("CategoryId")));
            retDto.setCategoryName(cursor.getString(cursor
                    .getColumnIndex("CategoryName")));
            int collectCount = cursor.getInt(cursor
                    .getColumnIndex("CollectCount"));

            retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            retDto.setCollectCount(collectCount);

            retDto.setCommentCount(cursor.getInt(cursor
                    .getColumnIndex("CommentCount")));
            retDto.setCoverUrl(cursor.getString(cursor
                    .getColumnIndex("CoverUrl")));
            retDto.setCreatorNickName(cursor.getString(cursor
                    .getColumnIndex("CreatorNickName")));
            
            int downloadCount = cursor.getInt(cursor
                    .getColumnIndex("DownloadCount"));
            retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            retDto.setDownloadCount(downloadCount);
            // Only the stored value 1 maps to true; 0, any other number or NULL gives false.
            retDto.setHasCollected(cursor.getInt(cursor
                    .getColumnIndex("HasCollected")) == 1 ? true
                    : false);
            retDto.setHasPraised(cursor.getInt(cursor
                    .getColumnIndex("HasPraised")) == 1 ? true
                    : false);
            retDto.setHtml(cursor.getString(cursor
                    .getColumnIndex("Html")));
            retDto.setId(cursor.getString(cursor
                    .getColumnIndex("StoryId")));
            
            int praiseCount = cursor.getInt(cursor
                    .getColumnIndex("PraiseCount"));
            retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            retDto.setPraiseCount(praiseCount);

            retDto.setMediaFileName(cursor.getString(cursor
                    .getColumnIndex("MediaFileName")));

            retDto.setMediaType(cursor.getInt(cursor
                    .getColumnIndex("MediaType")));
            retDto.setMediaUrl(cursor.getString(cursor
                    .getColumnIndex("MediaUrl")));
            retDto.setName(cursor.getString(cursor
                    .getColumnIndex("Name")));
            // PublishTime is parsed to milliseconds by TimeUtils, formatted as yyyy-MM-dd, then
            // placed into the localized store_upload_time_format string.
            String str = cursor.getString(cursor
                    .getColumnIndex("PublishTime"));
           String pulishTimeString = mContext.getString(R.string.store_upload_time_format);
            retDto.setPublishTimeStr(String.format(pulishTimeString,formater.format(new Date(TimeUtils.parseTime(str)))));
            int playcount = cursor.getInt(cursor
                    .getColumnIndex("PlayCount"));
            int playingcount = cursor.getInt(cursor
                    .getColumnIndex("PlayingCount"));
            retDto.setPlayCount(playcount);
            retDto.setPlayingCount(playingcount);
            // Builds the "playing/played" label, e.g. playing 3 and played 120 give
            // getFormatedNumber(3) + "/" + getFormatedNumber(120).
            StringBuffer listen = new StringBuffer();
            listen.append(Helpers.getFormatedNumber(playingcount));
            listen.append("/");
            listen.append(Helpers.getFormatedNumber(playcount));
            retDto.setListenStr(listen.toString());
            retDto.setReportCount(cursor.getInt(cursor
                    .getColumnIndex("ReportCount")));
            retDto.setShareCount(cursor.getInt(cursor
                    .getColumnIndex("ShareCount")));
            retDto.setStatus(cursor.getInt(cursor
                    .getColumnIndex("Status")));
            // Every story read here gets the same canOperate type, whatever its status or upload
            // flag.
            retDto.setOperateType(MediaOperateType.canOperate);
        }

        return retDto;
    }

}
