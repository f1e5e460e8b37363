/*
 * The shown rows live in the adapter's own notice list, which show() extends from the local
 * NoticeMainDao store. The server tasks only fill that store, and their callbacks then read it
 * again. On opening, stored rows show at once; when NoticeGetNewByUserTask succeeds, the list is
 * cleared and reloaded. A footer pull asks UserNoticeGetTask for the page older than the last row,
 * then appends stored rows older than it.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.jh.ccp.adapter.PersonalShareAdapter;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeListReqDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticeGetNewByUserTask;
import com.jh.ccp.dao.task.UserNoticeGetTask;
import com.jh.ccp.utils.TimeUtils;
import com.jh.common.about.view.PullToRefreshView;
import com.pelmedor.commonlib.R;

import java.util.Arrays;
import java.util.List;

/**
 * A user's album (extra "userid"): their notices, newest first, each day's first row with its
 * date; the newest come from the server on opening, older ones at the end of the list.
 */
public class PersonalShareActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Page size for both the server requests and the local reads.
	 */
	private static final int PAGE_COUNT = 10;
	private PersonalShareAdapter adapter;
	private PullToRefreshView refreshView;
	private String authorId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_share);
		mActionBar.setTitle(R.string.str_personal_share);
		authorId = getIntent().getStringExtra("userid");
		refreshView = (PullToRefreshView) findViewById(R.id.personal_refresh_view);
		// Pull-down refresh is off, so only the footer loads more.
		refreshView.setNoRefresh(true);
		refreshView.setOnFooterRefreshListener(this);
		adapter = new PersonalShareAdapter(this);
		((ListView) findViewById(R.id.lv_personal_share)).setAdapter(adapter);
		// Shows what is already stored before the server answers; Long.MAX_VALUE puts no time
		// bound on the first page.
		show(Long.MAX_VALUE);
		excuteTask(new NoticeGetNewByUserTask(request(0), new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				// Clears before reading again, or the first page would appear twice.
				adapter.getNoticeList().clear();
				show(Long.MAX_VALUE);
			}
		}));
	}

	/**
	 * One page request: the asking user, whose notices, the time bound and PAGE_COUNT. The first
	 * load passes 0; later pages pass the oldest row's time.
	 */
	private NoticeListReqDTO request(long time) {
		NoticeListReqDTO req = new NoticeListReqDTO();
		req.getNoticepara().setUserId(OrgUserInfoDTO.getInstance().getUserId());
		req.getNoticepara().setAuthorId(authorId);
		req.getNoticepara().setTime(time);
		req.getNoticepara().setCount(PAGE_COUNT);
		return req;
	}

	/** Adds the stored notices before time, and marks the rows that begin a day. */
	private void show(long time) {
		List<NoticeContentDTO> list = adapter.getNoticeList();
		list.addAll(NoticeMainDao.getInstance(this).getNotieListForUser(authorId, time, PAGE_COUNT));
		// Null at the start, so the first row always shows its date. Days are compared in list
		// order, so notices of today, today and yesterday get true, false, true.
		String[] lastDay = null;
		for (NoticeContentDTO notice : list) {
			String[] day = TimeUtils.formatDate(notice.getNoticeTime(), this);
			notice.setShowDate(!Arrays.equals(day, lastDay));
			lastDay = day;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		List<NoticeContentDTO> list = adapter.getNoticeList();
		// An empty list gives Long.MAX_VALUE, so the read starts from the newest.
		final long oldest = list.isEmpty() ? Long.MAX_VALUE : list.get(list.size() - 1).getNoticeTime().getTime();
		excuteTask(new UserNoticeGetTask(request(oldest), new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				refreshView.onFooterRefreshComplete();
				// Appends only rows older than the last one shown, so the rows already there are
				// not repeated.
				show(oldest);
			}

			@Override
			public void fail() {
				// The footer spinner stops on failure too, and no rows are added.
				refreshView.onFooterRefreshComplete();
			}
		}));
	}

	/** A notice's details came back (1002 changed, 1001 deleted): the rows as stored now. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1001 || resultCode == 1002) {
			// Reads again from the first page only, so rows that earlier footer pulls loaded
			// beyond it drop out.
			adapter.getNoticeList().clear();
			show(Long.MAX_VALUE);
		}
	}
}
