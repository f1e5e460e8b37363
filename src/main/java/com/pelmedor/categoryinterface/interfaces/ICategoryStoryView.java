/*
 * An abstract LinearLayout that other components embed. Subclasses load one category's stories
 * from the network, with a flag for loading more, or from local storage. The host first gives the
 * subclass the category, its parent and the hosting Activity.
 */
package com.pelmedor.categoryinterface.interfaces;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * A view that lists one category's stories; its host may be told when the list is pulled down.
 */
public abstract class ICategoryStoryView extends LinearLayout {

	/**
	 * Called when the list is pulled down, so the host can refresh its own part too.
	 */
	public interface HeadRefreshCallBack {
		void refresh();
	}

	/**
	 * This field is protected and has no setter in this class, so it stays null until a subclass
	 * assigns it.
	 */
	protected HeadRefreshCallBack headRefreshCallBack;

	public ICategoryStoryView(Context context) {
		super(context);
	}

	public abstract void getCategoryStorysFromNet(boolean isLoadMore);

	public abstract void getCategoryStorysFromLocal();

	public abstract void setCategoryId(String categoryId);

	public abstract void setParentCategoryId(String parentCategoryId);

	public abstract void setParentActivity(Activity activity);
}
