/*
 * getContent returns the Data list itself, which is null when the answer carried none.
 */
package com.jh.commercia.bean;

import java.util.List;

/**
 * The groups of the app that the user belongs to.
 */
public class GetUserGroupDataRes {
	/** The service's answer holds them as its Data. */
	private List<ReturnAppGroupDTO> Data;

	public List<ReturnAppGroupDTO> getContent() {
		return Data;
	}
}
