/*
 * Holds the ad request's values through setters only. With no getters, the fields, named with
 * capitals, can be read only by reflection, as a field-based JSON serializer does.
 */
package com.ixririo.publiccomponent.ad.model;

/**
 * The ad request's arguments (GetBiddingAD): the app, the user, the product type and how many ads.
 */
public class ADsLoadReqDTO {
	private String AppId;
	private String UserId;
	private int ProductType;
	private boolean IsAnon;
	private int ADNum;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public void setIsAnon(boolean isAnon) {
		IsAnon = isAnon;
	}

	public void setADNum(int aDNum) {
		ADNum = aDNum;
	}
}
