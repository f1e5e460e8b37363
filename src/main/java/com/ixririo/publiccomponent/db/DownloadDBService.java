/*
 * Stores and queries per-user download records in the MyDownload table, joined with the Story
 * table to list stories still waiting (IsDownLoad = 0) or finished (IsDownLoad = 1), and keeps
 * request headers in the HttpHeader table. A story enters as an IsDownLoad = 0 row through
 * insertUnDownloadStory or insertUnDownloadStorys. The failed, pause, resume and updateProgress
 * calls then change its Status or byte counts, and success sets IsDownLoad to 1 after recording
 * the local file through FileDBService. Most rows are addressed by UserID plus DownloadId, and
 * Story rows are matched to them on StoryId and userID. Most writes end with setChanged and
 * notifyObservers, so the observer registered in the constructor hears about them; updateProgress
 * and insertRequestHeaders do not notify. The static tableCreate, tableDelete and tableUpdate
 * methods manage the two tables that every instance method relies on.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Extends Observable so each data change can be broadcast; setChanged must run before
 * notifyObservers, otherwise the observers are not called.
 */
public class DownloadDBService extends Observable {
    /** 用来标记表名 */
    public static final String TABLE_MYDOWNLOAD = "MyDownload";
    /**
     * HttpHeader holds one row per request header; tableCreate creates it and insertRequestHeaders
     * fills it.
     */
    public static final String TABLE_HEADER = "HttpHeader";

    /**
     * Column names of the MyDownload table; the queries and ContentValues use these strings
     * directly, so each must match the name tableCreate writes.
     */
    public static final class MyDownloadColumns {
        public static final String USER_ID = "UserID";
        public static final String USER_AGENT = "Useragent";
        public static final String REFERER = "Referer";
        public static final String RETRY_AFTER_X_REDIRECT_COUNT = "RetryAfter";
        public static final String FAILED_CONNECTIONS = "NumFailed";
        public static final String LAST_MODIFICATION = "Lastmod";
        public static final String URI = "Uri";
        public static final String STATUS = "Status";
        public static final String LOCAL_URI = "LocalURI";
        public static final String COOKIE_DATA = "Cookiedata";
        public static final String CONTROL = "Control";
        public static final String ISDOWNLOAD = "IsDownLoad";
        public static final String ETAG = "ETag";
        public static final String TOTAL_BYTES = "TotalBytes";
        public static final String CURRENT_BYTES = "CurrentBytes";
        public static final String DOWNLOADID_ALIAS = "DownloadId";
        public static final String COLUMN_DELETED = "Deleted";
    }

    /**
     * Column names of the HttpHeader table; DownloadID links each header row to the number passed
     * to insertRequestHeaders.
     */
    public static final class HttpHeaderColumns {
        public static final String DOWNLOAD_ID = "DownloadID";
        public static final String COLUMN_HEADER = "Header";
        public static final String COLUMN_VALUE = "Value";
    }

    /**
     * Context kept for building StoryDBService, FileDBService and MyDbService and for reading the
     * publish-time format string resource.
     */
    private Context mContext;
    /**
     * One writable database shared by every instance method; the static schema methods and
     * insertRequestHeaders use the database passed to them instead.
     */
    private SQLiteDatabase db;
    /**
     * Story table helper used to insert stories, set their download status and split the stored
     * PictureUrlList string.
     */
    private StoryDBService dbService;
    /** 日期到字符串转换器 */
    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Opens the writable database through BBSDatabase, builds the StoryDBService helper and
     * registers the DownloadDataObserver from getInst; every later notifyObservers call reaches
     * it, and each new instance adds that observer to its own list.
     */
    public DownloadDBService(Context context) {
        mContext = context;
        db = BBSDatabase.getDatabaseHelper(context)
                .getWritableDatabase();
        dbService = new StoryDBService(mContext);
        addObserver(DownloadDataObserver.getInst(context));
    }

