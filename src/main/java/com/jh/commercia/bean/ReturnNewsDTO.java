/*
 * Holds one news item's fields from the service, plus state the app adds: read status, favourite
 * date and the comments fetched so far. queryMoreNewsCommentList runs a fetch on the application's
 * thread pool, stores the result in returnCommentsDTO and then runs the caller's callback, which
 * reads the comments through getReturnCommentsDTO. Because returnCommentsDTO is transient, a
 * serialized and restored item holds no comments, and its next fetch starts from the first page.
 */
package com.jh.commercia.bean;

import android.app.Activity;

import com.jh.commercia.CommerciaApplication;
import com.jh.commercia.utils.HttpRequestUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * One news item of a column, as the news service lists it, with the state the app keeps for it.
 */
public class ReturnNewsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String newsId;
	private String title;
	private String detailUrl;
	private String shareUrl;
	private String partName;
	private String newsPhotoURL;
	private String newsUrlNew;
	private String authorityGroup;
	private int gold;
	/** 22 and 23 are advertisements, whose impressions are reported. */
	private int newsAdType;
	private int newsState;
	/** 4 once the detail page has been read. */
	private int status;
	private boolean result;
	private String error;
	private Date favoriteDate;
	/**
	 * Skipped when the item is serialized, so a deserialized copy holds no comments.
	 */
	private transient ReturnCommentsDTO returnCommentsDTO;

	/**
	 * Fetches the news item's comments off the main thread into getReturnCommentsDTO, then runs
	 * done, on the activity's main thread when onUiThread is set. refresh starts from the first
	 * page again instead of adding the next one.
	 */
	public void queryMoreNewsCommentList(final Activity activity, final Runnable done, final boolean refresh,
			final boolean onUiThread) {
		CommerciaApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Passing null asks for the first page; passing the held holder asks for the page
				// after it. With refresh false and comments already held, the held holder is
				// passed; with refresh true, null is passed whatever is held.
				ReturnCommentsDTO comments = HttpRequestUtil.getNewsComments(newsId,
						refresh || returnCommentsDTO == null ? null : returnCommentsDTO);
				// Set before done runs, so the callback reads the new comments through
				// getReturnCommentsDTO.
				returnCommentsDTO = comments;
				if (onUiThread) {
					// activity must not be null on this path; runOnUiThread queues done because
					// this code runs on a pool thread.
					activity.runOnUiThread(done);
				} else {
					// On this path done runs on the pool thread, so it must not touch views.
					done.run();
				}
			}
		});
	}

	public ReturnCommentsDTO getReturnCommentsDTO() {
		return returnCommentsDTO;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getNewsPhotoURL() {
		return newsPhotoURL;
	}

	public String getNewsUrlNew() {
		return newsUrlNew;
	}

	public void setAuthorityGroup(String authorityGroup) {
		this.authorityGroup = authorityGroup;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getNewsAdType() {
		return newsAdType;
	}

	public int getNewsState() {
		return newsState;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setFavoriteDate(Date favoriteDate) {
		this.favoriteDate = favoriteDate;
	}
}
