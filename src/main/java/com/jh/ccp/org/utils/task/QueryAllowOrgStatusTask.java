/*
 * Queries an organisation's join-permission status and records it for the rest of the app. doTask
 * checks connectivity, posts the serialised AllowOrgStatusDTO to HttpUtils.APPLY_ORG and parses an
 * AllowOrgStatusRes. A successful answer also updates the OrgStatusUtil singleton, which other
 * code can read later. success and fail both pass res to the callback.
 */
package com.jh.ccp.org.utils.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.model.AllowOrgStatusDTO;
import com.jh.ccp.org.model.AllowOrgStatusRes;
import com.jh.ccp.org.utils.OrgStatusUtil;
import com.jh.ccp.org.utils.callback.IQueryAllowOrgStatusCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.util.NetUtils;

/**
 * 描述 查询机构状态
 * 
 * 
 */
public class QueryAllowOrgStatusTask extends BaseTask{
	private AllowOrgStatusDTO dto;
	/**
	 * 查询机构状态回调
	 */
	private IQueryAllowOrgStatusCallback callback;
	private AllowOrgStatusRes res;
	private Context context;

	public QueryAllowOrgStatusTask(AllowOrgStatusDTO dto, IQueryAllowOrgStatusCallback callback,Context context){
		this.dto = dto;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		
		String url = HttpUtils.APPLY_ORG;
		// 检查网络
		if (!NetUtils.isNetworkConnected(context)) {
			// Thrown before the request, so res stays null and OrgStatusUtil is left untouched.
			throw new JHException("net do not work!!!");
		}
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(10 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(1);
			String json  = jhHttpClient.request(url, GsonUtil.format(dto));
			res = GsonUtil.parseMessage(json,
					AllowOrgStatusRes.class);
			// The shared OrgStatusUtil is updated only when the server reports success; a null or
			// unsuccessful response keeps the earlier check-type and permit values.
			if(res!=null&&res.isIsSuccess()){
				OrgStatusUtil.getInstance().setOrgCheckType(res.isCheckType());
				OrgStatusUtil.getInstance().setOrgStatus(res.isPermit());
			}
		} catch (ContextDTO.UnInitiateException e) {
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
			this.callback.queryAllowOrgStatus(res);
		}
	}
}
