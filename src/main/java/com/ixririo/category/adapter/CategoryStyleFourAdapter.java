/*
 * Adds nothing to CategoryStyleOneAdapter: the same carousel, rows and clicks, under another type
 * name.
 */
package com.ixririo.category.adapter;

import android.app.Activity;

import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;

import java.util.List;

/**
 * Category list of style four: the rows of style one.
 */
public class CategoryStyleFourAdapter extends CategoryStyleOneAdapter {

	public CategoryStyleFourAdapter(List<CarouselData> carouselDatas, List<MediaCategoryDTO> mainList, Activity context,
			String categoryId) {
		super(carouselDatas, mainList, context, categoryId);
	}
}
