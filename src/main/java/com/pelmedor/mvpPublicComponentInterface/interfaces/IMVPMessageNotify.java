/*
 * Adding takes the parent and child part ids; removing takes the same pair of ids plus a Context.
 */
package com.pelmedor.mvpPublicComponentInterface.interfaces;

import android.content.Context;

/** Told when a pushed new-story message marks or clears a category's badge. */
public interface IMVPMessageNotify {
	public void addNewMessageStatus(String parentPartId, String partId);

	public void remvoeNewMessageStatus(Context context, String parentPartId, String partId);
}
