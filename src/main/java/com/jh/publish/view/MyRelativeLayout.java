/*
 * A RelativeLayout whose whole area acts as a tap target for one EditText. setEditText binds that
 * field and installs the click handling.
 */
package com.jh.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The writing area of a publish screen: a tap anywhere on it puts the cursor in its text field.
 */
public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until this is called, taps on the layout do nothing. A second call replaces the field that
	 * receives focus.
	 */
	public void setEditText(final EditText editText) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field takes focus first, because the input method shows the soft keyboard
				// only for a focused view.
				editText.requestFocus();
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(editText, 0);
			}
		});
	}
}
