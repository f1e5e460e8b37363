/*
 * Exposes five order and goods values through getters only; nothing in the class assigns them.
 */
package com.jh.normalwebcomponent;

/**
 * The order or goods a mall page shows, as its script hands them over.
 */
public class OrderInformationDto {
	/**
	 * Field names are capitalized and spelled exactly as here, so any mapping by name depends on
	 * that spelling.
	 */
	private String OrderId;
	private String AppId;
	private String CommodityId;
	private String CommodityName;
	private String Pic;

	public String getOrderId() {
		return OrderId;
	}

	public String getAppId() {
		return AppId;
	}

	public String getCommodityId() {
		return CommodityId;
	}

	public String getCommodityName() {
		return CommodityName;
	}

	public String getPic() {
		return Pic;
	}
}
