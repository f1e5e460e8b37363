/*
 * A dialog that only applies the shared dialog_style theme and sets no content view of its own.
 */
package com.ixririo.mystorys.view;

import android.app.Dialog;
import android.content.Context;

import com.pelmedor.commonlib.R;

/** The edit dialog of a custom playlist's stories; MyCustomPlayListFragment keeps one and only dismisses it. */
public class MyStoryListEditDialog extends Dialog {

	public MyStoryListEditDialog(Context context) {
		super(context, R.style.dialog_style);
	}
}
