/*
 * Builds a TranslateAnimation with its timing set and returns it unstarted. This constructor takes
 * absolute deltas in pixels, and because fillAfter is left unset, the view returns to its place
 * when the animation ends.
 */
package com.jh.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the advertisement views.
 */
public class AdvertisetiseAnimationFactory {

	/**
	 * A move by the given deltas that lasts duration ms and starts after startOffset ms.
	 */
	public static Animation createTranslateAnimation(long duration, long startOffset, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
