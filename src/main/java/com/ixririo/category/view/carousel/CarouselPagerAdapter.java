/*
 * Serves a list of ready-made page views to a ViewPager. Each page's key object is the view
 * itself, which is why isViewFromObject compares by identity. The list is held rather than copied,
 * so changes to it show once the pager is told the data changed.
 */
package com.ixririo.category.view.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the carousel: the views in the list it is given, which the carousel refills in place.
 */
public class CarouselPagerAdapter extends PagerAdapter {

	private List<View> pagers;

	public CarouselPagerAdapter(List<View> pagers) {
		this.pagers = pagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pagers.get(position);
		// A view can have only one parent, and the same view objects come back whenever a page is
		// rebuilt, so the view is detached from any old container before it is added.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The page views are rebuilt whenever the data changes, so every old page is let go.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
