/*
 * Asks the server to start an email-based password reset for one account. doTask posts a JSON
 * object holding only the Account property to a path under the configured CBC address and parses
 * the reply into returnInfoExt. success hands that parsed object to the callback unchanged, and
 * fail forwards the error text.
 */
package com.jh.ccp.dao.task;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class EmailFindPasswordTask extends BaseTask{
	private String mailAccount;
    private resultCallBack<Object> codeCallBack;
    private ReturnInfoExt returnInfoExt = null;
    public EmailFindPasswordTask(String mailAccount,resultCallBack<Object> codeCallBack){
    	this.mailAccount = mailAccount;
    	this.codeCallBack= codeCallBack;
    }
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient mWebClient = ContextDTO.getWebClient();
			String CBCAddress = AddressConfig.getInstance().getCBCAddress();
			String requestURL = CBCAddress+"Pelmedor.AMP.CBC.SV.UserSV.svc/EmailResetPwdGenAuth";
			JsonObject obj = new JsonObject();
			obj.addProperty("Account", mailAccount);
			String resultStr = mWebClient.request(requestURL,obj.toString());
			// A null reply becomes a JHException, so the request counts as failed instead of
			// reaching success with returnInfoExt still null.
			if(resultStr == null){
				throw new JHException();
			}else{
				returnInfoExt = GsonUtil.parseMessage(resultStr, ReturnInfoExt.class);
			}
			
		}catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void success() {
		if(codeCallBack != null){
			codeCallBack.success(returnInfoExt);
		}
	}
	
	@Override
	public void fail(String errorMessage) {
		if(codeCallBack != null){
			codeCallBack.failed(errorMessage);
		}
	}

}
