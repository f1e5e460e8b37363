/*
 * Watches touches on their way to its children without taking them, since onInterceptTouchEvent
 * always returns false. It records where a press went down, and when the press comes up within the
 * touch slop on both axes it calls performClick on this layout.
 */
package com.ixririo.imagetextshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The image-text page's body: a tap anywhere on it (not a scroll) counts as a click on it, even
 * where a child takes the touch, so that the page can show or hide its controls.
 */
public class TapAwareRelativeLayout extends RelativeLayout {
	private float mDownX, mDownY;

	public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// With a slop of 16, a press from (100, 100) to (110, 95) counts as a tap, while one
			// that ends at (120, 100) is a scroll and clicks nothing.
			if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
				performClick();
			}
		}
		return false;
	}
}
