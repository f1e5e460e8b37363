/*
 * Posts the share record to the share URL and hands the returned short link to a callback, and
 * gets a short link another way when the task fails. doTask first pulls fresh content from the
 * callback, then sends the record wrapped as {"param": <record JSON>} and keeps the response's
 * Content field. success passes that value on. fail instead reuses the shortUrl given to the
 * constructor, or builds a long link and asks AppShareController to shorten it, before it reports
 * task failure.
 */
package com.jh.common.share;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.control.AppShareController;
import com.jh.common.dto.UploadShareInfo;
import com.jh.common.utils.ShareUrls;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享数据上传
 *
 */
public class UploadShareTask extends BaseTask{
	private String content;
	
	private UploadShareInfo uploadShareInfo;
	
	private String url = ShareUrls.ShareURL();
	
	private String shortUrl;//刷新之前已经生成的短链接
	
	private UploadShareInfoCallBack callBack;
	
	public UploadShareTask(UploadShareInfo uploadShareInfo, String shortUrl,
			UploadShareInfoCallBack callBack) {
		super();
		this.uploadShareInfo = uploadShareInfo;
		this.shortUrl = shortUrl;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		if(callBack!=null){
			uploadShareInfo.setContent(callBack.onGetShareContent());
		}
		// With empty content, or when no web client can be had, doTask returns without a request
		// or an exception, so content stays null.
		if(!TextUtils.isEmpty(uploadShareInfo.getContent())){
			JHHttpClient client = null;
			try {
				client = ContextDTO.getWebClient();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
			if (client != null) {
				// Both timeouts are 10 seconds, given in milliseconds.
				client.setConnectTimeout(1000 * 10);
				client.setReadTimeout(1000 * 10);

				StringBuilder param = new StringBuilder();
				param.append("{\"param\":"); // 包装
				param.append(GsonUtil.format(uploadShareInfo));
				param.append("}");

				String jsonStr = client.request(url, param.toString());

				JSONObject json = null;
				try {
					json = new JSONObject(jsonStr);
					// Content holds the short link passed to onShortUrlSuccess on success; a nonzero
					// Code makes the task fail.
					boolean isSucess = json.getString("Code").equals("0");
					if (!isSucess) {
						throw new JHException();
					}
					content = json.getString("Content");
				} catch (JSONException e) {
					// 数据解析有异常
					throw new JHException();
				}
			}
		}
		
	}
	

	@Override
	public void success() {
		if(callBack!=null){
			callBack.onShortUrlSuccess(content);
			callBack.onTaskSuccess();
		}
		super.success();
	}
	@Override
	public void fail(String reason) {
		getShortUrl();
		super.fail(reason);
	}

	/**
	 * The callback sees one of three outcomes: a short link followed by onTaskFail,
	 * onShortUrlTaskFail alone when shortening fails, or onTaskFail alone when the record has no
	 * URL.
	 */
	private void getShortUrl() {
		// 用长链接接口获取短链
		if(!TextUtils.isEmpty(uploadShareInfo.getUrl())){
			if(TextUtils.isEmpty(shortUrl)){
				// The long link is the ShareAddr address, then "S?link=", then the Base64 of the
				// share URL's bytes in the platform default charset.
				String longUrlTemp = AddressConfig.getInstance().getAddress(
						"ShareAddr")
						+ "S?"
						+ "link="
						+ Base64Util.encode(uploadShareInfo.getUrl().getBytes());
				AppShareController.getInstance().getShortUrlByLongUrl(longUrlTemp, new AppShareController.ShortUrlCallback() {
					@Override
					public void onSuccess(String shortUrl) {
						if(callBack!=null){
							callBack.onShortUrlSuccess(shortUrl);
							callBack.onTaskFail();
						}
					}
					
					@Override
					public void onFail(Exception e) {
						if(callBack!=null){
							callBack.onShortUrlTaskFail();
						}
					}
				});
			}else{
				if(callBack!=null){
					callBack.onShortUrlSuccess(shortUrl);
					callBack.onTaskFail();
				}
			}
		}else{
			if(callBack!=null){
				callBack.onTaskFail();
			}
		}
	}
	
	
	public interface UploadShareInfoCallBack{
		String onGetShareContent ();
		void onShortUrlSuccess(String shortUrl);
		void onShortUrlTaskFail ();
		void onTaskSuccess();
		void onTaskFail ();
	}

}
