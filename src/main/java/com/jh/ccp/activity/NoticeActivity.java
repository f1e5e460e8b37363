/*
 * Keeps the adapter's notice list as a view of the local store. showLocal re-reads NoticeMainDao,
 * and the server tasks for pulling down, pulling up and new notices fill the store before the list
 * is re-read or extended. Praises and comments change the store and the shown notice first, then
 * are queued on ConcurrenceExcutor with a DeletedOnServer callback. The delete broadcast and the
 * publish callback also change or reload the list. isForeign and userId are fixed in onCreate and
 * scope every store query.
 */
package com.jh.ccp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.adapter.NoticeAdapter;
import com.jh.ccp.adapter.NoticeMessageAdapter;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeListReqDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticeCommentTask;
import com.jh.ccp.dao.task.NoticeGetNewTask;
import com.jh.ccp.dao.task.NoticeLoadTask;
import com.jh.ccp.dao.task.NoticePraiseTask;
import com.jh.ccp.dao.task.NoticeRefreshTask;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.UserInfoUtil;
import com.jh.ccp.view.ShareEditView;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.util.GUID;
import com.pelmedor.commonlib.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The notices of the org ("组织内容共享"): the newest come from the server on opening and on a pull
 * down, older ones at the end of the list; praise, comment and reply happen in the list, the
 * publish button opens {@link PublishNoticeActivity}. In the foreign mode of
 * {@link CCPAppinit#isNoticeForeign()} the same list shows the foreign notices.
 */
public class NoticeActivity extends BaseActivity implements ShareEditView.OnSendListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Page size for every server request and store read, and the smallest number showLocal
	 * reloads.
	 */
	private static final int PAGE_COUNT = 10;
	private NoticeAdapter adapter;
	private PullToRefreshView refreshView;
	private ListView listView;
	private ShareEditView editView;
	private TextView messageHeader;
	private View noData;
	/**
	 * Read once in onCreate, so a mode change made while the screen is open only applies after it
	 * reopens.
	 */
	private boolean isForeign;
	private String userId;
	/** The notice that the comment bar answers, and the user it replies to (null for none). */
	private NoticeContentDTO commentNotice;
	private String replyUid;

	/**
	 * Removes every row whose id matches the broadcast notice; getNoticeList is changed in place,
	 * then redrawn.
	 */
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NoticeContentDTO deleted = (NoticeContentDTO) intent.getSerializableExtra("delete_notice");
			for (Iterator<NoticeContentDTO> it = adapter.getNoticeList().iterator(); it.hasNext();) {
				if (it.next().getId().equals(deleted.getId())) {
					it.remove();
				}
			}
			adapter.notifyDataSetChanged();
			setVisible();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mActionBar.setTitle(R.string.str_notice_in_org);
		isForeign = CCPAppinit.getInstance(this).isNoticeForeign();
		userId = OrgUserInfoDTO.getInstance().getUserId();
		refreshView = (PullToRefreshView) findViewById(R.id.notice_refresh_view);
		listView = (ListView) findViewById(R.id.lv_notice);
		editView = (ShareEditView) findViewById(R.id.editview);
		noData = findViewById(R.id.tv_no_data);
		messageHeader = (TextView) findViewById(R.id.tv_notice_message);
		messageHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessages();
			}
		});
		findViewById(R.id.bt_publish_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PublishNoticeActivity.class));
			}
		});
		editView.setOnSendListener(this);
		adapter = new NoticeAdapter(this);
		adapter.setClickPraise(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.getPopupWindow().dismiss();
				praise(adapter.getPopupwindowNotice());
			}
		});
		listView.setAdapter(adapter);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Whatever the outcome of a published notice, the list is re-read from the store; the
		// callback is cleared in onDestroy.
		CCPAppinit.getInstance(this).setSendNoticeCallBack(new ITaskCallBack() {
			@Override
			public void success() {
				showLocal();
			}

			@Override
			public void fail() {
				showLocal();
			}

			@Override
			public void fail(Object obj) {
				showLocal();
			}
		});
		// Registered here and unregistered in onDestroy, so deletions arrive for the whole life of
		// the screen.
		registerReceiver(deleteReceiver, new IntentFilter("com.jh.ccp.delete_notice"));
		// Stored notices show at once, before the header refresh for the server's newest page.
		showLocal();
		setMessageHeader();
		refreshView.headerRefreshing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLocal();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(deleteReceiver);
		CCPAppinit.getInstance(this).setSendNoticeCallBack(null);
		super.onDestroy();
	}

	/** Shows the stored notices, as many as the list held (a page at least), newest first. */
	private void showLocal() {
		// Reloads as many as are shown, so scrolled-in pages stay: 23 shown reloads 23, and an
		// empty list reloads 10. The adapter's own list is cleared and refilled.
		int count = Math.max(PAGE_COUNT, adapter.getNoticeList().size());
		List<NoticeContentDTO> notices = NoticeMainDao.getInstance(this).getNotieList(Long.MAX_VALUE, count, isForeign);
		adapter.getNoticeList().clear();
		adapter.getNoticeList().addAll(notices);
		adapter.notifyDataSetChanged();
		setVisible();
	}

	/**
	 * Time 0 asks for the newest page, the oldest shown time for the page before it, and the
	 * newest shown time for what came after.
	 */
	private NoticeListReqDTO request(long time) {
		NoticeListReqDTO req = new NoticeListReqDTO();
		req.getNoticepara().setUserId(userId);
		req.getNoticepara().setTime(time);
		req.getNoticepara().setCount(PAGE_COUNT);
		return req;
	}

	/** Pull down: the newest page from the server. */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// On success the store holds the new page and is re-read; on failure only the header
		// stops, and the rows stay as they were.
		excuteTask(new NoticeRefreshTask(request(0), new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				refreshView.onHeaderRefreshComplete();
				showLocal();
			}

			@Override
			public void fail() {
				refreshView.onHeaderRefreshComplete();
			}
		}));
	}

	/** Pull up at the end: the page before the oldest notice shown. */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		List<NoticeContentDTO> list = adapter.getNoticeList();
		// Rows are newest first, so the last is the oldest; with no rows, Long.MAX_VALUE sets no
		// upper time bound.
		final long oldest = list.isEmpty() ? Long.MAX_VALUE : list.get(list.size() - 1).getNoticeTime().getTime();
		excuteTask(new NoticeLoadTask(request(oldest), new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				refreshView.onFooterRefreshComplete();
				// Appends the store's next 10 older than oldest, which was captured before the
				// request.
				adapter.getNoticeList().addAll(NoticeMainDao.getInstance(mContext).getNotieList(oldest, PAGE_COUNT, isForeign));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail() {
				refreshView.onFooterRefreshComplete();
			}
		}));
	}

	/** A new notice was pushed: fetches those after the newest shown (and drops the deleted). */
	public void updataNow() {
		List<NoticeContentDTO> list = adapter.getNoticeList();
		// The first row is the newest; an empty list asks with 0, like a pull down, and the whole
		// list is re-read afterwards.
		long newest = list.isEmpty() ? 0 : list.get(0).getNoticeTime().getTime();
		excuteTask(new NoticeGetNewTask(request(newest), new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				showLocal();
			}
		}));
	}

	/** Shows how many comments and praises on one's notices came since they were last read. */
	public void setMessageHeader() {
		long showTime = StoreUtils.getInstance().getNoticeMessageShowTime(this, userId);
		// Counts entries since the saved show time; 0 hides the header.
		int count = NoticeMainDao.getInstance(this).getNoticeMessageCount(userId, showTime, isForeign);
		messageHeader.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		messageHeader.setText(getString(R.string.str_notice_new_message, count));
	}

	/** The comments and praises on one's notices; one opens its notice, ready to reply. */
	private void showMessages() {
		// Saving now as the show time restarts the header count at 0.
		StoreUtils.getInstance().setNoticeMessageShowTime(this, userId, System.currentTimeMillis());
		messageHeader.setVisibility(View.GONE);
		final List<NoticeMessage> messages = NoticeMainDao.getInstance(this).getNoitceMessage(userId, 50, isForeign);
		final Dialog dialog = new Dialog(this);
		ListView list = new ListView(this);
		list.setAdapter(new NoticeMessageAdapter(this, messages));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				NoticeMessage message = messages.get(position);
				// A message whose notice is no longer stored only closes the dialog; otherwise the
				// details open with the message's user id.
				NoticeContentDTO notice = NoticeMainDao.getInstance(mContext).getNoticeById(message.getNoticeid());
				if (notice != null) {
					Intent intent = new Intent(mContext, ShareDetailsActivity.class);
					intent.putExtra("notice", notice);
					intent.putExtra("noticeMessage", message.getUserid());
					startActivity(intent);
				}
			}
		});
		dialog.setContentView(list);
		dialog.show();
	}

	/** The list's empty view after a change (a notice deleted). */
	public void setVisible() {
		noData.setVisibility(adapter.getNoticeList().isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Sends a failed notice again (its row's resend button). */
	public void adapterSendNotice(NoticeContentDTO notice) {
		CCPAppinit.getInstance(this).sendNotice(notice);
	}

	/** Opens the comment bar for the notice, as a reply to replyUid when it is not null. */
	public void sendComment(NoticeContentDTO notice, String replyUid) {
		// Status code 4 blocks commenting with a login prompt, and the bar stays hidden.
		if (StoreUtils.getInstance().getUserStatusCode(this, userId) == 4) {
			showToast(R.string.str_please_login_to_comment);
			return;
		}
		// onSend reads both fields, so it depends on this method having shown the bar first.
		commentNotice = notice;
		this.replyUid = replyUid;
		editView.setVisibility(View.VISIBLE);
		editView.setHint(replyUid == null ? getString(R.string.str_comment)
				: getString(R.string.str_reply_to) + UserInfoUtil.getInstance(this).getNoticeWriter(replyUid, true) + ":");
		editView.editTextRequestFocus();
	}

	@Override
	public void onSend(String content) {
		// Blank runs are normalised first; text that is empty after trimming is refused, and the
		// bar stays open.
		String text = StringUtils.regexBlank(content);
		if (TextUtils.isEmpty(text.trim())) {
			showToast(R.string.str_content_cannot_be_empty);
			return;
		}
		editView.setVisibility(View.GONE);
		// Given its own GUID and sendState false, the comment is stored and added to the shown
		// notice, so it appears before the server answers.
		NoticeCommentDTO comment = new NoticeCommentDTO();
		comment.setId(GUID.getGUID());
		comment.setNoticeId(commentNotice.getId());
		comment.setCometUsrId(userId);
		comment.setCometContent(text);
		comment.setCometTime(new Date());
		comment.setReplyuid(replyUid);
		comment.setSendState(false);
		NoticeCommentDao.getInstance(this).addNoticeComment(comment);
		commentNotice.getNoticeComment().add(comment);
		adapter.notifyDataSetChanged();
		NoticeCommentReqDTO req = new NoticeCommentReqDTO();
		req.setCusCommentDto(comment);
		// If the server reports the notice gone, DeletedOnServer's fail(Object) drops
		// commentNotice.
		ConcurrenceExcutor.getInstance().appendTask(new NoticeCommentTask(req, new DeletedOnServer(commentNotice)));
	}

	/** Praises the notice, or takes one's praise back; stored first, then sent. */
	private void praise(NoticeContentDTO notice) {
		NoticePraiseDao praiseDao = NoticePraiseDao.getInstance(this);
		NoticePraiseDTO praise = praiseDao.getNoticePraise(userId, notice.getId());
		// Issupport 0 means praised: a first praise is created as 0, and an existing one flips, 0
		// to 1 (taken back) or 1 to 0.
		if (praise == null) {
			praise = new NoticePraiseDTO();
			praise.setSupport_UId(userId);
			praise.setNoticeId(notice.getId());
			praise.setIssupport(0);
		} else {
			praise.setIssupport(praise.getIssupport() == 0 ? 1 : 0);
		}
		praise.setSupportTime(System.currentTimeMillis());
		praiseDao.addNoticePraise(praise);
		// All of the user's entries leave the shown list, so at most one remains; it is re-added
		// only when the praise is now on.
		for (Iterator<NoticePraiseDTO> it = notice.getNoticeSupport().iterator(); it.hasNext();) {
			if (userId.equals(it.next().getSupport_UId())) {
				it.remove();
			}
		}
		if (praise.getIssupport() == 0) {
			notice.getNoticeSupport().add(praise);
		}
		adapter.notifyDataSetChanged();
		// Sent after the store and the row change, so the row updates at once.
		ConcurrenceExcutor.getInstance().appendTask(new NoticePraiseTask(praise, new DeletedOnServer(notice)));
	}

	/** The server's answer that the notice is gone: it leaves the list and the store. */
	private class DeletedOnServer extends ITaskCallBack {
		private final NoticeContentDTO notice;

		DeletedOnServer(NoticeContentDTO notice) {
			this.notice = notice;
		}

		@Override
		public void success() {
			// Success only redraws the list.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void fail(Object obj) {
			showToast(R.string.str_toast_the_micro_share_has_been_deleted);
			// The notice is deleted from the store as well as the list, so the next showLocal does
			// not bring it back.
			NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
			adapter.getNoticeList().remove(notice);
			adapter.notifyDataSetChanged();
			setVisible();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open comment bar first; only the next press leaves the screen.
		if (editView.getVisibility() == View.VISIBLE) {
			editView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
