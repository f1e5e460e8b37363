/*
 * A category's stories come out in two forms. A Fragment for a FragmentActivity needs the
 * category's id and display name. An ICategoryStoryView for any Activity needs the parent and the
 * child category ids.
 */
package com.pelmedor.categoryinterface.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Gives other components a category's story list, as a fragment or as an embeddable view.
 */
public interface IGetCategoryStoryFragment {
	/**
	 * Lookup key under which an implementation of this interface is registered and looked up.
	 */
	public static final String InterfaceName = "IGetCategoryStoryFragment";

	public Fragment getCategoryStoryFragment(FragmentActivity context, String categoryId, String categoryName);

	public ICategoryStoryView getCategoryStoryView(Activity context, String parentCategoryId, String categoryId);
}
