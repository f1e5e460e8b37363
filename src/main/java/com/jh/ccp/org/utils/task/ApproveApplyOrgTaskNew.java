/*
 * Runnable form of the approve-join request. run performs the same connectivity check, request to
 * HttpUtils.JOIN_ORG_DEPT and parse into res, then posts the callback to the UI thread. There is
 * no separate success or fail path: the callback is reached only when run finishes normally, and
 * any exception thrown in run leaves without notifying it.
 */
package com.jh.ccp.org.utils.task;

import android.content.Context;
import android.util.Log;

import com.jh.app.util.BaseActivity;
import com.jh.ccp.org.model.JoinOrgDeptMainDTO;
import com.jh.ccp.org.model.JoinOrgDeptRep;
import com.jh.ccp.org.utils.callback.IApproveApplyOrgCallback;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.util.NetUtils;

public class ApproveApplyOrgTaskNew implements Runnable{
private JoinOrgDeptMainDTO dto;
	/**
	 * 申请加入机构回调
	 */
	private IApproveApplyOrgCallback callback;
	private JoinOrgDeptRep res;
	private Context context;

	public ApproveApplyOrgTaskNew(JoinOrgDeptMainDTO dto, IApproveApplyOrgCallback callback,Context context){
		this.dto = dto;
		this.callback = callback;
		this.context = context;
	}

	private void callback(){
		// Casts context to BaseActivity to reach the UI thread, so the constructor must receive
		// such an activity; any other Context raises ClassCastException here.
		if(this.callback!=null){
			((BaseActivity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ApproveApplyOrgTaskNew.this.callback.approveApplyOrgMessage(res);
				}
			});
			
		}
	}
	
	
	@Override
	public void run() {
	
		String url = HttpUtils.JOIN_ORG_DEPT;
		// 检查网络
		if (!NetUtils.isNetworkConnected(context)) {
			throw new JHException("net do not work!!!");
		}
		try {
			JHHttpClient jhHttpClient = ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(30 * 1000);// 超时单位以毫秒为单位
			jhHttpClient.setRetryTimes(3);
			String json  = jhHttpClient.request(url, GsonUtil.format(dto));
			String dto  = GsonUtil.format(this.dto);
			Log.e(ApproveApplyOrgTask.class.getSimpleName(),dto);
			res = GsonUtil.parseMessage(json,
					JoinOrgDeptRep.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHException(e.toString());
		}
		// Reached only when nothing above threw.
		callback();
		
	}
}
