/*
 * Keeps a local SQLite link table that ties a story id to a user, a category and a collation (sort
 * key), and joins it with the Story table to list or fetch the stories of a category view as
 * MediaDTO objects. Inserts first write the Story row through StoryDBService, add a link row only
 * when an identical one is not already present, and for CategoryStoryResponseDTO refresh the
 * story's charge info through SSChargeInfoDBService. Deletes drop link rows and the Story rows
 * that no other per-user table still refers to. All instance methods share one writable database
 * handle opened in the constructor; the static methods create and drop the link table.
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
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.pelmedor.commonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CategoryStorysDBService
{
    /**
     * Link table name, used both in the joins with Story and in every insert and delete here.
     */
    public static final String TABLE_CATEGORYTORY = "CategoryStory";
    
    /**
     * Writable handle opened once in the constructor and shared by every query, insert, delete and
     * transaction in this instance.
     */
    private SQLiteDatabase db;
    
    private Context mContext;

    private StoryDBService dbService;

    private SSChargeInfoDBService ssDB;

    /**
     * Shared formatter for the publish date; SimpleDateFormat keeps internal state, so one
     * instance should not format from several threads at once.
     */
    private SimpleDateFormat formater;
    
    public CategoryStorysDBService(Context context)
    {
        mContext = context;
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        dbService = new StoryDBService(mContext);
        ssDB = new SSChargeInfoDBService(mContext);
        formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }
    
    
    /**
     * Column names of the link table; SUMORDER is not a stored column but the alias of the sum
     * computed in queryCategoryStorys.
     */
    public final class CategoryStoryColumns
    {
        public static final String STORYID = "StoryId";
        
        public static final String USER_ID = "UserID";
        
        public static final String CATEGORYID = "CategoryId";
        
        public static final String COLLATIONID = "CollationId";

        public static final String SUMORDER = "SumOrder";
        
    }

    /**
     * Returns null when any id is empty; otherwise a list that is empty when nothing matches, and
     * that holds only the rows read so far if a SQLException is raised, because the exception is
     * printed and the list is still returned.
     */
    public List<MediaDTO> queryCategoryStorys(String UserId, String CategoryId, String CollationId, int mediaType){
        if(TextUtils.isEmpty(UserId) || TextUtils.isEmpty(CategoryId) || TextUtils.isEmpty(CollationId)){
            return null;
        }
        List<MediaDTO> result = new ArrayList<MediaDTO>();
        Cursor cursor = null;
        try {
            StringBuffer sqlstr = new StringBuffer();
            sqlstr.append("select ");
            sqlstr.append("a.").append("StoryId").append(",");
            sqlstr.append("a.").append("Name").append(",");
            sqlstr.append("a.").append("MediaType").append(",");
            sqlstr.append("a.").append("MediaUrl").append(",");
            sqlstr.append("a.").append("MediaFileName").append(",");
            sqlstr.append("a.").append("CreatorNickName").append(",");
            sqlstr.append("a.").append("CategoryId").append(",");
            sqlstr.append("a.").append("CategoryName").append(",");
            sqlstr.append("a.").append("Html").append(",");
            sqlstr.append("a.").append("Status").append(",");
            sqlstr.append("a.").append("HasPraised").append(",");
            sqlstr.append("a.").append("HasCollected").append(",");
            sqlstr.append("a.").append("PraiseCount").append(",");
            sqlstr.append("a.").append("CollectCount").append(",");
            sqlstr.append("a.").append("ReportCount").append(",");
            sqlstr.append("a.").append("CommentCount").append(",");
            sqlstr.append("a.").append("DownloadCount").append(",");
            sqlstr.append("a.").append("ShareCount").append(",");
            sqlstr.append("a.").append("PlayCount").append(",");
            sqlstr.append("a.").append("PlayingCount").append(",");
            sqlstr.append("a.").append("PublishTime").append(",");
            sqlstr.append("a.").append("CoverUrl").append(",");
            // SumOrder adds seven counters, GiftCount included, although GiftCount itself is not
            // selected; the names are unqualified but only Story has them, since the link table
            // holds ids only.
            sqlstr.append("PraiseCount").append("+");
            sqlstr.append("PlayCount");
            sqlstr.append("+");
            sqlstr.append("CollectCount");
            sqlstr.append("+");
            sqlstr.append("DownloadCount");
            sqlstr.append("+");
            sqlstr.append("ShareCount");
            sqlstr.append("+");
            sqlstr.append("GiftCount");
            sqlstr.append("+");
            sqlstr.append("CommentCount");
            sqlstr.append(" as  ");
            sqlstr.append("SumOrder");
            sqlstr.append(" FROM  ");
            sqlstr.append("Story");
            sqlstr.append(" a INNER JOIN ");
            sqlstr.append(CategoryStorysDBService.TABLE_CATEGORYTORY);
            sqlstr.append(" b ON a.");
            sqlstr.append("StoryId");
            sqlstr.append("=b.");
            sqlstr.append("StoryId");
            sqlstr.append(" and a.");
            sqlstr.append("userID");
            sqlstr.append("=b.");
            sqlstr.append("UserID");
            sqlstr.append(" WHERE b.");
            sqlstr.append("CategoryId");
            sqlstr.append(" =? and b.");
            sqlstr.append("UserID");
            sqlstr.append(" =? and b.");
            sqlstr.append("CollationId");
            // With a media filter this closes the CollationId test and opens the MediaType test,
            // so the shared " =? " that follows binds MediaType (four arguments); without it the
            // same " =? " binds CollationId (three arguments). The argument arrays below must keep
            // this order.
            if(mediaType != StoryUtil.MediaType.all.value()){
                sqlstr.append(" =? and a.");
                sqlstr.append("MediaType");
            }
            sqlstr.append(" =? ");
            sqlstr.append(" order by ");
            // The sort column comes from the collation id, e.g. "2" gives "order by PraiseCount
            // desc"; both "-1" and "4" sort by PublishTime.
            if(CollationId.equals("-1")){
                sqlstr.append("PublishTime");
            }else if(CollationId.equals("1")){
                sqlstr.append("PlayCount");//视听
            }else if (CollationId.equals("2")) {
                sqlstr.append("PraiseCount");//喜欢
            }else if (CollationId.equals("3")) {
                sqlstr.append("CollectCount");//收藏
            }else if (CollationId.equals("4")) {
                sqlstr.append("PublishTime");//发布时间
            }else if (CollationId.equals("5")) {
                sqlstr.append("NamePY");//名字拼音
            }else if(CollationId.equals("6")){
                sqlstr.append(CategoryStoryColumns.SUMORDER);//组合
            }else if (CollationId.equals("8")) {
                sqlstr.append("DownloadCount"); // 下载数量
            }else if (CollationId.equals("10")) {
                sqlstr.append("CommentCount"); // 评论数量
            }else if (CollationId.equals("11")) {
                sqlstr.append("ShareCount"); // 分享数量
            }else if (CollationId.equals("12")) {
                sqlstr.append("storyOrder"); // 个人自定义排序排序
            }
            // Only the pinyin name ("5") and the custom order ("12") sort ascending; every other
            // collation lists the largest value first.
            sqlstr.append(CollationId.equals("5") || CollationId.equals("12")? " asc " : " desc ");
            if(mediaType != StoryUtil.MediaType.all.value()){
                // Argument order matches the placeholders: category, user, collation, then media
                // type bound as text.
                cursor = db.rawQuery(sqlstr.toString(), new String[]{CategoryId + "",
                        UserId, CollationId + "",mediaType + ""});
            }else{
                cursor = db.rawQuery(sqlstr.toString(), new String[]{CategoryId + "",
                        UserId, CollationId + ""});
            }
            // moveToFirst is false on an empty result, which leaves the list empty rather than
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaDTO dto = getStoryFromCursorByClass(cursor);
                    if (dto != null) {
                        result.add(dto);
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
        return result;
    }
    
    /**
     * Finds the story by id and user through any link row, whatever its category or collation;
     * when the story is linked more than once only the first joined row is mapped. Returns null
     * when there is no link or a SQLException is raised.
     */
    public MediaDTO queryCategoryStory(String UserId, String StoryId){
        MediaDTO result = null;
        Cursor cursor = null;
        try {
            StringBuffer sqlstr = new StringBuffer();
            // a.* supplies every Story column that the cursor mapper reads by name.
            sqlstr.append("SELECT a.* ");
            sqlstr.append(" FROM ");
            sqlstr.append("Story");
            sqlstr.append(" a INNER JOIN ");
            sqlstr.append(CategoryStorysDBService.TABLE_CATEGORYTORY);
            sqlstr.append(" b ON a.");
            sqlstr.append("StoryId");
            sqlstr.append("=b.");
            sqlstr.append("StoryId");
            sqlstr.append(" and a.");
            sqlstr.append("userID");
            sqlstr.append("=b.");
            sqlstr.append("UserID");
            sqlstr.append(" WHERE b.");
            sqlstr.append("StoryId");
            sqlstr.append(" =? and b.");
            sqlstr.append("UserID");
            sqlstr.append(" =? ");
            cursor = db.rawQuery(sqlstr.toString(), new String[]{StoryId, UserId});
            if (cursor != null && cursor.moveToFirst()) {
                result = getStoryFromCursorByClass(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Order matters: the Story row is written first, the link row is added only if the same user,
     * category, collation and story combination is absent, then old charge info is deleted before
     * new info is written, so a story whose cost type is 0 ends with no charge info.
     */
    public void insertCategoryStory(String userId, String categoryId, String collation, CategoryStoryResponseDTO story){
        dbService.insertStory(userId, story);
        if(!checkCategoryStoryExist(userId, categoryId, collation, story.getId())){
            db.insert(TABLE_CATEGORYTORY, null, getCategoryStoryValues(categoryId, collation, story.getId(), userId));
        }
        ssDB.delete(false, story.getId());
        if (story.getCostType() != 0) {
            ssDB.insertStoryChargeInfo(story.getId(), story.getCostGold(), story.getFreeSeconds(),
                    story.getCostType());
        }
    }

    /**
     * Same as the overload above but leaves charge info untouched, as StoryExpandDTO carries none
     * here.
     */
    public void insertCategoryStory(String userId, String categoryId, String collation, StoryExpandDTO story){
        dbService.insertStory(userId, story);
        if(!checkCategoryStoryExist(userId, categoryId, collation, story.getId())){
            db.insert(TABLE_CATEGORYTORY, null, getCategoryStoryValues(categoryId, collation, story.getId(), userId));
        }
    }
    
    /**
     * Batch variant that writes every story of the list inside one transaction; a null or empty
     * list does nothing and opens no transaction.
     */
    public void insertCategoryStorys(String userId, String CategoryId, String CollationId, List<CategoryStoryResponseDTO> list)
    {
        // The key clause is built once and reused for every story in the loop.
        StringBuffer whereStrbuffer = new StringBuffer();
        whereStrbuffer.append("StoryId");
        whereStrbuffer.append("=? and ");
        whereStrbuffer.append("userID");
        whereStrbuffer.append("=?");
        if (list != null && list.size() > 0)
        {
            db.beginTransaction();
            try
            {
            for (CategoryStoryResponseDTO story : list)
            {
                // Deleting and then inserting replaces any earlier Story row for the same story
                // and user, so the latest server data wins.
                db.delete("Story", whereStrbuffer.toString(),
                        new String[] { story.getId(), userId });
                db.insert("Story", null, dbService.getStoryValues(story, userId));
                // The link table has no unique key, so this check is what keeps one link row per
                // user, category, collation and story.
                if(!checkCategoryStoryExist(userId, CategoryId, CollationId, story.getId())){
                    db.insert(TABLE_CATEGORYTORY, null, getCategoryStoryValues(CategoryId, CollationId, story.getId(), userId));
                }
                ssDB.delete(false, story.getId());
                if (story.getCostType() != 0)
                {
                    ssDB.insertStoryChargeInfo(story.getId(), story.getCostGold(), story.getFreeSeconds(),
                            story.getCostType());
                }
            }
            // Commit happens only after every item is written; if anything in the loop throws,
            // the transaction ends without being committed.
            db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

        }
    }
    
    /**
     * True only when MySpeak holds a row for this story and user with IsUpload equal to 0; any
     * exception, not only SQLException, yields false.
     */
    private boolean checkMySpeakExist(String UserId, String storyId){
        boolean result = false;
        Cursor cursor = null;
        try
        {
            StringBuffer whereBuffer = new StringBuffer();
            whereBuffer.append("StoryId");
            whereBuffer.append(" =? and ");
            whereBuffer.append("UserId");
            whereBuffer.append(" =? and ");
            whereBuffer.append("IsUpload");
            whereBuffer.append(" =0");
            cursor = db.query("MySpeak", new String[]
            {
                    "StoryId"
            }, whereBuffer.toString(), new String[]
            { storyId, UserId },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Clears a whole category and collation list for the user by passing no story id, which widens
     * both deletes to every story of that list.
     */
    public void deleteCategoryStorys(String UserId, String CategoryId, String CollationId)
    {
        deleteMyStorys(UserId, CategoryId, CollationId, null);
    }
    
    /**
     * Besides the link row and the Story row, also removes the story's charge info.
     */
    public void deleteCategoryStory(String UserId, String CategoryId, String CollationId, String StoryId)
    {
        deleteMyStorys(UserId, CategoryId, CollationId, StoryId);
        ssDB.delete(false, StoryId);
    }

    /**
     * Runs two deletes: first the Story rows, then the link rows for the given user, category and
     * collation, narrowed to one story when StoryId is not empty.
     */
    private void deleteMyStorys(String UserId, String CategoryId, String CollationId, String StoryId)
    {
        //在联合表中删除StoryID不是指定CategoryId与CollationId的storyId 及MyDownload、MyCollect、MyCustom、MySpeak表的storyId
        // 且该storyId各表不在指定UserId中，然后在story表中删除这些其它表没有的storyId.
        StringBuffer whereBuffer = new StringBuffer();
        // Besides the tables named above, MyPraised, MyRecentPlay and RecommendStory rows of the
        // user also keep a story alive. Example: a story linked under collations "1" and "2" of
        // one category survives deleting collation "1", because the collation "2" link is in the
        // kept set; only its collation "1" link row goes.
        whereBuffer.append("StoryId");
        whereBuffer.append(" not in(");
        whereBuffer.append("Select ");
        whereBuffer.append(CategoryStoryColumns.STORYID);
        whereBuffer.append(" from ");
        whereBuffer.append(TABLE_CATEGORYTORY);
        whereBuffer.append(" where ");
        whereBuffer.append(CategoryStoryColumns.USER_ID);
        // The != tests leave out the link rows of the list being cleared, so those rows never
        // protect a story from deletion.
        whereBuffer.append(" =? and (");
        whereBuffer.append(CategoryStoryColumns.CATEGORYID);
        whereBuffer.append(" !=? or ");
        whereBuffer.append(CategoryStoryColumns.COLLATIONID);
        whereBuffer.append(" !=? )");
        whereBuffer.append(" union Select ");
        // MyDownload stores the story id as DownloadId; the alias lets the union return one
        // StoryId column.
        whereBuffer.append("DownloadId");
        whereBuffer.append(" as ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("MyDownload");
        whereBuffer.append(" where ");
        whereBuffer.append("UserID");
        whereBuffer.append(" =? ");
        whereBuffer.append(" union Select ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("MyCollect");
        whereBuffer.append(" where ");
        whereBuffer.append("UserID");
        whereBuffer.append(" =? ");
        whereBuffer.append(" union Select ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("MyCustom");
        whereBuffer.append(" where ");
        whereBuffer.append("UserID");
        whereBuffer.append(" =? ");
        whereBuffer.append(" union Select ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("MyPraised");
        whereBuffer.append(" where ");
        whereBuffer.append("UserID");
        whereBuffer.append(" =? ");
        whereBuffer.append(" union Select ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("MyRecentPlay");
        whereBuffer.append(" where ");
        whereBuffer.append("UserID");
        whereBuffer.append(" =? ");
        whereBuffer.append(" union Select ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("MySpeak");
        whereBuffer.append(" where ");
        whereBuffer.append("UserId");
        whereBuffer.append(" =? ");
        whereBuffer.append(" union Select ");
        whereBuffer.append("StoryId");
        whereBuffer.append(" from ");
        whereBuffer.append("RecommendStory");
        whereBuffer.append(" where ");
        whereBuffer.append("UserID");
        whereBuffer.append(" =? ");
        whereBuffer.append(") and ");
        whereBuffer.append("userID");
        String[] whereStr;
        if(!TextUtils.isEmpty(StoryId)){
            whereBuffer.append(" =?  and ");
            whereBuffer.append("StoryId");
            whereBuffer.append(" =? ");
            // Twelve arguments in placeholder order: user, category, collation, user for each of
            // the seven union selects, user for the outer test, then the story id. Dropping the
            // story id gives the eleven of the other branch.
            whereStr = new String[] {UserId, CategoryId, CollationId, UserId, UserId, UserId, UserId, UserId
                    , UserId,UserId,UserId, StoryId};
        }else{
            whereBuffer.append(" =? ");
            whereStr = new String[] {UserId, CategoryId, CollationId, UserId, UserId, UserId, UserId, UserId
                    , UserId, UserId, UserId};
        }
        db.delete("Story", whereBuffer.toString(),whereStr);

        StringBuffer CWbuffer = new StringBuffer();
        CWbuffer.append(CategoryStoryColumns.USER_ID);
        CWbuffer.append("=? and ");
        CWbuffer.append(CategoryStoryColumns.CATEGORYID);
        CWbuffer.append("=? and ");
        CWbuffer.append(CategoryStoryColumns.COLLATIONID);
        String[] CWStr;
        if(!TextUtils.isEmpty(StoryId)){
            CWbuffer.append(" =?  and ");
            CWbuffer.append(CategoryStoryColumns.STORYID);
            CWbuffer.append("=?");
            CWStr = new String[] { UserId, CategoryId, CollationId, StoryId};
        }else{
            CWbuffer.append("=?");
            CWStr = new String[] { UserId, CategoryId, CollationId};
        }
        // Removes the link rows themselves; unlike the Story delete above, nothing here depends on
        // other tables.
        db.delete(TABLE_CATEGORYTORY, CWbuffer.toString(), CWStr);

    }
    /**
     * Removes every link row of the user across all categories and collations; Story rows and
     * charge info stay as they are.
     */
    public void clearCategoryStorysReloation(String UserId)
    {
        StringBuffer CWbuffer = new StringBuffer();
        CWbuffer.append(CategoryStoryColumns.USER_ID);
        CWbuffer.append("=?");
        db.delete(TABLE_CATEGORYTORY, CWbuffer.toString(), new String[] { UserId});
    }

    /**
     * True when at least one link row matches all four values; a SQLException is printed and
     * reported as false, which would let the caller insert a duplicate link.
     */
    public boolean checkCategoryStoryExist(String UserId, String CategoryId, String CollationId, String StoryId)
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            StringBuffer whereBuffer = new StringBuffer();
            whereBuffer.append(CategoryStorysDBService.CategoryStoryColumns.STORYID);
            whereBuffer.append(" =? and ");
            whereBuffer.append(CategoryStorysDBService.CategoryStoryColumns.USER_ID);
            whereBuffer.append(" =? and ");
            whereBuffer.append(CategoryStorysDBService.CategoryStoryColumns.CATEGORYID);
            whereBuffer.append(" =? and ");
            whereBuffer.append(CategoryStorysDBService.CategoryStoryColumns.COLLATIONID);
            whereBuffer.append(" =? ");
            cursor = db.query(TABLE_CATEGORYTORY, new String[]
            { CategoryStorysDBService.CategoryStoryColumns.STORYID }, whereBuffer.toString(), new String[]
            { StoryId, UserId, CategoryId, CollationId },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                result = true;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            result = false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Maps the cursor's current row and never returns null; a null cursor yields an empty
     * MediaDTO. Columns are looked up by name, so every query feeding this method must select all
     * the columns read here.
     */
    private MediaDTO getStoryFromCursorByClass(Cursor cursor){
        MediaDTO retDto = new MediaDTO();
        if(cursor != null){
            StringBuffer tempStr = new StringBuffer();
            retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
            retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
            
            // Each counter is stored both as a number and as the display string built by StoryUtil
            // from the same value.
            final int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
            retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            retDto.setCollectCount(collectCount);
            
            retDto.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
            retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
            retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
            
            final int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
            retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            retDto.setDownloadCount(downloadCount);
            
            // Flags are stored as integers; only 1 means true, any other value means false.
            retDto.setHasCollected(1 == (cursor.getInt(cursor.getColumnIndex("HasCollected"))));
            retDto.setHasPraised(1 == (cursor.getInt(cursor.getColumnIndex("HasPraised"))));
            retDto.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
            retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
            
            final int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
            retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            retDto.setPraiseCount(praiseCount);
            
            retDto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
            retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
            retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
            retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
            
            // PublishTime is stored as text, parsed by TimeUtils.parseTime into the epoch
            // milliseconds that Date expects, formatted as yyyy-MM-dd and placed into the
            // upload-time string resource.
            retDto.setPublishTimeStr(String.format(mContext.getString(R.string.store_upload_time_format), formater.format(new Date(TimeUtils.parseTime(cursor.getString(cursor.getColumnIndex("PublishTime")))))));
            final int playcount = cursor.getInt(cursor.getColumnIndex("PlayCount"));
            final int playingcount = cursor.getInt(cursor.getColumnIndex("PlayingCount"));
            retDto.setPlayCount(playcount);
            retDto.setPlayingCount(playingcount);
            // The listen string is the playing count then the play count, each formatted by
            // Helpers, joined with a slash; e.g. counts 3 and 120 give their two formatted numbers
            // around "/".
            tempStr.append(Helpers.getFormatedNumber(playingcount));
            tempStr.append("/");
            tempStr.append(Helpers.getFormatedNumber(playcount));
            retDto.setListenStr(tempStr.toString());
            
            retDto.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
            retDto.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
            retDto.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
            // Every story read through this service is marked as operable.
            retDto.setOperateType(MediaOperateType.canOperate);
        }
        return retDto;
    }
    
    /**
     * Builds one link row from the four ids; _id is filled in by the table's autoincrement key.
     */
    public ContentValues getCategoryStoryValues(String CategoryId, String CollationId, String StroyId, String UserId){
        ContentValues values = new ContentValues();
        values.put(CategoryStoryColumns.CATEGORYID, CategoryId);
        values.put(CategoryStoryColumns.COLLATIONID,CollationId);
        values.put(CategoryStoryColumns.STORYID,StroyId);
        values.put(CategoryStoryColumns.USER_ID,UserId);
        return values;
    }
    
    
    /**
     * 创建表
     * @param db
     * @throws SQLException 
     */
    public static void tableCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless; the table has no unique constraint, so
        // duplicate links are kept out only by checkCategoryStoryExist before each insert.
        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append(" CREATE TABLE IF NOT EXISTS ").append(CategoryStorysDBService.TABLE_CATEGORYTORY).append("(")
        .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
        .append(CategoryStorysDBService.CategoryStoryColumns.USER_ID).append(" TEXT,")
        .append(CategoryStorysDBService.CategoryStoryColumns.STORYID).append(" TEXT,")
        .append(CategoryStorysDBService.CategoryStoryColumns.CATEGORYID).append(" TEXT,")
        .append(CategoryStorysDBService.CategoryStoryColumns.COLLATIONID).append(" TEXT);");
        db.execSQL(sqlStr.toString());
    }
    
    /**
     * 清空数据表，删除表
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db) {
        // Drops the link table with all its rows; Story rows are kept.
        db.execSQL("DROP TABLE IF EXISTS " + CategoryStorysDBService.TABLE_CATEGORYTORY);
    }

    /**
     * Makes no schema change for any database version.
     */
    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {}
    
}
