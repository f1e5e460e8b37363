/*
 * Keeps the column pager's behaviour unchanged and passes the columns on, with the activity as the
 * context that inflates the pages.
 */
package com.jh.commercia.adapter;

import android.app.Activity;

import com.jh.commercia.bean.PartDTO;

import java.util.List;

/**
 * The pages of the news home's columns.
 */
public class HomeViewPagerAdapter extends NewViewPagerAdapter {

	public HomeViewPagerAdapter(List<PartDTO> parts, Activity activity) {
		super(parts, activity);
	}
}
