/*
 * InterfaceName is the key an implementation is found by; the start method takes a Context and an
 * isFromMVP flag.
 */
package com.pelmedor.imagetextrecordinterface.interfaces;

import android.content.Context;

/** Opens the image-text recorder. */
public interface IStartImageTextRecordActivity {
	public static final String InterfaceName = "IStartImageTextRecordActivity";

	public void startImageTextRecordActivity(Context context, boolean isFromMVP);
}
