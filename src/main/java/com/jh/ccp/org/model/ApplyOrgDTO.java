package com.jh.ccp.org.model;

/**
 * 申请加部门请求类
 */
public class ApplyOrgDTO {

}
