/*
 * Stand-in for the advertisement component's click and view handling (the maker's ad SDK, which
 * no registry serves): a click opens the ad's link; the stand-in ad service keeps no statistics,
 * so a view is not sent anywhere: the screen that waits for the report hears it at once.
 */
package com.jh.advertisement.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;

import java.util.List;

public class AdvertiseOperateManager {
	private static AdvertiseOperateManager instance;

	public static synchronized AdvertiseOperateManager getInstance() {
		if (instance == null) {
			instance = new AdvertiseOperateManager();
		}
		return instance;
	}

	public void clickAdvertise(Context context, AdvertiseResponseDTO advertise, int type) {
		if (advertise != null && !TextUtils.isEmpty(advertise.getURL())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertise.getURL()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertise, int type) {
		IAdsSubmitCallBack callBack = AdsSubmitResultCallBackManager.getInstance().getCurrentActivity();
		if (advertise != null && callBack != null) {
			callBack.loadAdsSuccessOO(new AdsSubmitRequestDTO(advertise.getADId()));
		}
	}

	public void browseAdvertise(Context context, List<AdvertiseResponseDTO> advertises, int type) {
		if (advertises != null) {
			for (AdvertiseResponseDTO advertise : advertises) {
				browseAdvertise(context, advertise, type);
			}
		}
	}

	/**
	 * The views of advertisements among other content (news), each already a report: the screen
	 * that waits for the reports hears each at once.
	 */
	public void submitAdvertise(Context context, List<AdsSubmitRequestDTO> infos) {
		IAdsSubmitCallBack callBack = AdsSubmitResultCallBackManager.getInstance().getCurrentActivity();
		if (infos != null && callBack != null) {
			for (AdsSubmitRequestDTO info : infos) {
				callBack.loadAdsSuccess(info.getADId());
			}
		}
	}
}
