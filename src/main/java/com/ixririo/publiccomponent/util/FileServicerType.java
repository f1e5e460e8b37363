/*
 * Names the file servers that a stored file address can be resolved against.
 */
package com.ixririo.publiccomponent.util;

/**
 * The file server that a file's address belongs to.
 */
public enum FileServicerType {
	pub, mvpPic, audio, videoStream, videoDownload
}
