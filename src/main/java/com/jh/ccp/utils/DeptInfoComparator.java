/*
 * Compares departments by the numeric value of their sort numbers, read through
 * StringUtils.parseInt so that blank or bad text counts as 0.
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.DeptInfoDTO;

import java.util.Comparator;

/**
 * Orders departments by their sort number.
 */
public class DeptInfoComparator implements Comparator<DeptInfoDTO> {
	@Override
	public int compare(DeptInfoDTO a, DeptInfoDTO b) {
		return StringUtils.parseInt(a.getSortNumber()) - StringUtils.parseInt(b.getSortNumber());
	}
}
