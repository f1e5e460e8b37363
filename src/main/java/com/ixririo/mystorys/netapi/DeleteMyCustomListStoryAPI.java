/*
 * Turns the id list into the array its base takes and fills in the app id once, at construction.
 * storyIds must not be null; an empty list gives an empty array.
 */
package com.ixririo.mystorys.netapi;

import com.jh.common.app.application.AppSystem;

import java.util.ArrayList;

/** Removes stories from one of the user's playlists: PlaylistSV RemoveStory for the app. */
public class DeleteMyCustomListStoryAPI extends RemoveStoryFromExtPlayListAPI {

    public DeleteMyCustomListStoryAPI(String playlistId, ArrayList<String> storyIds) {
        super(AppSystem.getInstance().getAppId(), playlistId, storyIds.toArray(new String[storyIds.size()]));
    }
}
