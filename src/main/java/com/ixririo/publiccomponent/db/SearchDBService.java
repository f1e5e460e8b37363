/*
 * Caches search results by keyword: each SearchResult row pairs a story id with the search
 * keyword, while the full story goes to the Story table through StoryDBService and charge info
 * goes through SSChargeInfoDBService. insertSearchResultStorys writes a whole result list in one
 * transaction. getSearchResultStorys joins Story with SearchResult, filters by keyword and by the
 * last logged-in user, and maps each row to a SearchResultStoryDTO whose name carries red
 * highlights of the keyword. clearSearchResultStorys empties the table for every keyword at once.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.entity.SRStoryResponseDTO;
import com.ixririo.publiccomponent.entity.SearchResultStoryDTO;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchDBService {

    /**
     * 搜索表
     */
    public static final String TABLE_SEARCHRESULT = "SearchResult";

    /**
     * Writable database opened once in the constructor. It runs the join query and the inserts,
     * deletes and batch transaction on SearchResult.
     */
    private SQLiteDatabase db;

    private StoryDBService dbService;

    private Context mContext;

    private SSChargeInfoDBService ssInfoDBService;   //段子付费信息dao

    /**
     * Turns a parsed publish time into a day-only string before it is placed into the upload-time
     * resource format.
     */
    private SimpleDateFormat formater;// 日期格式化器

    public SearchDBService(Context context) {
        super();
        mContext = context;
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        dbService = new StoryDBService(mContext);
        ssInfoDBService=new SSChargeInfoDBService(context);
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * 获取搜索结果列表
     *
     * @return
     */
    public List<SearchResultStoryDTO> getSearchResultStorys(String keyValue) {

        // The user comes from ILoginService.getLastUserId instead of a parameter. SearchResult has
        // no user column, so the a.userID filter is what limits results to the current user's
        // Story copies.
        List<SearchResultStoryDTO> retRecommendStoryDTOs = new ArrayList<SearchResultStoryDTO>();
        SearchResultStoryDTO storyExpandDTO;
        Cursor cursor = null;
        try {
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
            // CategoryPath and KeyValue are selected in addition to the recommended-story columns,
            // because the mapper stores the path and uses the keyword for highlighting.
            sb.append("a.").append("CategoryPath").append(",");
            sb.append("b.").append(SearchResultColumns.KEYVALUE);
            sb.append(" ");

            sb.append(" FROM  ");
            sb.append("Story").append(" a ");

            sb.append("INNER JOIN ");
            sb.append(TABLE_SEARCHRESULT).append(" b ");

            sb.append("ON a.").append("StoryId").append("=b.").append(SearchResultColumns.STORYID).append(" ");

            sb.append("where b.").append(SearchResultColumns.KEYVALUE).append(" =? ").append(" and a.").append("userID").append(" =? ");

            cursor = db.rawQuery(sb.toString(), new String[]{keyValue, ILoginService.getIntance().getLastUserId()});

            // An empty result makes moveToFirst return false, so an empty list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    storyExpandDTO = getStoryFromCursorByClass(cursor);
                    if (storyExpandDTO != null) {
                        retRecommendStoryDTOs.add(storyExpandDTO);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            // SQL errors are only printed, so the caller receives whatever rows were mapped before
            // the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retRecommendStoryDTOs;
    }

    /**
     * There is no existence check, so inserting the same keyword and story again adds another
     * SearchResult row, and getSearchResultStorys then returns one DTO per row. A null list throws
     * inside the transaction, and the finally block rolls it back.
     */
    public void insertSearchResultStorys(String userId, String keyValue, List<SRStoryResponseDTO> srSrDTOs) {

        // Exceptions are not caught in this method. Any failure skips setTransactionSuccessful, so
        // endTransaction rolls back the whole batch before the exception reaches the caller.
        db.beginTransaction();
        try {
        for (SRStoryResponseDTO srStoryDTO : srSrDTOs) {
            dbService.insertStory(userId, srStoryDTO);
            db.insert(TABLE_SEARCHRESULT, null, getSearchStoryValues(srStoryDTO.getId(), keyValue));
            //修改段子付费信息
            ssInfoDBService.delete(false,srStoryDTO.getId());
            //保存新段子付费信息
            if(srStoryDTO.getCostType()!=0){
                ssInfoDBService.insertStoryChargeInfo(srStoryDTO.getId(),srStoryDTO.getCostGold(),srStoryDTO.getFreeSeconds(),srStoryDTO.getCostType());
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 清除搜索结果
     */
    public void clearSearchResultStorys() {
        // Passing a null where clause deletes rows for every keyword and user. The Story rows that
        // were written with the results remain.
        db.delete(TABLE_SEARCHRESULT, null, null);
    }

    private ContentValues getSearchStoryValues(String stroyId, String keyValue) {
        ContentValues values = new ContentValues();
        values.put(SearchResultColumns.STORYID, stroyId);
        values.put(SearchResultColumns.KEYVALUE, keyValue);
        return values;
    }

    /**
     * Always returns a non-null DTO. Every column named here must appear in the select list of
     * getSearchResultStorys.
     */
    private SearchResultStoryDTO getStoryFromCursorByClass(Cursor cursor) {
        SearchResultStoryDTO retStoryDTO = new SearchResultStoryDTO();
        StringBuffer strBuffer;
        if (cursor != null) {
            strBuffer = new StringBuffer();
            retStoryDTO.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
            retStoryDTO.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
            int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
            retStoryDTO.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            retStoryDTO.setCollectCount(collectCount);
            retStoryDTO.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
            retStoryDTO.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
            retStoryDTO.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
            int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
            retStoryDTO.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            retStoryDTO.setDownloadCount(downloadCount);
            retStoryDTO.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1);
            retStoryDTO.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1);
            retStoryDTO.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
            retStoryDTO.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
            int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
            retStoryDTO.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            retStoryDTO.setPraiseCount(praiseCount);
            retStoryDTO.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
            retStoryDTO.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
            retStoryDTO.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
            retStoryDTO.setName((cursor.getString(cursor.getColumnIndex("Name"))));

            String timeStr = cursor.getString(cursor.getColumnIndex("PublishTime"));
            retStoryDTO.setPublishTimeStr(
                    String.format(mContext.getString(R.string.store_upload_time_format),
                            formater.format(new Date(TimeUtils.parseTime(timeStr)))));

            int cout = cursor.getInt(cursor.getColumnIndex("PlayCount"));
            int ing = cursor.getInt(cursor.getColumnIndex("PlayingCount"));
            retStoryDTO.setPlayCount(cout);
            retStoryDTO.setPlayingCount(ing);

            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(Helpers.getFormatedNumber(ing)).append("/")
                    .append(Helpers.getFormatedNumber(cout));
            retStoryDTO.setListenStr(sBuffer.toString());
            retStoryDTO.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
            retStoryDTO.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
            retStoryDTO.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            retStoryDTO.setCategoryPath(cursor.getString(cursor.getColumnIndex("CategoryPath")));

            // Builds the highlighted name from the Name and KeyValue columns of the same row. When
            // either is empty the span is null.
            SpannableStringBuilder sourceSS=analysisHotKey(cursor.getString(cursor.getColumnIndex("Name")),cursor.getString(cursor.getColumnIndex(SearchResultColumns.KEYVALUE)));
            retStoryDTO.setStoryNameSpan(sourceSS);
        }
        return retStoryDTO;
    }

    /**
     * 高亮分析关键词
     *
     * @param sourceStr 原始字符串
     * @param keyStr    关键词
     * @return
     */
    private SpannableStringBuilder analysisHotKey(String sourceStr, String keyStr) {
        // Matching ignores case because both strings are lowercased first, and the loop bound
        // skips any start position where the key no longer fits. If the key is longer than the
        // name, the loop never runs and no span is set.
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(sourceStr) && !TextUtils.isEmpty(keyStr)) {

            ssBuilder.append(sourceStr);
            char[] array_src = sourceStr.toLowerCase().toCharArray();
            char[] array_key = keyStr.toLowerCase().toCharArray();//初始化字符串

            //匹配关键字
            boolean flag = false;
            // For example, a name "Abab" and a key "ab" match at i=0, which sets a span over 0 to
            // 2, and then at i=2, which sets a span over 2 to 4.
            for (int i = 0; i <= array_src.length - array_key.length; i++) {

                if (array_key[0] == array_src[i]) {
                    flag = true;
                    for (int j = 1; j < array_key.length; j++) {
                        if (array_key[j] != array_src[i + j]) {
                            flag = false;
                            break;
                        }
                    }
                }
                //改变匹配到的关键词的颜色
                if (flag) {
                    ssBuilder.setSpan(new ForegroundColorSpan(Color.RED), i, i + array_key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Jumping past the match keeps highlights from overlapping. For example, the
                    // key "aa" in "aaa" marks 0 to 2, then i becomes 2, which is past the last
                    // start position 1, so the loop ends.
                    i = i + array_key.length - 1;
                    flag=false;
                }
            }

        } else {
            // Returns null rather than an empty builder, so callers must treat a null story name
            // span as "no highlight".
            ssBuilder = null;
        }
        return ssBuilder;
    }

    /**
     * 创建表
     *
     * @param db
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        // There is no user column and no unique constraint, so rows are shared across users and
        // can be duplicated.
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(SearchDBService.TABLE_SEARCHRESULT).append("(");
        sb.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append(SearchResultColumns.STORYID).append(" TEXT,");
        sb.append(SearchResultColumns.KEYVALUE).append(" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * 删除表
     *
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("DROP TABLE IF EXISTS ").append(SearchDBService.TABLE_SEARCHRESULT);
        db.execSQL(sb.toString());
    }

    /**
     * SearchResult needs no migration at any version, so this is empty.
     */
    public static void tableUpdate(SQLiteDatabase db, int currentVersion) {
    }

    /**
     * STORYID uses the same name as the Story table's column, and the join in
     * getSearchResultStorys matches on that column.
     */
    public final class SearchResultColumns {
        public static final String STORYID = "StoryId";

        public static final String KEYVALUE = "KeyValue";
    }

}
