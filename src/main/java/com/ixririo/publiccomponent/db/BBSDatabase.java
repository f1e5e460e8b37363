/*
 * Owns the app's single SQLite database and its helper, created lazily on first use and then
 * shared through static fields by every table service. getDatabaseHelper and getSystemFacade
 * rebuild the holder whenever any of the three statics is null. The private constructor only fills
 * the ones that are missing, so an existing helper is kept. The inner DatabaseHelper fans each
 * schema event out to every table service's static tableCreate, tableDelete or tableUpdate, so a
 * new table must be added to all three lists. The class also keeps a static list of change
 * listeners, converts Chinese text to pinyin, and clears a user's cached rows across many tables.
 */
package com.ixririo.publiccomponent.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.pay.db.MyPayMediaDBService;
import com.ixririo.publiccomponent.pay.db.MyPaySSIDBServices;
import com.ixririo.publiccomponent.pay.db.MyPaySpecailDBService;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.util.HanziToPinyin;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.RealSystemFacade;
import com.ixririo.publiccomponent.util.SystemFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库基类
 */
public class BBSDatabase {
    private static final String TAG = "BBStoryDB";

    /**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "BBStory.db";

    /**
     * 数据库版本
     */
    public static final int DATABASE_VERSION = 24;

    private static SystemFacade mSystemFacade = null;

    /**
     * Non-null once a holder has been built; in this class it is only read by the null checks that
     * decide whether the constructor must run.
     */
    private static BBSDatabase bbsDatabase = null;

    private static DatabaseHelper mOpenHelper = null;

    /**
     * Listeners notified by callPlaylistObserver; the list accepts the same listener twice, in
     * which case it is called twice.
     */
    private static List<DBObserver> mPlayListbserver = new ArrayList<DBObserver>();

    /**
     * BBSDatabase的基础columns
     */
    public static class BBSBaseColumns implements BaseColumns {
        /**
         * Column names shared by tables. Implementing BaseColumns also brings in the standard _id
         * and _count names, and the private constructor keeps the class from being instantiated.
         */
        public static final String USER_ID = "UserID";
        public static final String STORY_ID = "StoryId";

        private BBSBaseColumns() {
        }
    }

    public static DatabaseHelper getDatabaseHelper(Context context) {

        // Any missing static triggers a rebuild. Because the constructor skips fields that are
        // already set, this never replaces a live helper.
        if (bbsDatabase == null || mSystemFacade == null || mOpenHelper == null) {
            bbsDatabase = new BBSDatabase(context);
        }

        return mOpenHelper;
    }

    public static SystemFacade getSystemFacade(Context context) {

        // Same lazy check as getDatabaseHelper, so either entry point initialises both the facade
        // and the helper.
        if (bbsDatabase == null || mSystemFacade == null || mOpenHelper == null) {
            bbsDatabase = new BBSDatabase(context);
        }
        return mSystemFacade;
    }

