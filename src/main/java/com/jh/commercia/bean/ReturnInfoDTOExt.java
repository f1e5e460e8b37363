package com.jh.commercia.bean;

import com.jh.common.bean.ReturnInfo;

/**
 * Answer of the feedback service to a report.
 */
public class ReturnInfoDTOExt extends ReturnInfo {
}
