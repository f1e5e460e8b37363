/*
 * Stand-in for the advertisement component's ad loader (the maker's ad SDK, which no registry
 * serves). It is not that SDK: it asks the ad service (the stand-in server's GetBiddingAD) for
 * the app's ads of one type and hands them to the caller on the main thread; with none listed
 * the list is empty.
 */
package com.jh.advertisement.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.List;

public class AdvertiseLoadManager {

	public static void loadAdvertiseInfos(Context context, final int adType, final int count, final IAdvertiseLoadResult result) {
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			private List<AdvertiseResponseDTO> ads;

			@Override
			public void doTask() throws JHException {
				JsonObject request = new JsonObject();
				request.addProperty("AppId", AppSystem.getInstance().getAppId());
				request.addProperty("ProductType", adType);
				request.addProperty("ADNum", count);
				JsonObject body = new JsonObject();
				body.add("dto", request);
				String answer = ContextDTO.getWebClient().request(AddressConfig.getInstance().getAddress("Advertisement")
						+ "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD", body.toString());
				ads = GsonUtil.parseList(answer, AdvertiseResponseDTO.class);
			}

			@Override
			public void success() {
				if (result != null) {
					result.success(ads);
				}
			}

			@Override
			public void fail(String errorMessage) {
				if (result != null) {
					result.faild(errorMessage);
				}
			}
		});
	}
}
