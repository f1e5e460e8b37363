/*
 * Builds its row in code: an input field that takes all the width the send button leaves, then the
 * button. A tap trims the text and passes it to the registered VideoCommentSend only when
 * something remains and a receiver is set. The text stays in the field until the owner calls
 * clearEditText.
 */
package com.ixririo.videoplay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmedor.commonlib.R;

/** The comment tab's input line: a text field and a send button that hands the typed text on. */
public class VideoCommentSendView extends LinearLayout {

	public interface VideoCommentSend {
		void send(String content);
	}

	private final EditText mEditText;
	private VideoCommentSend mCommentSend;

	public VideoCommentSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mEditText = new EditText(context);
		mEditText.setHint(R.string.video_comment_hint);
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText(R.string.video_comment_send);
		addView(send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString().trim();
				// For example, "  hi " is sent as "hi", while a field of spaces alone sends
				// nothing.
				if (!TextUtils.isEmpty(content) && mCommentSend != null) {
					mCommentSend.send(content);
				}
			}
		});
	}

	public void setCommentSend(VideoCommentSend commentSend) {
		mCommentSend = commentSend;
	}

	public void clearEditText() {
		mEditText.setText("");
	}

	public void setEditTextHint(String hint) {
		mEditText.setHint(hint);
	}
}
