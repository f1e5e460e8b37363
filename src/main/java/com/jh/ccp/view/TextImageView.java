/*
 * Stacks a text of up to three lines and a centre-cropped image in one frame, and shows only the
 * one set last.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.utils.ImageLoader;

/**
 * A notice's small preview: its first picture, or its text when it has none.
 */
public class TextImageView extends FrameLayout {
	private final TextView text;
	private final ImageView image;

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new TextView(context);
		text.setMaxLines(3);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(text);
		// Until setText or setUrl is called both views are visible, with the image on top since it
		// is added last.
		addView(image);
	}

	public void setText(String content) {
		text.setText(content);
		text.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
	}

	public void setUrl(String url) {
		ImageLoader.getInstance(getContext()).DisplayImage(url, image);
		image.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);
	}
}
