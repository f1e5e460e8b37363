/*
 * Fetches the authors of one news item and hands the raw reply text to an IAddResult listener
 * without parsing it. doTask posts a JSON body with newsId and appId to the GetAuthorsByNewsId
 * service under the configured NewsAddress. Any exception there is rethrown as a JHException. The
 * fail callback reports the literal "fail" and hides the activity's loading indicator.
 */
package com.jh.commercia.task;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

public class GetAuthorInfosTask extends BaseActivityTask {

	private Context mContext;
	private String newsId;
	private IAddResult iAddResult;
	private String resultString;

	public GetAuthorInfosTask(Context activity, String newsId,
			IAddResult iAddResult) {
		// The context must be a BaseActivity; the cast here and the one in fail would throw
		// ClassCastException otherwise.
		super((BaseActivity) activity, null);
		this.iAddResult = iAddResult;
		mContext = activity;
		this.newsId = newsId;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("newsId", newsId);
			jsonObject.addProperty("appId", AppSystem.getInstance().getAppId());
			String url =  AddressConfig.getInstance().getAddress("NewsAddress");
			// The service path is appended directly to the NewsAddress value, so that address must
			// end with a separator.
			resultString = client.request(url + "Pelmedor.AMP.News.SV.EnterpriseSV.svc/GetAuthorsByNewsId", jsonObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (iAddResult != null) {
			iAddResult.fail("fail");
		}
		((BaseActivity) mContext).hideLoading();
	}

	@Override
	public void success() {
		super.success();
		if (iAddResult != null) {
			// Receives the unparsed response string stored by doTask.
			iAddResult.success(resultString);
		}
	}

}
