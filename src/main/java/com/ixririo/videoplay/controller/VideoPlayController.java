/*
 * Process-wide play controller. It keeps a PlayList, a LoopOrder over a copy of that list, and the
 * current item. In the player_settings SharedPreferences it saves the id of the playing item plus
 * a position and a duration. next and previous ask the order for the neighbouring item and hand it
 * to playInner. playInner resolves a playable path, resets the saved position and duration when
 * the item changes, and records a recent play for the last user id. Because the order holds a copy
 * from getList, items added later through addMediaToPlayList or updateMedia reach it only when the
 * order is rebuilt.
 */
package com.ixririo.videoplay.controller;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.FileDBService;
import com.ixririo.publiccomponent.db.MyRecentPlayStorysDSBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.audioplay.playcontrol.order.LoopOrder;
import com.ixririo.audioplay.playcontrol.order.Order;
import com.pelmedor.commonlib.R;
import com.pelmedor.videoplayinterface.interfaces.IVideoPlayControl;

import java.io.File;
import java.util.List;

public class VideoPlayController implements IVideoPlayControl {

    private static final String KEY_POS = "play_pos";
    private static final String SHARED_NAME = "player_settings";
    private static final String KEY_DUATION = "play_duation";
    private static final String KEY_PLAYING = "playing_story";
    public boolean mIsPreparing = false;
    public static final String HAS_TIMER = "has_timer";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences mSp = AppSystem.getInstance().getContext()
            .getSharedPreferences(SHARED_NAME, 0);

    private static VideoPlayController sInstance;
    private PlayList mPlayList;
    private Order<MediaDTO> mPlayOrder;
    private MediaDTO mCurrentStory;
    private MyRecentPlayStorysDSBService db;

