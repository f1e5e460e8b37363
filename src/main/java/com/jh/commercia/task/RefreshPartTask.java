package com.jh.commercia.task;

import android.content.Context;
import android.view.View;

import com.jh.app.util.BaseTask;
import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.PartListDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.db.PartListDBHelper;
import com.jh.commercia.db.RedPointManagement;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.jh.net.NetworkUtils;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Refreshes one column of the news home from the server: its news become the server's first
 * page; the paper's columns follow the server's, and another column whose news the server has
 * more of gets a red point. When getNetData says no, the columns stay as they are.
 */
public abstract class RefreshPartTask extends BaseTask {
	protected final Context context;
	protected int position;
	protected PartDTO part;
	protected List<PartDTO> parts;
	protected List<PartDTO> tempParts;
	protected final View view;
	protected final PullToRefreshView pull;
	protected final String paperId;
	protected List<PartDTO> newParts;
	protected boolean hasMessage;
	protected boolean hasChangePart;

	public RefreshPartTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pull, String paperId) {
		this.context = context;
		this.position = position;
		this.parts = parts;
		this.part = parts.get(position);
		this.tempParts = new ArrayList<PartDTO>(parts);
		this.view = view;
		this.pull = pull;
		this.paperId = paperId;
	}

	/**
	 * Whether the column's news are to be fetched from the server.
	 */
	protected boolean getNetData() {
		return true;
	}

	/**
	 * Runs on the main thread with the columns before and after the task.
	 */
	protected abstract void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> newParts, int newPosition,
			boolean hasMessage, boolean hasChangePart, List<ReturnNewsDTO> editList);

	@Override
	public void doTask() throws JHException {
		if (!getNetData()) {
			newParts = tempParts;
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new JHException("no_net");
		}
		PartListDTO fresh = HttpRequestUtil.getPartListDTO(paperId, 0);
		fresh.setPaperId(paperId);
		newParts = new ArrayList<PartDTO>();
		for (PartDTO freshPart : fresh.getPartList()) {
			int index = getPartIndex(freshPart.getPartId(), tempParts);
			PartDTO held = index < 0 ? null : tempParts.get(index);
			if (freshPart.getPartId().equals(part.getPartId()) || !partHasNews(held)) {
				newParts.add(freshPart);
				continue;
			}
			Set<String> heldIds = new HashSet<String>();
			for (ReturnNewsDTO news : held.getDefaultNews()) {
				heldIds.add(news.getNewsId());
			}
			int unseen = 0;
			for (ReturnNewsDTO news : freshPart.getDefaultNews()) {
				if (!heldIds.contains(news.getNewsId())) {
					unseen++;
				}
			}
			if (unseen > 0) {
				RedPointManagement.getInstance().addState(paperId, held.getPartId(), unseen);
			}
			held.setPartName(freshPart.getPartName());
			newParts.add(held);
		}
		int index = getPartIndex(part.getPartId(), newParts);
		if (index >= 0) {
			List<ReturnNewsDTO> news = newParts.get(index).getDefaultNews();
			hasMessage = !news.isEmpty() && (!partHasNews(part)
					|| !news.get(0).getNewsId().equals(part.getDefaultNews().get(0).getNewsId()));
			PartListDBHelper.getInstance().insertNewsIntoPart(news, part.getPartId());
		}
		hasChangePart = newParts.size() != tempParts.size();
		for (int i = 0; !hasChangePart && i < newParts.size(); i++) {
			hasChangePart = !newParts.get(i).getPartId().equals(tempParts.get(i).getPartId());
		}
		PartListDBHelper.getInstance().insertPartList(fresh);
	}

	/**
	 * The column at this position has been refreshed: it has no news left that it does not show.
	 */
	protected void setTwoLevelNotFirstIn(List<PartDTO> parts, int position) {
		if (parts != null && position < parts.size()) {
			RedPointManagement.getInstance().removeState(parts.get(position).getPartId());
		}
	}

	/**
	 * Ends the pull and the page's loading sign.
	 */
	protected void finishLoading() {
		if (pull != null) {
			pull.onHeaderRefreshComplete();
		}
		if (view != null) {
			view.findViewById(R.id.vpItemLoading).setVisibility(View.GONE);
		}
	}

	@Override
	public void success() {
		finishLoading();
		doTaskSuccess(tempParts, newParts, position, hasMessage, hasChangePart, null);
	}

	@Override
	public void fail(String errorMessage) {
		finishLoading();
	}

	public static boolean partHasNews(PartDTO part) {
		return part != null && part.getDefaultNews() != null && !part.getDefaultNews().isEmpty();
	}

	/**
	 * The position of the column with this id among the columns, or -1.
	 */
	public static int getPartIndex(String partId, List<PartDTO> parts) {
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).getPartId().equals(partId)) {
				return i;
			}
		}
		return -1;
	}
}
