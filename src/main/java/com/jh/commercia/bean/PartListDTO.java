/*
 * Holds a paper id, the time the columns last changed and the columns in order. modifyTime has
 * only a getter. PartListDBHelper stores the columns in this list's order and reads them back in
 * the same order.
 */
package com.jh.commercia.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A paper's columns, as the news service lists them, and when they last changed.
 */
public class PartListDTO {
	private String paperId;
	private Date modifyTime;
	private List<PartDTO> partList = new ArrayList<PartDTO>();

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public List<PartDTO> getPartList() {
		return partList;
	}

	public void setPartList(List<PartDTO> partList) {
		this.partList = partList;
	}
}
