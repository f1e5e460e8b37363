/*
 * Runnable that requests two bidding ads on whatever thread runs it, hands the parsed list to
 * ADsArrangementManager and reports through the ITurnADsLoad callback, which must be set before
 * run. It builds the same request body as LoadADServerAPI but with product type 8, and it calls
 * the HTTP client directly and synchronously.
 */
package com.ixririo.publiccomponent.ad.net;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.ad.controller.ADsArrangementManager;
import com.ixririo.publiccomponent.ad.controller.ITurnADsLoad;
import com.ixririo.publiccomponent.ad.model.ADsLoadReqDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseRequest;

import java.util.List;

public class LoadADsTask extends Object implements Runnable {
	private static final int ADNum = 2;
	
	private List<AdvertiseResponseDTO> ads;
	private ITurnADsLoad turnADsLoad;

	public ITurnADsLoad getTurnADsLoad() {
		return turnADsLoad;
	}

	public void setTurnADsLoad(ITurnADsLoad turnADsLoad) {
		this.turnADsLoad = turnADsLoad;
	}

	@Override
	public void run() {
		try {
			AdvertiseRequest dto = new AdvertiseRequest();
			ADsLoadReqDTO ADsLoadReqDTO = new ADsLoadReqDTO();
			ADsLoadReqDTO.setAppId(AppSystem.getInstance().getAppId());
			ADsLoadReqDTO.setUserId(ContextDTO.getUserId());
			ADsLoadReqDTO.setProductType(8);
			ADsLoadReqDTO.setIsAnon(!ILoginService.getIntance().isUserLogin());
			ADsLoadReqDTO.setADNum(ADNum);
			dto.setDto(ADsLoadReqDTO);
			JHHttpClient client = ContextDTO.getWebClient();
			String colomns = client.request(AddressConfig.getInstance().getAddress("Advertisement") + "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD", GsonUtil.format(dto));   
			List<AdvertiseResponseDTO> response = GsonUtil.parseList(colomns,AdvertiseResponseDTO.class);
			// A null parse keeps whatever list an earlier run of this same instance stored; if
			// there is none, neither callback is invoked.
			if(response != null){
				ads = response;
			}
			if (ads != null) {
				ADsArrangementManager.getInstance().setTurnADs(ads);
				// The success callback receives the raw response text, not the parsed list.
				turnADsLoad.LoadADsSuccess(colomns);
			}
		} catch (Exception e) {
			e.printStackTrace();
			turnADsLoad.LoadADsFailed();
		}
	}

}
