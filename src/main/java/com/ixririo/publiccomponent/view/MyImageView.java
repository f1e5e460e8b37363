/*
 * Draws the picture, then a colored dot in its lower right corner: red for video, blue for audio,
 * none otherwise.
 */
package com.ixririo.publiccomponent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixririo.publiccomponent.util.StoryUtil;

/** A story's picture in a list row, marked in its corner when the story is a video or an audio. */
public class MyImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts as text, so no dot shows until setMediatType is called.
	 */
	private int mMediaType = StoryUtil.MediaType.text.value();

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediatType(int mediaType) {
		mMediaType = mediaType;
		// invalidate makes the dot change at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color;
		if (mMediaType == StoryUtil.MediaType.video.value()) {
			color = Color.rgb(0xD3, 0x2F, 0x2F);
		} else if (mMediaType == StoryUtil.MediaType.audio.value()) {
			color = Color.rgb(0x19, 0x76, 0xD2);
		} else {
			return;
		}
		mPaint.setColor(color);
		// The radius is an eighth of the shorter side, and the center sits 1.5 radii in from the
		// right and bottom edges; e.g. 80×80 gives r 10 at (65, 65).
		float r = Math.min(getWidth(), getHeight()) / 8f;
		canvas.drawCircle(getWidth() - r * 1.5f, getHeight() - r * 1.5f, r, mPaint);
	}
}