    /**
     * Lazily creates the single instance on the first call.
     */
    public static VideoPlayController getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPlayController();
        }
        return sInstance;
    }

    private VideoPlayController() {
        mPlayList = new PlayList();
    }

    public MediaDTO next() {
        if (mPlayList.size() == 0) {
            return null;
        }
        // Falls back to the current story when the order has no next or previous one. Before
        // setPlayMedias runs, the order is created from the current list.
        MediaDTO story = getBorderStory(true);
        playInner(story);
        return story;
    }

    public MediaDTO previous() {
        if (mPlayList.size() == 0) {
            return null;
        }
        MediaDTO story = getBorderStory(false);
        playInner(story);
        return story;
    }

    @SuppressWarnings("unused")
    private MediaDTO getBorderStory(boolean isNext) {
        if (mPlayOrder == null) {
            mPlayOrder = create();
        }
        MediaDTO story = mPlayOrder.current();
        MediaDTO s;
        if (isNext) {
            s = mPlayOrder.next();
        } else {
            s = mPlayOrder.back();
        }
        if (s != null) {
            story = s;
        }
        return story;
    }

    /**
     * If a new item's path is empty, shows a toast and returns without changing mCurrentStory or
     * any saved state. For the same id, it resolves the path again.
     */
    private void playInner(MediaDTO story) {
        if (story != null) {
            String curId = "";
            String path = "";
            if (mCurrentStory != null) {
                curId = mCurrentStory.getId();
            }
            if (!curId.equals(story.getId())) {
                // 切换视频源，重置位置和播放时间。
                path = getPathStory(story);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(AppSystem.getInstance().getContext(),
                            R.string.play_url_empty,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Writes position -1 and duration 0 before switching, so playback of the new item
                // does not pick up the old item's saved values.
                saveStoryPos(-1);
                saveStoryDuartion(0);
                mCurrentStory = story;
                savePlayStory(mCurrentStory.getId());
            } else {
                // 同一视频，重新获取播放路径。
                mCurrentStory = story;
                path = getPathStory(story);
            }
            // Records the recent play only for a non-empty path; in the same-item branch an empty
            // path skips the record.
            if (!TextUtils.isEmpty(path)) {
                // 插入最近播放记录
                if (db == null) {
                    // Created on first use and reused for later plays.
                    db = new MyRecentPlayStorysDSBService(AppSystem.getInstance().getContext());
                }
                db.insertMyRecentPlayStory(ILoginService.getIntance().getLastUserId(), story.getId());
            }
        }

    }

    private String getPathStory(MediaDTO story) {
        FileDBService db = new FileDBService(AppSystem.getInstance().getContext());
        String localUrl = null;
        if (TextUtils.isEmpty(story.getMediaUrl())) {// 本地文件
            if (!TextUtils.isEmpty(story.getMediaFileName())) {
                localUrl = story.getMediaFileName();
            }
        } else {
            localUrl = db.getLocalUrl(ILoginService.getIntance().getLastUserId(), story.getMediaUrl());
        }
        if (localUrl != null && new File(localUrl).exists()) {
            localUrl = Uri.fromFile(new File(localUrl)).toString();
        } else {
            localUrl = story.getMediaUrl();
        }

        if (localUrl == null || !localUrl.startsWith("file://")) {
            // 获取在线文件的完整URL
            localUrl = UrlHelpers.getOriginalFileUrl(story.getMediaUrl(),
                    story.getMediaType() == StoryUtil.MediaType.video.value() ? FileServicerType.videoStream
                            : FileServicerType.audio);
        }

        LogUtils.getInst().logD("getPathStory", "file path === " + localUrl);
        return localUrl;
    }

    /**
     * Returns null until the order exists. After that it keeps mCurrentStory, or fills it from the
     * order's current item.
     */
    public MediaDTO getCurrentPlayStory() {
        if (mPlayOrder == null) {
            return null;
        }
        mCurrentStory = mCurrentStory != null ? mCurrentStory
                : mPlayOrder.current() != null ? mPlayOrder.current() : getSpCurStory();
        return mCurrentStory;
    }

    private MediaDTO getSpCurStory() {
        return null;
    }

    /**
     * The start position is the saved item's index in the list, or -1 when the saved id is not in
     * it.
     */
    private Order<MediaDTO> create() {
        int pos = getPlayStory();
        if (pos == -1) {
            pos = -1;
        }
        Order<MediaDTO> playMode = new LoopOrder<MediaDTO>(mPlayList.getList(), pos);
        return playMode;
    }

    @Override
    public void setPlayMedias(List<MediaDTO> list) {
        mPlayList.clear();
        if (list != null && list.size() > 0) {
            for (MediaDTO s : list) {
                mPlayList.addStory(s);
            }
        }
        if (getPlayStory() == -1) {
        }
        mPlayOrder = create();
        // Points the order at the item whose id savePlayStory stored, or passes null when that
        // item is not in the new list.
        mPlayOrder.set(mPlayList.findStory(mSp.getString(KEY_PLAYING, "")));
    }

    @Override
    public List<MediaDTO> getPlayMedias() {
        return mPlayList.getList();
    }

    @Override
    public void clearPlayMedias() {
        mCurrentStory = null;
        // Does nothing to the order if setPlayMedias was never called. The PlayList itself is
        // not cleared here.
        if (mPlayOrder != null) {
            mPlayOrder.clearPlayList();
        }
    }

    @Override
    public void addMediaToPlayList(MediaDTO dto) {
        // Ignores a null item and any item whose id is already in the list.
        if (dto != null && mPlayList.findStory(dto.getId()) == null) {
            mPlayList.addStory(dto);
        }
    }

    /**
     * Same as getCurrentPlayStory, but without its last fallback.
     */
    @Override
    public MediaDTO getCurrentPlayMedia() {
        if (mPlayOrder == null) {
            return null;
        }
        mCurrentStory = mCurrentStory != null ? mCurrentStory : mPlayOrder.current();
        return mCurrentStory;
    }

    /**
     * 更新数据：已存在则原位替换，否则追加到列表末尾。
     * @param newStory
     */
    public void updateMedia(MediaDTO newStory) {
        if (newStory == null) {
            return;
        }
        if (mPlayList.findStory(newStory.getId()) == null) {
            // 新增数据
            mPlayList.addStory(newStory);
        } else {
            // Replaces in place. For example, with five items and the id at index 2, removing it
            // leaves four, and inserting at 2 puts the new object back at index 2.
            int pos = mPlayList.findStoryPos(newStory.getId());
            mPlayList.remove(newStory.getId());
            mPlayList.addStory(newStory, pos);
        }
    }

    private void savePlayStory(String story) {
        // commit writes synchronously; its boolean result is not checked.
        mSp.edit().putString(KEY_PLAYING, story).commit();
    }

    /**
     * Returns -1 when no id is saved or the saved id is not in the current list.
     */
    private int getPlayStory() {
        String id = mSp.getString(KEY_PLAYING, "");
        return mPlayList.findStoryPos(id);
    }

    private void saveStoryPos(int pos) {
        mSp.edit().putInt(KEY_POS, pos).commit();
    }

    private void saveStoryDuartion(int duartion) {
        mSp.edit().putInt(KEY_DUATION, duartion).commit();
    }

}
