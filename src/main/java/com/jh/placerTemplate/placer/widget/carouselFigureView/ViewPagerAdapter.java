/*
 * Supplies a fixed list of page views to a ViewPager so that it can be swiped endlessly. With more
 * than one view it reports a huge page count, and each position maps back into the list by modulo.
 * The same View objects are reused for every lap, so each must be detached before it is added
 * again.
 */
package com.jh.placerTemplate.placer.widget.carouselFigureView;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The carousel's pages, turning round without end: page n shows view n modulo their number.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// With zero or one view the real size is returned, so a single page does not scroll and an
		// empty list shows no page.
		return views.size() > 1 ? Integer.MAX_VALUE : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, position 7 shows views.get(1).
		View view = views.get(position % views.size());
		// A View can have only one parent, and addView throws if the view is still attached
		// elsewhere. The pager can ask for a reused view before it destroys the old position, so
		// the view is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With three or fewer views, one view can serve several nearby positions at once. In that
		// case it is left attached, and instantiateItem moves it when needed.
		if (((View) object).getParent() == container && views.size() > 3) {
			container.removeView((View) object);
		}
	}
}
