/*
 * Shows join-the-organisation requests for the signed-in admin and sends each agree or refuse
 * decision. Requests are read in pages from a local store by LoadApplyDataTask on a ten-slot
 * executor, merged into applyOrgList, and redrawn through notifyData on the main thread. Agreeing
 * starts when a result with code 105 returns a deptid: a server task joins the user, then a socket
 * message is sent. refuseApplyOrg sends the socket message directly. Each outgoing decision is
 * parked in tempMap or tempFailMap under a random id until sendSuccess or sendFail settles the row
 * and the stored record.
 */
package com.jh.ccp.org.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.org.adapter.ApproveMessageAdapter;
import com.jh.ccp.org.model.ApplyOrgList;
import com.jh.ccp.org.model.ApproveDTO;
import com.jh.ccp.org.model.JoinOrgDeptDTO;
import com.jh.ccp.org.model.JoinOrgDeptMainDTO;
import com.jh.ccp.org.model.JoinOrgDeptRep;
import com.jh.ccp.org.utils.callback.IApplyOrgAgreeMessageListener;
import com.jh.ccp.org.utils.callback.IApproveApplyOrgCallback;
import com.jh.ccp.org.utils.callback.INewApplyMessageListener;
import com.jh.ccp.org.utils.dao.ApplyMessageDao;
import com.jh.ccp.org.utils.task.ApproveApplyOrgTask;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 描述：审核加入组织的申请
 * 
 */
