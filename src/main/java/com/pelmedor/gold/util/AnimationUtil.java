/*
 * One instance is tied to one view, and startAnimation and stopAnimation may be called repeatedly
 * on it.
 */
package com.pelmedor.gold.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Shows a loading view turning while a task runs, and hides it again.
 */
public class AnimationUtil {
	private final View view;
	/**
	 * Pivots at half the width and half the height of the view itself, so the view spins in place.
	 */
	private final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);

	public AnimationUtil(Context context, View view) {
		this.view = view;
		// One full turn per second, repeated forever, at constant speed because of the linear
		// interpolator.
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
	}

	public void startAnimation() {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(rotate);
	}

	public void stopAnimation() {
		// Clearing before hiding removes the endless rotation instead of leaving it attached to a
		// hidden view.
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}
}
