package com.jh.ccp.org.utils.callback;

/**
 * 验证是否已加入组织
 */
public interface ICheckOrgUserCallback {

	/**
	 *已加入组织
	 */
	void isOrgUser();

	/**
	 *未加入组织
	 */
	void isNotOrgUser();

	/**
	 * 验证失败
	 */
	void fail();
}
