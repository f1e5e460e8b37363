/*
 * Adds nothing to ViewPager; its two constructors let it be built in code or inflated from a
 * layout.
 */
package com.ixririo.category.view.carousel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The carousel's pager, named in carouselviewlayout.
 */
public class CarouselViewPager extends ViewPager {

	public CarouselViewPager(Context context) {
		super(context);
	}

	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
