/*
 * Checks the user's status in an organisation and turns the answer into one of three callback
 * events. doTask verifies connectivity, posts the serialised CheckOrgUserReq to
 * HttpUtils.CHECK_ORG_USER_STATUS and stores the CheckOrgUserRes. success and fail both run the
 * same dispatch, which depends only on that stored result.
 */
package com.jh.ccp.org.utils.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.org.model.CheckOrgUserReq;
import com.jh.ccp.org.model.CheckOrgUserRes;
import com.jh.ccp.org.utils.callback.ICheckOrgUserCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.util.NetUtils;

/**
 * 用来检查用户在该机构下的状态，有禁用或者其他状态
 */
public class CheckOrgUserStatusTask extends BaseTask{
	private CheckOrgUserReq req;
	private Context context;
	private CheckOrgUserRes res;
	private ICheckOrgUserCallback callback;
	private String url = HttpUtils.CHECK_ORG_USER_STATUS;
	
	public CheckOrgUserStatusTask(Context context,CheckOrgUserReq req,ICheckOrgUserCallback callback){
		this.context = context;
		this.req = req;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		if (!NetUtils.isNetworkConnected(context)) {
			// Thrown before any request, leaving res null so the callback receives fail().
			throw new JHException("net do not work!!!");
		}	
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(10 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(1);
			String json = jhHttpClient.request(this.url,
					GsonUtil.format(this.req));
			this.res = GsonUtil.parseMessage(
					json, CheckOrgUserRes.class);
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


	/**
	 * With a response, isSuccess true maps to isOrgUser and false to isNotOrgUser, even when
	 * reached from fail; with no response the callback's fail is called; a null callback receives
	 * nothing.
	 */
	private void callback(){
		if(this.res!=null&& this.callback!=null){
			if(this.res.isIsSuccess()){
				this.callback.isOrgUser();
			}else{
				this.callback.isNotOrgUser();
			}
		}else{
			if(this.callback!=null&&this.res==null){
				this.callback.fail();
			}
		}
		
	}
	
}
