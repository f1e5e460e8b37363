/*
 * A plain bean with getters and setters and no checks. One object describes either a story or a
 * whole category, told apart by Special, and carries both a gold amount and a price.
 */
package com.ixririo.publiccomponent.pay.entity;

/**
 * What the pay prompt and ChargeActivity show and buy: a story, or a whole category (special).
 */
public class PayReqDTO {
	private String Id;
	private String FileName;
	private String IconUrl;
	/**
	 * A long for the gold amount; FilePrice is a separate double, and neither value is worked out
	 * from the other here.
	 */
	private long FileGold;
	private double FilePrice;
	/**
	 * false, the default, means a story; true means a category.
	 */
	private boolean Special;
	/**
	 * false unless a caller sets it.
	 */
	private boolean NeedFinish;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.IconUrl = iconUrl;
	}

	public long getFileGold() {
		return FileGold;
	}

	public void setFileGold(long fileGold) {
		this.FileGold = fileGold;
	}

	public double getFilePrice() {
		return FilePrice;
	}

	public void setFilePrice(double filePrice) {
		this.FilePrice = filePrice;
	}

	public boolean isSpecial() {
		return Special;
	}

	public void setSpecial(boolean special) {
		this.Special = special;
	}

	public boolean isNeedFinish() {
		return NeedFinish;
	}

	public void setNeedFinish(boolean needFinish) {
		this.NeedFinish = needFinish;
	}
}
