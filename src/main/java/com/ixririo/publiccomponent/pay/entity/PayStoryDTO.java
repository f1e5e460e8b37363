/*
 * Carries one story's or category's charge settings together with whether the user bought it. It
 * is plain fields with getters and setters and no checks, so every value is whatever a setter or
 * the deserializer put there.
 */
package com.ixririo.publiccomponent.pay.entity;

/**
 * The charge settings of a story or category (SSChargeInfo) and whether the user bought it (MyPaySSID).
 */
public class PayStoryDTO {
	private String Id;
	private int CostGold;
	private String CostRMBStr;
	private long FreeSeconds;
	private long FreeStoryCount;
	/**
	 * Starts false, so an object built without this value reads as not bought.
	 */
	private boolean Buy;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public int getCostGold() {
		return CostGold;
	}

	public void setCostGold(int costGold) {
		this.CostGold = costGold;
	}

	public String getCostRMBStr() {
		return CostRMBStr;
	}

	public void setCostRMBStr(String costRMBStr) {
		this.CostRMBStr = costRMBStr;
	}

	public long getFreeSeconds() {
		return FreeSeconds;
	}

	public void setFreeSeconds(long freeSeconds) {
		this.FreeSeconds = freeSeconds;
	}

	public long getFreeStoryCount() {
		return FreeStoryCount;
	}

	public void setFreeStoryCount(long freeStoryCount) {
		this.FreeStoryCount = freeStoryCount;
	}

	public boolean isBuy() {
		return Buy;
	}

	public void setBuy(boolean buy) {
		this.Buy = buy;
	}
}
