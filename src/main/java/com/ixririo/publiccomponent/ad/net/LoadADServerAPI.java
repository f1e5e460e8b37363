/*
 * Builds and sends the bidding-ad request through the BBStoryServerAPI base. The base is given the
 * relative service path, this class supplies the JSON body from getRequestParams and the full
 * endpoint from getAbsoluteUrl, and response parsing is left to the base.
 */
package com.ixririo.publiccomponent.ad.net;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.ad.model.ADsLoadReqDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseRequest;

import org.json.JSONObject;

@Deprecated
public class LoadADServerAPI extends BBStoryServerAPI{
	private static final String url = "/Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD";
	/**
	 * Read once when the class is initialised, so a later change to the Advertisement address is
	 * not picked up by this field.
	 */
	public static final String AD_URL = AddressConfig.getInstance().getAddress("Advertisement");
	private int adNum;
	
	
	
	public LoadADServerAPI() {
		super(url);
	}
	/**
	 * The no-argument constructor leaves adNum at 0, and getRequestParams then sends that 0.
	 */
	public LoadADServerAPI(int adNum) {
		super(url);
		this.adNum = adNum;
	}
@Override
	protected String getRequestParams() {
		AdvertiseRequest dto = new AdvertiseRequest();
		ADsLoadReqDTO ADsLoadReqDTO = new ADsLoadReqDTO();
		ADsLoadReqDTO.setAppId(AppSystem.getInstance().getAppId());
		ADsLoadReqDTO.setUserId(ContextDTO.getUserId());
		ADsLoadReqDTO.setProductType(1);
		ADsLoadReqDTO.setIsAnon(!ILoginService.getIntance().isUserLogin());
		ADsLoadReqDTO.setADNum(adNum);
		dto.setDto(ADsLoadReqDTO);
		return GsonUtil.format(dto);
	}
	
	@Override
	protected BasicResponse parseResponse(JSONObject response) {
		
		return super.parseResponse(response);
	}
	
	@Override
	protected String getAbsoluteUrl() {
		return AD_URL + url;
	}
}
