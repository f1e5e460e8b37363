package com.pelmedor.categoryinterface.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Gives the fragment or view that lists a category's stories. */
public interface IGetCategoryStoryFragment {
	public static final String InterfaceName = "IGetCategoryStoryFragment";

	public Fragment getCategoryStoryFragment(FragmentActivity context, String categoryId, String categoryName);

	public ICategoryStoryView getCategoryStoryView(Activity context, String parentCategoryId, String categoryId);
}
