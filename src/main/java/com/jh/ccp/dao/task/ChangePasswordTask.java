/*
 * Sends a password change for the logged-in user and reports the outcome to the callback as a
 * string code. doTask builds an UpdatePassword from the stored account, the login service's user
 * id and the old and new passwords, and keeps the service's reply in result. success turns that
 * reply into "200" or "300" for the callback, and fail forwards the error message.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;

public class ChangePasswordTask extends BaseTask {

	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private Context context;
	/**
	 * Reply from the login service, set in doTask and read in success.
	 */
	private ContextDTO.ReturnInfo result;
	private resultCallBack<Object> codeCallBack;
	
	
	public ChangePasswordTask(Context context,String oldPassword,String newPassword,String confirmPassword, resultCallBack<Object> codeCallBack){
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.confirmPassword = confirmPassword;
		this.context = context;
		this.codeCallBack = codeCallBack;
	}

	@Override
	public void doTask() throws JHException {
		String account = SharedPreferencesUtil.getInstance().getAccount();
		String userID = ILoginService.getIntance().getLoginUserId();
		
		UpdatePassword update = new UpdatePassword();
		update.setAccount(account);
		update.setUserId(userID);
		update.setNewPassword(newPassword);
		update.setOldPassword(oldPassword);
		
		result = ILoginService.getIntance().updatePassword(update);


	}
	

	@Override
	public void fail(String str) {
		
	   	if(codeCallBack != null){
    		codeCallBack.failed(str);
    	}
	}


	@Override
	public void success() {
		super.success();
		
		if(codeCallBack != null){
			// Both branches call success rather than failed, so the callback tells an accepted
			// change ("200") from a rejected one ("300") only by the code.
			if(result.isIsSuccess()){
				codeCallBack.success("200");
			}else{
				codeCallBack.success("300");
			}
		}
	}

	

}
