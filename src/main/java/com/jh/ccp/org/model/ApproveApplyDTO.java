package com.jh.ccp.org.model;

/**
 * 审核申请加部门请求类
 */
public class ApproveApplyDTO {
}
