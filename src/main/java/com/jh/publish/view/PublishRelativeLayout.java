/*
 * Passes size changes of the publish screen's root to one listener. The screen uses this to react
 * when the soft keyboard opens or closes.
 */
package com.jh.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The publish screen's root: tells its listener when its size changes (the soft keyboard opens or
 * closes).
 */
public class PublishRelativeLayout extends RelativeLayout {
	private OnSizeChangedListener listener;

	public PublishRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent's handling runs before the listener, so the listener sees an already updated
		// layout.
		super.onSizeChanged(w, h, oldw, oldh);
		// Until a listener is set, size changes are ignored.
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
