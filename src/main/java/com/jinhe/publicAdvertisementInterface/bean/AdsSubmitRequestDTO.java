/*
 * Carries the fields of one report that an advertisement was shown. The fields are set only
 * through the constructors, and the ad id is the only one that can be read back.
 */
package com.jinhe.publicAdvertisementInterface.bean;

/**
 * The report that an advertisement was shown.
 */
public class AdsSubmitRequestDTO {
	private String ADId;
	private String DeviceId;
	private String AppId;
	private int ProductType;
	private String UserId;
	private boolean IsAnonymous;
	private String PlaceId;
	private int OperateType;

	/**
	 * Only the ad id is set here. The other fields keep Java's defaults: null for strings, 0 for
	 * ints, false for the flag.
	 */
	public AdsSubmitRequestDTO(String aDId) {
		ADId = aDId;
	}

	/**
	 * @param deviceId the device id and MAC address, joined by "_"
	 * @param productType the kind of advertisement, as the news item gives it
	 * @param isAnonymous whether no user is signed in
	 * @param placeId where the advertisement was shown, or null
	 * @param operateType 0 for a view
	 */
	public AdsSubmitRequestDTO(String deviceId, String aDId, String appId, int productType, String userId,
			boolean isAnonymous, String placeId, int operateType) {
		// The parameter order differs from the field order: deviceId comes before aDId, so
		// swapping the two strings still compiles.
		DeviceId = deviceId;
		ADId = aDId;
		AppId = appId;
		ProductType = productType;
		UserId = userId;
		IsAnonymous = isAnonymous;
		PlaceId = placeId;
		OperateType = operateType;
	}

	public String getADId() {
		return ADId;
	}
}
