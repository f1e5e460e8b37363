/*
 * Keeps a local SQLite table of video ads, keyed by ad id and ad type, and hands out ads whose
 * media file is already on disk and has a known duration. A call to getVideoAdvertises first reads
 * ready rows from the table, then lowers their request count and stamps their play time, then asks
 * AdvertiseLoadManager for fresh ads and upserts them. Media that is not cached yet is downloaded
 * in the background, and mDownListener marks the row ready when the file arrives. A separate
 * thread then trims the table back to LIMIT_COUNT rows, dropping the least recently played ones.
 * The returned list is built before the network request starts, so new ads only show up on a later
 * call.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.ixririo.publiccomponent.video.Logger;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.publiccomponent.video.VideoAdvertiseDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VideoAdvertiseDBService {

    /**
     * Singleton returned by getInstance; the trim thread in checkMaxLimit also uses it as its
     * lock.
     */
    private static VideoAdvertiseDBService mDBService = null;
    /**
     * Number of ads requested for the post-roll slot; the pre-roll slot asks for AD_COUNT_PRE,
     * which is two.
     */
    private static final int AD_COUNT_POST = 1;
    private static final int AD_COUNT_PRE = 2;
    /**
     * Row count the trim keeps. Anything above it is deleted, oldest last_play first.
     */
    private static final int LIMIT_COUNT = 10;
    private static final String BLANK = " ";
    private static final String EQUALS = " = ";
    private static final String SPEARATOR = "/";
    private static final String SPLIT = ",";
    /**
     * Literal text that checkCache treats as a missing URL, matched without regard to case.
     */
    private static final String NULL = "null";
    private SQLiteDatabase db;
    private Context mContext;
    /**
     * Ads returned by the latest getVideoAdvertises call. It is replaced on every call, and
     * updatePlayStatus iterates it.
     */
    private List<VideoAdvertiseDTO> mAdvertiseResults;
    /**
     * On a finished download, this sets success = 1 and the saved path on every row whose
     * image_url equals the source URL. It then asks the media scanner to index the file so
     * getVideoDuration can find it later. Progress and failure are ignored, so a failed download
     * leaves success at 0 and the row is never served.
     */
    private DownloadListener mDownListener = new DownloadListener() {
        @Override
        public void success(String srcUrl, String saveLocation) {
            ContentValues values = new ContentValues();
            values.put(VideoAdvertiseColumns.SUCCESS, 1);
            values.put(VideoAdvertiseColumns.LOCAL_PATH, saveLocation);
            String selection = VideoAdvertiseColumns.IMAGE_URL + " = ? ";
            db.update(VideoAdvertiseDBService.TABLE_VIDEO_ADVERTISE, values,
                    selection, new String[] { srcUrl });
            scanFile(mContext, saveLocation);
        }

        @Override
        public void setDownloadedSize(float downloadedSize) {
        }

        @Override
        public void setDownAllSize(float downLoadAllSize) {
        }

        @Override
        public void failed(String srcUrl, Exception e) {

        }
    };

    public void release() {
    }

    /**
     * Lazy creation with no locking. The context passed on the first call is kept for the life of
     * the process.
     */
    public static VideoAdvertiseDBService getInstance(Context mContext) {
        if (mDBService == null) {
            mDBService = new VideoAdvertiseDBService(mContext);
        }
        return mDBService;
    }

    private FileCache mFileCache;

    public VideoAdvertiseDBService(Context mContext) {
        this.mContext = mContext;
        db = BBSDatabase.getDatabaseHelper(mContext).getWritableDatabase();
        mFileCache = new FileCache();
    }

    /**
     * Pre-roll request: ad type 19, up to two ads.
     */
    public List<VideoAdvertiseDTO> getVideoAdvertisesPRE() {
        return getVideoAdvertises(AD_COUNT_PRE, 19);
    }

    /**
     * Post-roll request: ad type 20, one ad.
     */
    public List<VideoAdvertiseDTO> getVideoAdvertisesPOST() {
        return getVideoAdvertises(AD_COUNT_POST, 20);
    }

    /**
     * Reopens the database if it was closed. The order matters: updatePlayStatus works on the list
     * that getAdsFromLocal just built, and the trim runs after the upserts have been requested.
     */
    public List<VideoAdvertiseDTO> getVideoAdvertises(int needCount, int adType) {
        if (db == null || !db.isOpen()) {
            db = BBSDatabase.getDatabaseHelper(mContext).getWritableDatabase();
        }
        mAdvertiseResults = null;
        mAdvertiseResults = getAdsFromLocal(needCount, adType);
        updatePlayStatus();
        loadAdvertiseFromNet(needCount, adType);
        checkMaxLimit();
        return mAdvertiseResults;
    }

    /**
     * Runs on a new thread, synchronized on the singleton so two trims never overlap. Example:
     * with 13 rows in the table, it selects the 3 rows with the smallest last_play, deletes their
     * local files, then deletes those rows. The trim ignores ad type.
     */
    private void checkMaxLimit() {
        new Thread() {
            @Override
            public void run() {
                synchronized (mDBService) {
                    Cursor c = null;
                    Cursor resultC = null;
                    try {
                        c = db.rawQuery("select COUNT(*) AS count from " + TABLE_VIDEO_ADVERTISE, null);
                        int count = 0;
                        if (c != null && c.moveToFirst()) {
                            count = c.getInt(c.getColumnIndex("count"));
                        }
                        Logger.d("Tag", "ad: count: " + count);
                        // Ten rows or fewer means there is nothing to trim.
                        if (count <= LIMIT_COUNT) {
                            return;
                        }
                        StringBuilder rawQueryBuilder = new StringBuilder();
                        rawQueryBuilder.append("SELECT * FROM ");
                        rawQueryBuilder.append(TABLE_VIDEO_ADVERTISE);
                        // Ascending order puts the least recently played or inserted rows first;
                        // in SQLite a null last_play sorts before any number.
                        rawQueryBuilder.append(" ORDER BY ");
                        rawQueryBuilder.append(VideoAdvertiseColumns.LAST_PLAY);
                        rawQueryBuilder.append(" LIMIT ");
                        rawQueryBuilder.append("?");
                        resultC = db.rawQuery(rawQueryBuilder.toString(),
                                new String[] { String.valueOf(count - LIMIT_COUNT) });
                        if (resultC == null || resultC.getCount() <= 0) {
                            return;
                        }
                        // Each row's media file is deleted as its id is collected, so files go
                        // before their rows.
                        HashSet<Integer> ids = new HashSet<Integer>();
                        if (resultC != null) {
                            resultC.moveToPosition(-1);
                            while (resultC.moveToNext()) {
                                int _id = resultC.getInt(getIndex(resultC, "_id"));
                                ids.add(_id);
                                String localPath = resultC.getString(getIndex(resultC, VideoAdvertiseColumns.LOCAL_PATH));
                                deleteFile(localPath);
                            }
                        }
                        if (ids.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (Integer id : ids) {
                                // Builds text such as ", 4, 7". replaceFirst then drops the
                                // leading comma, giving "_id IN ( 4, 7)".
                                sb.append(", " + id);
                            }
                            String whereClause = "_id"
                                    + " IN (" + sb.toString().replaceFirst(",", "") + ")";
                            db.delete(TABLE_VIDEO_ADVERTISE, whereClause, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            try {
                                c.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    resultC.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Only an existing regular file is removed. A null or empty path is ignored.
     */
    private void deleteFile(String localPath) {
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Requests count ads of adType. On success, each ad is matched by ad_id and ad_type, updated
     * if present, and inserted otherwise.
     */
    private void loadAdvertiseFromNet(int count, int adType) {
        AdvertiseLoadManager.loadAdvertiseInfos(mContext, adType, count,
                new IAdvertiseLoadResult() {
                    @Override
                    public void success(List<AdvertiseResponseDTO> advertiseInfos) {
                        if (advertiseInfos == null || advertiseInfos.size() == 0) {
                            return;
                        }
                        String selection = VideoAdvertiseColumns.AD_ID + " =? AND "
                                + VideoAdvertiseColumns.AD_TYPE + " =?";
                        for (AdvertiseResponseDTO dto : advertiseInfos) {
                            String adId = dto.getADId();
                            String imageUrl = dto.getImageUrl();
                            try {
                                // checkCache returns a path only when the file is already cached.
                                // Otherwise it starts a download and returns null, which writes
                                // success = 0 here until mDownListener flips it.
                                String local_path = checkCache(imageUrl, FileCache.FileEnum.AUDIO,
                                        mDownListener);
                                ContentValues values = new ContentValues();
                                values.put(VideoAdvertiseColumns.SUCCESS,
                                        local_path == null ? 0 : 1);
                                // On an existing row this also sets local_path, so an ad whose
                                // file is not cached now gets a null path and success 0.
                                values.put(VideoAdvertiseColumns.LOCAL_PATH, local_path);
                                // Duration comes only from the media store. Zero means unknown and
                                // is not written, so an existing stored duration is kept.
                                int mDuration = 0;
                                if (local_path != null) {
                                    mDuration = getVideoDuration(local_path);
                                    if (mDuration != 0) {
                                        values.put(VideoAdvertiseColumns.DURATION, mDuration);
                                    }
                                }
                                // Zero rows updated means the ad is new. It is inserted with
                                // count_request 1 and last_play set to now, so the trim does not
                                // treat it as the oldest.
                                int update = db.update(TABLE_VIDEO_ADVERTISE, values, selection,
                                        new String[] { adId, String.valueOf(adType) });
                                if (update == 0) {
                                    ContentValues adver = new ContentValues();
                                    adver.put(VideoAdvertiseColumns.AD_ID, dto.getADId());
                                    adver.put(VideoAdvertiseColumns.AD_TYPE, adType);
                                    adver.put(VideoAdvertiseColumns.CONTENT, dto.getContent());
                                    adver.put(VideoAdvertiseColumns.IMAGE_URL, dto.getImageUrl());
                                    adver.put(VideoAdvertiseColumns.URL, dto.getURL());
                                    if (local_path != null) {
                                        adver.put(VideoAdvertiseColumns.LOCAL_PATH, local_path);
                                    }
                                    adver.put(VideoAdvertiseColumns.COUNT_REQUEST, 1);
                                    if (mDuration != 0) {
                                        adver.put(VideoAdvertiseColumns.DURATION, mDuration);
                                    }
                                    adver.put(VideoAdvertiseColumns.LAST_PLAY,
                                            System.currentTimeMillis());
                                    adver.put(VideoAdvertiseColumns.SUCCESS,
                                            local_path == null ? 0 : 1);
                                    db.insert(TABLE_VIDEO_ADVERTISE, null, adver);
                                } else {
                                    String whereClause = VideoAdvertiseColumns.AD_ID
                                            + " = ? AND " + VideoAdvertiseColumns.AD_TYPE
                                            + " = ?";
                                    // An existing ad gets count_request raised by one each time
                                    // the server returns it. getAdsFromLocal orders by this count
                                    // descending, and each serve lowers it by one.
                                    db.execSQL("UPDATE " + VideoAdvertiseDBService.TABLE_VIDEO_ADVERTISE
                                            + " SET " + VideoAdvertiseColumns.COUNT_REQUEST
                                            + " = " + VideoAdvertiseColumns.COUNT_REQUEST
                                            + " + 1 " + " WHERE " + whereClause,
                                            new Object[] { String.valueOf(adId), String.valueOf(adType) });
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void faild(String errMeg) {

                    }
                });
    }

    public void scanFile(Context context, String filePath) {
        if (context == null || filePath == null)
            return;
        Uri data = Uri.parse("file://" + filePath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * An empty URL or the text "null" returns null without downloading. The cache path is
     * normalized by collapsing "///" and then "//" into "/"; for example "/a//b" becomes "/a/b". A
     * toast is shown for every file kind except IMAGE.
     */
    private String checkCache(String imageUrl, FileCache.FileEnum fileEnum, DownloadListener mDownListener) {
        if (!TextUtils.isEmpty(imageUrl) && !NULL.equalsIgnoreCase(imageUrl)) {
            String localFileAbsoluteName = mFileCache.getLocalFileAbsoluteName(imageUrl,
                    fileEnum);
            if (localFileAbsoluteName != null) {
                localFileAbsoluteName = localFileAbsoluteName.replaceAll("///", "/").replaceAll("//", "/");
            }
            if (AdvertisementUtils.hasImageCache(localFileAbsoluteName)) {
                if (fileEnum != FileCache.FileEnum.IMAGE)
                    Utils.showToast(mContext, R.string.video_ad_has_cache, 2);
                return localFileAbsoluteName;
            } else {
                if (fileEnum != FileCache.FileEnum.IMAGE)
                    Utils.showToast(mContext, R.string.video_ad_cache_begin, 2);
                DownloadService.getInstance().executeAdvanceDownloadTask(imageUrl,
                        localFileAbsoluteName, mDownListener);
            }
        }
        // Reached both when the URL is skipped and when a download has just been started.
        return null;
    }

    /**
     * One UPDATE is reused for each returned ad and matches only ad_id, so rows with the same id
     * under other ad types change too. Example: count_request 3 becomes 2, and last_play becomes
     * the current time.
     */
    private void updatePlayStatus() {
        if (mAdvertiseResults != null && mAdvertiseResults.size() > 0) {
            String whereClause = VideoAdvertiseColumns.AD_ID + " = ?";
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ");
            sb.append(TABLE_VIDEO_ADVERTISE);
            sb.append(" SET ");
            sb.append(VideoAdvertiseColumns.COUNT_REQUEST);
            sb.append(" = ");
            sb.append(VideoAdvertiseColumns.COUNT_REQUEST);
            sb.append(" - 1 ");
            sb.append(",");
            sb.append(VideoAdvertiseColumns.LAST_PLAY + " = " + System.currentTimeMillis() + " ");
            sb.append("WHERE " + whereClause);
            String sqlStr = null;
            for (VideoAdvertiseDTO dto : mAdvertiseResults) {
                sqlStr = sb.toString();
                db.execSQL(sqlStr, new Object[] { String.valueOf(dto.getADId()) });
            }
        }
    }

    /**
     * Reads rows with success = 1 for this ad type, highest count_request first. A row with
     * duration 0 is looked up in the media store. If found, the duration is stored; if not, the
     * file is sent to the scanner so a later call may find it. Then rows with a nonzero duration
     * are taken until needCount is reached. Example: needCount 2 and durations [0, 5000, 0, 8000,
     * 3000] return the second and fourth rows.
     */
    private List<VideoAdvertiseDTO> getAdsFromLocal(int needCount, int adType) {
     // A local list that shadows the field. The caller assigns the returned list to the field.
     List<VideoAdvertiseDTO> mAdvertiseResults = new ArrayList<VideoAdvertiseDTO>();
     StringBuilder sBuilder = new StringBuilder();
     sBuilder.append(VideoAdvertiseColumns.SUCCESS);// 下载成功
     sBuilder.append(" =1 AND ");
     sBuilder.append(VideoAdvertiseColumns.AD_TYPE);
     sBuilder.append(" = ");
     sBuilder.append(adType);
     String selection = sBuilder.toString();
     Cursor c = null;
     try {
         List<VideoAdvertiseDTO> mAdvertises = null;
          c = db.query(TABLE_VIDEO_ADVERTISE, VIDEO_AD_COLUMNS,
                   selection, null, null, null,
                   VideoAdvertiseColumns.COUNT_REQUEST + " DESC");
          mAdvertises = getDTOFromCursor(c);
          for (VideoAdvertiseDTO dto : mAdvertises) {
              int duration = dto.getDuration();
              String localPath = dto.getLocalPath();
              if (duration == 0) {
                  int d = getVideoDuration(localPath);
                  if (d != 0) {
                      dto.setDuration(d);
                      ContentValues values = new ContentValues();
                      values.put(VideoAdvertiseColumns.DURATION, d);
                      String s = VideoAdvertiseColumns.AD_ID + " =? ";
                      db.update(TABLE_VIDEO_ADVERTISE, values, s,
                              new String[] { String.valueOf(dto.getADId()) });
                  } else {
                      scanFile(mContext, localPath);
                  }
              }
          }
          if (mAdvertises != null && mAdvertises.size() > 0) {
              for (int i = 0; i < mAdvertises.size(); i++) {
                  VideoAdvertiseDTO ad = mAdvertises.get(i);
                  if (ad.getDuration() != 0) {
                      mAdvertiseResults.add(ad);
                  }
                  if (mAdvertiseResults.size() >= needCount) {
                      break;
                   }
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          if (c != null) {
              try {
                  c.close();
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      }
      return mAdvertiseResults;
  }

    /**
     * Maps each row to a DTO by column name, so the projection order does not matter. A null
     * cursor gives a null list. success is true only when the column holds 1.
     */
    private List<VideoAdvertiseDTO> getDTOFromCursor(Cursor c) {
        List<VideoAdvertiseDTO> list = null;
        if (c != null) {
            list = new ArrayList<VideoAdvertiseDTO>();
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                VideoAdvertiseDTO dto = new VideoAdvertiseDTO();
                dto.setADId(c.getString(getIndex(c, VideoAdvertiseColumns.AD_ID)));
                dto.setADType(c.getInt(getIndex(c, VideoAdvertiseColumns.AD_TYPE)));
                dto.setContent(c.getString(getIndex(c, VideoAdvertiseColumns.CONTENT)));
                dto.setImageUrl(c.getString(getIndex(c, VideoAdvertiseColumns.IMAGE_URL)));
                dto.setURL(c.getString(getIndex(c, VideoAdvertiseColumns.URL)));
                dto.setLocalPath(c.getString(getIndex(c, VideoAdvertiseColumns.LOCAL_PATH)));
                dto.setCountRequest(c.getInt(getIndex(c, VideoAdvertiseColumns.COUNT_REQUEST)));
                dto.setDuration(c.getInt(getIndex(c, VideoAdvertiseColumns.DURATION)));
                dto.setLastPlay(c.getLong(getIndex(c, VideoAdvertiseColumns.LAST_PLAY)));
                dto.setSuccess(c.getInt(getIndex(c, VideoAdvertiseColumns.SUCCESS)) == 1);
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * Looks up the file by its DATA path in the external video store and reads the first match's
     * duration. It returns 0 when the file is not indexed or a column is missing.
     */
    private int getVideoDuration(String filePath) {
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        int duration = 0;
        try {
            cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Video.Media.DATA + " =? ", new String[] { filePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * Cursor.getColumnIndex returns -1 when the column is absent.
     */
    private int getIndex(Cursor c, String columnName) {
        return c.getColumnIndex(columnName);
    }

    public static final String TABLE_VIDEO_ADVERTISE = "video_advertise";

    /**
     * count_request defaults to 1 and success to 0, so a row counts as ready only after success is
     * set explicitly.
     */
    public static void tableCreate(SQLiteDatabase db) {
        String sql = new StringBuffer().append(" CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_VIDEO_ADVERTISE).append("(")
                .append("_id").append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(VideoAdvertiseColumns.AD_ID).append(" TEXT,")
                .append(VideoAdvertiseColumns.AD_TYPE).append(" INTEGER,")
                .append(VideoAdvertiseColumns.CONTENT).append(" TEXT,")
                .append(VideoAdvertiseColumns.IMAGE_URL).append(" TEXT,")
                .append(VideoAdvertiseColumns.URL).append(" TEXT,")
                .append(VideoAdvertiseColumns.LOCAL_PATH).append(" TEXT,")
                .append(VideoAdvertiseColumns.COUNT_REQUEST).append(" INTEGER DEFAULT 1,")
                .append(VideoAdvertiseColumns.DURATION).append(" INTEGER,")
                .append(VideoAdvertiseColumns.LAST_PLAY).append(" LONG,")
                .append(VideoAdvertiseColumns.SUCCESS).append(" INTEGER DEFAULT 0);").toString();
        db.execSQL(sql);
    }

    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_ADVERTISE);
    }

    /**
     * Upgrades do nothing to this table.
     */
    public static void tableUpdate(SQLiteDatabase db, int dbVersion) {
    }

    /**
     * Projection used by getAdsFromLocal. Every column is included, so getDTOFromCursor can find
     * each name.
     */
    public static final String[] VIDEO_AD_COLUMNS = new String[] { "_id",
            VideoAdvertiseColumns.AD_ID, VideoAdvertiseColumns.AD_TYPE,
            VideoAdvertiseColumns.CONTENT, VideoAdvertiseColumns.IMAGE_URL,
            VideoAdvertiseColumns.URL, VideoAdvertiseColumns.LOCAL_PATH,
            VideoAdvertiseColumns.COUNT_REQUEST, VideoAdvertiseColumns.DURATION,
            VideoAdvertiseColumns.LAST_PLAY, VideoAdvertiseColumns.SUCCESS };

    /**
     * Column names shared by the schema, the queries and the download listener.
     */
    public static class VideoAdvertiseColumns {
        public static final String AD_ID = "ad_id";
        public static final String AD_TYPE = "ad_type";
        public static final String CONTENT = "content";
        public static final String IMAGE_URL = "image_url";
        public static final String URL = "url";
        public static final String LOCAL_PATH = "local_path";
        public static final String COUNT_REQUEST = "count_request";
        public static final String DURATION = "duration";
        public static final String LAST_PLAY = "last_play";
        public static final String SUCCESS = "success";
    }
}
