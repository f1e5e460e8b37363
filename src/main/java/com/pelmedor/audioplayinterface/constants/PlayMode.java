/*
 * Declaration order matters here: reordering the constants changes the cycle that changeMode steps
 * through.
 */
package com.pelmedor.audioplayinterface.constants;

/** How the playlist goes on after a story ends; changeMode steps through them in this order. */
public enum PlayMode {
	ListCycle, Repeat, Random
}
