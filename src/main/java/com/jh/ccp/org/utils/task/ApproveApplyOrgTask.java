/*
 * Sends an approve-join-department request and reports the parsed JoinOrgDeptRep. doTask checks
 * connectivity, then posts the JSON-serialised dto to HttpUtils.JOIN_ORG_DEPT through the shared
 * web client and stores the parsed answer in res. success and fail both hand res to the callback,
 * which receives null when nothing was parsed.
 */
package com.jh.ccp.org.utils.task;

import android.content.Context;
import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.model.JoinOrgDeptMainDTO;
import com.jh.ccp.org.model.JoinOrgDeptRep;
import com.jh.ccp.org.utils.callback.IApproveApplyOrgCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.util.NetUtils;

/**
 * 描述 审批加入机构
 * 
 * 
 */
public class ApproveApplyOrgTask extends BaseTask{
	private JoinOrgDeptMainDTO dto;
	/**
	 * 申请加入机构回调
	 */
	private IApproveApplyOrgCallback callback;
	private JoinOrgDeptRep res;
	private Context context;

	public ApproveApplyOrgTask(JoinOrgDeptMainDTO dto, IApproveApplyOrgCallback callback,Context context){
		this.dto = dto;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		
		String url = HttpUtils.JOIN_ORG_DEPT;
		// 检查网络
		if (!NetUtils.isNetworkConnected(context)) {
			// Throws before touching the client when there is no connection, so res stays null for
			// the callback.
			throw new JHException("net do not work!!!");
		}
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			// Allows 30 seconds and 3 retries, more than the 10-second, single-retry lookups
			// elsewhere in this package.
			jhHttpClient.setConnectTimeout(30 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(3);
			String json  = jhHttpClient.request(url, GsonUtil.format(dto));
			// Serialises the request a second time only for the log line; the local name shadows
			// the field, hence this.dto.
			String dto  = GsonUtil.format(this.dto);
			Log.e(ApproveApplyOrgTask.class.getSimpleName(),dto);
			res = GsonUtil.parseMessage(json,
					JoinOrgDeptRep.class);
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitiated web client is surfaced as a JHException rather than swallowed.
			e.printStackTrace();
			throw new JHException(e.toString());
		}
	
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callback();
	}

	@Override
	public void success() {
		super.success();
		callback();
	}
	
	private void callback(){
		if(this.callback!=null){
			this.callback.approveApplyOrgMessage(res);
		}
	}

}
