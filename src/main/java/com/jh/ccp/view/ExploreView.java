/*
 * Shows the explore menu, built from an inflated ScrollView whose entries open other screens. At
 * construction it reads the user's stored status codes. Those codes decide which entries and "new"
 * badges appear, and initcommonlibView then hides most entries again. The host passes each
 * incoming MicroShareDTO to showShareRemind, which updates the badges, stored sender ids, times
 * and the header avatar, and returns 0 or 1. The flags isNoticeNew and isNoticeForeignNew record
 * pending badges, and the hide methods clear them. Badge totals go to the home screen through
 * casts of the context to HomePagerActivity, so this view must live in that activity.
 */
package com.jh.ccp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.AboutActivity;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.activity.FeaturesActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LocalContactsActivity;
import com.jh.common.login.LoginActivity;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.activity.PersonalInfoActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.activity.ShareAppActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.activity.ShareLinkActivity;
import com.jh.ccp.bean.MicroShareDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticeGetByIdTask;
import com.jh.ccp.org.activity.ApplyOrgActivity;
import com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity;
import com.jh.ccp.org.utils.OrgStatusUtil;
import com.jh.ccp.utils.HttpUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.square.cache.MessageSharePreference;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.GoldMainActivity;

public class ExploreView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private View mVMicro;
	private View mVAddFriends, mVAddFriendsApply;
	private View mPersonalInfo, mMyGold, mSetting, mShareApp, mApplyOrg,
			mForeignMicroShare, mMyOrder, mFeatures, mAbout;
	private View mAddFriends, mAddFriendsApply;
	private View mCreateApp;

	private HeaderView mHeaderView;
	private TextView mMesNum;

	private View mRlShareNew, mForeignNew;
	/**
	 * Status code read for the org user's id. It decides whether the apply-org entry is shown, and
	 * what its click does: 3 starts an application and 4 asks the user to log in.
	 */
	private int userCode;

	/**
	 * One Intent carrying FLAG_ACTIVITY_NEW_TASK is shared by most click branches, which only swap
	 * its target class with setClass before launching.
	 */
	private Intent intent;
	/**
	 * Status code read for ContextDTO's user id rather than the org user's id. It picks the
	 * entries and badges set up in initView and how showShareRemind scores new notices.
	 */
	private int userFlag;

	/**
	 * True while the internal-share badge is pending. Clicks and the hide methods clear it.
	 */
	private boolean isNoticeNew;
	private boolean isNoticeForeignNew;
	private String userid;
	/**
	 * Built with no looper argument, so it is bound to the thread that constructs the view. The
	 * notice-count callback posts to it so that view updates run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Last counts passed through setShareNum. countForeign changes only there and is added to the
	 * internal count for the home screen tag.
	 */
	private int countNotice;
	private int countForeign;
	/**
	 * Read once per instance from appId.xml in assets. When the value is "1", the switch in
	 * initView makes the outside-share entry visible.
	 */
	private boolean isThePublic = "1".equals(AppSystem.getInstance()
			.readXMLFromAssets("appId.xml", "publicCCP"));

	public ExploreView(Context context) {
		super(context);
		initView(context);
	}

	public ExploreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public ExploreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Every view the badge helpers touch (mRlShareNew, mHeaderView, mForeignNew) is looked up
	 * before the switch calls setNoticeNew or setForeignNoticeNew.
	 */
	private void initView(Context ctx) {
		this.mContext = ctx;
		userCode = StoreUtils.getInstance().getUserStatusCode(mContext,
				OrgUserInfoDTO.getInstance().getUserId());
		intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ScrollView exploreView = (ScrollView) View.inflate(mContext,
				R.layout.view_explore_view, null);

		mVMicro = exploreView.findViewById(R.id.micro_share);
		mPersonalInfo = exploreView.findViewById(R.id.personal_info);
		mMyGold = exploreView.findViewById(R.id.my_gold);
		mShareApp = exploreView.findViewById(R.id.share_app);
		mApplyOrg = exploreView.findViewById(R.id.apply_org_ll);
		// Visible only when the code is neither 1 nor 2 and OrgStatusUtil reports 1.
		// initcommonlibView later hides the entry anyway.
		if (userCode != 1
				&& userCode != 2
				&& (OrgStatusUtil.getInstance().getOrgStatus() == 1)) {
			mApplyOrg.setVisibility(View.VISIBLE);
		} else {
			mApplyOrg.setVisibility(View.GONE);
		}

		mSetting = exploreView.findViewById(R.id.setting);
		mMyOrder = exploreView.findViewById(R.id.my_order);
		mFeatures = exploreView.findViewById(R.id.function_features);
		mAbout = exploreView.findViewById(R.id.about);
		mForeignMicroShare = exploreView.findViewById(R.id.foreign_micro_share);
		mForeignNew = exploreView.findViewById(R.id.foreign_iv_share_new);

		TextView view = (TextView) exploreView.findViewById(R.id.tv_foreign);

		// Colleague entries are looked up and wired only when adding employees is allowed.
		// Otherwise mAddFriends and mAddFriendsApply stay null, which is why initcommonlibView
		// null-checks them.
		if(OrgUserInfoDTO.getInstance().isHasAddEmployee()){
		// 我的同事 我的同事申请
		mAddFriends = exploreView.findViewById(R.id.my_add_friends);
		mVAddFriends = exploreView.findViewById(R.id.v_add_friends);
		mAddFriendsApply = exploreView.findViewById(R.id.my_add_friends_apply);
		mVAddFriendsApply = exploreView
				.findViewById(R.id.v_add_friends_apply);
		mAddFriends.setVisibility(View.VISIBLE);
		mVAddFriends.setVisibility(View.VISIBLE);
		mAddFriendsApply.setVisibility(View.VISIBLE);
		mVAddFriendsApply.setVisibility(View.VISIBLE);
		mAddFriends.setOnClickListener(this);
		mAddFriendsApply.setOnClickListener(this);
		}
		mVMicro.setOnClickListener(this);
		mPersonalInfo.setOnClickListener(this);
		mMyGold.setOnClickListener(this);
		mShareApp.setOnClickListener(this);
		mApplyOrg.setOnClickListener(this);

		mSetting.setOnClickListener(this);
		mMyOrder.setOnClickListener(this);
		mFeatures.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mForeignMicroShare.setOnClickListener(this);

		// 通知提示
		mHeaderView = (HeaderView) exploreView.findViewById(R.id.hv_user);
		mMesNum = (TextView) exploreView.findViewById(R.id.tv_mes_num);
		mRlShareNew = exploreView.findViewById(R.id.iv_share_new);
		// 如果有新通知，则显示新通知icon
		userid = OrgUserInfoDTO.getInstance().getUserId();
		userFlag = StoreUtils.getInstance().getUserStatusCode(mContext,
				ContextDTO.getUserId());
		// With flag 1, only the internal badge is checked and the outside entry is hidden. With 2,
		// both badges are checked and the outside entry follows isThePublic. With any other value,
		// only the outside badge is checked, and the micro share, personal, gold, order and
		// features entries are hidden.
		switch (userFlag) {
		case 1:
			setNoticeNew();
			mForeignMicroShare.setVisibility(View.GONE);
			break;
		case 2:
			setNoticeNew();
			setForeignNoticeNew();
			if (isThePublic) {
				mForeignMicroShare.setVisibility(View.VISIBLE);
			} else {
				mForeignMicroShare.setVisibility(View.GONE);
			}
			break;
		default:
			setForeignNoticeNew();
			mVMicro.setVisibility(View.GONE);
			mPersonalInfo.setVisibility(View.GONE);
			mMyGold.setVisibility(View.GONE);
			mMyOrder.setVisibility(View.GONE);
			mFeatures.setVisibility(View.GONE);
			if (isThePublic) {
				mForeignMicroShare.setVisibility(View.VISIBLE);
			} else {
				mForeignMicroShare.setVisibility(View.GONE);
			}
			break;
		}
		// Runs after the switch, so its GONE settings override what the switch made visible.
		// mVMicro is the one menu entry it leaves as set.
		initcommonlibView();
		addView(exploreView);
	}

	private void initcommonlibView() {
		mPersonalInfo.setVisibility(View.GONE);
		mMyGold.setVisibility(View.GONE);
		mShareApp.setVisibility(View.GONE);
		mApplyOrg.setVisibility(View.GONE);
		mSetting.setVisibility(View.GONE);
		mMyOrder.setVisibility(View.GONE);
		mFeatures.setVisibility(View.GONE);
		mAbout.setVisibility(View.GONE);
		mForeignMicroShare.setVisibility(View.GONE);
		if(mAddFriends!=null)
			mAddFriends.setVisibility(View.GONE);
		if(mAddFriendsApply!=null)
			mAddFriendsApply.setVisibility(View.GONE);
	}

	/**
	 * Acts only when the stored "shown" state is false. It then tags the home tab, sets the flag,
	 * shows the badge and loads the last sender's id for the avatar. When UserInfoDao has no
	 * record, the raw id is passed as the name with resource 0, so HeaderView shows its last
	 * character: "u42" shows "2".
	 */
	private void setNoticeNew() {
		boolean isShowNotice = StoreUtils.getInstance().getNoticeNewShow(
				mContext, userid);
		if (!isShowNotice) {
			((HomePagerActivity) mContext).setShateTag();
			isNoticeNew = true;
			mRlShareNew.setVisibility(View.VISIBLE);
			String noticeMessageLast = StoreUtils.getInstance()
					.getNoticeMessageLast(mContext, userid);
			UserInfoDTO userInfo = UserInfoDao
					.getInstance(mContext)
					.getUserInfo(noticeMessageLast);
			if(userInfo != null){
				mHeaderView.setImageResource(userInfo.getHeaderIcon(), userInfo.getName());
			}else {
				if(!isNoticeNew){
					mRlShareNew.setVisibility(View.GONE);
				}else{
					mHeaderView.setImageResource(0, noticeMessageLast);
				}
			}
		}

	}

	/**
	 * When the preference reports a pending message, this shows the outside badge, sets the flag
	 * and tags the home tab. Otherwise it hides the badge but leaves the flag unchanged.
	 */
	private void setForeignNoticeNew() {
		MessageSharePreference prefer = new MessageSharePreference(mContext);
		boolean isShowForeign = prefer.hasMessage();
		if (isShowForeign) {
			((HomePagerActivity) mContext).setShateTag();
			mForeignNew.setVisibility(View.VISIBLE);
			isNoticeForeignNew = true;
		} else {
			mForeignNew.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mVMicro) {// 组织内容共享
			// The flag is cleared before hideShareRemind so that call hides this badge. It also
			// cancels the home tab tag if the outside flag is false too.
			isNoticeNew = false;
			hideShareRemind();
			// The notice screen opens only when external storage is mounted. Otherwise a toast is
			// shown, although the badge has already been cleared.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent.setClass(getContext(), NoticeActivity.class);
				// 重置对是否接收组织外内容的标示
				CCPAppinit.getInstance(getContext()).setNoticeForeign(false);
				mContext.startActivity(intent);
			} else {
				BaseToastV
						.getInstance(getContext())
						.showToastShort(
								getContext().getString(
										R.string.str_toast_no_storage_hide));
			}
		} else if (v == mForeignMicroShare) {// 组织外内容共享
			isNoticeForeignNew = false;
			hideShareRemind();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent.setClass(getContext(),
						com.jh.square.activity.NoticeActivity.class);
				// 设置是否接收组织外内容的标示
				CCPAppinit.getInstance(getContext()).setNoticeForeign(true);
				mContext.startActivity(intent);
			} else {
				BaseToastV
						.getInstance(getContext())
						.showToastShort(
								getContext().getString(
										R.string.str_toast_no_storage_hide));
			}
		} else if (v == mPersonalInfo) {
			intent.setClass(getContext(), PersonalInfoActivity.class);
			mContext.startActivity(intent);
		} else if (v == mMyGold) {
			GoldMainActivity.startGoldApp(mContext);
		} else if (v == mSetting) {
			intent.setClass(getContext(), SettingActivity.class);
			mContext.startActivity(intent);
		} else if (v == mShareApp) {// 分享应用
			intent.setClass(getContext(), ShareAppActivity.class);
			mContext.startActivity(intent);
		} else if (v == mApplyOrg) {
			// Only codes 3 and 4 react. Any other code makes this click do nothing.
			if (userCode == 3) {
				ApplyOrgActivity.startApply(mContext, userCode,
						ILoginService.getIntance().getAccount(),
						ILoginService.getIntance().getLastUserId());
			} else if (userCode == 4) {
				AlertView view = new AlertView(mContext);
				view.setTitle("申请加入组织");
				view.setContent("请登录后再申请加入组织");
				view.setOkText("登录");
				view.setCanceledOnTouchOutside(true);
				view.setOnConfirmListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The login screen opens and the host is finished, so the context must be
						// a BaseActivity here.
						LoginActivity.startLogin(mContext);
						((BaseActivity) mContext).finish();
					}
				});
				view.show();
			}
		} else if (v == mCreateApp) {
			// Replaces the shared field with a fresh ACTION_VIEW intent on the configured URL.
			// Later branches keep using this new object.
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(HttpUtils.CREATE_APP_URL);
			intent.setData(content_url);
			mContext.startActivity(intent);
		} else if (v == mMyOrder) {// 我的订单
			// The order-list address is built from userid and sent as the Serializable extra
			// "noticeLink", with "type" set to 1, for ShareLinkActivity.
			NoticeLinkTypeDTO link = new NoticeLinkTypeDTO();
			link.setUrl("shop.example/Mobile/MyOrderList?user=" + userid);
			Bundle bundle = new Bundle();
			bundle.putSerializable("noticeLink", link);
			intent.putExtras(bundle);
			intent.putExtra("type", 1);

			intent.setClass(mContext, ShareLinkActivity.class);
			mContext.startActivity(intent);
		} else if (v == mFeatures) {// 功能特色
			intent.setClass(mContext, FeaturesActivity.class);
			mContext.startActivity(intent);
		} else if (v == mAbout) {// 关于我们
			intent.setClass(mContext, AboutActivity.class);
			mContext.startActivity(intent);
		}else if (v == mAddFriends) {// 我的同事
			// A local Intent that shadows the field. Its extras ask LocalContactsActivity for
			// "wicth" 1 and an add icon.
			Intent intent=new Intent(mContext, LocalContactsActivity.class);
			Bundle  mbundle = new Bundle();
			mbundle.putInt("wicth", 1);
			mbundle.putBoolean("is_show_add_icon", true);
			intent.putExtras(mbundle);
			mContext.startActivity(intent);
		}else if(v==mAddFriendsApply){
			Intent intent = new Intent(mContext,ApproveApplyOrgMessageActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Returns 1 for the user's own messages and for "com" or "sup". "addnotice" returns 0 unless
	 * userFlag is 3 or 4, and "snsaddnotice" returns 0 unless userFlag is 1. Any other type
	 * returns 0. For example, "addnotice" from another user with userFlag 2 stores the sender and
	 * time, shows the badge and returns 0. uid must be non-null, since equals is called on it.
	 */
	public int showShareRemind(MicroShareDTO share) {
		// messages from the current user itself report 1
		int remind = 1;
		int result = 0;
		String type = share.getType();
		String uid = share.getUid();
		if(!uid.equals(userid)){
			// Looked up once and captured by the posted runnable. It is null when that screen is
			// not open.
			NoticeActivity activity = (NoticeActivity)ActivityManager.getActivity(NoticeActivity.class.getName());
			if ("addnotice".equals(type)) {// 新建通知
				 StoreUtils.getInstance().setNoticeMessageLast(mContext,
				 userid, uid);
				if (userFlag != 4 && userFlag != 3) {
					result = 0;
					isNoticeNew = true;
				} else {
					result = 1;
				}
				StoreUtils.getInstance().setNoticeNewTime(mContext, userid,
						share.getTime());
				// The badge is shown for every "addnotice", whatever the result.
				mRlShareNew.setVisibility( View.VISIBLE);
				UserInfoDTO userInfo = UserInfoDao
						.getInstance(mContext).getUserInfo(uid);
				if(userInfo != null){
					isNoticeNew = true;
					mHeaderView.setImageResource(userInfo.getHeaderIcon(), userInfo.getName());
				}else {
					// With no user record, the flag decides. For userFlag 3 with isNoticeNew still
					// false, the badge is hidden again; otherwise the raw uid becomes the display
					// name.
					if(!isNoticeNew){
						mRlShareNew.setVisibility(View.GONE);
					}else{
						mHeaderView.setImageResource(0, uid);
					}
				}

				// Refreshes only when the notice screen is open and in internal mode.
				if (activity != null && !CCPAppinit.getInstance(getContext()).isNoticeForeign()) {
					activity.updataNow();
				}
			} else if ("com".equals(type) || "sup".equals(type)) {// 评论、赞
				result = 1;
				StoreUtils.getInstance().setNoticeMessageTime(mContext, userid,
						share.getTime());
				// Fetches the notice by id on the shared executor. On success the UI work is
				// posted to handler so the view is touched on its own thread.
				ConcurrenceExcutor.getInstance().appendTask(
						new NoticeGetByIdTask(false, share.getNoticeId(),
								new ITaskCallBack() {

									@Override
									public void success() {
										handler.post(new Runnable() {

											@Override
											public void run() {
												long showTime = StoreUtils
														.getInstance()
														.getNoticeMessageShowTime(
																mContext,
																userid);
												// On the first count there is no baseline. It counts
												// 1 and stores the share time minus 60,000 as the
												// baseline, so a time of 1,000,000 stores 940,000.
												// Later calls count messages since the stored
												// baseline through NoticeMainDao.
												if (showTime == 0) {
													countNotice = 1;
													StoreUtils
															.getInstance()
															.setNoticeMessageShowTime(
																	mContext,
																	userid,
																	share.getTime()- 60* 1000);
												} else {
													countNotice = NoticeMainDao
															.getInstance(
																	mContext)
															.getNoticeMessageCount(
																	userid,
																	showTime,
																	false);
												}
												if (countNotice > 0) {
													mMesNum.setVisibility(View.VISIBLE);
													// Counts above 99 show as "99+", so 120 shows "99+".
													mMesNum.setText(countNotice > 99 ? "99+"
															: String.valueOf(countNotice));
													if (!CCPAppinit.getInstance(getContext()).isNoticeForeign()){
														if(activity != null){
															activity.setMessageHeader();
														}
														ShareDetailsActivity shareDetailsActivity = (ShareDetailsActivity)ActivityManager.getActivity(ShareDetailsActivity.class.getName());
														if(shareDetailsActivity != null){
															shareDetailsActivity.updateNow();
														}
													}
												} else {
													mMesNum.setVisibility(View.GONE);
												}
												// Always pushed, even for zero, so the home tag
												// total is recomputed with the last foreign count.
												setShareNum(countNotice,countForeign);
											}
										});
									}
								}));
			} else if ("snsaddnotice".equals(type)) {// 外部新建通知
				// Records the outside sender and time and always shows the outside badge. The flag
				// is set only when the result is 0.
				StoreUtils.getInstance().setForeignNoticeMessageLast(mContext,
						userid, uid);
				if (userFlag == 1) {
					result = 1;
				} else {
					result = 0;
					isNoticeForeignNew = true;
				}
				StoreUtils.getInstance().setForeignNoticeNewTime(mContext,
						userid, share.getTime());
				mForeignNew.setVisibility(View.VISIBLE);
			} else if ("snscom".equals(type)) {// 外部评论

			} else if ("snssup".equals(type)) {
				// 外部赞

			}
			remind = result;
		}
		
		return remind;

	}

	/**
	 * Forces the outside badge and home tab tag on without checking the stored preference.
	 */
	public void showForeignNew() {
		isNoticeForeignNew = true;
		mForeignNew.setVisibility(View.VISIBLE);
		((HomePagerActivity) mContext).setShateTag();
	}

	public void hideShareRemind() {

		// An entry that is GONE cannot show a badge, so its flag is cleared before the badges are
		// updated.
		if (mVMicro.getVisibility() == View.GONE) {
			isNoticeNew = false;
		}
		if (mForeignMicroShare.getVisibility() == View.GONE) {
			isNoticeForeignNew = false;
		}
		if (!isNoticeNew) {
			mRlShareNew.setVisibility(View.GONE);
		}
		if (!isNoticeForeignNew) {
			mForeignNew.setVisibility(View.GONE);
		}

		// The home tab tag is cancelled only when neither badge is pending.
		if (!isNoticeNew && !isNoticeForeignNew) {
			((HomePagerActivity) mContext).cancelShareTag();
		}

	}

	/**
	 * Stores both counts and shows only the internal count on this view, capped at "99+". The home
	 * tab receives their sum.
	 */
	public void setShareNum(int noticeCount,int foreignCount) {
		countNotice = noticeCount;
		countForeign = foreignCount;
		if (noticeCount > 0) {
			mMesNum.setVisibility(View.VISIBLE);
			mMesNum.setText(noticeCount > 99 ? "99+" : String
					.valueOf(noticeCount));
		} else {
			mMesNum.setVisibility(View.GONE);
		}
		((HomePagerActivity) mContext)
				.setShareTag(foreignCount + noticeCount);
	}

	/**
	 * Clears only the internal flag and badge. Unlike hideShareRemind, it leaves the home tab tag
	 * as it is.
	 */
	public void hideShareRemindForInternal() {
		isNoticeNew = false;
		if (!isNoticeNew) {
			mRlShareNew.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears only the outside flag and badge, and leaves the home tab tag unchanged.
	 */
	public void hideShareRemindForeign() {
		isNoticeForeignNew = false;
		if (!isNoticeForeignNew) {
			mForeignNew.setVisibility(View.GONE);
		}

	}

	public boolean isNoticeNew() {
		return isNoticeNew;
	}

	public boolean isNoticeForeignNew() {
		return isNoticeForeignNew;
	}

}
