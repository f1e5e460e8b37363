/*
 * Reuses the story operation layout as a two-button menu: add, share and edit are hidden, and both
 * remaining buttons report to a ButtonClickDeal.
 */
package com.ixririo.publiccomponent.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.pelmedor.commonlib.R;

/** The menu a long press on a comment or reply opens: delete it, or cancel. */
public class CommentOperateDialog extends Dialog implements View.OnClickListener {
	public interface ButtonClickDeal {
		void delete();

		void cancle();
	}

	private ButtonClickDeal mDeal;

	public CommentOperateDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_story_operate);
		// Called after setContentView so the dialog spans the screen's width.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		findViewById(R.id.story_operate_add).setVisibility(View.GONE);
		findViewById(R.id.story_operate_share).setVisibility(View.GONE);
		findViewById(R.id.story_operate_edit).setVisibility(View.GONE);
		findViewById(R.id.story_operate_delete).setOnClickListener(this);
		findViewById(R.id.story_operate_cancle).setOnClickListener(this);
	}

	public void setButtonClickDeal(ButtonClickDeal deal) {
		mDeal = deal;
	}

	@Override
	public void onClick(View v) {
		// Without a handler any click just closes the dialog; with one, the dialog stays open and
		// closing it is left to the handler. Any view other than delete counts as cancel.
		if (mDeal == null) {
			dismiss();
		} else if (v.getId() == R.id.story_operate_delete) {
			mDeal.delete();
		} else {
			mDeal.cancle();
		}
	}
}
