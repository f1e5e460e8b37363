/*
 * InterfaceName is the lookup key. Starting needs a Context, the story as a MediaDTO, and a
 * VideoPlayMode that chooses streamed, downloaded or plain play.
 */
package com.pelmedor.videoplayinterface.interfaces;

import android.content.Context;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;

/** Opens the video player on a story. */
public interface IStartVideoPlayActivity {
	public static final String InterfaceName = "IStartVideoPlayActivity";

	public void startVideoPlayActivity(Context context, MediaDTO playDto, VideoPlayMode playMode);
}
