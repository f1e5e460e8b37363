/*
 * Keeps an ordered list of media with a current position; every method is synchronized on the
 * instance, so threads see consistent reads and writes. Lookups by id scan the list in order,
 * compare with equals and return the first match, so a stored item with a null id throws. getList
 * returns a new ArrayList holding the same items. The current position starts at -1 and becomes 0
 * on the first getCurrentStory call.
 */
package com.ixririo.audioplay.playcontrol;

import com.ixririo.publiccomponent.entity.MediaDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayList {
    private List<MediaDTO> mPlayList;
    private Map<String, Integer> mIdMap;
    private int mCurrPlayPos;

    public PlayList() {
        mPlayList = new ArrayList<MediaDTO>();
        mIdMap = new HashMap<String, Integer>();
        mCurrPlayPos = -1;
    }

    /**
     * Returns null when the list is empty, because getStory checks the range.
     */
    public synchronized MediaDTO getCurrentStory() {

        if (mCurrPlayPos == -1) {
            mCurrPlayPos = 0;
        }
        return getStory(mCurrPlayPos);
    }

    public synchronized MediaDTO getStory(int pos) {
        return pos >= 0 && pos < mPlayList.size() ? mPlayList.get(pos) : null;
    }

    public synchronized PlayList addStory(MediaDTO story) {
        // Records the index the story will take before adding it; the story must not be null, and
        // a duplicate id overwrites its earlier map entry.
        mIdMap.put(story.getId(), mPlayList.size());
        mPlayList.add(story);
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

    public synchronized MediaDTO findStory(String id) {
        Iterator<MediaDTO> iter = mPlayList.iterator();
        while (iter.hasNext()) {
            MediaDTO s = iter.next();
            if (s.getId().equals(id)) {
                return s;
            }
        }
        return null;
    }

    public synchronized int findStoryPos(String storyId) {
        Iterator<MediaDTO> iter = mPlayList.iterator();
        int i = 0;
        while (iter.hasNext()) {
            MediaDTO s = iter.next();
            if (s.getId().equals(storyId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public synchronized void remove(String storyId) {
        Iterator<MediaDTO> iter = mPlayList.iterator();
        while (iter.hasNext()) {
            MediaDTO s = iter.next();
            if (s.getId().equals(storyId)) {
                // The iterator's remove deletes every entry with the id, not only the first,
                // without a ConcurrentModificationException.
                iter.remove();
            }
        }
    }

}
