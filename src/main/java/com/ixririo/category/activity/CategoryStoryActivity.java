/*
 * Builds a StoryStyleTwoFragment from the intent extras and puts it in the shared content frame.
 * The two starters fill different extras: the Context one gives a parent id, and the Activity one
 * gives the bought-specials flag. Whichever extra a starter leaves out reads as null or 0, and the
 * flag chooses the play list type.
 */
package com.ixririo.category.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixririo.category.fragment.StoryBaseFragment;
import com.ixririo.category.fragment.StoryStyleTwoFragment;
import com.ixririo.publiccomponent.util.PlayListUtil.PlayListType;
import com.ixririo.publiccomponent.util.StoryUtil.StorySortID;
import com.pelmedor.commonlib.R;

/**
 * The stories of one category; from the bought specials, the stories of a bought category.
 */
public class CategoryStoryActivity extends FragmentActivity {

	private static final String CATEGORY_ID = "categoryId";
	private static final String CATEGORY_NAME = "categoryName";
	private static final String PARENT_ID = "parentId";
	private static final String COME_FROM_PAY_SPECIAL = "comeFromPaySpecial";

	public static void startActivity(Context context, String categoryId, String categoryName, String parentId) {
		Intent intent = new Intent(context, CategoryStoryActivity.class);
		intent.putExtra(CATEGORY_ID, categoryId);
		intent.putExtra(CATEGORY_NAME, categoryName);
		intent.putExtra(PARENT_ID, parentId);
		context.startActivity(intent);
	}

	/**
	 * @param comeFromPaySpecial 1 when opened from the bought specials
	 */
	public static void startActivity(Activity context, String categoryId, String categoryName, int comeFromPaySpecial) {
		Intent intent = new Intent(context, CategoryStoryActivity.class);
		intent.putExtra(CATEGORY_ID, categoryId);
		intent.putExtra(CATEGORY_NAME, categoryName);
		intent.putExtra(COME_FROM_PAY_SPECIAL, comeFromPaySpecial);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra(CATEGORY_NAME);
		// The frame layout must be in place before the fragment is put into content_frame.
		SecondCategoryActivity.showInContentFrame(this, name);
		// On recreation the fragment manager restores the fragment with its state.
		if (savedInstanceState == null) {
			int comeFromPaySpecial = getIntent().getIntExtra(COME_FROM_PAY_SPECIAL, 0);
			StoryBaseFragment fragment = new StoryStyleTwoFragment();
			// Example: a flag of 1 gives myPaySpecialMedials, while the default 0, or any other
			// value, gives categoryPlaylist.
			fragment.setStoryListInfo(getIntent().getStringExtra(CATEGORY_ID), name, StorySortID.defaultOrder.value(),
					comeFromPaySpecial == 1 ? PlayListType.myPaySpecialMedials : PlayListType.categoryPlaylist,
					getIntent().getStringExtra(PARENT_ID));
			fragment.setComeFromPaySpecial(comeFromPaySpecial);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}
}
