/*
 * A plain enum with no data; callers compare the three values directly.
 */
package com.pelmedor.audioplayinterface.constants;

/** The limit set on playing: none, a number of stories, or a timer. */
public enum PlayControlType {
	PLAY_NULL, PLAY_COUNT, PLAY_TIMER
}
