package com.jh.common.login.bean;

/**
 * The request of the organization-member check (CheckOrgUserTask).
 */
public class CheckOrgUserDto {
}
