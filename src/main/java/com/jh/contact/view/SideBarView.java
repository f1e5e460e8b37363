/*
 * Draws its letter array top to bottom in equal cells, with the text size and baselines taken from
 * the view height.
 */
package com.jh.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The letter index beside the contact list, A to Z and #, with ↑ on top once addTopIcon is called.
 */
public class SideBarView extends View {
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Each call adds one more ↑ in front and redraws, and the cells shrink to fit the extra entry.
	 */
	public void addTopIcon() {
		String[] withTop = new String[letters.length + 1];
		withTop[0] = "↑";
		System.arraycopy(letters, 0, withTop, 1, letters.length);
		letters = withTop;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A height of 540 with 27 entries gives cells of 20, text size 16 and the first baseline
		// at 16.
		float cell = (float) getHeight() / letters.length;
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}
}
