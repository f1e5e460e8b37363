/*
 * A BaseTask whose doTask body is empty, so running it sends no request.
 */
package com.jh.ccp.org.utils.task;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * 申请加入机构部门
 */
public class JoinOrgDeptTask extends BaseTask {

	@Override
	public void doTask() throws JHException {
		
	}

	
	
}
