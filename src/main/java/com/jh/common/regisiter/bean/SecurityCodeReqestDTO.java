/*
 * GetCaptchaTask's request body, which wraps a ChangeAccountAuthCodeNewDTO in its ChangeAccountDTO
 * field.
 */
package com.jh.common.regisiter.bean;

/**
 * The request of an SMS code.
 */
public class SecurityCodeReqestDTO {
	private ChangeAccountAuthCodeNewDTO ChangeAccountDTO;

	public void setChangeAccountDTO(ChangeAccountAuthCodeNewDTO ChangeAccountDTO) {
		this.ChangeAccountDTO = ChangeAccountDTO;
	}
}
