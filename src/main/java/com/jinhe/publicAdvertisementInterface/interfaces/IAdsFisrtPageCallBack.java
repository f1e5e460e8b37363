/*
 * Success hands over the advertisement with a path string named filepath_with_url; failure hands
 * over only a message.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

/**
 * Result of loading the start page's advertisement.
 */
public interface IAdsFisrtPageCallBack {
	void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String filepath_with_url);

	void loadAdsFailed(String message);
}
