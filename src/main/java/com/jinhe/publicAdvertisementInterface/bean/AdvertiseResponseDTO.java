package com.jinhe.publicAdvertisementInterface.bean;

/**
 * One advertisement as the ad service answers it.
 */
public class AdvertiseResponseDTO {
}
