/*
 * An unchangeable pair set by the constructor, with no setters. It is Serializable, so it can
 * travel in an Intent or Bundle with the carousel list.
 */
package com.jh.templateinterface.model;

import java.io.Serializable;

/**
 * One picture of the template's carousel: its title and picture address.
 */
public class CarouselFigureDto implements Serializable {
	private String title;
	private String hotSpotPhoto;

	public CarouselFigureDto(String title, String hotSpotPhoto) {
		this.title = title;
		this.hotSpotPhoto = hotSpotPhoto;
	}

	public String getTitle() {
		return title;
	}

	public String getHotSpotPhoto() {
		return hotSpotPhoto;
	}
}
