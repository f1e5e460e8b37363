/*
 * Calls the observer at once, on the caller's thread, always with true and the recent-play list's
 * id.
 */
package com.ixririo.publiccomponent.util;

/** Hands the user's recent-play list to an observer. */
public class PlaylistGet {
	public interface PlaylistObserver {
		void onResult(boolean ret, String playlistId);
	}

	public static void getPlaylistAsync(PlaylistObserver observer) {
		observer.onResult(true, PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.recentPlaylist));
	}
}
