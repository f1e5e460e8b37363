/*
 * Wrapper holding a single JoinOrgDeptDTO behind a getter and setter.
 */
package com.jh.ccp.org.model;

/**
 * 加入所在组织请求类
 */
public class JoinOrgDeptMainDTO {
	
	private JoinOrgDeptDTO joinOrgDeptDto;
	
	public JoinOrgDeptDTO getJoinOrgDeptDto() {
		return joinOrgDeptDto;
	}
	
	public void setJoinOrgDeptDto(JoinOrgDeptDTO joinOrgDeptDto) {
		this.joinOrgDeptDto = joinOrgDeptDto;
	}

}
