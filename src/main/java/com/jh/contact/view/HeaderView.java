/*
 * An ImageView that chooses between a resource and a remote picture by whether the address is
 * empty.
 */
package com.jh.contact.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;

/**
 * The head picture of a row of the message and contact lists: a picture from its address, or a
 * drawable of the app.
 */
public class HeaderView extends ImageView {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Another name for setImageResource(int).
	 */
	public void setImageResId(int resId) {
		setImageResource(resId);
	}

	/**
	 * The picture at url, or resId while it loads and when there is none.
	 */
	public void setImageResource(String url, int resId) {
		if (TextUtils.isEmpty(url)) {
			// A null or empty address shows the resource directly, without ImageLoader.
			setImageResource(resId);
		} else {
			ImageLoader.load(getContext(), this, url, resId);
		}
	}
}
