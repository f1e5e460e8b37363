/*
 * Lists the upload piece kinds, each paired with a fixed int that value() returns.
 */
package com.ixririo.publiccomponent.util;

/** The kind of an upload piece (moved here from RecordBaseActivity, which uses it too). */
public enum FilePieceType {
	/**
	 * These numbers are stored as the file type of each upload piece, so existing values must
	 * not be renumbered.
	 */
	HeadPiece(1), ContentPiece(2), AudioPiece(3), VideoPiece(4), All(5);

	/**
	 * Set only by the constructor; each constant keeps the number given in its declaration.
	 */
	private int value;

	private FilePieceType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
