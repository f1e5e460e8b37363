/*
 * Wraps one recommended story so that a carousel item can carry it; the field is null until set.
 */
package com.ixririo.publiccomponent.ad.model;

import com.ixririo.publiccomponent.entity.RecommendStoryDTO;

/**
 * One item of a category's carousel that is a recommended story.
 */
public class TurnCategoryStoryDTO {
	private RecommendStoryDTO recommendDto;

	public RecommendStoryDTO getRecommendDto() {
		return recommendDto;
	}

	public void setRecommendDto(RecommendStoryDTO recommendDto) {
		this.recommendDto = recommendDto;
	}
}
