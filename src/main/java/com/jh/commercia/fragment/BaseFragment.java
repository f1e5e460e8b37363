/*
 * Extends the template's BaseFragment_ with a paper id set from outside and the news hooks below;
 * fragmentExit is overridden to do nothing.
 */
package com.jh.commercia.fragment;

import android.view.KeyEvent;

import com.jh.commercia.bean.PartCurrentIndexDto;
import com.jh.templateinterface.interfaces.BaseFragment_;

/**
 * A news page that the template shows: it knows its paper, the column it shows and which
 * columns have news not shown yet.
 */
public abstract class BaseFragment extends BaseFragment_ {
	private String parentId;

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public void fragmentExit() {
	}

	/**
	 * Marks the column as having news not shown yet.
	 */
	public abstract void hasNews(String partId);

	public abstract void onKeyUp(int keyCode, KeyEvent event);

	/**
	 * Reports the pager's column index, the first visible row and the column, for the caller to
	 * keep.
	 */
	public abstract PartCurrentIndexDto getCurrentPart();

	/**
	 * Shows the number on the page's menu icon.
	 */
	public abstract void setMenuIconDot(int number);
}
