/*
 * A singleton with a static helper that hands an address to ACTION_VIEW, and a touch listener that
 * finds the ClickableSpan under a finger lift and clicks it.
 */
package com.jh.contact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the chat bubbles: links open in the browser; a tap on a link span of a bubble
 * follows it.
 */
public class ViewUtil {
	private static final ViewUtil instance = new ViewUtil();

	public static ViewUtil getInstance() {
		return instance;
	}

	public static void openWebView(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public View.OnTouchListener getLinkedTextViewListener(Context context) {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView text = (TextView) v;
				// Only a finger lift on spannable text is handled; any other event returns false,
				// so the view's own handling goes on.
				if (event.getAction() != MotionEvent.ACTION_UP || !(text.getText() instanceof Spannable)) {
					return false;
				}
				Layout layout = text.getLayout();
				if (layout == null) {
					return false;
				}
				// Touch coordinates are shifted into layout space: y 50 with top padding 10 and no
				// scroll gives 40.
				int line = layout.getLineForVertical((int) event.getY() - text.getTotalPaddingTop() + text.getScrollY());
				int offset = layout.getOffsetForHorizontal(line, event.getX() - text.getTotalPaddingLeft() + text.getScrollX());
				// Spans covering that one character offset; the first one found gets the click.
				ClickableSpan[] links = ((Spannable) text.getText()).getSpans(offset, offset, ClickableSpan.class);
				if (links.length > 0) {
					links[0].onClick(text);
					// Returning true consumes the event, so the view's own handling of the lift is
					// skipped.
					return true;
				}
				return false;
			}
		};
	}
}
