/*
 * Callback for a lookup: its AppIdOwnerIdTypeDTO, creator id and cache flag, or a failure.
 */
package com.jh.common.org;

public interface GetOrgAndCreatorCallBack {

	void success(AppIdOwnerIdTypeDTO dto, String creatorId, boolean isFromLocalCache);

	void fail();
}
