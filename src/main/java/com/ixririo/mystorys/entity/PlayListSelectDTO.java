/*
 * Plain holder filled by the dialog's host and read by StoryMoveDialogAdapter. isPlayList chooses
 * between a named playlist row and the new-list row, and isSelected sets the row's check mark. The
 * adapter reads neither the id nor the name of the new-list row.
 */
package com.ixririo.mystorys.entity;

/** A row of the add-to-playlist dialog: one of the user's playlists, or (isPlayList false) the "new list" row. */
public class PlayListSelectDTO {
	private String playlistId;
	private String playlistName;
	private boolean isPlayList;
	private boolean isSelected;

	public String getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public boolean isPlayList() {
		return isPlayList;
	}

	public void setPlayList(boolean isPlayList) {
		this.isPlayList = isPlayList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
