/*
 * Builds its whole layout in code: a window with no title, holding a padded message above a row of
 * two equal-width buttons. The buttons default to the sure and cancel strings. Callers replace the
 * labels and attach listeners after construction. Neither button closes the dialog by itself, so
 * each listener must call dismiss.
 */
package com.jh.commercia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/**
 * A question with two buttons, confirm on the left and cancel on the right, as the news and
 * publishing screens ask it.
 */
public class NewsDialog extends Dialog {
	private final Button left;
	private final Button right;

	/**
	 * @param cancelable whether Back and a touch outside close the dialog
	 */
	public NewsDialog(Context context, String msg, boolean cancelable) {
		super(context);
		// requestWindowFeature has to run before setContentView, which is why setContentView comes
		// last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		// 16 dp converted to pixels by screen density, for example 32 px at density 2.0. It is
		// used for the outer padding and the gap under the message.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView message = new TextView(context);
		message.setText(msg);
		message.setPadding(0, 0, 0, pad);
		root.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		left = new Button(context);
		left.setText(R.string.sure);
		right = new Button(context);
		right.setText(R.string.cancel);
		// Zero width with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	public void setLeftMsg(String text) {
		left.setText(text);
	}

	public void setRightMsg(String text) {
		right.setText(text);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		left.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		right.setOnClickListener(listener);
	}
}
