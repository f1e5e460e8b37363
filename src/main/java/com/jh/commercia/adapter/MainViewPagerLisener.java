/*
 * Forwards the column pager's page selections and scroll-state changes to one callback and ignores
 * scroll offsets. Until setDoTask is given a callback, and whenever it is given null, every event
 * is dropped.
 */
package com.jh.commercia.adapter;

import android.support.v4.view.ViewPager;

/**
 * Hands the column pager's turns to the news home.
 */
public class MainViewPagerLisener implements ViewPager.OnPageChangeListener {

	public interface IDoTaskOnPageSelected {
		void doTaskOnPageSelected(int position);

		/**
		 * Receives the ViewPager's SCROLL_STATE value: idle, dragging or settling.
		 */
		void doTaskonPageScrollStateChanged(int state);
	}

	private IDoTaskOnPageSelected doTask;

	public void setDoTask(IDoTaskOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (doTask != null) {
			doTask.doTaskOnPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (doTask != null) {
			doTask.doTaskonPageScrollStateChanged(state);
		}
	}
}
