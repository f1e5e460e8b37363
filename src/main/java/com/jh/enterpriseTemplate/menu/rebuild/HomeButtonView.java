/*
 * A bottom-menu button whose label and red point are child views found by id on each call, so the
 * setters work only after the item layout has been inflated into it.
 */
package com.jh.enterpriseTemplate.menu.rebuild;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/**
 * One bottom-menu button as laid out in enterprise_option_menu_item: icon but_image, text label
 * and red point homebutton_point.
 */
public class HomeButtonView extends LinearLayout {

	/**
	 * The XML constructor lets the view be inflated from a layout.
	 */
	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		((TextView) findViewById(R.id.label)).setText(text);
	}

	/**
	 * Shows or hides the red point (View.VISIBLE, GONE...).
	 */
	public void setVisiblePoint(int visibility) {
		findViewById(R.id.homebutton_point).setVisibility(visibility);
	}
}
