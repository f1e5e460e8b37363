/*
 * Filled by parsing the GetAppOwnerType answer; it has getters only, and AppId has none.
 */
package com.jh.common.org;

/**
 * Who owns the app: a person (OwnerType 0) or an org (OwnerId), and who created it.
 */
public class AppIdOwnerIdTypeDTO {
	private String AppId;
	private int OwnerType;
	private String OwnerId;
	private String CreatorId;

	public int getOwnerType() {
		return OwnerType;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public String getCreatorId() {
		return CreatorId;
	}
}
