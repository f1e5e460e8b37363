/*
 * Only fixes the message to the not_support_tts string. Button labels and listeners are left to
 * the caller, as with any NewsDialog.
 */
package com.jh.commercia.view;

import android.content.Context;

import com.pelmedor.commonlib.R;

/**
 * Tells that the phone cannot read news aloud, and offers its settings.
 */
public class NewsTTSDialog extends NewsDialog {

	public NewsTTSDialog(Context context, boolean cancelable) {
		super(context, context.getString(R.string.not_support_tts), cancelable);
	}
}
