/*
 * A plain enum with no data, passed to the player's start method.
 */
package com.pelmedor.videoplayinterface.constants;

/** How a video is played: streamed with its interaction page, downloaded, or plain. */
public enum VideoPlayMode {
	COMBINE, DOWNLOAD, SIMPLE
}
