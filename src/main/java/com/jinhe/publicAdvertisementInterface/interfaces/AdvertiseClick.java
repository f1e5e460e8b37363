/*
 * The listener gets the advertisement's data object itself, so it can read its id, image, link and
 * text.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

/**
 * Told when the user clicks an advertisement of the given ad type.
 */
public interface AdvertiseClick {
	void advertiseOnClick(AdvertiseResponseDTO advertise, int type);
}
