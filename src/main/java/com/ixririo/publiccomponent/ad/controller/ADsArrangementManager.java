/*
 * A lazily made, process-wide holder for the last ad list. The setter and the getter both copy the
 * list under the instance lock, so later changes a caller makes to either list never reach the
 * stored one.
 */
package com.ixririo.publiccomponent.ad.controller;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ads that the last LoadADsTask loaded, for the story lists' carousels to place.
 */
public class ADsArrangementManager {
	private static ADsArrangementManager instance;
	private List<AdvertiseResponseDTO> turnADs = new ArrayList<AdvertiseResponseDTO>();

	public static synchronized ADsArrangementManager getInstance() {
		if (instance == null) {
			instance = new ADsArrangementManager();
		}
		return instance;
	}

	public synchronized void setTurnADs(List<AdvertiseResponseDTO> ads) {
		turnADs = new ArrayList<AdvertiseResponseDTO>(ads);
	}

	public synchronized List<AdvertiseResponseDTO> getTurnADs() {
		return new ArrayList<AdvertiseResponseDTO>(turnADs);
	}
}
