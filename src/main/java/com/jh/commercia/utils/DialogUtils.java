/*
 * Wraps NewsDialog in a confirm-to-call prompt and starts the dialler only when the user confirms.
 */
package com.jh.commercia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jh.commercia.view.NewsDialog;
import com.pelmedor.commonlib.R;

/**
 * Dialogs of the news screens.
 */
public class DialogUtils {

	/**
	 * Asks whether to call the number, then opens the dialler with it.
	 */
	public static void callDialog(final Context context, final String phone) {
		// The message is the localized prompt with the raw number appended. The true flag lets
		// Back and a touch outside close the dialog without dialling.
		final NewsDialog dialog = new NewsDialog(context, context.getString(R.string.news_call_phone) + phone, true);
		dialog.setLeftMsg(context.getString(R.string.sure));
		dialog.setRightMsg(context.getString(R.string.cancel));
		// ACTION_DIAL only puts the number into the dialler and places no call. The dialog is
		// dismissed before the dialler opens, so it is gone when the user returns.
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
