/*
 * Compresses each given picture to the screen width and height held in CCPAppinit and hands the
 * results to the callback. doTask adds one PictrueInfo per input path, in input order, each
 * holding the compressed file's path. success then passes that list to callback.success.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.utils.FileUtils;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class NoticeCompressPic extends BaseTask {

	private String[] urls;
	private ITaskCallBack callback;
	private List<PictrueInfo> upPicPath = new ArrayList<PictrueInfo>();

	public NoticeCompressPic(ITaskCallBack callback, String... urls) {
		this.urls = urls;
		this.callback = callback;

	}

	@Override
	public void doTask() throws JHException {

		// With no urls the loop does not run and success still reports the empty list.
		for (int i = 0; i < urls.length; i++) {
			PictrueInfo info = new PictrueInfo();	
			
			String pPicPath = FileUtils.compressPic(
					urls[i], CCPAppinit.screenWidth,
					CCPAppinit.screenHeight);
			
			info.setUrl(pPicPath);
			upPicPath.add(info);
		}

	}

	@Override
	public void fail(String str) {

		super.fail(str);

	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.success(upPicPath);
		}
	}

}
