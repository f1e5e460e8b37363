/*
 * Copies the long-pressed view's tag to the clipboard and confirms with a short toast; one
 * instance can serve many views, since the text comes from whichever view was pressed.
 */
package com.jh.ccp.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.jh.app.util.BaseToastV;
import com.pelmedor.commonlib.R;

/**
 * A long press on a text copies the text that the view holds as its tag.
 */
public class TextOnLongClickListenCopy implements View.OnLongClickListener {
	private Context context;

	public TextOnLongClickListenCopy(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View v) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The view's tag must be a String or null; any other tag fails this cast.
		manager.setText((String) v.getTag());
		BaseToastV.getInstance(context).showToastShort(context.getString(R.string.str_copied_to_the_clipboard));
		return true;
	}
}
