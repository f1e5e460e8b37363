/*
 * Adds nothing to WebView except the constructor used when it is inflated from a layout.
 */
package com.ixririo.imagetextshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The image-text story's HTML text, shown inside the page's scroll view (which scrolls it). */
public class ScrollerWebView extends WebView {

	public ScrollerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
