/*
 * Names the playlist kinds and builds each kind's id from a prefix followed by the fixed id
 * constant.
 */
package com.ixririo.publiccomponent.util;

/**
 * The story lists a screen can show, and the ids of the user's fixed playlists: each is its kind's
 * prefix on the empty id, as the server numbers its system lists (see MyBaseFragment).
 */
public class PlayListUtil {
	private static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";
	private static final PlayListUtil instance = new PlayListUtil();

	public enum PlayListType {
		categoryPlaylist, newestPlaylist, collectPlaylist, downloadPlaylist, praisePlaylist, publishPlaylist,
		recentPlaylist, customPlaylist, myAuditPlaylist, myPayMediaList, myPaySpecialMedials
	}

	public static PlayListUtil getInstance() {
		return instance;
	}

	public String getPlaylistId(PlayListType type) {
		// Five kinds have their own prefixes; every other kind uses its enum name, so renaming a
		// constant changes its id, e.g. newestPlaylist gives "newestPlaylist_" followed by
		// EMPTY_ID.
		switch (type) {
		case publishPlaylist:
			return "MySpeak_" + EMPTY_ID;
		case collectPlaylist:
			return "MyCollect_" + EMPTY_ID;
		case downloadPlaylist:
			return "MyDownload_" + EMPTY_ID;
		case recentPlaylist:
			return "MyRecentPlay_" + EMPTY_ID;
		case praisePlaylist:
			return "MyPraise_" + EMPTY_ID;
		default:
			return type.name() + "_" + EMPTY_ID;
		}
	}
}
