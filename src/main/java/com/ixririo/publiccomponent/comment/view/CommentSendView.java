/*
 * Builds its own row in code, a stretching text field and a Send button, rather than inflating a
 * layout. On click the trimmed text goes to the one CommentSend listener. Nothing happens when the
 * text is blank or no listener is set.
 */
package com.ixririo.publiccomponent.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmedor.commonlib.R;

/** The line under the comments where the user writes a comment or a reply and sends it; an empty text is not sent. */
public class CommentSendView extends LinearLayout {
	public interface CommentSend {
		void send(String msg);
	}

	private final EditText mEditText;
	private CommentSend mCommentSend;

	public CommentSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mEditText = new EditText(context);
		mEditText.setHint(R.string.string_comment_default);
		// Width 0 with weight 1 makes the field take all the width the button leaves.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(context);
		send.setText(R.string.comment_send);
		send.setOnClickListener(v -> {
			String text = mEditText.getText().toString().trim();
			if (text.length() > 0 && mCommentSend != null) {
				mCommentSend.send(text);
			}
		});
		addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCommentSend(CommentSend commentSend) {
		mCommentSend = commentSend;
	}

	public void setEditTextHint(String hint) {
		mEditText.setHint(hint);
		// Focus follows every new hint, so changing the hint also puts the cursor in the field;
		// the text is kept.
		mEditText.requestFocus();
	}

	public void clearEditText() {
		// Sending never clears the field; only this call does.
		mEditText.setText("");
	}
}
