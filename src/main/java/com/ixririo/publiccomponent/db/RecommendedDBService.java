/*
 * Caches each user's recommended stories in the RecommendStory table, which links a story id and a
 * user id to a navigation cover URL, while the full story data lives in the Story table written
 * through StoryDBService. insertRecommendStorys runs insertRecommendStory for every item inside
 * one transaction. Each story not yet linked to the user is written to Story, linked into
 * CategoryStory under the default sort order, recorded in RecommendStory, and has its charge info
 * replaced. queryRecommendedStorys joins Story with RecommendStory and turns each row into a DTO
 * through analyticStoryExpandDTO. The static table methods create, drop and migrate the schema on
 * a database passed in by the caller.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixririo.publiccomponent.ad.model.TurnCategoryStoryDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryResponseDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecommendedDBService
{

    /**
     * Reads and writes rows of the Story table, both when looking up an existing story's order and
     * when inserting the story itself.
     */
    private StoryDBService dbService;

    /**
     * Checks for and builds CategoryStory link rows, which this class then inserts with its own db
     * handle.
     */
    private CategoryStorysDBService storyDb;

    /**
     * Writable database opened once in the constructor and shared by every query, insert, delete
     * and the batch transaction below.
     */
    private SQLiteDatabase db;

    private Context mContext;

    private static final String TAG = RecommendedDBService.class.getSimpleName();

    /**
     * Turns a parsed publish time into a day-only string such as yyyy-MM-dd, which is then placed
     * into a string resource format.
     */
    private SimpleDateFormat formater;// 日期格式化器

    private SSChargeInfoDBService ssInfoDBService;   //段子付费信息dao

    /**
     * 推荐故事表
     */
    public static final String TABLE_RECOMMENDED = "RecommendStory";

    /**
     * Column names of RecommendStory. The table has no unique constraint, so checkStoryExist is
     * the only thing keeping one user from getting the same story twice.
     */
    public final class RecommendStoryColumns
    {

        public static final String STORYID = "StoryId";

        public static final String USER_ID = "UserID";
        public static final String RECOMPICURL = "RecomPicUrl";      //段子导航的封面
    }

    public RecommendedDBService(Context context)
    {
        super();
        mContext = context;
        dbService = new StoryDBService(mContext);
        storyDb = new CategoryStorysDBService(mContext);
        ssInfoDBService=new SSChargeInfoDBService(context);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * 查询推荐的段子列表
     *
     * @param userId
     */
    public List<TurnCategoryStoryDTO> queryRecommendedStorys(String userId)
    {

        List<TurnCategoryStoryDTO> recommStrys = new ArrayList<TurnCategoryStoryDTO>();
        Cursor cursor = null;
        try
        {
            // The column list must match what analyticStoryExpandDTO reads, because dropping a
            // column here makes getColumnIndex return -1 in the mapper.
            StringBuffer sb = new StringBuffer();
            sb.append("select ");
            sb.append("a.").append("StoryId").append(",");
            sb.append("a.").append("Name").append(",");
            sb.append("a.").append("MediaType").append(",");
            sb.append("a.").append("MediaUrl").append(",");
            sb.append("a.").append("MediaFileName").append(",");
            sb.append("a.").append("CreatorNickName").append(",");
            sb.append("a.").append("CategoryId").append(",");
            sb.append("a.").append("CategoryName").append(",");
            sb.append("a.").append("Html").append(",");
            sb.append("a.").append("Status").append(",");
            sb.append("a.").append("HasPraised").append(",");
            sb.append("a.").append("HasCollected").append(",");
            sb.append("a.").append("PraiseCount").append(",");
            sb.append("a.").append("CollectCount").append(",");
            sb.append("a.").append("ReportCount").append(",");
            sb.append("a.").append("CommentCount").append(",");
            sb.append("a.").append("DownloadCount").append(",");
            sb.append("a.").append("ShareCount").append(",");
            sb.append("a.").append("PlayCount").append(",");
            sb.append("a.").append("PlayingCount").append(",");
            sb.append("a.").append("PublishTime").append(",");
            sb.append("a.").append("CoverUrl").append(",");
            sb.append("b.").append(RecommendStoryColumns.RECOMPICURL).append(" ");

            sb.append("  FROM ");
            sb.append("Story").append(" a ");

            sb.append("INNER JOIN ");
            sb.append(TABLE_RECOMMENDED).append(" b ");

            sb.append("ON a.").append("StoryId").append("=b.").append(RecommendStoryColumns.STORYID).append(" ");
            // Joining on userID as well as StoryId stops another user's Story copy of the same
            // story from adding a second row to the result.
            sb.append("and a.").append("userID").append("=b.").append(RecommendStoryColumns.USER_ID).append(" ");

            // A user with no recommendation rows gives an empty cursor, so moveToFirst is false
            // and an empty list is returned.
            sb.append("WHERE b.").append(RecommendStoryColumns.USER_ID).append(" =?");

            cursor = db.rawQuery(sb.toString(), new String[]{userId});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    RecommendStoryDTO recommendStoryDTO = analyticStoryExpandDTO(cursor);
                    // analyticStoryExpandDTO always returns a new object for a non-null cursor, so
                    // this check always passes here.
                    if (recommendStoryDTO != null)
                    {
                        TurnCategoryStoryDTO tCSDto = new TurnCategoryStoryDTO();
                        tCSDto.setRecommendDto(recommendStoryDTO);

                        recommStrys.add(tCSDto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e)
        {
            // On an SQL error the rows collected so far are still returned, because the exception
            // is only printed.
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Never null. Callers get an empty list when nothing matched or the query failed.
        return recommStrys;
    }

    /**
     * 新增推荐故事（内部不进行事务处理）
     *
     * @param userId
     * @param responseDTO
     */
    private void insertRecommendStory(String userId,
                                      RecommendStoryResponseDTO responseDTO)
    {
        try
        {
            StoryExpandDTO storyDto = null;

            // A story already linked to this user is skipped entirely, so its Story data, cover
            // URL and charge info are not updated by a later insert.
            if (!checkStoryExist(responseDTO.getId(), userId))
            {

                // If the story already exists locally, its stored order is copied onto the
                // response so that insertStory writes that order rather than the one from the
                // server.
                storyDto = dbService.queryStory(responseDTO.getId());

                if (storyDto != null)
                {
                    responseDTO.setOrder(storyDto.getOrder());
                }

                dbService.insertStory(userId, responseDTO);

                // The default sort order value is turned into a String by appending "", because
                // the category-story key stores the sort id as text.
                if (!storyDb.checkCategoryStoryExist(userId, responseDTO.getCategoryId(), StoryUtil.StorySortID.defaultOrder.value() + "", responseDTO.getId()))
                {

                    ContentValues csValues = storyDb.getCategoryStoryValues(
                            responseDTO.getCategoryId(),
                            StoryUtil.StorySortID.defaultOrder.value() + "",
                            responseDTO.getId(), userId);
                    db.insert("CategoryStory", null,
                            csValues);
                }

                ContentValues values = new ContentValues();

                values.put(RecommendStoryColumns.STORYID, responseDTO.getId());
                values.put(RecommendStoryColumns.USER_ID, userId);
                values.put(RecommendStoryColumns.RECOMPICURL,responseDTO.getPicTrueUrl());

                db.insert(TABLE_RECOMMENDED, null, values);

                // The old charge row is always removed first, so a story whose new cost type is 0
                // ends up with no charge info at all.
                ssInfoDBService.delete(false,responseDTO.getId());
                //保存新段子付费信息
                if(responseDTO.getCostType()!=0){
                ssInfoDBService.insertStoryChargeInfo(responseDTO.getId(),responseDTO.getCostGold(),responseDTO.getFreeSeconds(),responseDTO.getCostType());
                }


            }

        } catch (SQLException e)
        {
            // The exception is swallowed here, so insertRecommendStorys still marks the
            // transaction successful and keeps whatever this story and earlier stories already
            // wrote.
            LogUtils.getInst().logE(TAG, e.getMessage());
        }

    }

    /**
     * A null or empty list returns at once without opening a transaction.
     */
    public void insertRecommendStorys(String userId,
                                      List<RecommendStoryResponseDTO> responseDTOs)
    {
        try
        {
            if (responseDTOs != null && responseDTOs.size() > 0)
            {

                // All stories in the batch share one transaction, so their inserts become visible
                // together once endTransaction commits.
                db.beginTransaction();
                try
                {
                for (RecommendStoryResponseDTO responseDTO : responseDTOs)
                {
                    insertRecommendStory(userId, responseDTO);
                }
                db.setTransactionSuccessful();
                }
                finally
                {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back.
                    db.endTransaction();
                }
            }
        } catch (SQLException e)
        {
            LogUtils.getInst().logE(TAG, e.getMessage());
        }
    }

    /**
     * Removes only this user's RecommendStory link rows. The Story, CategoryStory and charge rows
     * stay, and SQL errors are ignored.
     */
    public void delRecommendStorys(String userId)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append(RecommendStoryColumns.USER_ID).append(" =? ");
            db.delete(TABLE_RECOMMENDED, sb.toString(), new String[]{userId});

        } catch (SQLException e)
        {

        }
    }

    /**
     * Clears the story's charge info through ssInfoDBService, then removes the single user and
     * story link. The Story row itself is kept.
     */
    public void delRecommendedStory(String userId, String storyId)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append(RecommendStoryColumns.USER_ID).append(" =? and ").append(RecommendStoryColumns.STORYID).append("=? ");
            ssInfoDBService.delete(false,storyId);
            db.delete(TABLE_RECOMMENDED, sb.toString(), new String[]{userId, storyId});
        } catch (SQLException e)
        {

        }
    }

    /**
     * Asks only for the StoryId column, because any matching row means the pair exists. If the
     * query throws, the method returns false, so the caller goes on to insert.
     */
    private boolean checkStoryExist(String storyId, String userId)
    {
        boolean exist = false;
        Cursor cursor = null;

        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append(RecommendStoryColumns.STORYID).append("=? and ")
                    .append(RecommendStoryColumns.USER_ID).append("=? ");
            cursor = db.query(TABLE_RECOMMENDED, new String[]{RecommendStoryColumns.STORYID},
                    sb.toString(), new String[]{storyId, userId}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst())
            {
                exist = true;
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return exist;
    }

    /**
     * 分析查询到的故事信息
     *
     * @param cursor
     * @return
     */
    public RecommendStoryDTO analyticStoryExpandDTO(Cursor cursor)
    {
        // Always returns a non-null DTO. A null cursor yields an empty DTO with no fields set.
        RecommendStoryDTO recommendStoryDTO = new RecommendStoryDTO();

        if (cursor != null)
        {
            StringBuffer strBuffer = new StringBuffer();
            recommendStoryDTO.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
            recommendStoryDTO.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
            int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
            recommendStoryDTO.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            recommendStoryDTO.setCollectCount(collectCount);
            recommendStoryDTO.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
            recommendStoryDTO.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
            recommendStoryDTO.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
            recommendStoryDTO.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            recommendStoryDTO.setDownloadCount(downloadCount);
            // The flags are stored as integers, and only the value 1 counts as true.
            recommendStoryDTO.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1);
            recommendStoryDTO.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1);
            recommendStoryDTO.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
            recommendStoryDTO.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
            int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
            recommendStoryDTO.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            recommendStoryDTO.setPraiseCount(praiseCount);
            recommendStoryDTO.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
            recommendStoryDTO.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
            recommendStoryDTO.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
            recommendStoryDTO.setName((cursor.getString(cursor.getColumnIndex("Name"))));

            // PublishTime is parsed by TimeUtils into milliseconds, reformatted as a day string by
            // formater, and then substituted into the store_upload_time_format resource.
            String timeStr = cursor.getString(cursor.getColumnIndex("PublishTime"));
            recommendStoryDTO.setPublishTimeStr(
                    String.format(mContext.getString(R.string.store_upload_time_format),
                            formater.format(new Date(TimeUtils.parseTime(timeStr)))));

            int cout = cursor.getInt(cursor.getColumnIndex("PlayCount"));
            int ing = cursor.getInt(cursor.getColumnIndex("PlayingCount"));
            recommendStoryDTO.setPlayCount(cout);
            recommendStoryDTO.setPlayingCount(ing);

            StringBuffer sBuffer = new StringBuffer();
            // The playing count comes first. For example, PlayingCount 3 and PlayCount 120 give
            // formatted 3, a slash, then formatted 120.
            sBuffer.append(Helpers.getFormatedNumber(ing)).append("/")
                    .append(Helpers.getFormatedNumber(cout));
            recommendStoryDTO.setListenStr(sBuffer.toString());
            recommendStoryDTO.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
            recommendStoryDTO.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
            recommendStoryDTO.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            // RecomPicUrl exists only on the joined RecommendStory table, so this mapper needs a
            // cursor from the join in queryRecommendedStorys.
            recommendStoryDTO.setPicTrueUrl(cursor.getString(cursor.getColumnIndex(RecommendStoryColumns.RECOMPICURL)));
        }

        return recommendStoryDTO;
    }

    /**
     * Splits on a literal dollar sign, which is escaped because split takes a regex. For example,
     * "a$b" gives ["a","b"], while null or empty input returns null rather than an empty array.
     */
    public String[] StringToArray(String input)
    {
        if (TextUtils.isEmpty(input))
        {
            return null;
        }
        String[] strs = input.split("\\$");
        return strs;
    }

    /**
     * 创建推荐故事表
     *
     * @param db
     */
    public static void tableCreate(SQLiteDatabase db)
    {
        // The autoincrement _ID is the only key, and UserID, RecomPicUrl and StoryId are plain
        // nullable TEXT columns.
        StringBuffer sb = new StringBuffer();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(
                RecommendedDBService.TABLE_RECOMMENDED).append("(");
        sb.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append(RecommendStoryColumns.USER_ID).append(" TEXT,");
        sb.append(RecommendStoryColumns.RECOMPICURL).append(" TEXT,");
        sb.append(RecommendStoryColumns.STORYID).append(" TEXT);");
        db.execSQL(sb.toString());

    }

    /**
     * 删除推荐故事表
     *
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db)
    {
        StringBuffer sb = new StringBuffer();
        // IF EXISTS lets this run even when the table was never created.
        sb.append("DROP TABLE IF EXISTS ").append(RecommendedDBService.TABLE_RECOMMENDED);
        db.execSQL(sb.toString());
    }

    /**
     * 升级表结构
     *
     * @param db
     * @param currentVersion
     */
    public static void tableUpdate(SQLiteDatabase db, int currentVersion)
    {
        // Databases below version 20 get the RecomPicUrl column. SQLite rejects adding a column
        // that already exists, so this must not run on a table built by the current tableCreate.
        if (currentVersion < 20)
        {
            addRecomPicUrl(db);
        }
    }

    /**
     * 插入新列
     * @param db
     */
    private static void addRecomPicUrl(SQLiteDatabase db)
    {
        // ALTER TABLE ADD appends a nullable TEXT column, so rows that already exist read NULL for
        // the cover URL until they are reinserted.
        StringBuffer sb = new StringBuffer();
        sb.append(" alter table ");
        sb.append(RecommendedDBService.TABLE_RECOMMENDED);
        sb.append(" add ");
        sb.append(RecommendStoryColumns.RECOMPICURL);
        sb.append(" TEXT ");
        db.execSQL(sb.toString());
    }

}
