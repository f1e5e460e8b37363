/*
 * Has only getters, so both ids come from deserialization and stay null when the message lacks
 * them.
 */
package com.ixririo.publiccomponent.push;

/**
 * A pushed "new in this category" mark: the category (PartId) and its parent (FirstPartId).
 */
public class MVPMessageDTOForApp {
	private String FirstPartId;
	private String PartId;

	public String getFirstPartId() {
		return FirstPartId;
	}

	public String getPartId() {
		return PartId;
	}
}
