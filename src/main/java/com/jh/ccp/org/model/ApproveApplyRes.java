package com.jh.ccp.org.model;

/**
 * 审核申请加部门返回类
 */
public class ApproveApplyRes {

}
