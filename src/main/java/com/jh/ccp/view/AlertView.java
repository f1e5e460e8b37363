/*
 * Builds a confirm dialog from the alert_view layout; callers fill in the texts, may hide cancel,
 * and set a listener that only OK triggers.
 */
package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/**
 * The chat platform's confirm dialog: a title, a message, and OK and cancel buttons.
 */
public class AlertView extends Dialog implements View.OnClickListener {
	private final TextView mTitle;
	private final TextView mContent;
	private final TextView mOk;
	private final TextView mCancel;
	private DialogInterface.OnClickListener mConfirmListener;

	public AlertView(Context context) {
		super(context);
		// This must come before setContentView, because Android refuses window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_view);
		mTitle = (TextView) findViewById(R.id.alert_title);
		mContent = (TextView) findViewById(R.id.alert_content);
		mOk = (TextView) findViewById(R.id.alert_ok);
		mCancel = (TextView) findViewById(R.id.alert_cancel);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Overrides Dialog's title so the id goes to the layout's title view, not to the window title
	 * that the constructor removed.
	 */
	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setContent(int contentId) {
		mContent.setText(contentId);
	}

	public void setOkText(String text) {
		mOk.setText(text);
	}

	public void hideCancel() {
		mCancel.setVisibility(View.GONE);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		mConfirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the dialog first. Cancel does nothing else; OK then reports
		// BUTTON_POSITIVE with this dialog, if a listener is set.
		dismiss();
		if (v == mOk && mConfirmListener != null) {
			mConfirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
	}
}
