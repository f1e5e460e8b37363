/*
 * Keeps an ordered list of media items and a current position. Every public method is synchronized
 * on the instance, so threads calling them see one consistent list. Lookups by id scan the list
 * and compare getId(). getList returns a new ArrayList, so callers cannot reorder the internal
 * list. The position starts at -1, and the first getCurrentStory call moves it to 0.
 */
package com.ixririo.videoplay.controller;

import com.ixririo.publiccomponent.entity.MediaDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayList {
    /**
     * The play order itself; an item's index in this list is its play position.
     */
    private List<MediaDTO> mPlayList = new ArrayList<MediaDTO>();
    private Map<String, Integer> mIdMap = new HashMap<String, Integer>();
    /**
     * Stays -1 until getCurrentStory first runs; no other method here moves it.
     */
    private int mCurrPlayPos = -1;                          //当前播放的索引

    public PlayList() {
    }

    /**
     * Returns null on an empty list, because getStory rejects position 0 when size is 0.
     */
    public synchronized MediaDTO getCurrentStory() {
        if (mCurrPlayPos == -1) {
            mCurrPlayPos = 0;
        }
        return getStory(mCurrPlayPos);
    }

    /**
     * Out-of-range positions, including -1, yield null rather than an IndexOutOfBoundsException
     * from the list.
     */
    public synchronized MediaDTO getStory(int pos) {
        if (pos < 0 || pos >= mPlayList.size()) {
            return null;
        }
        return mPlayList.get(pos);
    }

    public synchronized PlayList addStory(MediaDTO story) {
        mIdMap.put(story.getId(), mPlayList.size());
        mPlayList.add(story);
        return this;
    }

    public synchronized PlayList addStory(MediaDTO story, int pos) {
        mIdMap.put(story.getId(), mPlayList.size());
        // ArrayList.add(pos, ...) shifts later items one place right and throws
        // IndexOutOfBoundsException when pos is below 0 or above size.
        mPlayList.add(pos, story);
        return this;
    }

    public synchronized int size() {
        return mPlayList.size();
    }

    public synchronized void clear() {
        mPlayList.clear();
    }

    public synchronized List<MediaDTO> getList() {
        return new ArrayList<MediaDTO>(mPlayList);
    }

    /**
     * Returns the first item whose id matches, or null when none does.
     */
    public synchronized MediaDTO findStory(String id) {
        MediaDTO mediaDTO;
        Iterator<MediaDTO> iter = mPlayList.iterator();
        while (iter.hasNext()) {
            mediaDTO = iter.next();
            if (mediaDTO.getId().equals(id)) {
                return mediaDTO;
            }
        }
        return null;
    }


    /**
     * 找到这个story的位置
     * @param storyId
     * @return -1没有发现
     */
    public synchronized int findStoryPos(String storyId) {
        // Counts positions alongside the iterator, so the returned index matches getStory's
        // indexing.
        int i = 0;
        Iterator<MediaDTO> iter = mPlayList.iterator();
        while (iter.hasNext()) {
            MediaDTO s = iter.next();
            if (s.getId().equals(storyId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 删除播放列表中的该story
     * @param storyId
     */
    public synchronized void remove(String storyId) {
        // Uses the iterator's own remove so deleting during the walk does not throw
        // ConcurrentModificationException; every item with this id is removed, not only the first.
        Iterator<MediaDTO> iter = mPlayList.iterator();
        while (iter.hasNext()) {
            if (iter.next().getId().equals(storyId)) {
                iter.remove();
            }
        }
    }

}
