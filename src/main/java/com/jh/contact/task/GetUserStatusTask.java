/*
 * The null callback makes success and fail no-ops, while doTask still updates AdvertiseSetting.
 */
package com.jh.contact.task;

/**
 * Refreshes the logged-in user's scene and status (see GetSingleSceneUserTask), with no one to
 * tell.
 */
public class GetUserStatusTask extends GetSingleSceneUserTask {

	public GetUserStatusTask() {
		super(null);
	}
}
