/*
 * Shows the category fragment from ShowCategoryFragment for one category id, under a title bar
 * whose back button closes the screen. Its helper showInContentFrame also lays out
 * CategoryStoryActivity, so both screens share the same frame and title bar.
 */
package com.ixririo.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixririo.category.fragment.CategoryBaseFragment;
import com.ixririo.category.interfaces.ShowCategoryFragment;
import com.pelmedor.commonlib.R;

/**
 * The sub-categories of one category, in the app's category style.
 */
public class SecondCategoryActivity extends FragmentActivity {

	private static final String CATEGORY_ID = "categoryId";
	private static final String CATEGORY_NAME = "categoryName";

	public static void startActivity(Context context, String categoryId, String categoryName) {
		Intent intent = new Intent(context, SecondCategoryActivity.class);
		intent.putExtra(CATEGORY_ID, categoryId);
		intent.putExtra(CATEGORY_NAME, categoryName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInContentFrame(this, getIntent().getStringExtra(CATEGORY_NAME));
		// The fragment is added only on a fresh start; after recreation the restored fragment
		// keeps its category.
		if (savedInstanceState == null) {
			CategoryBaseFragment fragment = ShowCategoryFragment.newCategoryFragment();
			fragment.setCategoryId(getIntent().getStringExtra(CATEGORY_ID));
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * Sets the content page's layout, with this title and a back button that closes the activity.
	 */
	static void showInContentFrame(final FragmentActivity activity, String title) {
		// Replaces the whole content view, so callers run this before adding any fragment; it is
		// package-private so CategoryStoryActivity can share it.
		activity.setContentView(R.layout.enterprise_template_content_frame);
		((TextView) activity.findViewById(R.id.defaultpapertitle)).setText(title);
		activity.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
