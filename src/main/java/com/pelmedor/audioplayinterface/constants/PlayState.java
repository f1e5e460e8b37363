/*
 * A plain enum; each value carries no data or behaviour of its own.
 */
package com.pelmedor.audioplayinterface.constants;

/** The audio player's state. */
public enum PlayState {
	Preparing, Playing, Paused, Stopped
}
