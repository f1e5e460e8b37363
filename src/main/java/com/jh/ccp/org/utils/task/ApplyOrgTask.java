/*
 * Holds an apply-organisation request and a callback; doTask only creates a new ApplyOrgRes, which
 * success passes to the callback, while fail passes null instead.
 */
package com.jh.ccp.org.utils.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.model.ApplyOrgDTO;
import com.jh.ccp.org.model.ApplyOrgRes;
import com.jh.ccp.org.utils.callback.IApplyOrgCallback;
import com.jh.exception.JHException;

public class ApplyOrgTask extends BaseTask{
	private ApplyOrgRes res;
	private ApplyOrgDTO req;
	private IApplyOrgCallback callback;
	
	public ApplyOrgTask(ApplyOrgDTO req,IApplyOrgCallback callback){
		this.req = req;
		this.callback = callback;
	}
	@Override
	public void doTask() throws JHException {
		
			res = new ApplyOrgRes();
	
	}

	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		applyOrg(null);
	}
	@Override
	public void success() {
		super.success();
		applyOrg(res);
	}
	/**
	 * Both success and fail route through here, and a null callback is skipped, so the task can be
	 * built without one.
	 */
	private void applyOrg(ApplyOrgRes res){
		if(this.callback!=null){
			this.callback.applyOrg(res);
		}
	}
}
