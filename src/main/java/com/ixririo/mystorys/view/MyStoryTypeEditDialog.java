/*
 * Shows the playlist-action layout and lets callers hang a listener on each of its three buttons.
 * Each setter looks its button up again on every call, which works because the constructor has
 * already set the content view.
 */
package com.ixririo.mystorys.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelmedor.commonlib.R;

/** What to do with one of the user's playlists: rename it, delete it, or nothing. */
public class MyStoryTypeEditDialog extends Dialog {

	public MyStoryTypeEditDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_story_type_edit);
	}

	public void setCancleClickListener(View.OnClickListener listener) {
		findViewById(R.id.story_type_edit_cancel).setOnClickListener(listener);
	}

	public void setUpdateClickListener(View.OnClickListener listener) {
		findViewById(R.id.story_type_update).setOnClickListener(listener);
	}

	public void setDeleteClickListener(View.OnClickListener listener) {
		findViewById(R.id.story_type_delete).setOnClickListener(listener);
	}
}
