package com.jh.ccp.org.model;

/**
 * 申请加部门返回类
 */
public class ApplyOrgRes {

}
