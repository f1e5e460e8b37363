/*
 * A single callback that opens a chat, given a context, two user ids, a name and an icon.
 */
package com.jh.squareinterface.entry;

import android.content.Context;

/**
 * Opens a chat with a user.
 */
public interface IGotoChat {
	void chat(Context context, String ownId, String userId, String userName, String headerIcon);
}
