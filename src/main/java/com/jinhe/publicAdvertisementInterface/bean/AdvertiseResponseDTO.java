/*
 * Holds an advertisement's id, image address, link and text, and only reads them back, with no
 * setter or constructor of its own.
 */
package com.jinhe.publicAdvertisementInterface.bean;

/**
 * One advertisement as the ad service answers it.
 */
public class AdvertiseResponseDTO {
	private String ADId;
	private String ImageUrl;
	private String URL;
	private String Content;

	public String getADId() {
		return ADId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getURL() {
		return URL;
	}

	public String getContent() {
		return Content;
	}
}
