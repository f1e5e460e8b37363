/*
 * Builds a horizontal bar in code from a text field and a send button; pressing send hands the
 * field's text to the listener.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmedor.commonlib.R;

/**
 * The comment bar of a notice: a text field and a send button; the text goes to the
 * {@link OnSendListener} and the field empties.
 */
public class ShareEditView extends LinearLayout implements View.OnClickListener {
	public interface OnSendListener {
		void onSend(String content);
	}

	private EditText editText;
	private OnSendListener onSendListener;

	public ShareEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		editText.setId(R.id.et_share_comment);
		// Width 0 with weight 1 lets the field take all the width the button leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setId(R.id.bt_share_send);
		send.setText(R.string.str_send);
		send.setOnClickListener(this);
		addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSendListener(OnSendListener listener) {
		onSendListener = listener;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void editTextRequestFocus() {
		editText.requestFocus();
	}

	/**
	 * Back on the bar: it has nothing open of its own to close, so the screen handles it.
	 */
	public boolean onBack() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (onSendListener != null) {
			// The text goes as typed, including when it is empty or untrimmed; without a listener
			// the press does nothing and the text stays.
			String content = editText.getText().toString();
			// The field is emptied before the listener runs, so the listener must use the text
			// passed to it.
			editText.setText("");
			onSendListener.onSend(content);
		}
	}
}