    private BBSDatabase(Context context) {

        if (mSystemFacade == null) {
            mSystemFacade = new RealSystemFacade(context);
        }

        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(context);
            // 开启级联删除
            mOpenHelper.getWritableDatabase().execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Private so only BBSDatabase builds it. The name and version constants passed here are
         * what make SQLiteOpenHelper choose between onCreate and onUpgrade.
         */
        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // A SQLException from one table's creation is logged and stops the remaining
                // tables in the list from being created in this call.
                tableCreate(db);
            } catch (SQLException e) {
                LogUtils.getInst().logE(TAG, "failed to create db ,exception:" + e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion,
                              int newVersion) {
            // Versions before 14 lose all tables and data and are rebuilt, while later ones run
            // each table's own version checks. For example, an upgrade from 21 reaches
            // AuthCategoryDBService.tableUpdate with 21, which creates its table because 21 is
            // below 22.
            if (newVersion > oldVersion) {
                if (14 > oldVersion) {
                    tableDelete(db);
                    tableCreate(db);
                } else {
                    tableUpdate(db, oldVersion);
                }
            }
            // Runs every table's update step again with oldVersion, also after the full rebuild
            // above, so each tableUpdate must be safe to repeat on a table that is already
            // current.
            tableUpdate(db, oldVersion);
        }

        private void tableCreate(SQLiteDatabase db) {
            // Each table service listed here also needs an entry in tableDelete and tableUpdate,
            // or a rebuild or upgrade will pass it by.
            UserDBService.tableCreate(db); 
            StoryDBService.tableCreate(db);
            MyRecentPlayStorysDSBService.tableCreate(db);
            MyPraisedDBService.tableCreate(db);
            MyCollectStorysDBService.tableCreate(db);
            MyCustomStorysDBService.tableCreate(db);
            DownloadDBService.tableCreate(db);
            MySpeakStorysDBService.tableCreate(db);
            CategoryStorysDBService.tableCreate(db);
            SearchDBService.tableCreate(db);
            MyDbService.tableCreate(db);
            CategoryDBService.tableCreate(db);
            FileDBService.tableCreate(db);
            ImageDBService.tableCreate(db);
            CommentDBService.tableCreate(db);
            UploadAttachmentDBService.tableCreate(db);
            VideoAdvertiseDBService.tableCreate(db);
            RecommendedDBService.tableCreate(db);
            EncryptedCategoryDBService.tableCreate(db);
            AuthCategoryDBService.tableCreate(db);
            SSChargeInfoDBService.tableCreate(db);
            MyPaySpecailDBService.tableCreate(db);
            MyPaySSIDBServices.tableCreate(db);
            MyPayMediaDBService.tableCreate(db);
            MyAuditStoryDBService.tableCreate(db);
        }

        private void tableDelete(SQLiteDatabase db) {
            // Only reached for databases older than version 14, so every cached table's rows are
            // lost on that path.
            UserDBService.tableDelete(db);
            StoryDBService.tableDelete(db);
            MyRecentPlayStorysDSBService.tableDelete(db);
            MyPraisedDBService.tableDelete(db);
            MyCollectStorysDBService.tableDelete(db);
            MyCustomStorysDBService.tableDelete(db);
            DownloadDBService.tableDelete(db);
            MySpeakStorysDBService.tableDelete(db);
            CategoryStorysDBService.tableDelete(db);
            SearchDBService.tableDelete(db);
            MyDbService.tableDelete(db);
            CategoryDBService.tableDelete(db);
            FileDBService.tableDelete(db);
            ImageDBService.tableDelete(db);
            CommentDBService.tableDelete(db);
            UploadAttachmentDBService.tableDelete(db);
            VideoAdvertiseDBService.tableDelete(db);
            RecommendedDBService.tableDelete(db);
            EncryptedCategoryDBService.tableDelete(db);
            AuthCategoryDBService.tableDelete(db);
            SSChargeInfoDBService.tableDelete(db);
            MyPaySpecailDBService.tableDelete(db);
            MyPaySSIDBServices.tableDelete(db);
            MyPayMediaDBService.tableDelete(db);
            MyAuditStoryDBService.tableDelete(db);
        }

        private void tableUpdate(SQLiteDatabase db, int oldDbVersion) {
            // Each service receives the stored version and chooses its own steps.
            // AuthCategoryDBService, for one, creates its table only below 22, and
            // CategoryDBService does nothing.
            UserDBService.tableUpdate(db, oldDbVersion);
            StoryDBService.tableUpdate(db, oldDbVersion);
            MyRecentPlayStorysDSBService.tableUpdate(db, oldDbVersion);
            MyPraisedDBService.tableUpdate(db, oldDbVersion);
            MyCollectStorysDBService.tableUpdate(db, oldDbVersion);
            MyCustomStorysDBService.tableUpdate(db, oldDbVersion);
            DownloadDBService.tableUpdate(db, oldDbVersion);
            MySpeakStorysDBService.tableUpdate(db, oldDbVersion);
            CategoryStorysDBService.tableUpdate(db, oldDbVersion);
            SearchDBService.tableUpdate(db, oldDbVersion);
            MyDbService.tableUpdate(db, oldDbVersion);
            CategoryDBService.tableUpdate(db, oldDbVersion);
            FileDBService.tableUpdate(db, oldDbVersion);
            ImageDBService.tableUpdate(db, oldDbVersion);
            CommentDBService.tableUpdate(db, oldDbVersion);
            UploadAttachmentDBService.tableUpdate(db, oldDbVersion);
            VideoAdvertiseDBService.tableUpdate(db, oldDbVersion);
            RecommendedDBService.tableUpdate(db, oldDbVersion);
            EncryptedCategoryDBService.tableUpdate(db, oldDbVersion);
            AuthCategoryDBService.tableUpdate(db, oldDbVersion);
            SSChargeInfoDBService.tableUpdate(db, oldDbVersion);
            MyPaySpecailDBService.tableUpdate(db, oldDbVersion);
            MyPaySSIDBServices.tableUpdate(db, oldDbVersion);
            MyPayMediaDBService.tableUpdate(db, oldDbVersion);
            MyAuditStoryDBService.tableUpdate(db, oldDbVersion);

        }
    }

