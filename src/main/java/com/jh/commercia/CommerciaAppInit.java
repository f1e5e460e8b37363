/*
 * Queues one task on ConcurrenceExcutor: doTask fetches and stores the paper's columns and the
 * first column's default news, and then success or fail reports to the result listener that
 * CommerciaApplication holds at that moment.
 */
package com.jh.commercia;

import android.app.Application;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.PartListDTO;
import com.jh.commercia.db.PartListDBHelper;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.component.AppInit;
import com.jh.exception.JHException;

/**
 * Start of the news component with the app: it fetches the columns of the app's paper and the
 * first column's news, keeps them, marks the first columns as fetched ("finish_firstParts" in
 * "startinitactivity") and tells the news home waiting for them.
 */
public class CommerciaAppInit implements AppInit {

	@Override
	public void initApp(final Application application, String config) {
		CommerciaApplication.getInstance(application);
		final String paperId = CommerciaApplication.getDefaultNewsId();
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			// Set by doTask and read by success, which passes the fetched list on.
			private PartListDTO partList;

			@Override
			public void doTask() throws JHException {
				partList = HttpRequestUtil.getPartListDTO(paperId, 0);
				partList.setPaperId(paperId);
				PartListDBHelper.getInstance().insertPartList(partList);
				// An empty column list is stored with no news.
				if (!partList.getPartList().isEmpty()) {
					PartDTO first = partList.getPartList().get(0);
					PartListDBHelper.getInstance().insertNewsIntoPart(first.getDefaultNews(), first.getPartId());
				}
			}

			@Override
			public void success() {
				// Mode 0 is private; the flag is written only on success, so a failed fetch leaves
				// it unset.
				application.getSharedPreferences("startinitactivity", 0).edit()
						.putBoolean("finish_firstParts", true).commit();
				// The listener is looked up when the task ends, so one set during the fetch still
				// gets the result; if none is set, nobody is told.
				IAddResult result = CommerciaApplication.getInstance(application).getFristPartNewsAddResult();
				if (result != null) {
					result.success(partList);
				}
			}

			@Override
			public void fail(String errorMessage) {
				IAddResult result = CommerciaApplication.getInstance(application).getFristPartNewsAddResult();
				if (result != null) {
					result.fail(errorMessage);
				}
			}
		});
	}
}
