/*
 * A bare ViewPager subclass whose only constructor is the two-argument one, so it is meant to be
 * inflated from a layout.
 */
package com.jh.commercia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the news home's columns, one page a column.
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