    /**
     * 播放列表更新事件监听
     */
    public static interface DBObserver {
        public void onChange();
    }

    /**
     * 播放列表更新事件发布
     */
    public static void callPlaylistObserver() {
        // Each listener runs in registration order on the thread that calls this method, iterating
        // the shared list directly.
        if (mPlayListbserver != null) {
            for (DBObserver plo : mPlayListbserver) {
                plo.onChange();
            }
        }
    }

    /**
     * 注册播放列表更新事件监听
     */
    public static void registPlayListObserve(DBObserver observer) {
        mPlayListbserver.add(observer);
    }
    
    /**
     * 去掉播放列表更新事件监听
     */
    public static void unregistPlayListObserve(DBObserver observer) {
        // remove drops only the first occurrence, so a listener registered twice stays registered
        // once.
        if (mPlayListbserver.contains(observer)) {
            mPlayListbserver.remove(observer);
        }
    }
    
    /**
     * 汉字转化成拼音
     */
    public static String getPinYin(String text) {
        ArrayList<HanziToPinyin.Token> token = HanziToPinyin.getInstance().get(text);
        // A null or empty token list returns the input unchanged. Otherwise converted tokens
        // contribute their pinyin text and every other token its original text, joined with no
        // separator.
        if (token != null && token.size() > 0) {
            StringBuilder strbuer = new StringBuilder();
            for (HanziToPinyin.Token tk : token) {
                // 类型 2 为拼音
                if (2 == tk.type) {
                    strbuer.append(tk.target);
                } else {
                    strbuer.append(tk.source);
                }
            }
            return strbuer.toString();
        } else {
            return text;
        }
    }

    /**
     * 清除用户的表数据
     */
    public static void deleteCache(String userId) {
        // Each service is built from the application context and shares the same database. Most
        // deletions are scoped to userId, but the comment, comment-reply and search-result calls
        // take no user id.
        CategoryDBService cDbService = new CategoryDBService(AppSystem.getInstance().getContext());
        cDbService.deleteCategorys(userId);
        CategoryStorysDBService csDbService = new CategoryStorysDBService(AppSystem.getInstance().getContext());
        csDbService.clearCategoryStorysReloation(userId);
        CommentDBService cmDbService = new CommentDBService(AppSystem.getInstance().getContext());
        cmDbService.deleteCommentReplys();
        cmDbService.deleteComments();
        MyDbService myDbService = new MyDbService(AppSystem.getInstance().getContext());
        myDbService.deleteMyStoryTypes(userId);
        MyCollectStorysDBService myCollectStorysDBService = new MyCollectStorysDBService(AppSystem.getInstance().getContext());
        myCollectStorysDBService.clearMyCollectStorysRelation(userId);
        MyPraisedDBService myPraisedDBService = new MyPraisedDBService(AppSystem.getInstance().getContext());
        myPraisedDBService.clearMyPraisedStorysRelation(userId);
        MyRecentPlayStorysDSBService myRecentPlayStorysDSBService = new MyRecentPlayStorysDSBService(AppSystem.getInstance().getContext());
        myRecentPlayStorysDSBService.clearMyRecentPlayStorysRelation(userId);
        MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(AppSystem.getInstance().getContext());
        mySpeakStorysDBService.clearMySpeakStorysRelation(userId);
        RecommendedDBService rDbService = new RecommendedDBService(AppSystem.getInstance().getContext());
        rDbService.delRecommendStorys(userId);
        MyCustomStorysDBService myCustomDbService = new MyCustomStorysDBService(AppSystem.getInstance().getContext());
        myCustomDbService.clearMyCustomStorysRelation(userId);
        SearchDBService searchDBService = new SearchDBService(AppSystem.getInstance().getContext());
        searchDBService.clearSearchResultStorys();
        StoryDBService storyDBService = new StoryDBService(AppSystem.getInstance().getContext());
        storyDBService.deleteStorys(userId);
        MyPaySpecailDBService mySpaySpecailDBService = new MyPaySpecailDBService(AppSystem.getInstance().getContext());
        mySpaySpecailDBService.deleteSpecials(userId);
        MyPayMediaDBService myPayMediaDBService = new MyPayMediaDBService(AppSystem.getInstance().getContext());
        myPayMediaDBService.deleteBuyStorys(userId);
    }
}
