/*
 * Plain holder of three values with getter and setter pairs: the column's index in the pager, the
 * list row, and the column itself. Both ints start at 0.
 */
package com.jh.commercia.bean;

/**
 * Where the news home stood: the column shown and the first visible row of its list.
 */
public class PartCurrentIndexDto {
	private int currenIndex;
	private int currenPostion;
	private PartDTO partDTO;

	public int getCurrenIndex() {
		return currenIndex;
	}

	public void setCurrenIndex(int currenIndex) {
		this.currenIndex = currenIndex;
	}

	public int getCurrenPostion() {
		return currenPostion;
	}

	public void setCurrenPostion(int currenPostion) {
		this.currenPostion = currenPostion;
	}

	public PartDTO getPartDTO() {
		return partDTO;
	}

	public void setPartDTO(PartDTO partDTO) {
		this.partDTO = partDTO;
	}
}
