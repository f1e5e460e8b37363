/*
 * Adds no behaviour of its own: the constructor hands the carousel data, category list, activity
 * and category id unchanged to CategoryStyleOneAdapter, so style seven draws exactly its rows.
 */
package com.ixririo.category.adapter;

import android.app.Activity;

import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;

import java.util.List;

/**
 * Category list of style seven: the rows of style one.
 */
public class CategoryStyleSevenAdapter extends CategoryStyleOneAdapter {

	public CategoryStyleSevenAdapter(List<CarouselData> carouselDatas, List<MediaCategoryDTO> mainList, Activity context,
			String categoryId) {
		super(carouselDatas, mainList, context, categoryId);
	}
}
