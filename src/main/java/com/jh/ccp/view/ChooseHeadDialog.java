/*
 * Builds a titleless dialog of three full-width, centred text rows in a vertical layout. Callers
 * set the row texts with setItemContent and the click listeners: the first two through the
 * setters, the third through the public field. Touching outside closes the dialog.
 */
package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of up to three choices, one under the other (the first opens the camera, the second
 * the files, when it picks a head picture).
 */
public class ChooseHeadDialog extends Dialog {
	public TextView btnOne;
	public TextView btnTwo;
	public TextView btnThree;

	public ChooseHeadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		btnOne = item(layout);
		btnTwo = item(layout);
		btnThree = item(layout);
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}

	private TextView item(LinearLayout layout) {
		TextView item = new TextView(getContext());
		item.setGravity(Gravity.CENTER);
		// The padding is 30 raw pixels above and below, not scaled for screen density.
		item.setPadding(0, 30, 0, 30);
		item.setTextSize(17);
		layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return item;
	}

	/**
	 * The texts of the three choices; -1 leaves a choice out.
	 */
	public void setItemContent(int one, int two, int three) {
		int[] texts = { one, two, three };
		TextView[] items = { btnOne, btnTwo, btnThree };
		for (int i = 0; i < items.length; i++) {
			// Values are string resource ids; for example, setItemContent(a, b, -1) shows two
			// rows. Nothing in this class makes a row hidden here visible again.
			if (texts[i] == -1) {
				items[i].setVisibility(View.GONE);
			} else {
				items[i].setText(texts[i]);
			}
		}
	}

	public void setCameraOnClickListener(View.OnClickListener listener) {
		btnOne.setOnClickListener(listener);
	}

	public void setFileOnClickListener(View.OnClickListener listener) {
		btnTwo.setOnClickListener(listener);
	}
}
