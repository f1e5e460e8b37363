/*
 * Pairs a type tag with two payload slots that nothing ties together. Readers should check
 * getDataType first and read only the matching DTO, because the other slot is null unless
 * something set it.
 */
package com.ixririo.category.view.carousel;

import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

/**
 * One page of the carousel: either a recommended story or an advertisement.
 */
public class CarouselData {

	/**
	 * Names the payload slot a page uses: advertise means getAdvertiseDto, recommendStory means
	 * getStoryDto.
	 */
	public enum CarouselDataType {
		advertise, recommendStory
	}

	private CarouselDataType dataType;
	private AdvertiseResponseDTO advertiseDto;
	private RecommendStoryDTO storyDto;

	public CarouselDataType getDataType() {
		return dataType;
	}

	public void setDataType(CarouselDataType dataType) {
		this.dataType = dataType;
	}

	public AdvertiseResponseDTO getAdvertiseDto() {
		return advertiseDto;
	}

	public void setAdvertiseDto(AdvertiseResponseDTO advertiseDto) {
		this.advertiseDto = advertiseDto;
	}

	public RecommendStoryDTO getStoryDto() {
		return storyDto;
	}

	public void setStoryDto(RecommendStoryDTO storyDto) {
		this.storyDto = storyDto;
	}
}
