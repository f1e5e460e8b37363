/*
 * Success comes in two forms: the raw answer as a JSON string, or the report object that was
 * submitted.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;

/**
 * Told how the report of a shown advertisement went.
 */
public interface IAdsSubmitCallBack {
	void loadAdsSuccess(String stringJson);

	void loadAdsFailed(String message);

	void loadAdsSuccessOO(AdsSubmitRequestDTO submitted);
}
