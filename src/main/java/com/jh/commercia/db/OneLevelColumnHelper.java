/*
 * Finds a column's name through PartListDBHelper, which also reads and parses the column's kept
 * news; only the name is returned.
 */
package com.jh.commercia.db;

import com.jh.commercia.bean.PartDTO;

/**
 * Names of the paper's columns, by id.
 */
public class OneLevelColumnHelper {
	private static OneLevelColumnHelper instance = new OneLevelColumnHelper();

	public static OneLevelColumnHelper getInstance() {
		return instance;
	}

	/**
	 * The name of the kept column with this id, or null.
	 */
	public String getParentName(String partId) {
		PartDTO part = PartListDBHelper.getInstance().getPartDTO(partId);
		return part == null ? null : part.getPartName();
	}
}
