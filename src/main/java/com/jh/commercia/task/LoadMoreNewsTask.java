/*
 * Fetches the page that follows the column's current news, appends the items not already shown and
 * saves the merged list to the database. It stops the pull view's footer when loading ends.
 */
package com.jh.commercia.task;

import android.content.Context;
import android.view.View;

import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.db.PartListDBHelper;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.jh.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds the column's next page of news from the server to the news it shows.
 */
public class LoadMoreNewsTask extends RefreshPartTask {

	public LoadMoreNewsTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pull, String paperId) {
		super(context, position, parts, view, pull, paperId);
	}

	@Override
	public void doTask() throws JHException {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// Fails before any request when offline, so the column and the database stay
			// unchanged.
			throw new JHException("no_net");
		}
		// A copy, so the column's list is not changed until the merged list is set.
		List<ReturnNewsDTO> shown = new ArrayList<ReturnNewsDTO>(part.getDefaultNews());
		// The number of items already shown is passed as the offset; with 20 shown, 20 is passed.
		List<ReturnNewsDTO> more = HttpRequestUtil.getMoreNews(part.getPartId(), shown.size());
		Set<String> ids = new HashSet<String>();
		for (ReturnNewsDTO news : shown) {
			ids.add(news.getNewsId());
		}
		for (ReturnNewsDTO news : more) {
			// Set.add returns false for an id already seen, so items already shown and items
			// repeated within the new page are skipped. hasMessage becomes true only when at least
			// one new item is added.
			if (ids.add(news.getNewsId())) {
				shown.add(news);
				hasMessage = true;
			}
		}
		// The merged list is set and saved even when nothing new came.
		part.setDefaultNews(shown);
		PartListDBHelper.getInstance().insertNewsIntoPart(shown, part.getPartId());
		newParts = parts;
	}

	@Override
	protected void finishLoading() {
		if (pull != null) {
			// pull can be null, when the page has no pull view.
			pull.onFooterRefreshComplete();
		}
	}

	@Override
	protected void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> newParts, int newPosition,
			boolean hasMessage, boolean hasChangePart, List<ReturnNewsDTO> editList) {
	}
}
