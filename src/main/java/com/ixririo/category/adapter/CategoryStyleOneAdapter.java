/*
 * Extends CarouselBaseAdapter, which holds the carousel, with the category rows. getCount counts
 * one extra row when the carousel shows, and getMainView fills a category row whose click starts
 * the next screen. The categoryId given here is passed on as the parent id when a category without
 * children opens its stories.
 */
package com.ixririo.category.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixririo.category.activity.CategoryStoryActivity;
import com.ixririo.category.activity.SecondCategoryActivity;
import com.ixririo.category.view.carousel.CarouselBaseAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * Category list of style one: the carousel row first, then one row per category with its name and
 * story count. A category with children opens the next level, one without opens its stories.
 */
public class CategoryStyleOneAdapter extends CarouselBaseAdapter implements View.OnClickListener {

	private final List<CarouselData> mTurns;
	private final List<MediaCategoryDTO> mCategorys;
	private final Activity mContext;
	private final String categoryId;
	private final LayoutInflater inflater;

	public CategoryStyleOneAdapter(List<CarouselData> carouselDatas, List<MediaCategoryDTO> mainList, Activity context,
			String categoryId) {
		super(carouselDatas, context);
		this.mTurns = carouselDatas;
		this.mCategorys = mainList;
		this.mContext = context;
		this.categoryId = categoryId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	protected boolean showTurnADs() {
		// The carousel shows only when there are carousel items and at least one category, so an
		// empty category list shows nothing.
		return mTurns != null && mTurns.size() > 0 && mCategorys.size() > 0;
	}

	@Override
	public int getCount() {
		// Example: 3 categories and 2 carousel items give 4 rows; no categories give 0.
		return mCategorys.size() + (showTurnADs() ? 1 : 0);
	}

	@Override
	protected View getMainView(int position, View convertView) {
		// A recycled carousel row has no category tag: a fresh row is inflated for it.
		View view = convertView;
		if (view == null || view.getTag(R.id.category_name) == null) {
			view = inflater.inflate(R.layout.categorystyleoneitemlayout, null);
			// The name view is cached under the name id key, which leaves the plain tag free for
			// the position.
			view.setTag(R.id.category_name, view.findViewById(R.id.category_name));
			view.setOnClickListener(this);
		}
		// Here position indexes mCategorys directly.
		MediaCategoryDTO category = mCategorys.get(position);
		((TextView) view.getTag(R.id.category_name)).setText(category.getName());
		((TextView) view.findViewById(R.id.category_count)).setText(String.valueOf(category.getStoryCount()));
		// onClick reads this position back to find the tapped category.
		view.setTag(position);
		return view;
	}

	@Override
	public void onClick(View v) {
		MediaCategoryDTO category = mCategorys.get((Integer) v.getTag());
		if (category.isHasChild()) {
			SecondCategoryActivity.startActivity(mContext, category.getId(), category.getName());
		} else {
			CategoryStoryActivity.startActivity(mContext, category.getId(), category.getName(), categoryId);
		}
	}
}
