/*
 * Stores which stories each user has collected as rows linking a user id to a story id, and reads
 * them back by joining those links against the per-user Story table. Single and batch inserts
 * avoid duplicate links, and the batch path also writes any missing Story rows through
 * StoryDBService inside one transaction. Deleting a collection clears the HasCollected flag,
 * removes Story rows that no other per-user list still references, then removes the links. After
 * batch inserts, deletes and account sync, synStorysNumber recounts the user's links and stores
 * the total on the collect playlist through MyDbService. Static helpers create and drop the table.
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

public class MyCollectStorysDBService {

    /**
     * Writable database handle, opened once in the constructor from the BBSDatabase helper; every
     * query, write and transaction in this class runs on it.
     */
    private SQLiteDatabase db;
    /**
     * Turns publish dates into yyyy-MM-dd text before they go into the upload-time string resource
     * in getStoryFromCursorByClass.
     */
    private SimpleDateFormat formater;
    public final static String TABLE_MYCOLLECT = "MyCollect";
    /**
     * Parses full story rows into DTOs and checks for and inserts Story rows during batch inserts.
     */
    private StoryDBService dbService;

    /**
     * Used for string resources and to build a MyDbService each time the collect count is synced.
     */
    private Context mContext;

    /**
     * Each MyCollect row links one user id to one story id.
     */
    public final class MyCollectColumns{
        public static final String STORYID = "StoryId";
        public static final String USER_ID = "UserID";
    }

    public MyCollectStorysDBService(Context context) {
        this.mContext = context;
        dbService = new StoryDBService(mContext);
        this.db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }
    /**
     * 查询缓存的收藏的课程
     * @param userId
     */
    public synchronized List<CategoryStoryResponseDTO> queryMyCollectStorys(String userId){
        // The list is returned even on failure, so callers get an empty list rather than null when
        // nothing matches or the query throws.
        List<CategoryStoryResponseDTO> queryList = new ArrayList<CategoryStoryResponseDTO>();
        Cursor c = null;
        try{
            StringBuffer sf = new StringBuffer();
            // The inner join needs a Story row with the same story id and the same user id as the
            // link, so links whose story was never cached are left out. The left join keeps
            // stories that have no SSChargeInfo row, and their c columns come back null. Results
            // are sorted by NamePY.
            sf.append("SELECT a.*,c.*  FROM ");
            sf.append("Story");
            sf.append(" a INNER JOIN ");
            sf.append(TABLE_MYCOLLECT);
            sf.append(" b ON a.");
            sf.append("StoryId");
            sf.append("=b.");
            sf.append(MyCollectColumns.STORYID);
            sf.append(" and a.");
            sf.append("userID");
            sf.append("=b.");
            sf.append(MyCollectColumns.USER_ID);
            sf.append(" left join ");
            sf.append("SSChargeInfo");
            sf.append(" c ON a.");
            sf.append("StoryId");
            sf.append("=c.");
            sf.append("SSID");
            sf.append(" WHERE b.");
            sf.append(MyCollectColumns.USER_ID);
            sf.append(" =?");
            sf.append(" order by ");
            sf.append("NamePY");

            c = db.rawQuery(sf.toString(), new String[]{userId});
            if (c != null && c.moveToFirst()) {
                do {
                    // analyticStoryExpandDTO reads both Story and SSChargeInfo columns from the
                    // joined row; rows it cannot turn into a DTO come back null and are skipped.
                    CategoryStoryResponseDTO dto = dbService.analyticStoryExpandDTO(c);
                    if(dto != null){
                        queryList.add(dto);
                    }
                } while (c.moveToNext());
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
        }

        return queryList;
    }

    /**
     * Lighter overload that selects only the columns getStoryFromCursorByClass reads and can
     * filter by media type. Unlike the other overload it is not synchronized and does not join
     * charge info.
     */
    public List<MediaDTO> queryMyCollectStorys(String userId, StoryUtil.MediaType type){
        List<MediaDTO> queryList = new ArrayList<MediaDTO>();
        Cursor c = null;
        try{
            StringBuffer sf = new StringBuffer();
            sf.append("SELECT  ");
            sf.append("a.").append("StoryId").append(",");
            sf.append("a.").append("Name").append(",");
            sf.append("a.").append("MediaType").append(",");
            sf.append("a.").append("MediaUrl").append(",");
            sf.append("a.").append("MediaFileName").append(",");
            sf.append("a.").append("CreatorNickName").append(",");
            sf.append("a.").append("CategoryId").append(",");
            sf.append("a.").append("CategoryName").append(",");
            sf.append("a.").append("Html").append(",");
            sf.append("a.").append("Status").append(",");
            sf.append("a.").append("HasPraised").append(",");
            sf.append("a.").append("HasCollected").append(",");
            sf.append("a.").append("PraiseCount").append(",");
            sf.append("a.").append("CollectCount").append(",");
            sf.append("a.").append("ReportCount").append(",");
            sf.append("a.").append("CommentCount").append(",");
            sf.append("a.").append("DownloadCount").append(",");
            sf.append("a.").append("ShareCount").append(",");
            sf.append("a.").append("PlayCount").append(",");
            sf.append("a.").append("PlayingCount").append(",");
            sf.append("a.").append("PublishTime").append(",");
            sf.append("a.").append("CoverUrl").append(" " );

            sf.append(" FROM  ");
            sf.append("Story");
            sf.append(" a INNER JOIN ");
            sf.append(TABLE_MYCOLLECT);
            sf.append(" b ON a.");
            sf.append("StoryId");
            sf.append("=b.");
            sf.append(MyCollectColumns.STORYID);
            sf.append(" and a.");
            sf.append("userID");
            sf.append("=b.");
            sf.append(MyCollectColumns.USER_ID);

            sf.append(" WHERE b.").append(MyCollectColumns.USER_ID);
            // One shared " =?" ends both WHERE forms: with a filter it reads "b.UserID =? and
            // a.MediaType =?", and with MediaType.all it reads "b.UserID =?". The argument arrays
            // below must match, so a filtered query binds two values and an unfiltered one binds
            // one.
            if(!type.equals(StoryUtil.MediaType.all)){
                sf.append(" =? and a.").append("MediaType");
            }
            sf.append(" =?");
            sf.append(" order by ");
            sf.append("NamePY");

            // The media type's numeric value is bound as a string argument next to the user id.
            if(!type.equals(StoryUtil.MediaType.all))
                c = db.rawQuery(sf.toString(), new String[]{userId, type.value()+""});
            else{
                c = db.rawQuery(sf.toString(), new String[]{userId});
            }
            if (c != null && c.moveToFirst()) {
                do {
                    MediaDTO dto = getStoryFromCursorByClass(c);
                    if(dto != null){
                        queryList.add(dto);
                    }
                } while (c.moveToNext());
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
        }
        return queryList;
    }

    /**
     * 按mediaId和userId查询收藏的课程
     * @param userId
     * @param mediaId
     */
    public CategoryStoryResponseDTO queryMyCollectStory(String userId, String mediaId){
        // Stays null when the user has not collected this story, when its Story row is missing, or
        // when the query throws.
        CategoryStoryResponseDTO dto = null;
        Cursor c = null;
        try{
            StringBuffer sf = new StringBuffer();
            sf.append("SELECT a.*,c.*  FROM ");
            sf.append("Story");
            sf.append(" a INNER JOIN ");
            sf.append(TABLE_MYCOLLECT);
            sf.append(" b ON a.");
            sf.append("StoryId");
            sf.append("=b.");
            sf.append(MyCollectColumns.STORYID);
            sf.append(" and a.");
            sf.append("userID");
            sf.append("=b.");
            sf.append(MyCollectColumns.USER_ID);
            sf.append(" left join ");
            sf.append("SSChargeInfo");
            sf.append(" c ON a.");
            sf.append("StoryId");
            sf.append("=c.");
            sf.append("SSID");
            sf.append(" WHERE b.");
            sf.append(MyCollectColumns.USER_ID);
            sf.append(" =? and b.");
            sf.append(MyCollectColumns.STORYID);
            sf.append(" =?");
            c = db.rawQuery(sf.toString(), new String[]{userId, mediaId});
            if (c != null && c.moveToFirst()) {
                // Only the first row is read; with duplicate links for the same pair, the rest are
                // ignored.
                dto = dbService.analyticStoryExpandDTO(c);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
        }
        return dto;
    }
    /**
     * 添加缓存收藏课程
     * @param storyId
     * @param userId
     */
    public void insertMyCollectStory(String userId, String storyId){
        // The table has no unique constraint, so this existence check is the only thing that
        // prevents duplicate links. SQLException is swallowed without logging.
        try{
            if(!checkStoryExist(storyId, userId)){
                ContentValues values = new ContentValues();
                values.put(MyCollectColumns.STORYID, storyId);
                values.put(MyCollectColumns.USER_ID, userId);
                db.insert(TABLE_MYCOLLECT, null, values);
            }
        }catch (SQLException e) {

        }
    }
    /**
     * 添加缓存收藏课程
     * @param userId
     * @param dtos
     */
    public void insertMyCollectStorys(String userId, List<CategoryStoryResponseDTO> dtos){
        // A null or empty list returns at once and does not resync the collect count.
        try{
            if(dtos != null && dtos.size() > 0){
                // Story inserts, link inserts and the count sync share one transaction. An
                // SQLException that escapes the loop skips setTransactionSuccessful, so
                // endTransaction rolls back, and the outer catch then swallows it.
                // insertMyCollectStory catches its own SQLExceptions, so a failed link insert does
                // not trigger this rollback.
                db.beginTransaction();
                try{
                for(CategoryStoryResponseDTO dto : dtos){
                    // A Story row is written only when none exists for this user; existing rows
                    // are left as they are.
                    if(!dbService.checkStoryExist(dto.getId(), userId)){
                        dbService.insertStory(userId, dto);
                    }
                    insertMyCollectStory(userId, dto.getId());
                }
                // Counting inside the transaction means the total includes the links just
                // inserted.
                synStorysNumber(userId);
                db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
            }
        }catch (SQLException e) {

        }
    }

    /**
     * 清空缓存的收藏课程
     * @param userId
     */
    public void deleteMyCollectStorys(String userId){
        try{

            // A null story id makes deleteCollectStory build its WHERE clauses without the StoryId
            // condition, so it acts on every collected story of the user.
            deleteCollectStory(userId, null);
        }catch (SQLException e) {

        }
    }
    /**
     * 删除缓存的收藏课程
     * @param userId
     * @param storyId
     */
    public void deleteMyCollectStory(String userId, String storyId){
        try{

            deleteCollectStory(userId, storyId);
        }catch (SQLException e) {

        }
    }

    /**
     * 删除缓存的课程缓存
     * @param userId
     */
    private void deleteCollectStory(String userId, String storyId){
        // Shared by the single and clear-all deletes. It clears the collected flag, deletes
        // orphaned Story rows for the user, deletes the links, then resyncs the count. All of this
        // runs without a transaction, and SQLException is swallowed.
        try{

            // This runs before the Story rows are deleted, so any Story row that survives because
            // another list still uses it no longer shows as collected.
            removeCollect(storyId, userId);
            // A Story row survives if its id is still listed for this user in CategoryStory,
            // MySpeak, MyCustom, MyPraised, MyRecentPlay, MyDownload (where DownloadId is aliased
            // as StoryId) or RecommendStory.
            StringBuffer sf = new StringBuffer();
            sf.append("StoryId");
            sf.append(" not in(");
            sf.append("Select ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("CategoryStory");
            sf.append(" where ");
            sf.append("UserID");
            sf.append(" =? ");

            sf.append(" union Select ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("MySpeak");
            sf.append(" where ");
            sf.append("UserId");
            sf.append(" =? ");

            sf.append(" union Select ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("MyCustom");
            sf.append(" where ");
            sf.append("UserID");
            sf.append(" =? ");

            sf.append(" union Select ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("MyPraised");
            sf.append(" where ");
            sf.append("UserID");
            sf.append(" =? ");

            sf.append(" union Select ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("MyRecentPlay");
            sf.append(" where ");
            sf.append("UserID");
            sf.append(" =? ");
            sf.append(" union Select ");
            sf.append("DownloadId");
            sf.append(" as ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("MyDownload");
            sf.append(" where ");
            sf.append("UserID");
            sf.append(" =? ");
            sf.append(" union Select ");
            sf.append("StoryId");
            sf.append(" from ");
            sf.append("RecommendStory");
            sf.append(" where ");
            sf.append("UserID");
            sf.append(" =? ");
            sf.append(") and ");
            sf.append("userID");
            // Same pattern as the media type filter: the final " =?" closes either "userID =?" or
            // "userID =? and StoryId =?".
            if(!TextUtils.isEmpty(storyId)){
                sf.append(" =? and ");
                sf.append("StoryId");
            }
            sf.append(" =? ");
            String[] whereAgrs = null;
            // The argument order must follow the placeholders: seven user ids for the subqueries,
            // one for the userID test, then the story id when one is given. That makes nine
            // arguments for a single story and eight for clear-all.
            if(!TextUtils.isEmpty(storyId)){
                whereAgrs = new String[] {userId,userId,userId,userId,userId,userId,userId,userId,storyId};
            }else{
                whereAgrs = new String[] {userId,userId,userId,userId,userId,userId,userId,userId};
            }
            // Story rows are removed before the links; the MyCollect table is not part of the
            // keep-list, so the story being uncollected is not protected by its own link.
            db.delete("Story", sf.toString(), whereAgrs);
            sf = new StringBuffer();
            // The lowercase userID still matches the UserID column, because SQLite column names
            // are case-insensitive.
            sf.append("userID");
            if(!TextUtils.isEmpty(storyId)){
                sf.append(" =? and ");
                sf.append(MyCollectColumns.STORYID);
            }
            sf.append(" =? ");
            if(!TextUtils.isEmpty(storyId)){
                whereAgrs = new String[] {userId,storyId};
            }else{
                whereAgrs = new String[] {userId};
            }
            db.delete(TABLE_MYCOLLECT, sf.toString(), whereAgrs);
            // The count is taken after the links are gone, so the playlist reflects the remaining
            // collection.
            synStorysNumber(userId);
        }catch (SQLException e) {

        }
    }
    /**
     * 取消收藏
     * @param userId
     */
    private void removeCollect(String storyId, String userId){
        // Works only on the Story table, setting HasCollected to 0 for this user's copy of the
        // story; link rows are untouched here.
        String sql = "update Story set HasCollected=0 where userID=? and StoryId=? ";
        String[] args = {userId, storyId};
        db.execSQL(sql, args);
    }

    /**
     * 同步账号信息时 清空原账号的收藏课程关联关系
     * @param userId
     */
    public void clearMyCollectStorysRelation(String userId){
        // Removes only the user's link rows. Story rows, HasCollected flags and the playlist count
        // are left as they are, and any SQLException reaches the caller.
        StringBuffer sf = new StringBuffer();
        sf.append(MyCollectColumns.USER_ID);
        sf.append(" =? ");
        db.delete(TABLE_MYCOLLECT, sf.toString(), new String[]{userId});
    }
    /**
     * 检测用户是否已收藏storyId的课程
     * @param storyId 课程Id
     * @return 是否存在
     */
    private boolean checkStoryExist(String storyId, String userId) {
        // Returns true if at least one link row exists for the pair. A query error is logged and
        // reported as not collected, which lets an insert go ahead.
        boolean isExist = false;
        Cursor c = null;
        try {
            StringBuffer sf = new StringBuffer();
            sf.append(MyCollectColumns.STORYID);
            sf.append("=? and ");
            sf.append(MyCollectColumns.USER_ID);
            sf.append("=? ");
            c = db.query(TABLE_MYCOLLECT, new String[]{MyCollectColumns.STORYID},
                    sf.toString(),
                    new String[]{storyId, userId}, null, null, null);
            if (c != null && c.moveToFirst()) {
                isExist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }

    /**
     * Returns 0 when the user has no links or when the query fails.
     */
    private int getCollectStorysNumber(String userId){
        Cursor cursor = null;
        int count = 0;
        try{
            StringBuffer sf = new StringBuffer();
            sf.append(" select count(*) from ");
            sf.append(TABLE_MYCOLLECT);
            sf.append(" where ");
            sf.append(MyCollectColumns.USER_ID);
            sf.append(" =? ");
            cursor = db.rawQuery(sf.toString(), new String[]{userId});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 匿名账号转正式账号时用到，同步匿名账号数据到正式账号
     * @param oldUserId
     * @param newUserId
     */
    public void synAccountStorys(String oldUserId, String newUserId) {
       // Only links are copied to the new account, and the Story rows are not. Because the read
       // uses the inner join, only old links whose Story row exists for the old user are carried
       // over.
       LogUtils.getInst().logI("AccountAnony", "同步MyCollect");
        List<CategoryStoryResponseDTO> dtos = queryMyCollectStorys(oldUserId);
        if(dtos != null && dtos.size() > 0){
            for(CategoryStoryResponseDTO dto : dtos){
                if(!checkStoryExist(dto.getId(), newUserId)){
                    insertMyCollectStory(newUserId, dto.getId());
                }
            }
           // The count is resynced only when the old account had at least one collected story.
           synStorysNumber(newUserId);
        }
    }
    /**
     * Expects the column set selected by the media-type overload. A null cursor yields an empty
     * MediaDTO, so the result is never null.
     */
    private MediaDTO getStoryFromCursorByClass(Cursor c)
    {
        MediaDTO retDto = new MediaDTO();
        if (null != c)
        {
            StringBuffer sb = new StringBuffer();
            retDto.setCategoryId(c.getString(c.getColumnIndex("CategoryId")));
            retDto.setCategoryName(c.getString(c.getColumnIndex("CategoryName")));
            int collectCount = c.getInt(c.getColumnIndex("CollectCount"));
            // Each count is kept both as a number and as display text from StoryUtil.
            retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            retDto.setCollectCount(collectCount);
            retDto.setCommentCount(c.getInt(c.getColumnIndex("CommentCount")));
            retDto.setCoverUrl(c.getString(c.getColumnIndex("CoverUrl")));
            retDto.setCreatorNickName(c.getString(c.getColumnIndex("CreatorNickName")));
            int downloadCount = c.getInt(c.getColumnIndex("DownloadCount"));
            retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            retDto.setDownloadCount(downloadCount);
            retDto.setHasCollected(c.getInt(c.getColumnIndex("HasCollected")) == 1);
            retDto.setHasPraised(c.getInt(c.getColumnIndex("HasPraised")) == 1);
            retDto.setHtml(c.getString(c.getColumnIndex("Html")));
            retDto.setId(c.getString(c.getColumnIndex("StoryId")));
            int  iCount = c.getInt(c.getColumnIndex("PraiseCount"));
            String sCount = StoryUtil.getPraiseCountStr(iCount);
            retDto.setLikeStr(sCount);
            retDto.setPraiseCount(iCount);
            retDto.setMediaFileName(c.getString(c.getColumnIndex("MediaFileName")));
            retDto.setMediaType(c.getInt(c.getColumnIndex("MediaType")));
            retDto.setMediaUrl(c.getString(c.getColumnIndex("MediaUrl")));
            retDto.setName(c.getString(c.getColumnIndex("Name")));
            // PublishTime text is parsed by TimeUtils into milliseconds, formatted as yyyy-MM-dd,
            // and then inserted into the store_upload_time_format resource with String.format.
            int publishfmt = R.string.store_upload_time_format;
            String timeStr = c.getString(c.getColumnIndex("PublishTime"));
            Date publishDate = new java.util.Date(TimeUtils.parseTime(timeStr));
            retDto.setPublishTimeStr(String.format(
                    mContext.getString(publishfmt), formater.format(publishDate)));
            int playcount = c.getInt(c.getColumnIndex("PlayCount"));
            int playingcount = c.getInt(c.getColumnIndex("PlayingCount"));
            retDto.setPlayCount(playcount);
            retDto.setPlayingCount(playingcount);
            // The listen text is the current playing count, a slash, then the total play count,
            // each formatted by Helpers.getFormatedNumber. For example, 3 playing and 120 plays
            // become the formatted 3, "/", then the formatted 120.
            sb.append(Helpers.getFormatedNumber(playingcount));
            sb.append("/");
            sb.append(Helpers.getFormatedNumber(playcount));
            retDto.setListenStr(sb.toString());
            retDto.setReportCount(c.getInt(c.getColumnIndex("ReportCount")));
            retDto.setShareCount(c.getInt(c.getColumnIndex("ShareCount")));
            retDto.setStatus(c.getInt(c.getColumnIndex("Status")));
            // Every collected item read here is marked as operable.
            retDto.setOperateType(MediaOperateType.canOperate);
        }
        return retDto;
    }
    private void synStorysNumber(String userId){
        // The recount comes from the MyCollect link rows, not from the Story table.
        int count = getCollectStorysNumber(userId);
        MyDbService dbService = new MyDbService(mContext);
        // The total is stored against the collect playlist's id from PlayListUtil for this user,
        // using a new MyDbService on each call.
        dbService.updateStorysCount(userId, PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.collectPlaylist), count);
    }

    public static void tableCreate(SQLiteDatabase db)
    {
        StringBuffer sb = new StringBuffer();

        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYCOLLECT).append("(");
        // Rows are keyed by an autoincrement _ID only, so nothing at the schema level stops
        // duplicate user and story pairs.
        sb.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sb.append(MyCollectColumns.USER_ID).append(" TEXT,");
        sb.append(MyCollectColumns.STORYID).append(" TEXT);");
        db.execSQL(sb.toString());
    }

    public static void tableDelete(SQLiteDatabase db){
        StringBuffer sb = new StringBuffer();
        // Drops the table together with all links, and does nothing if it is absent.
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_MYCOLLECT);
        db.execSQL(sb.toString());
    }

    public static void tableUpdate(SQLiteDatabase db, int version)
    {

    }

}