public class ApproveApplyOrgMessageActivity extends BaseActivity implements
		IApplyOrgAgreeMessageListener, INewApplyMessageListener {
	/**
	 * Load modes passed to the store and to LoadApplyDataTask.success: LOAD_FIRST replaces the
	 * list and LOAD_MORE appends an older page.
	 */
	private static final int LOAD_FIRST = 1;
	private static final int LOAD_REFRESH = 2;
	private static final int LOAD_MORE = 3;
	private ListView apporve_ll;
	private PullToRefreshView apporve_refresh_view;
	private ApproveMessageAdapter adapter;
	private List<ApplyOrgList> applyOrgList;
	private ConcurrenceExcutor excutor;
	private ApplyMessageDao applyMessageDao;
	private String ownerid;
	private String orgid;
	/**
	 * Agree decisions in flight, keyed by the random id sent with the socket message; sendSuccess
	 * and sendFail find an entry only when they receive that same id, and remove it once it is
	 * settled.
	 */
	private Map<String, ApplyOrgList> tempMap = new HashMap<String, ApplyOrgList>();
	/**
	 * Refuse decisions in flight, filled by refuseApplyOrg and keyed the same way as tempMap.
	 */
	private Map<String, ApplyOrgList> tempFailMap = new HashMap<String, ApplyOrgList>();
	public static int COUNT;
	protected TextView mHint;
	protected RelativeLayout mRlNoData;

	/**
	 * Created on the main thread, so the runnables that notifyData posts here run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FIRST) {
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("加入组织审核");
		setContentView(R.layout.activity_approve_message);
		// The organisation id is read from a bundled asset and scopes every local load.
		orgid = AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId");
		// Opening the screen dismisses the pending apply notifications.
		NotifcationUtils.getInstance(this).clearApplyMessage();
		excutor = new ConcurrenceExcutor(10);
		// Set before initView starts the first load, whose task reads them on another thread.
		applyMessageDao = ApplyMessageDao.getInstance(this);
		ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// initView must run before initData, because initData binds the adapter to the list and
		// the list view that initView creates.
		initView();
		initData();
		// From here until onDestroy this activity receives socket replies through sendSuccess and
		// sendFail, plus new-apply and other-admin events.
		CCPMessageHandler.getInstance().setApplyAgreeListener(this);
		CCPMessageHandler.getInstance().setNewApplyMessageListener(this);
	}

	private void setHide(String hide) {
		SpannableStringBuilder style = new SpannableStringBuilder(hide);
		mHint.setText(style);
	}

	private void initData() {
		COUNT = 0;
		adapter = new ApproveMessageAdapter(this, applyOrgList);
		apporve_ll.setAdapter(adapter);
		// Tapping the empty-state area retries the first load from time 0.
		mRlNoData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHide("数据加载中,请稍候……");
				getLocalData(0L, orgid, LOAD_FIRST);
			}
		});
	}

	private void initView() {
		mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
		mHint = (TextView) findViewById(R.id.tv_no_data_hint);
		setHide("数据加载中,请稍候……");
		applyOrgList = new ArrayList<ApplyOrgList>();
		apporve_ll = (ListView) findViewById(R.id.apporve_ll);
		initRefreshView();
	}

	/**
	 * Posting to the main-thread handler lets callers on socket or worker threads request a
	 * redraw.
	 */
	private void notifyData() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initRefreshView() {
		apporve_refresh_view = (PullToRefreshView) findViewById(R.id.apporve_refresh_view);
		apporve_refresh_view.onHeaderRefreshComplete(TimeUtils
				.formatDateTime(new Date(), mContext));
		apporve_refresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Blocks further footer loads until the task's success or fail clears the
						// flag.
						apporve_refresh_view.setNoAddMore(true);
						handler.sendEmptyMessageDelayed(88, 20000);
						// The last row's time is the paging cursor, so the next page starts after
						// it; with an empty list no task is started.
						if (applyOrgList.size() > 0) {
							ApplyOrgList lastItem = applyOrgList
									.get(applyOrgList.size() - 1);
							String reqDate = lastItem.getTime();
							excuteTask(new LoadApplyDataTask(reqDate, lastItem
									.getOrgid(), LOAD_MORE));
						}
					}
				});
		apporve_refresh_view.setNoRefresh(true);
		// The first load starts here, while onCreate is still running.
		getLocalData(0, orgid, LOAD_FIRST);

	}

	private void getLocalData(long time, String orgid, int loadType) {
		excuteTask(new LoadApplyDataTask(time + "", orgid, loadType));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBar Home icon Event(home)
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu selection reaches the superclass handler.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 105 is handled; it carries the chosen deptid and the serialized row
		// being agreed.
		switch (resultCode) {
		case 105:
			String id = data.getStringExtra("deptid");
			final ApplyOrgList tempItem = (ApplyOrgList) data
					.getSerializableExtra("agreeitem");
			JoinOrgDeptMainDTO mainDto = new JoinOrgDeptMainDTO();
			JoinOrgDeptDTO dto = new JoinOrgDeptDTO();
			dto.setOrgId(AppSystem.getInstance().readXMLFromAssets("appId.xml",
					"orgId"));
			dto.setDeptId(id);
			dto.setUserId(tempItem.getFromid());
			dto.setAccount(tempItem.getAccount());
			mainDto.setJoinOrgDeptDto(dto);
			// Copies tempItem's state onto the matching row while that row is still pending, so
			// the list shows the click at once.
			findItem(tempItem);
			notifyData();
			ApproveApplyOrgTask task = new ApproveApplyOrgTask(mainDto,
					new IApproveApplyOrgCallback() {
						private String touId;
						private String msgid;
						private String agree;

						@Override
						public void approveApplyOrgMessage(JoinOrgDeptRep res) {
							// The server join must succeed before the agree message is sent over
							// the socket; otherwise the row goes back to pending through sendFail.
							if (res != null && res.isIsSuccess()) {
								Log.e("ApproveApplyOrgMessageActivity",
										res.toString());
								touId = tempItem.getFromid();
								msgid = tempItem.getMsgid();
								ApproveDTO dto1 = new ApproveDTO();
								dto1.setAdminname(mContext.getSharedPreferences(
										"org_user_info", MODE_PRIVATE)
										.getString("name", ""));
								dto1.setFromid(tempItem.getFromid());
								dto1.setFromaccount(tempItem.getAccount());
								agree = "1";
								// A fresh id per send keys tempMap, so two decisions for the same
								// applicant do not share an entry.
								String joinid = UUID.randomUUID()
										.toString();
								tempItem.setRes(res);
								if (!tempMap.containsKey(joinid)) {
									tempMap.put(joinid, tempItem);
								}
								try {
									CCPSocketApi.getInstance(mContext)
											.applyJoinOrgAgree(touId,
													GsonUtil.format(dto1),
													ownerid, msgid, agree,
													joinid);
								} catch (GsonUtil.JSONException e) {
									// A JSON formatting error means nothing was sent, so the row
									// is reset at once.
									sendFail(joinid);
								}
							} else {
								// This key is never sent over the socket; it exists only so that
								// sendFail can find and reset the row.
								String failId = "failId_"
										+ UUID.randomUUID().toString();
								if (!tempMap.containsKey(failId)) {
									tempMap.put(failId, tempItem);
								}
								sendFail(failId);
							}
						}
					}, this);

			// hasTask keeps the same task from being queued twice.
			if (!excutor.hasTask(task)) {
				excutor.addTask(task);
			}

			break;
		}
	}

	@Override
	public void sendSuccess(final String msgid, String sendtime) {
		// The socket's answer arrives on its own thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The id decides the outcome: a tempMap hit is a confirmed agree (type 1) and a
				// tempFailMap hit is a confirmed refusal (type 0); unknown ids are ignored.
				if (tempMap.containsKey(msgid)) {
					notifyApproveSuccess(msgid, 1, "已同意", tempMap);
				} else if (tempFailMap.containsKey(msgid)) {
					notifyApproveSuccess(msgid, 0, "已拒绝", tempFailMap);
				}
			}
		});
	}

	/**
	 * Marks the parked item as decided, persists it through the DAO, mirrors it onto the visible
	 * row, shows a toast, then drops the map entry.
	 */
	private void notifyApproveSuccess(String msgid, int type, String toast,
			Map<String, ApplyOrgList> map) {
		ApplyOrgList orgItem = map.get(msgid);
		orgItem.setApproveType(type);
		orgItem.setAdminName(OrgUserInfoDTO.getInstance().getName());
		orgItem.setClick(false);
		applyMessageDao.updateApplyMessage(orgItem);
		JoinOrgDeptRep res = orgItem.getRes();
		String s = toast;
			// When the server reports the chosen department as missing, the toast says the user
			// was placed under the root department instead.
			if (res != null && "Dept Is Not EXISTS".equalsIgnoreCase(res.getStatusCode())) {
				s = "您选择的部门在后台已经删除，邀请人员已加入根部门下";
			}else {
				s = toast;
			}

		findItem(orgItem);
		BaseToastV.getInstance(mContext).showToastShort(s);
		// Removed last, so a repeated reply for the same id finds no entry.
		map.remove(msgid);

		notifyData();
	}

	/**
	 * Matches on orgid and fromid, ignoring case, and updates only the first matching row that is
	 * still pending; rows already decided are left as they are.
	 */
	private void findItem(ApplyOrgList info) {
		for (int i = 0; i < applyOrgList.size(); i++) {
			ApplyOrgList item = applyOrgList.get(i);
			if (info.getOrgid().equalsIgnoreCase(item.getOrgid())
					&& info.getFromid().equalsIgnoreCase(item.getFromid())) {
				// 2 = not yet approved
				if (item.getApproveType() == 2) {
					item.setApproveType(info.getApproveType());
					item.setClick(info.isClick());
					item.setAdminName(info.getAdminName());
					break;
				}
			}
		}
	}

	@Override
	public void sendFail(String msgid) {
		BaseToastV.getInstance(this).showToastShort("审核失败");
		// Resets the parked item to pending and unclicked; findItem then writes that onto a
		// matching row only if the row is still pending.
		if(msgid!= null&&tempMap.containsKey(msgid)){
			ApplyOrgList item = tempMap.get(msgid);
			item.setApproveType(2);
			item.setClick(false);
			findItem(item);
			tempMap.remove(msgid);
		}else if(msgid!= null&&tempFailMap.containsKey(msgid)){
			ApplyOrgList item = tempFailMap.get(msgid);
			item.setApproveType(2);
			item.setClick(false);
			findItem(item);
			tempFailMap.remove(msgid);
		}
		notifyData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listeners stops socket replies from reaching a finished activity.
		CCPMessageHandler.getInstance().setApplyAgreeListener(null);
		CCPMessageHandler.getInstance().setNewApplyMessageListener(null);
	}

	/**
	 * Reads one page from the local store in doTask on the executor; success or fail then updates
	 * the list and the refresh view.
	 */
	class LoadApplyDataTask extends BaseTask {
		private String time;
		private int loadType;
		private String orgid;
		private List<ApplyOrgList> list;

		public LoadApplyDataTask(String time, String orgid, int loadType) {
			this.time = time;
			this.loadType = loadType;
			this.orgid = orgid;
		}

		@Override
		public void doTask() throws JHException {
			// time is a cursor string: "0" for a first load, otherwise a row's time value.
			list = applyMessageDao.getApplyMessages(ownerid, time, orgid,
					loadType);
		}

		@Override
		public void fail(String errorMessage) {
			apporve_refresh_view.setNoAddMore(false);
			apporve_refresh_view.onFooterRefreshComplete();
			apporve_refresh_view.onHeaderRefreshComplete(TimeUtils
					.formatDateTime(new Date(), mContext));
		}

		@Override
		public void success() {
			apporve_refresh_view.setNoAddMore(false);
			apporve_refresh_view.onFooterRefreshComplete();
			// LOAD_FIRST clears first, so the addAll below replaces the list; LOAD_MORE keeps the
			// rows and the page is appended after them.
			if (loadType == LOAD_FIRST) {
				applyOrgList.clear();
			} else if (loadType == LOAD_MORE) {
			} else if (loadType == LOAD_REFRESH) {
				applyOrgList.addAll(0, list);
			}
			applyOrgList.addAll(list);
			// An empty result swaps the loading hint for the no-requests text and shows the empty
			// area, which stays tappable for a retry.
			if (applyOrgList.size() > 0) {
				mRlNoData.setVisibility(View.GONE);
			}else {
				setHide("您未收到加入组织的申请");
				mRlNoData.setVisibility(View.VISIBLE);
			}
			notifyData();
			apporve_refresh_view.onHeaderRefreshComplete(TimeUtils
					.formatDateTime(new Date(), mContext));
		}
	}

	/**
	 * 审核拒绝通知
	 * 
	 * @param item
	 */
	public void refuseApplyOrg(ApplyOrgList item) {
		// The id keys tempFailMap, so sendSuccess can tell this refusal apart from an agree.
		String joinid = UUID.randomUUID().toString();
		if (!tempFailMap.containsKey(joinid)) {
			tempFailMap.put(joinid, item);
		}
		// The row stays marked as clicked until the socket reply settles it.
		item.setClick(true);
		ApproveDTO dto1 = new ApproveDTO();
		dto1.setAdminname(mContext.getSharedPreferences("org_user_info",
				MODE_PRIVATE).getString("name", ""));
		dto1.setFromid(item.getFromid());
		dto1.setFromaccount(item.getAccount());
		try {
			// "0" is the refusal flag; the agree path sends "1".
			CCPSocketApi.getInstance(mContext).applyJoinOrgAgree(
					item.getFromid(), GsonUtil.format(dto1), ownerid,
					item.getMsgid(), "0", joinid);
		} catch (GsonUtil.JSONException e) {
			sendFail(joinid);
		}
	}

	@Override
	public void notifyView() {
		// Runs when a new apply message arrives; reloads as LOAD_FIRST, which replaces the list,
		// passing the last row's time or "0" when the list is empty.
		String time = "0";
		if (applyOrgList.size() > 0) {
			time = applyOrgList.get(applyOrgList.size() - 1).getTime();
		}
		excuteTask(new LoadApplyDataTask(time, orgid, LOAD_FIRST));
	}

	@Override
	public void notifyAdminApproveView(ApplyOrgList info) {
		// Applies another admin's decision to the first pending row from the same applicant;
		// unlike findItem, it does not compare orgid and is case-sensitive.
		for (ApplyOrgList item : applyOrgList) {
			if (item.getFromid().equals(info.getFromid())
					&& item.getApproveType() == 2) {
				item.setApproveType(info.getApproveType());
				item.setAdminName(info.getAdminName());
				notifyData();
				break;
			}

		}
	}
}
