/*
 * Declares the video player's playlist operations: replace, read or clear the whole list, append
 * one MediaDTO, and read the item now playing.
 */
package com.pelmedor.videoplayinterface.interfaces;

import com.ixririo.publiccomponent.entity.MediaDTO;

import java.util.List;

/** The video player's playlist. */
public interface IVideoPlayControl {
	public static final String InterfaceName = "IVideoPlayControl";

	public void setPlayMedias(List<MediaDTO> list);

	public List<MediaDTO> getPlayMedias();

	public void clearPlayMedias();

	public void addMediaToPlayList(MediaDTO dto);

	public MediaDTO getCurrentPlayMedia();
}
