/*
 * A horizontal progress bar that keeps one string and one anti-aliased paint. After the bar draws
 * itself, the string is drawn centred over it. Every setter invalidates, so the next draw shows
 * the change.
 */
package com.ixririo.mystorys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar with a word drawn over its middle (publish, pause, download). */
public class TextProgressBar extends ProgressBar {
	/**
	 * Starts empty so onDraw has something to measure before any setText.
	 */
	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setText(int resId) {
		setText(getContext().getString(resId));
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	/** @param colorResId a colour resource, as the callers pass it */
	public void setTextColor(int colorResId) {
		// The argument is a resource id, not a colour value; it is resolved here each time the
		// colour is set.
		paint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Centres by the text's measured bounds: on a 200×40 view a 60×14 word starts at x 70 with
		// its baseline at y 27.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
	}
}