    /**
     * 获取所有未下载的节目
     * @return
     */
    public synchronized List<MyDowloadStoryDTO> queryUnDownloadStorys(String userID) {
        List<MyDowloadStoryDTO> dtos = new ArrayList<MyDowloadStoryDTO>();
        Cursor cursor = null;
        try {
            // A null storyID drops the DownloadId filter and MediaType.all drops the media filter,
            // so only userID is bound and every waiting row of the user comes back sorted by
            // NamePY.
            cursor = getMyDownLoadStoryCursor(userID, null, false, StoryUtil.MediaType.all);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MyDowloadStoryDTO dto = getDowloadStoryFromCursor(cursor, false);
                        // Rows whose StoryId reads empty are skipped, so an empty list means
                        // either no waiting rows or a swallowed SQLException.
                        if (dto != null && !TextUtils.isEmpty(dto.getId())) {
                            dtos.add(dto);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException e) {
            // The error is printed and the rows collected so far are returned; nothing is thrown
            // to the caller.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return dtos;
    }

    /**
     * 根据节目 ID 查找未下载的节目
     *
     * @param storyID
     * @return
     */
    public MyDowloadStoryDTO queryUnDownloadStory(String userID, String storyID) {
        // Starts from an empty DTO, so when no row matches the caller gets an object with no id
        // rather than null; callers should check getId before using it.
        MyDowloadStoryDTO dto = new MyDowloadStoryDTO();
        Cursor cursor = null;
        try {
            cursor = getMyDownLoadStoryCursor(userID, storyID, false, StoryUtil.MediaType.all);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; the insert methods check checkStoryExist first,
                    // so a user and story pair has one row when it was added through them.
                    dto = getDowloadStoryFromCursor(cursor, false);
                }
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

    /**
     * 获取所有已下载的节目
     * @return
     */
    public synchronized List<MyDowloadStoryDTO> queryDownloadedStorys(String userID) {
        List<MyDowloadStoryDTO> dtos = new ArrayList<MyDowloadStoryDTO>();
        Cursor cursor = null;
        try {
            // true restricts the join to IsDownLoad = 1, the finished rows.
            cursor = getMyDownLoadStoryCursor(userID, null, true, StoryUtil.MediaType.all);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Passing true makes the mapper replace MediaFileName with the stored
                        // LocalURI whenever one is set.
                        MyDowloadStoryDTO dto = getDowloadStoryFromCursor(cursor, true);
                        if (dto != null && !TextUtils.isEmpty(dto.getId())) {
                            dtos.add(dto);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dtos;
    }

    /**
     * 获取所有已下载的节目
     * @return
     */
    public List<MediaDTO> queryDownloadedStorys(String userID,StoryUtil.MediaType mediaType) {
        List<MediaDTO> dtos = new ArrayList<MediaDTO>();
        Cursor cursor = null;
        try {
            // Uses an explicit column list instead of select *, so getStoryFromCursorByClass can
            // rely on exactly these names; any column it reads must appear here.
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("select ");
            sBuffer.append("a.").append("StoryId")
                    .append(",");
            sBuffer.append("a.").append("Name")
                    .append(",");
            sBuffer.append("a.").append("MediaType")
                    .append(",");
            sBuffer.append("a.").append("MediaUrl")
                    .append(",");
            sBuffer.append("a.").append("MediaFileName")
                    .append(",");
            sBuffer.append("a.").append("CreatorNickName")
                    .append(",");
            sBuffer.append("a.").append("CategoryId")
                    .append(",");
            sBuffer.append("a.").append("CategoryName")
                    .append(",");
            sBuffer.append("a.").append("Html")
                    .append(",");
            sBuffer.append("a.").append("Status")
                    .append(",");
            sBuffer.append("a.").append("HasPraised")
                    .append(",");
            sBuffer.append("a.").append("HasCollected")
                    .append(",");
            sBuffer.append("a.").append("PraiseCount")
                    .append(",");
            sBuffer.append("a.").append("CollectCount")
                    .append(",");
            sBuffer.append("a.").append("ReportCount")
                    .append(",");
            sBuffer.append("a.").append("CommentCount")
                    .append(",");
            sBuffer.append("a.").append("DownloadCount")
                    .append(",");
            sBuffer.append("a.").append("ShareCount")
                    .append(",");
            sBuffer.append("a.").append("PlayCount")
                    .append(",");
            sBuffer.append("a.").append("PlayingCount")
                    .append(",");
            sBuffer.append("a.").append("PublishTime")
                    .append(",");
            sBuffer.append("a.").append("CoverUrl")
                    .append(",");
            // b.LocalURI is the only MyDownload column selected; the mapper uses it to point the
            // item at the local file.
            sBuffer.append("b.").append(MyDownloadColumns.LOCAL_URI)
                    .append(" ");
            sBuffer.append(" FROM  ");
            sBuffer.append("Story").append(" a ");
            sBuffer.append(" INNER JOIN ");
            sBuffer.append(TABLE_MYDOWNLOAD).append(" b ");
            // The join compares both the story id and the user, so a story stored for two users
            // pairs only with its own user's download row.
            sBuffer.append(" on a.").append("StoryId")
                    .append(" = b.").append(MyDownloadColumns.DOWNLOADID_ALIAS)
                    .append(" and a.").append("userID")
                    .append(" = b.").append(MyDownloadColumns.USER_ID);
            sBuffer.append(" where b.").append(MyDownloadColumns.USER_ID)
                    .append("=?  ");
            sBuffer.append(" and b.").append(MyDownloadColumns.ISDOWNLOAD).append("=1 ");
            // Only rows with IsDownLoad = 1 come back for the user.
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                // The MediaType placeholder exists only for a specific type; the argument array
                // below must grow in step, or the bind count no longer matches.
                sBuffer.append(" and a.").append("MediaType")
                        .append(" =? ");
            }
            sBuffer.append(" order by ").append("NamePY");
            sBuffer.append(" asc ");
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                // Arguments follow placeholder order, userID first and then the media type value,
                // which is turned into a string by appending an empty string.
                cursor = db.rawQuery(sBuffer.toString(),
                        new String[] { userID,mediaType.value() + "" });
            } else {
                cursor = db.rawQuery(sBuffer.toString(),
                        new String[] { userID });
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows without a StoryId are dropped, the same as in the other list
                        // queries.
                        MediaDTO dto = getStoryFromCursorByClass(cursor);
                        if (dto != null && !TextUtils.isEmpty(dto.getId())) {
                            dtos.add(dto);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dtos;
    }

    /**
     * 根据节目 ID 查找已下载的节目
     *
     * @param storyID
     * @return
     */
    public MyDowloadStoryDTO queryDownloadedStory(String userID, String storyID) {
        // Same empty-DTO result as queryUnDownloadStory, but the join only takes IsDownLoad = 1
        // rows.
        MyDowloadStoryDTO dto = new MyDowloadStoryDTO();
        Cursor cursor = null;
        try {
            cursor = getMyDownLoadStoryCursor(userID, storyID, true, StoryUtil.MediaType.all);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dto = getDowloadStoryFromCursor(cursor, true);
                }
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


    /**
     * 根据节目 ID 查找MyDownload中是否有未下载的节目
     *
     * @param storyID
     * @return
     */
    public boolean hasDownLoading(String userID, String storyID) {
        // True only when the user has a row for this story still at IsDownLoad = 0; a finished
        // row, no row or a swallowed SQLException all give false.
        boolean hasDownload=false;
        Cursor cursor = null;
        try {
            StringBuffer downBuffer = new StringBuffer();
            downBuffer.append(MyDownloadColumns.USER_ID).append("=? and ");
            downBuffer.append(MyDownloadColumns.DOWNLOADID_ALIAS).append("=? and ");
            downBuffer.append(MyDownloadColumns.ISDOWNLOAD).append("=0 ");
            // Only DownloadId is fetched because only the presence of a row matters.
            cursor = db.query(TABLE_MYDOWNLOAD, (new String[] { MyDownloadColumns.DOWNLOADID_ALIAS }),
                    downBuffer.toString(),
                    new String[] { userID, storyID }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    hasDownload=true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasDownload;
    }

    /**
     * 根据用户 ID 查找MyDownload中未下载的记录
     *
     */
    public Cursor queryUnDownloadCursor(String userId) {
        // Returns an open cursor over all MyDownload columns of the user's waiting rows; the
        // caller owns it and must close it, and gets null if the query throws SQLException.
        Cursor cursor = null;
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(MyDownloadColumns.USER_ID).append("=? and ");
            sBuffer.append(MyDownloadColumns.ISDOWNLOAD).append("=0 ");
            cursor = db.query(TABLE_MYDOWNLOAD,null,
                    sBuffer.toString(),
                    new String[] {userId}, null, null,
                    null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * 获取可将多媒体全部下载完成后，用列表显示的Cursor
     * @param userId
     * @param isDowloaded 是否下载已完成
     * @return
     */
    private Cursor getMyDownLoadStoryCursor(String userId,String storyID, boolean isDowloaded, StoryUtil.MediaType mediaType) {
        // Builds select * over Story joined to MyDownload, so each row carries the columns of both
        // tables that getDowloadStoryFromCursor reads by name.
        Cursor cursor = null;
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("select * from ");
        sBuffer.append("Story");
        sBuffer.append(" a ");
        sBuffer.append(" INNER JOIN ");
        sBuffer.append(TABLE_MYDOWNLOAD).append(" b ");
        sBuffer.append(" on a.").append("StoryId")
                .append(" = b.").append(MyDownloadColumns.DOWNLOADID_ALIAS)
                .append(" and a.").append("userID")
                .append(" = b.").append(MyDownloadColumns.USER_ID);
        sBuffer.append(" where b.").append(MyDownloadColumns.USER_ID)
                .append("=? and ");
        // The DownloadId clause ends in "and" so the IsDownLoad term can follow; for example
        // userId u1, storyID s1 and MediaType.all give "where b.UserID=? and DownloadId=? and
        // IsDownLoad=0 order by NamePY asc" with args {u1, s1}.
        if (!TextUtils.isEmpty(storyID)) {
            sBuffer.append(MyDownloadColumns.DOWNLOADID_ALIAS)
                .append("=? and ");
        }
        sBuffer.append(MyDownloadColumns.ISDOWNLOAD)
                .append(isDowloaded ? "=1 " : "=0 ");
        if (!mediaType.equals(StoryUtil.MediaType.all)) {
            sBuffer.append(" and a.").append("MediaType")
                    .append(" =? ");
        }
        sBuffer.append(" order by ").append("NamePY");
        sBuffer.append(" asc ");
        // Four argument arrays cover the four combinations of story filter and media filter; each
        // keeps the order userId, storyID, media type to match the placeholders built above.
        if (!TextUtils.isEmpty(storyID)) {
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                cursor = db.rawQuery(sBuffer.toString(),
                        new String[]{userId, storyID, mediaType.value() + ""});
            } else {
                cursor = db.rawQuery(sBuffer.toString(),
                        new String[]{userId, storyID});
            }
        }else{
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                cursor = db.rawQuery(sBuffer.toString(),
                        new String[]{userId,mediaType.value() + ""});
            } else {
                cursor = db.rawQuery(sBuffer.toString(),
                        new String[]{userId});
            }
        }
        return cursor;
    }

    /**
     * 根据传入的节目id与用户id得到MediaUrl
     * @param storyID
     * @param userID
     * @return
     */
    public String getStorysMediaUrl(String storyID, String userID) {
        // Returns MediaUrl from the Story row for this story and user, null when no row matches or
        // the query fails, and the first row's value if several match.
        Cursor cursor = null;
        String mediaUrl = null;
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("select ");
        sBuffer.append("MediaUrl");
        sBuffer.append(" from ");
        sBuffer.append("Story");
        sBuffer.append("  where ");
        // The arguments are bound as storyID then userID, the reverse of the parameter order used
        // by most other methods here.
        sBuffer.append("StoryId").append("=? and ");
        sBuffer.append("userID").append("=?");
        try {
            cursor = db.rawQuery(sBuffer.toString(), new String[] {
                    storyID, userID
            });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mediaUrl = cursor.getString(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaUrl;
    }

    /**
     * Reports whether the user already has a MyDownload row for the story in either download
     * state; the insert and sync methods call it so the same pair is not stored twice.
     */
    private boolean checkStoryExist(String userID, String storyID) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(MyDownloadColumns.USER_ID).append("=? and ");
            sBuffer.append(MyDownloadColumns.DOWNLOADID_ALIAS).append("=? ");
            cursor = db.query(TABLE_MYDOWNLOAD, (new String[] { MyDownloadColumns.DOWNLOADID_ALIAS }), sBuffer.toString(),
                    new String[] { userID, storyID }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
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
     * 根据节目 ID 插入未下载的节目
     *
     * @param storyID
     * @return
     */
    public long insertUnDownloadStory(String userID, String storyID,String uri,String localPath) {
        // Holds the new row id; it stays -1 when a row for the pair already exists or a
        // SQLException is swallowed, and db.insert itself returns -1 on failure.
        long status = -1;
        try {
            //更新节目状态为加入下载列表
            dbService.updateStoryDownloadStatus(storyID, userID, 1);
            //判断是否已有该节目下载记录
            boolean isExist = checkStoryExist(userID,storyID);
            if (!isExist) {
                ContentValues values = new ContentValues();
                values.put(MyDownloadColumns.DOWNLOADID_ALIAS, storyID);
                values.put(MyDownloadColumns.LOCAL_URI, localPath);
                values.put(MyDownloadColumns.URI,uri);
                values.put(MyDownloadColumns.USER_ID, userID);
                // New rows start at IsDownLoad 0 with no Status or byte counts; the state and
                // progress methods fill those in later.
                values.put(MyDownloadColumns.ISDOWNLOAD, 0);
                status = db.insert(TABLE_MYDOWNLOAD, null, values);
            }
        } catch (SQLException e) {
        }
        // Observers are told only when a row was actually added.
        if(status!=-1) {
            setChanged();
            notifyObservers();
        }
        return status;
    }

    /**
     * 根据节目 IDList 插入未下载的节目
     *
     * @param stroyIDs
     */
    public void insertUnDownloadStorys(String userId, List<MyDowloadStoryDTO> stroyIDs) {
        try {
            // One transaction wraps all inserts; endTransaction in the finally block commits only
            // if setTransactionSuccessful was reached and otherwise rolls every insert back.
            db.beginTransaction();
            try {
            for (MyDowloadStoryDTO dto : stroyIDs) {
                //把节目信息放入story表里
                dbService.insertStory(userId,dto);
                //判断是否已有该节目下载记录
                boolean isExist = checkStoryExist(userId,dto.getDownalodID());
                if(!isExist) {
                    //把多媒体信息放入MyDownload表里
                    ContentValues values = getDowloadStoryValues(dto, userId, false);
                    db.insert(TABLE_MYDOWNLOAD, null, values);
                }
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Notification comes after the transaction closes; a SQLException skips it.
            setChanged();
            notifyObservers();
        } catch (SQLException e) {
        }

    }

    /**
     * 根据节目 ID 删除未下载的节目
     *
     * @param storyID
     */
    public void deleteUnDownloadStory(String userID, String storyID) {
        // Removes this story's MyDownload rows for the user, plus the Story row if nothing else of
        // the user still refers to it.
        deleteMyDownloadStorys(userID, storyID, false);
    }

    /**
     * 删除 所有未下载的节目
     */
    public void deleteUnDownloadStorys(String userID) {
        // A null storyID widens the delete to every MyDownload row of the user.
        deleteMyDownloadStorys(userID, null, false);
    }

    /**
     * 删除 所有已下载的节目
     */
    public void deleteDownloadedStorys(String userID) {
        // Story rows kept alive by a waiting download row survive, because the opposite state
        // protects them in deleteMyDownloadStorys.
        deleteMyDownloadStorys(userID, null, true);
    }

    /**
     * 根据节目 ID 删除已下载的节目
     *
     * @param storyID
     */
    public void deleteDownloadedStory(String userID, String storyID) {
        // true protects stories that still have an IsDownLoad = 0 row when the Story row is
        // deleted.
        deleteMyDownloadStorys(userID, storyID, true);
    }

    /**
     * 清除关系，只删除MyDownload表内的数据
     * @param userId
     */
    public void clearMyDownloadedStorysRelation(String userId) {
        // Deletes every MyDownload row of the user in both states without touching Story rows or
        // the playlist count; no SQLException is caught here, so an error from delete reaches the
        // caller.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(MyDownloadColumns.USER_ID).append(" =? ");
        db.delete(TABLE_MYDOWNLOAD, sBuffer.toString(),
                new String[] { userId });
        setChanged();
        notifyObservers();
    }

    /**
     * 删除用户对节目的下载记录，自建的节目也会同时删除
     * @param userId
     * @param storyID
     * @param isDowloaded true:删除下载过的 false:删除未下载过的
     */
    private void deleteMyDownloadStorys(String userId, String storyID,
                                        boolean isDowloaded) {
        try {
            StringBuffer sBuffer = new StringBuffer();
            // The Story delete keeps any story the user still references in CategoryStory,
            // MyCollect, MyCustom, MyPraised, MyRecentPlay, MySpeak, RecommendStory or a
            // MyDownload row in the opposite state; only unreferenced Story rows of this user are
            // removed.
            sBuffer.append("StoryId").append(" not in(");
            //首先查找下面关系表里是否存在该节目id,如果存在则不能删除，否则则可执行删除
            sBuffer.append("Select ").append("StoryId")
                    .append(" from ").append("CategoryStory")
                    .append(" where ").append("UserID")
                    .append(" =? ");
            sBuffer.append(" union Select ").append("StoryId")
                    .append(" from ").append("MyCollect")
                    .append(" where ").append("UserID")
                    .append(" =? ");
            sBuffer.append(" union Select ").append("StoryId")
                    .append(" from ").append("MyCustom")
                    .append(" where ").append("UserID")
                    .append(" =? ");
            sBuffer.append(" union Select ").append("StoryId")
                    .append(" from ").append("MyPraised").append(" where ")
                    .append("UserID").append(" =? ");
            sBuffer.append(" union Select ").append("StoryId")
                    .append(" from ").append("MyRecentPlay")
                    .append(" where ").append("UserID")
                    .append(" =? ");
            sBuffer.append(" union Select ").append("StoryId")
                    .append(" from ").append("MySpeak")
                    .append(" where ").append("UserId")
                    .append(" =? ");
            sBuffer.append(" union Select ").append(MyDownloadColumns.DOWNLOADID_ALIAS)
                    .append(" from ").append(TABLE_MYDOWNLOAD).append(" where ")
                    .append(MyDownloadColumns.USER_ID).append(" =? and ");
            // When downloaded rows are deleted this keeps stories that still have an IsDownLoad =
            // 0 row, and when waiting rows are deleted it keeps stories with an IsDownLoad = 1
            // row.
            sBuffer.append(MyDownloadColumns.ISDOWNLOAD).append(isDowloaded?" =0 ":" =1 ");
            sBuffer.append(" union Select ").append("StoryId")
                    .append(" from ").append("RecommendStory")
                    .append(" where ").append("UserID")
                    .append(" =? ");
            // The clause ends as "and userID =? ", or as "and userID =?  and StoryId =? " when a
            // story id is given.
            sBuffer.append(") and ")
                    .append("userID");
            if (!TextUtils.isEmpty(storyID)) {
                sBuffer.append(" =?  and ").append("StoryId");
            }
            sBuffer.append(" =? ");

            String[] strings;
            // Eight subquery placeholders plus the outer userID make nine copies of userId, and
            // storyID is bound tenth only when present; for example userId u1 and storyID s1 bind
            // u1 nine times, then s1.
            if (!TextUtils.isEmpty(storyID)) {
                strings = new String[]{userId,userId,userId,userId,userId,userId,userId,userId,userId,storyID};
            } else {
                strings = new String[]{userId,userId,userId,userId,userId,userId,userId,userId,userId};
            }
            // Story rows go first because the NOT IN test reads MyDownload; deleting the
            // MyDownload rows first would remove the opposite-state rows that protect their
            // stories.
            db.delete("Story", sBuffer.toString(),
                    strings);

            // This MyDownload delete filters on UserID and, when given, DownloadId only, with no
            // IsDownLoad term, so it removes the matching rows in either state.
            StringBuffer dBuffer = new StringBuffer();
            dBuffer.append(MyDownloadColumns.USER_ID);
            if (!TextUtils.isEmpty(storyID)) {
                dBuffer.append(" =?  and ").append(MyDownloadColumns.DOWNLOADID_ALIAS);
            }
            dBuffer.append(" =? ");

            String[] argsC;
            if (!TextUtils.isEmpty(storyID)) {
                argsC = new String[]{userId, storyID};
            } else {
                argsC = new String[]{userId};
            }
            db.delete(TABLE_MYDOWNLOAD, dBuffer.toString(),
                    argsC);
            // Recomputes the playlist count from the rows left; synStorysNumber notifies observers
            // itself, so one delete sends two notifications.
            synStorysNumber(userId);
            setChanged();
            notifyObservers();
        } catch (SQLException e) {
        }
    }

    /**
     * 更换节目下载状态
     * @param value
     * @param whereClause
     * @param whereArgs
     */
    public void updateUnDownLoadedStory(ContentValues value,
                                        String whereClause, String[] whereArgs) {
        try {
            // Passes the caller's values, WHERE text and arguments straight to update, so their
            // placeholders must line up; observers are notified even when no row matched.
            db.update(TABLE_MYDOWNLOAD, value, whereClause,
                    whereArgs);
            setChanged();
            notifyObservers();
        } catch (SQLException e) {
        }
    }

    public synchronized void updateUnDownLoadedStory(ContentValues value,
                                                     String... storyIDs) {
        try {
            // Null or empty ids do nothing and send no notification.
            if (storyIDs != null && storyIDs.length > 0) {
                StringBuffer sBuffer = new StringBuffer();
                String[] whereArgs = new String[storyIDs.length];
                // For two ids this builds "(DownloadId = ?  OR DownloadId = ? )" with no UserID
                // term, so matching rows of every user are changed.
                sBuffer.append("(");
                for (int i = 0; i < storyIDs.length; i++) {
                    if (i > 0) {
                        sBuffer.append(" OR ");
                    }
                    sBuffer.append(MyDownloadColumns.DOWNLOADID_ALIAS).append(" = ? ");
                    whereArgs[i] = storyIDs[i];
                }
                sBuffer.append(")");
                db.update(TABLE_MYDOWNLOAD, value, sBuffer.toString(),
                        whereArgs);
                setChanged();
                notifyObservers();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * 下载成功
     *
     * @param userId 用户id
     * @param storyId 节目id
     * @param localPath 文件本地路径
     */
    public void success(String userId, String storyId, String localPath) {
        // 同时为公用数据库插入一条记录
        // 通过用户id与节目id拿到MediaUrl
        String mediaUrl = getStorysMediaUrl(storyId, userId);
        // 确定MediaUrl不为空
        if(!TextUtils.isEmpty(mediaUrl)) {
            // 将{"url": Url，"localpath": localpath}插入公用数据库中
            FileDBService dbFile = new FileDBService(mContext);
            // The file cache is written only when Story has a MediaUrl for the pair; otherwise the
            // MyDownload row stays at IsDownLoad 0 and observers are not told.
            dbFile.insertFileCache(userId, mediaUrl, localPath);

            // 更新下载记录
            ContentValues values = new ContentValues();
            // IsDownLoad 1 moves the row from the waiting queries to the downloaded ones, and
            // Status is set to 200.
            values.put(MyDownloadColumns.ISDOWNLOAD, 1);
            values.put(MyDownloadColumns.STATUS, 200);
            // Arguments are bound as userId then storyId, the order getUpdateConditionStr expects.
            db.update(TABLE_MYDOWNLOAD, values, getUpdateConditionStr(),
                    new String[] {
                            userId, storyId
                    });
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 下载失败
     * @param userId
     * @param storyId
     */
    public void failed(String userId, String storyId) {

        // Only Status changes, to 491; IsDownLoad stays 0, so the story remains in the waiting
        // list.
        ContentValues values = new ContentValues();
        values.put(MyDownloadColumns.STATUS, 491);
        db.update(TABLE_MYDOWNLOAD, values, getUpdateConditionStr(),
                new String[] {
                        userId, storyId
                });
        setChanged();
        notifyObservers();
    }

    /**
     * 下载暂停
     * @param userId
     * @param storyId
     */
    public void pause(String userId, String storyId) {

        ContentValues values = new ContentValues();
        // Sets Status 193 for the pair and leaves the byte counts as they were.
        values.put(MyDownloadColumns.STATUS, 193);
        db.update(TABLE_MYDOWNLOAD, values, getUpdateConditionStr(),
                new String[] {
                        userId, storyId
                });
        setChanged();
        notifyObservers();
    }
    /**
     * 恢复下载
     * @param userId
     * @param storyId
     */
    public void resume(String userId, String storyId) {

        ContentValues values = new ContentValues();
        // Sets Status 192; like pause and failed, it notifies even when no row matches.
        values.put(MyDownloadColumns.STATUS, 192);
        db.update(TABLE_MYDOWNLOAD, values, getUpdateConditionStr(),
                new String[] {
                        userId, storyId
                });
        setChanged();
        notifyObservers();
    }

    /**
     * 更新进度
     *
     * @param userId
     * @param total
     * @param current
     */
    public void updateProgress(String userId, String storyId, long total, long current) {
        // Writes the total and current byte counts for the pair without notifying, so listeners
        // see progress only when a later notifying call fires.
        ContentValues values = new ContentValues();
        values.put(MyDownloadColumns.TOTAL_BYTES, total);
        values.put(MyDownloadColumns.CURRENT_BYTES, current);
        db.update(TABLE_MYDOWNLOAD, values, getUpdateConditionStr(),
                new String[] {
                        userId, storyId
                });
    }

    /**
     * 更新数据库condition
     * @return
     */
    public String getUpdateConditionStr() {
        // Builds "UserID=? and DownloadId=?"; callers must pass the arguments as {userId, storyId}
        // in that order.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(MyDownloadColumns.USER_ID);
        sBuffer.append("=? and ");
        sBuffer.append(MyDownloadColumns.DOWNLOADID_ALIAS);
        sBuffer.append("=?");
        return sBuffer.toString();
    }

    /**
     * 把cursor中的数据放入到MyDowloadStoryDTO
     * @param cursor
     * @return
     */
    private MyDowloadStoryDTO getDowloadStoryFromCursor(Cursor cursor, boolean isDownload) {
        // Reads columns from both joined tables by name, so the cursor must come from the select *
        // join in getMyDownLoadStoryCursor; the boolean fields count as true only when the stored
        // value is exactly 1.
        MyDowloadStoryDTO retDto = new MyDowloadStoryDTO();
        if (cursor != null) {
            retDto.setCollectCount(cursor.getInt(cursor.getColumnIndex("CollectCount")));
            retDto.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
            retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
            retDto.setCreatorId(cursor.getString(cursor.getColumnIndex("CreatorId")));
            retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
            retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
            retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
            retDto.setCategoryPath(cursor.getString(cursor.getColumnIndex("CategoryPath")));
            retDto.setDownloadCount(cursor.getInt(cursor.getColumnIndex("DownloadCount")));
            retDto.setGiftCount(cursor.getInt(cursor.getColumnIndex("GiftCount")));
            retDto.setGold(cursor.getInt(cursor.getColumnIndex("Gold")));
            retDto.setHasCollected((cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1) ? true
                    : false);
            retDto.setHasPraised((cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1) ? true
                    : false);
            retDto.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
            retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
            retDto.setIsRecommended((cursor.getInt(cursor.getColumnIndex("IsRecommended")) == 1) ? true
                    : false);
            retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
            retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
            retDto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
            retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
            retDto.setStoryNamePy(cursor.getString(cursor.getColumnIndex("NamePY")));
            // PictureUrlList is stored as one string and split back into a list by
            // StoryDBService.StringToArray.
            retDto.setPictureUrlList(dbService.StringToArray(cursor.getString(cursor
                    .getColumnIndex("PictureUrlList"))));
            retDto.setPlayCount(cursor.getInt(cursor.getColumnIndex("PlayCount")));
            retDto.setPlayingCount(cursor.getInt(cursor.getColumnIndex("PlayingCount")));
            retDto.setPraiseCount(cursor.getInt(cursor.getColumnIndex("PraiseCount")));
            retDto.setPublishTime(cursor.getString(cursor
                    .getColumnIndex("PublishTime")));
            retDto.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
            retDto.setScriptUrl(cursor.getString(cursor.getColumnIndex("ScriptUrl")));
            retDto.setSeconds(cursor.getInt(cursor.getColumnIndex("Seconds")));
            retDto.setSeriesId(cursor.getString(cursor.getColumnIndex("SeriesId")));
            retDto.setSeriesName(cursor.getString(cursor.getColumnIndex("SeriesName")));
            retDto.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
            retDto.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            retDto.setText(cursor.getString(cursor.getColumnIndex("Text")));
            retDto.setDownloadControl(cursor.getInt(cursor.getColumnIndex(MyDownloadColumns.CONTROL)));
            retDto.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(MyDownloadColumns.STATUS)));
            retDto.setDownalodID(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.DOWNLOADID_ALIAS)));
            retDto.setDownloadCurrentSize(cursor.getInt(cursor.getColumnIndex(MyDownloadColumns.CURRENT_BYTES)));
            retDto.setDownloadTotalSize(cursor.getInt(cursor.getColumnIndex(MyDownloadColumns.TOTAL_BYTES)));
            retDto.setDownloadCookiedata(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.COOKIE_DATA)));
            retDto.setDownloadETag(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.ETAG)));
            retDto.setDownloadLastmod(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.LAST_MODIFICATION)));
            String localURI = cursor.getString(cursor.getColumnIndex(MyDownloadColumns.LOCAL_URI));
            retDto.setDownloadLocalURI(localURI);
            // For downloaded rows a non-empty LocalURI replaces MediaFileName, so a finished item
            // reports its saved path; waiting rows keep the Story file name.
            if(!TextUtils.isEmpty(localURI) && isDownload){
                //如果localurl存在则重新赋值MediaFileName
                retDto.setMediaFileName(localURI);
            }
            retDto.setDownloadNumFailed(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.FAILED_CONNECTIONS)));
            retDto.setDownloadReferer(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.REFERER)));
            retDto.setDownloadRetryAfter(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.RETRY_AFTER_X_REDIRECT_COUNT)));
            retDto.setDownloadUri(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.URI)));
            retDto.setDownloadUseragent(cursor.getString(cursor.getColumnIndex(MyDownloadColumns.USER_AGENT)));
            // storyOrder is read as a double into the DTO's order.
            retDto.setOrder(cursor.getDouble(cursor.getColumnIndex("storyOrder")));
        }
        return retDto;
    }

    /**
     * 从MyDowloadStoryDTO中取得ContentValues
     * @param dto
     * @return
     */
    private ContentValues getDowloadStoryValues(MyDowloadStoryDTO dto, String userId,
                                                boolean isDowloaded) {
        // Copies the DTO's download fields into MyDownload columns for the given user;
        // CURRENT_BYTES is not among them, so inserted rows carry no current byte count.
        ContentValues values = new ContentValues();
        values.put(MyDownloadColumns.CONTROL, dto.getDownloadControl());
        values.put(MyDownloadColumns.COOKIE_DATA, dto.getDownloadCookiedata());
        values.put(MyDownloadColumns.DOWNLOADID_ALIAS, dto.getDownalodID());
        values.put(MyDownloadColumns.ETAG, dto.getDownloadETag());
        values.put(MyDownloadColumns.FAILED_CONNECTIONS, dto.getDownloadNumFailed());
        values.put(MyDownloadColumns.LAST_MODIFICATION, dto.getDownloadLastmod());
        values.put(MyDownloadColumns.LOCAL_URI, dto.getDownloadLocalURI());
        values.put(MyDownloadColumns.REFERER, dto.getDownloadReferer());
        values.put(MyDownloadColumns.RETRY_AFTER_X_REDIRECT_COUNT, dto.getDownloadRetryAfter());
        values.put(MyDownloadColumns.STATUS, dto.getDownloadStatus());
        values.put(MyDownloadColumns.TOTAL_BYTES, dto.getDownloadTotalSize());
        values.put(MyDownloadColumns.URI, dto.getDownloadUri());
        values.put(MyDownloadColumns.USER_AGENT, dto.getDownloadUseragent());
        values.put(MyDownloadColumns.USER_ID, userId);
        // The flag picks the stored state: true gives IsDownLoad 1, false gives 0.
        values.put(MyDownloadColumns.ISDOWNLOAD, isDowloaded ? 1 : 0);
        return values;
    }


    /**
     * 创建MyDownload表与HttpHeader表
     *
     * @param db
     */
    public static void tableCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves a table that already exists unchanged, so editing the column list
        // here has no effect on an existing table.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(" CREATE TABLE IF NOT EXISTS ");
        sBuffer.append(TABLE_MYDOWNLOAD).append("(");
        sBuffer.append(BaseColumns._ID).append(
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sBuffer.append(MyDownloadColumns.URI).append(" TEXT, ");
        sBuffer.append(MyDownloadColumns.RETRY_AFTER_X_REDIRECT_COUNT)
                .append(" INTEGER, ");
        sBuffer.append(MyDownloadColumns.LOCAL_URI).append(" TEXT, ");
        sBuffer.append(MyDownloadColumns.CONTROL).append(" INTEGER, ");
        sBuffer.append(MyDownloadColumns.STATUS).append(" INTEGER, ");
        sBuffer.append(MyDownloadColumns.FAILED_CONNECTIONS).append(
                " INTEGER, ");
        sBuffer.append(MyDownloadColumns.LAST_MODIFICATION).append(
                " BIGINT, ");
        sBuffer.append(MyDownloadColumns.COOKIE_DATA).append(" TEXT, ");
        sBuffer.append(MyDownloadColumns.USER_AGENT).append(" TEXT, ");
        sBuffer.append(MyDownloadColumns.REFERER).append(" TEXT, ");
        sBuffer.append(MyDownloadColumns.USER_ID).append(" TEXT, ");
        sBuffer.append(MyDownloadColumns.TOTAL_BYTES).append(" INTEGER, ");
        sBuffer.append(MyDownloadColumns.ISDOWNLOAD)
                .append(" INTEGER NOT NULL DEFAULT 0, ");
        sBuffer.append(MyDownloadColumns.CURRENT_BYTES).append(" INTEGER, ");
        sBuffer.append(MyDownloadColumns.ETAG).append(" TEXT, ");
        // DownloadId is NOT NULL; inserting a DTO with no download id fails, which db.insert
        // reports by returning -1.
        sBuffer.append(MyDownloadColumns.DOWNLOADID_ALIAS)
                .append(" TEXT NOT NULL ");
        sBuffer.append(");");
        db.execSQL(sBuffer.toString());
        sBuffer = new StringBuffer();
        sBuffer.append(" CREATE TABLE IF NOT EXISTS ");
        sBuffer.append(TABLE_HEADER).append("(");
        sBuffer.append(BaseColumns._ID).append(
                " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        // All three header columns are NOT NULL, so every header row needs a download id, a name
        // and a value.
        sBuffer.append(HttpHeaderColumns.DOWNLOAD_ID).append(" INTEGER NOT NULL,");
        sBuffer.append(HttpHeaderColumns.COLUMN_HEADER).append(" TEXT NOT NULL,");
        sBuffer.append(HttpHeaderColumns.COLUMN_VALUE).append(" TEXT NOT NULL");
        sBuffer.append(");");
        db.execSQL(sBuffer.toString());
    }

    /**
     * 删除MyDownload表与HttpHeader表
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db) {
        // Drops both tables, which removes every download record and stored header.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYDOWNLOAD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEADER);
    }

    /**
     * 数据库升级时调用，当前无需处理
     * @param db
     * @param dbVersion
     */
    public static void tableUpdate(SQLiteDatabase db,int dbVersion) {
    }

    public Cursor queryDownloadHead(String[] headerColumns,
                                    String whereColumns, String[] selectionArgs, String orderBy) {
        // Returns an open cursor over HttpHeader; the caller must close it.
        Cursor returnCursor = db.query(TABLE_HEADER, headerColumns,
                whereColumns, selectionArgs, null, null, orderBy);
        return returnCursor;
    }

    public void insertRequestHeaders(SQLiteDatabase db, long downloadUri,
                                     ContentValues values) {
        // Uses the database passed in rather than the field, and reuses one ContentValues:
        // DownloadID stays set while Header and Value are overwritten before each insert.
        ContentValues rowValues = new ContentValues();
        rowValues.put(HttpHeaderColumns.DOWNLOAD_ID, downloadUri);
        Set<Map.Entry<String, Object>> set = values.valueSet();
        final Iterator<Map.Entry<String, Object>> it = set.iterator();
        while (it.hasNext()) {
            final Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            // Only keys beginning with http_header_ are treated as headers; other keys are
            // ignored.
            if (key.startsWith("http_header_")) {
                String headerLine = entry.getValue().toString();
                // A value without a colon throws, after any earlier headers in the loop have
                // already been inserted.
                if (!headerLine.contains(":")) {
                    throw new IllegalArgumentException("Invalid HTTP header line: " + headerLine);
                }
                // The limit of 2 splits at the first colon only; "Accept: a:b" gives Header
                // "Accept" and Value "a:b" after trimming.
                String[] parts = headerLine.split(":", 2);
                rowValues.put(HttpHeaderColumns.COLUMN_HEADER, parts[0].trim());
                rowValues.put(HttpHeaderColumns.COLUMN_VALUE, parts[1].trim());
                db.insert(TABLE_HEADER, null, rowValues);
            }
        }
    }

    /**
     * 登录后将匿名的功能同步导正常用户里
     * @param anonyId
     * @param userId
     */
    public void synAccountData(String anonyId, String userId) {
        // Copies the anonymous user's MyDownload rows to the signed-in user in their current
        // state; the anonymous rows are left in place.
        LogUtils.getInst().logI("AccountAnony", "同步MyDownload");
        //首先把原用户的节目下载记录查出来
        List<MyDowloadStoryDTO> dList = queryDownloadedStorys(anonyId);
        List<MyDowloadStoryDTO> dList1 =  queryUnDownloadStorys(anonyId);
        try {
            // The transaction is opened only when at least one list has rows.
            if ((dList1 != null && dList1.size() > 0)
                    || (dList != null && dList.size() > 0)) {
                db.beginTransaction();
                try {
                if ((dList1 != null && dList1.size() > 0)) {
                    for (MyDowloadStoryDTO dto : dList1) {
                        //判断是否已有该节目下载记录
                        boolean isExist = checkStoryExist(userId, dto.getDownalodID());
                        // Rows the new user already has for the same download id are skipped, so
                        // their existing state is kept.
                        if (!isExist) {
                            //把多媒体信息放入MyDownload表里
                            ContentValues values = getDowloadStoryValues(dto, userId, false);
                            db.insert(TABLE_MYDOWNLOAD, null, values);
                        }
                    }
                }
                if ((dList != null && dList.size() > 0)) {
                    for (MyDowloadStoryDTO dto : dList) {
                        //判断是否已有该节目下载记录
                        boolean isExist = checkStoryExist(userId, dto.getDownalodID());
                        if (!isExist) {
                            //把多媒体信息放入MyDownload表里
                            ContentValues values = getDowloadStoryValues(dto, userId, true);
                            db.insert(TABLE_MYDOWNLOAD, null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
        }
        // Notifies even when nothing was copied or a SQLException was swallowed.
        setChanged();
        notifyObservers();
    }

    /**
     * 更新下载节目数和更新时间
     *
     * @param userId
     */
    private void synStorysNumber(String userId) {
        // Looks up the download playlist id, counts every MyDownload row of the user in both
        // states and stores that number against the playlist through MyDbService.
        String mPlaylistId = PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.downloadPlaylist);
        //获取MyDownload表中该用户的记录数
        int number = getDownloadCount(userId);
        MyDbService dbService = new MyDbService(mContext);
        // 更新下载节目数量和更新时间
        dbService.updateStorysCount(userId, mPlaylistId, number);
        setChanged();
        notifyObservers();
    }

    /**
     * Counts the user's rows regardless of IsDownLoad; returns 0 when no row comes back or a
     * SQLException is swallowed.
     */
    private int getDownloadCount(String userId) {
        Cursor cursor = null;
        int count = 0;
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("select count(*) from ");
            sBuffer.append(TABLE_MYDOWNLOAD).append(" where ");
            sBuffer.append(MyDownloadColumns.USER_ID).append("=? ");
            cursor = db.rawQuery(sBuffer.toString(),
                    new String[] { userId });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /*
     * 获取isDowload为0的数目
     */
    public int getUnDowloadStorysCount(String userId) {
        // Counts the user's waiting rows, those with IsDownLoad 0.
        return getMyDownloadStorysCount(userId, false);
    }

    /*
     * 获取isDowload为1数目
     */
    public int getDowloadedStorysCount(String userId) {
        // Counts the user's finished rows, those with IsDownLoad 1.
        return getMyDownloadStorysCount(userId, true);
    }

    /*
     * 获取isDowload 数目
     * @param userId
     * @param isDownload isDowload为0或1
     */
    public int getMyDownloadStorysCount(String userId, boolean isDownload) {
        Cursor cursor = null;
        int count = 0;
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("select count(*) from ");
            sBuffer.append(TABLE_MYDOWNLOAD).append(" where ");
            sBuffer.append(MyDownloadColumns.USER_ID).append(" =?  and ");
            // The state goes into the SQL as a literal, so only userId is bound; for example
            // isDownload false counts rows where IsDownLoad =0.
            sBuffer.append(MyDownloadColumns.ISDOWNLOAD).append(isDownload?" =1 ":" =0 ");
            cursor = db.rawQuery(sBuffer.toString(),
                    new String[] { userId });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 把cursor中的数据放入到MediaDTO
     * @param cursor
     * @return
     */
    private MediaDTO getStoryFromCursorByClass(Cursor cursor) {
        // Reads only the columns named in the select list of the MediaDTO queryDownloadedStorys
        // and fills display strings next to the raw counts.
        MediaDTO retDto = new MediaDTO();
        if (cursor != null) {
            StringBuffer sBuffer = new StringBuffer();
            retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
            retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
            int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
            retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            retDto.setCollectCount(collectCount);
            retDto.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
            retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
            retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
            retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            retDto.setDownloadCount(downloadCount);
            retDto.setHasCollected((cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1) ? true
                    : false);
            retDto.setHasPraised((cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1) ? true
                    : false);
            retDto.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
            retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
            int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
            retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            retDto.setPraiseCount(praiseCount);
            retDto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
            retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
            retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
            retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
            int id = R.string.store_upload_time_format;
            String pTime = cursor.getString(cursor.getColumnIndex("PublishTime"));
            // PublishTime is parsed by TimeUtils.parseTime into a millisecond value, formatted as
            // yyyy-MM-dd by the shared formatter and placed into the store_upload_time_format
            // resource string.
            retDto.setPublishTimeStr(String.format(mContext.getString(id),formater.format(new Date(TimeUtils.parseTime(pTime)))));
            int playcount = cursor.getInt(cursor.getColumnIndex("PlayCount"));
            int playingcount = cursor.getInt(cursor.getColumnIndex("PlayingCount"));
            retDto.setPlayCount(playcount);
            retDto.setPlayingCount(playingcount);
            // The listen string puts the playing count before the play count; PlayingCount 3 and
            // PlayCount 120 give getFormatedNumber(3) + "/" + getFormatedNumber(120).
            sBuffer = new StringBuffer();
            sBuffer.append(Helpers.getFormatedNumber(playingcount));
            sBuffer.append("/");
            sBuffer.append(Helpers.getFormatedNumber(playcount));
            retDto.setListenStr(sBuffer.toString());
            retDto.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
            retDto.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
            retDto.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            // Every item from this query is marked MediaOperateType.canOperate.
            retDto.setOperateType(MediaOperateType.canOperate);
            String localURI = cursor.getString(cursor.getColumnIndex(MyDownloadColumns.LOCAL_URI));
            // A local copy takes precedence: MediaFileName becomes the LocalURI, so the item
            // points at the saved file instead of the remote address.
            if(!TextUtils.isEmpty(localURI)){
                //如果localurl存在则置空MediaUrl
                retDto.setMediaUrl("");
                retDto.setMediaFileName(localURI);
            }
        }
        return retDto;
    }
}
