package com.jinhe.publicAdvertisementInterface.bean;

/**
 * The report that an advertisement was shown.
 */
public class AdsSubmitRequestDTO {
	private String ADId;

	public AdsSubmitRequestDTO(String aDId) {
		ADId = aDId;
	}

	public String getADId() {
		return ADId;
	}
}
