/*
 * Wraps one share under the single field arg, which stays null until setArg is called.
 */
package com.ixririo.publiccomponent.comment.entity;

/** The body of UserSV.svc/ShareStory: {"arg": share}. */
public class ShareInfoRequestDTO {
	private ShareInfoDTO arg;

	public ShareInfoDTO getArg() {
		return arg;
	}

	public void setArg(ShareInfoDTO arg) {
		this.arg = arg;
	}
}
