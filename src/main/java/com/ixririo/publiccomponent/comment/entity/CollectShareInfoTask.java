/*
 * Reports one story share to the server and then passes the story id and share count to an
 * optional callback. doTask wraps the ShareInfoDTO in a ShareInfoRequestDTO, serializes it and
 * posts it through the shared web client, choosing the endpoint by the running app's package name.
 * success logs the raw reply and notifies the callback, and fail shows a short toast.
 */
package com.ixririo.publiccomponent.comment.entity;

import android.content.Context;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.util.Constants;
import com.ixririo.publiccomponent.util.LogUtils;

import java.sql.Date;

public class CollectShareInfoTask extends BaseTask {

	private ShareInfoDTO shareInfo;
	private Context mContext;
	private int shareCount;
	private String result;
	 private IUpdateStoryShareCallBack callback;
	 public  CollectShareInfoTask(ShareInfoDTO shareInfo, Context mContext,int shareCount) {
		 this.shareInfo = shareInfo;
		 this.mContext = mContext;
		this.shareCount = shareCount;
	}
	 public void setCallback(IUpdateStoryShareCallBack callback) {
		this.callback = callback;
	}
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			ShareInfoRequestDTO informationRequestDTO = new ShareInfoRequestDTO();
			informationRequestDTO.setArg(shareInfo);
			String reg = GsonUtil.format(informationRequestDTO);
			// Only the one package name checked here uses the fixed endpoint; every other app
			// posts to Constants.COLLECT_SHAREINFO_URL.
			if (AppSystem.getInstance().getPackageName()
					.equals("com.jh.bbstory")) {
				result = client.request(
						"http://api.example//Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory",
						reg);
			} else {
				result = client.request(
						Constants.COLLECT_SHAREINFO_URL, reg);
			}
			GsonUtil.parseMessage("", Date.class);
			
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void success() {
		LogUtils.getInst().logE("aa", result);
		 if (callback != null) {
			 // The count sent back is the one given to the constructor, not a value read from the
			 // server reply.
			 callback.notifyShareCount(shareInfo.getStoryId(),shareCount);
		}
		super.success();
	}
	@Override
	public void fail(String errorMessage) {
		Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
		super.fail(errorMessage);
	}
	 public interface IUpdateStoryShareCallBack {
		 public void notifyShareCount(String storyId,int shareCount);
	 }
}
