/*
 * doTask reads the state into a field and success then passes it to the callback, so success must
 * come after doTask; fail passes the message on. The state is read for ContextDTO's current user,
 * not for a user chosen by the caller.
 */
package com.jh.commercia.task;

import android.app.Activity;

import com.jh.app.util.BaseTask;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.db.NewsPraiseStepDBHelper;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;

/**
 * Reads whether the user praised (1) or stepped on (2) the news item, 0 for neither, and hands it
 * to the callback.
 */
public class InitPraiseTask extends BaseTask {
	private final ReturnNewsDTO news;
	private final IAddResult result;
	private int state;

	public InitPraiseTask(Activity activity, ReturnNewsDTO news, IAddResult result) {
		this.news = news;
		this.result = result;
	}

	@Override
	public void doTask() throws JHException {
		// A synchronous database read, made through the same lock as the helper's writes; a
		// missing row gives 0.
		state = NewsPraiseStepDBHelper.getInstance().getPraiseStepState(news.getNewsId(),
				ContextDTO.getCurrentUserId());
	}

	@Override
	public void success() {
		result.success(state);
	}

	@Override
	public void fail(String errorMessage) {
		result.fail(errorMessage);
	}
}
