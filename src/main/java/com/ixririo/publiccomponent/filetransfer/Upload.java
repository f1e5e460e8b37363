/*
 * Public mutable fields with no accessors or checks, read and written directly. The byte counts
 * are longs, so files larger than 2147483647 bytes fit.
 */
package com.ixririo.publiccomponent.filetransfer;

/**
 * The story that UploadStoryThread is sending, as read from its MySpeak row. mControl is the
 * command in force: 1 pause, 2 go on, 3 cancel.
 */
public class Upload {
	public String mId;
	public String mUserID;
	public int mControl;
	public int mEdit;
	public int mStatus;
	public String mFileName;
	public String mLocalCoverUrl;
	public int mMediaType;
	public String mUrl;
	public String mScriptUrl;
	public String mStoryID;
	public long mTotalBytes;
	public long mCurrentBytes;
}
