/*
 * Stand-in for the advertisement component's load callback (the maker's ad SDK, which no registry
 * serves): the ads the ad service answered, or why there are none.
 */
package com.jh.advertisement.manager;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.List;

public interface IAdvertiseLoadResult {
	void success(List<AdvertiseResponseDTO> advertiseInfos);

	void faild(String errMeg);
}
