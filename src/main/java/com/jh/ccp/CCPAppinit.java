/*
 * Acts as the app-wide singleton that wires the chat platform's sockets, message handlers,
 * listeners and network receiver at startup, and then runs the login, logout, chat-sending and
 * notice-publishing flows. initApp must run once before the other calls, since it creates the
 * single-thread executor and the task queue that later methods put work on. Login moves through
 * chained task callbacks: org login, then the NPC check, then the employee check. The NPC check
 * stores status code 1 or 2, a visitor login stores 3 and an anonymous login stores 4, and the
 * notification listeners read these codes. Static lists hold cached users, groups and departments
 * that the screens share, and they are emptied on logout, re-login and org join.
 */
package com.jh.ccp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.PersonalInfoActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.IsNPCReqDTO;
import com.jh.ccp.bean.IsNPCResDTO;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeContentReqDTO;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.bean.UploadFile;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.callback.VideoDownloadListener;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.task.CheckEmployeeManageTask;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.IsCustomerNPCTask;
import com.jh.ccp.dao.task.LoadDeptListTask;
import com.jh.ccp.dao.task.LoadUserInfoListTask;
import com.jh.ccp.dao.task.LoginTask;
import com.jh.ccp.dao.task.NoticCommentDeleteTask;
import com.jh.ccp.dao.task.NoticeCommentTask;
import com.jh.ccp.dao.task.NoticeCompressPic;
import com.jh.ccp.dao.task.NoticePraiseTask;
import com.jh.ccp.dao.task.NoticePublishTask;
import com.jh.ccp.dao.task.OrgLoginTask;
import com.jh.ccp.dao.task.SendMessageTask;
import com.jh.ccp.message.CCPCrashHandler;
import com.jh.ccp.message.CCPDownLoadListener;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.CCPUploadListener;
import com.jh.ccp.message.OnMessageSendListener;
import com.jh.ccp.org.model.AllowOrgStatusDTO;
import com.jh.ccp.org.model.ApplyOrgList;
import com.jh.ccp.org.utils.callback.IAdminApproveMessageListener;
import com.jh.ccp.org.utils.callback.IQueryAllowOrgStatusCallback;
import com.jh.ccp.org.utils.task.QueryAllowOrgStatusTask;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.jh.ccp.service.MessageService;
import com.jh.ccp.utils.AudioPlayer;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.MyUploadListener;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.chatPlatformInterface.constants.ChatPlatformConstants;
import com.jh.chatPlatformInterface.interfaces.INotifyHomepager;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadService;
import com.jh.common.login.DoAfterLogout;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;
import com.jh.common.upload.UpLoadService;
import com.jh.component.AppInit;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.group.setting.QuitGroupInterface;
import com.jh.contact.messageHandler.ContactMessageHandler;
import com.jh.contact.service.IContactComponentService;
import com.jh.contact.task.GetAllSceneUserTask;
import com.jh.contact.task.GetSingleSceneUserTask;
import com.jh.contact.task.GetUserInfoTask;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.StartActivityUtils;
import com.jh.ccp.contact.view.ContactDetailView;
import com.jh.exception.JHException;
import com.jh.market.contact.view.VisitorContactView;
import com.jh.market.util.ContactInitTool;
import com.jh.net.JHHttpClient;
import com.jh.ccp.database.DBHelper;
import com.jh.platformComponentInterface.Interface.IMessageListener;
import com.jh.platformComponentInterface.Interface.INotify;
import com.jh.platformComponentInterface.Interface.ISummaryUpdate;
import com.jh.platformComponentInterface.model.MessageItemModel;
import com.jh.square.util.LoginUtil;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.squareinterface.entry.IGetUserInfo;
import com.jh.squareinterface.entry.IGotoChat;
import com.jh.util.DensityUtil;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements AppInit, whose initApp sets up everything the other methods rely on.
 */
public class CCPAppinit implements AppInit {

	/**
	 * Filled by setScreen in initApp, which swaps the values so screenWidth holds the shorter
	 * side; both stay 0 until initApp runs.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	/**
	 * True from the moment loadUserInfoList queues its task until that task calls back, whether it
	 * succeeds or fails.
	 */
	public static boolean isLoadingUser = false;

	public static boolean isOrgUser = false;

	/**
	 * The context from the first getInstance call; every DAO, toast, service and receiver call
	 * here uses it.
	 */
	private Context mInstance;

	private static CCPAppinit instance;

	/**
	 * Static caches shared with the screens; clearDataCache empties the chat, user, marked-user,
	 * group and both department lists in place, so holders of the same list objects see them
	 * empty.
	 */
	public static List<ChatEntity> mChatEntities = new ArrayList<ChatEntity>();

	public static List<ApplyOrgList> mChatApproveOrgList = new ArrayList<ApplyOrgList>();

	public static List<UserInfoDTO> mUserList = new ArrayList<UserInfoDTO>();

	public static List<GroupInfoDTO> mGroupList = new ArrayList<GroupInfoDTO>();

	public static List<UserInfoDTO> mMarkUserList = new ArrayList<UserInfoDTO>();

	public static LinkedList<DeptListElement> mDeptRootList = new LinkedList<DeptListElement>();

	public static LinkedList<DeptListElement> mDeptRoot = new LinkedList<DeptListElement>();

	/**
	 * Task queue with a duplicate check (hasTask), used for the org status query, org login,
	 * visitor info, employee check and the lists loaded after login; it is created in initApp, so
	 * those calls need initApp first.
	 */
	private ConcurrenceExcutor excutor;

	/**
	 * Single-thread executor, so audio uploads, chat DB updates and background socket resets run
	 * one at a time in submission order.
	 */
	private Executor executor;

	private String ccp_shot_url;

	private String takePhotoUrl;

	private boolean isDownload;

	private Intent mesService;

	/**
	 * Descriptor of the send sound played by startSound; stays null if the asset cannot be opened.
	 */
	private AssetFileDescriptor send;

	/**
	 * Only one listener is kept: each setOnMessageSendListener replaces the last, and while it is
	 * null notifyData falls back to the home screen.
	 */
	private OnMessageSendListener sendListener;

	/**
	 * Gets every notice publish result and the failures of compression or upload; when null,
	 * failed notices are only stored.
	 */
	private ITaskCallBack sendNoticeCallBack;

	private int noticeListViewPosition;

	private int noticeListViewTop;

	private int noticeSize;

	private long noticeGetTime;

	private long noticeExitTime;
	
	private boolean noticeForeign;
	
	/**
	 * Holds each pending notice's foreign flag, keyed by notice id, from sendNotice until the
	 * notice is stored or handed to the publish task, which is why every exit path removes the
	 * entry.
	 */
	private Map<String, Boolean> noticeIsForeign = new HashMap<String, Boolean>();

	/**
	 * Views told of summary changes and tab selection by the summary listener registered in
	 * initApp; addNotifyHandler keeps entries unique.
	 */
	public static ArrayList<INotify> notifyHandler = new ArrayList<INotify>();

	private INotifyHomepager notifyHomepager;
	

	private CCPMessageLisener.OnLoadUserDataListener loadUserListener;


	/**
	 * appId.xml 中 publicCCP 为 "1" 时为公开版本
	 */
	private boolean isThePublic = "1"
			.equals(AppSystem.getInstance().readXMLFromAssets("appId.xml",
					"publicCCP"));

	/**
	 * Lazily creates the single instance; the context from the first call is kept and later
	 * arguments are ignored.
	 */
	public static CCPAppinit getInstance(Context context) {
		if (instance == null) {
			instance = new CCPAppinit(context);
		}
		return instance;
	}

	/**
	 * Shows chat notifications only for users with status code 1 or 2, and only once a logo name
	 * and URL are stored for that user.
	 */
	private IMessageListener.OnMsgNotifcationListener mMsgNotifcationListener = new IMessageListener.OnMsgNotifcationListener() {

		@Override
		public void onMsgNotifcation(MessageItemModel itemModel) {
			String ownerid = OrgUserInfoDTO.getInstance().getUserId();
			int mUserCode = StoreUtils.getInstance().getUserStatusCode(
					mInstance, ownerid);
			if (mUserCode == 1 || mUserCode == 2) {
				String name = StoreUtils.getInstance().getLogoName(
						mInstance, OrgUserInfoDTO.getInstance().getUserId());
				String url = StoreUtils.getInstance().getLogoUrl(
						mInstance, OrgUserInfoDTO.getInstance().getUserId());
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
					NotifcationUtils.getInstance(mInstance)
							.showNotifcation(itemModel);
				}
			}
		}

		@Override
		public void onMsgNotifcationOffline(MessageItemModel itemModel, int size) {
			String ownerid = OrgUserInfoDTO.getInstance().getUserId();
			int mUserCode = StoreUtils.getInstance().getUserStatusCode(
					mInstance, ownerid);
			if (mUserCode == 1 || mUserCode == 2) {
				String name = StoreUtils.getInstance().getLogoName(mInstance,
						OrgUserInfoDTO.getInstance().getUserId());
				String url = StoreUtils.getInstance().getLogoUrl(mInstance,
						OrgUserInfoDTO.getInstance().getUserId());
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)
						&& SharedPreferencesUtil.getInstance().isLogin()) {// 判断当前未登录，不弹出离线通知
					NotifcationUtils.getInstance(mInstance).showNotifcation2(
							itemModel, size);
				}
			}
		}

	};

	/**
	 * &&当前 LoginUtil类 和 ContactDetailView类 都有Ccp退出的监听&&<br>
	 * 在初始化时添加进来<br>
	 * 当发生Ccp退出时进行回调
	 */
	private boolean isCCPLogout = false;
	/**
	 * Sets isCCPLogout so that the next successful employee check rebuilds the home pager, then
	 * logs out.
	 */
	private IContactComponentService.OnCCPLogoutListener mCCPLogoutListener = new IContactComponentService.OnCCPLogoutListener() {

		@Override
		public void OnCCPLogout() {
			isCCPLogout = true;
			logOut(false, false);
		}
	};
	/**
	 * Same logout as the contact listener, but it leaves isCCPLogout unset, so no home pager
	 * rebuild follows.
	 */
	private LoginUtil.OnPublishCCPLogoutListener mPublishCCPLogoutListener = new LoginUtil.OnPublishCCPLogoutListener() {

		@Override
		public void OnPublishCCPLogout() {
			logOut(false, false);
		}
	};
	/**
	 * Reacts to the admin's answer to a request to join an org; registered with CCPMessageHandler
	 * in initApp.
	 */
	private IAdminApproveMessageListener adminApproveMessageListener = new IAdminApproveMessageListener() {

		// Returns true when the base activity of the top running task belongs to the given
		// package, that is, this app is in front; false if no task comes back.
		private boolean runOnUI(String packageName) {
			boolean value = false;
			android.app.ActivityManager activityManager = (android.app.ActivityManager) mInstance
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
					.getRunningTasks(1);
			if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
				value = (runningTaskInfos.get(0).baseActivity.getPackageName())
						.equalsIgnoreCase(packageName);
			}
			return value;
		}

		/**
		 * 拒绝加入组织处理
		 */
		@Override
		public void refuseApply(String orgid, String msg, String msgid) {
			NotifcationUtils.getInstance(mInstance).showAdminNotification("0",
					msg);
			// A refused user who is not logged in loses the platform sockets and stored org data;
			// a logged-in user keeps the session and only sees the notification.
			if (!ILoginService.getIntance().isUserLogin()) {
				closeSocketPrivage();
			}
		}

		// Unlike colseSocket, this closes the sockets without reopening the default one, marking
		// messages or closing screens.
		private void closeSocketPrivage() {
			PlatformPlug_in.getInstance().closeAllSocket();
			StoreUtils.getInstance().clearOrgUserInfo(mInstance);
			StoreUtils.getInstance().setHasLogin(mInstance, false);
		}

		/**
		 * 同意加入组织处理
		 */
		@Override
		public void agreeApply(String orgid, final String msg, String msgid) {
			// Only a logged-in user who is not yet org user or NPC (any code other than 1 and 2)
			// is moved into the org. In front, clearUserData drops caches and logs in again as org
			// user; in the background the socket reset runs on the executor and a notification
			// tells the user instead.
			int mUserCode = StoreUtils.getInstance().getUserStatusCode(
					mInstance, OrgUserInfoDTO.getInstance().getUserId());
			if (ILoginService.getIntance().isUserLogin()
					&& (mUserCode != 1 && mUserCode != 2)) {
				if (runOnUI(AppSystem.getInstance().getPackageName())) {
					clearUserData(false, false, true);
				} else {
					executor.execute(new Runnable() {

						@Override
						public void run() {
							colseSocket();
							NotifcationUtils.getInstance(mInstance)
									.showAdminNotification("1", msg);
						}
					});
				}
			} else {
				// Logged-in users already at code 1 or 2 get no action here; users not logged in
				// only get their sockets closed and the notification.
				if (!ILoginService.getIntance().isUserLogin()) {
					closeSocketPrivage();
					NotifcationUtils.getInstance(mInstance).showAdminNotification(
							"1", msg);
				}
			}
		}
	};

	/**
	 * Private, so instances come only from getInstance.
	 */
	private CCPAppinit(Context context) {
		mInstance = context;
	}

	private int groupMax;

	public int getGroupMax() {
		// A stored 0 means unset, so the limit defaults to 50; any other value, a negative one
		// included, is returned as is.
		return groupMax == 0 ? 50 : groupMax;
	}

	public void setGroupMax(int groupMax) {
		this.groupMax = groupMax;
	}

	/**
	 * Runs on every broadcast it gets: first it refreshes the image loader's wifi mode, then, on a
	 * connectivity change with a network up, it resends failed notice praises and comments.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String ownerid = OrgUserInfoDTO.getInstance().getUserId();
			getWifiLoader(context, ownerid);

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				if (NetUtils.isNetworkConnected(mInstance)) {
					sendFailNotice();
				}
			}
		}
	};

	/**
	 * Passes false to setWifiLoader only when auto-load is off for this owner and the device is
	 * not on wifi; every other case passes true. Example: auto-load off on mobile data gives
	 * false, the same setting on wifi gives true.
	 */
	public void getWifiLoader(Context context, String ownerid) {
		boolean flag = StoreUtils.getInstance().getAutoLoadImg(context, ownerid);
		if (!flag && !NetUtils.isUseWifi(context)) {
			ImageLoader.getInstance(mInstance).setWifiLoader(false);
		} else {
			ImageLoader.getInstance(mInstance).setWifiLoader(true);
		}
	}

	/**
	 * Order matters: executor and excutor must exist before setOrgStatus and before any callback
	 * that queues work, and the send-fail notice rows are updated before sendFailNotice reads the
	 * failed lists.
	 */
	@Override
	public void initApp(Application application, String config) {
		CCPCrashHandler crashHandler = CCPCrashHandler.getInstance();
		crashHandler.init(mInstance);
		ShareAppIdServiceFromServer.getInstance().getShareAppId(mInstance);
		// 初始化参数
		isDownload = false;
		// Runs before any size-based call such as calculateEmojiSize or the single-picture
		// thumbnail in uploadPic.
		setScreen();

		// 初始化线程池
		executor = Executors.newSingleThreadExecutor();
		// 重置端口
		PlatformPlug_in.getInstance().setMessageCenterPort(mInstance, true,
				3888);
		// 设置账号在别处登录的回调
		PlatformPlug_in.getInstance().setCallBack(mInstance, true, callBack);
		// 初始化消息接收器
		PlatformPlug_in.getInstance().addMessageHandler(mInstance, true,
				PlatformPlug_in.getMessageHandler());
		// 线程池
		excutor = new ConcurrenceExcutor(10);
		// 监听离线通讯消息
		PlatformPlug_in.getInstance().setmMsgNotifcationListener(
				mMsgNotifcationListener);
		CCPMessageHandler.getInstance().setAdminApproveListener(
				adminApproveMessageListener);

        //&&添加ContactDetailViewCCP退出的监听&&
		ContactDetailView.setmCCPLogoutListener(mCCPLogoutListener);
		
		//&&添加VisitorContactViewCCP退出的监听&&
		VisitorContactView.setmCCPLogoutListener(mCCPLogoutListener);

        //&&添加LoginUtilCCP退出的监听&&
		LoginUtil.setmCCPLogoutListener(mPublishCCPLogoutListener);
		
		
		//添加推送消息的监听,对消息入库及显示推送通知
		PlatformPlug_in.getInstance().addMessageHandler(mInstance, true,
				CCPMessageHandler.getInstance());

		// Later network changes reach mReceiver from here on; the check below covers being online
		// already.
		registerConnctionReceiver();

		NoticeMainDao.getInstance(mInstance).updataSendFailNotice();

		startMessageService();

		if (NetUtils.isNetworkConnected(mInstance)) {
			sendFailNotice();
		}

		// If the asset cannot be opened the trace is printed and send stays null.
		try {
			send = mInstance.getAssets().openFd("send_audio.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 注册摘要更新监听
		PlatformPlug_in.getInstance().registerSummaryUpdateListener(
				new ISummaryUpdate() {

					@Override
					public void update(String ownerId, String chatId, int count) {
						// Ignores updates without an owner or chat id; otherwise stores the new
						// count and refreshes every registered view.
						if (!TextUtils.isEmpty(ownerId)
								&& !TextUtils.isEmpty(chatId)) {
							SummaryDao.getInstance(mInstance)
									.updateMessageCount(ownerId, chatId, count);
							for (INotify item2 : notifyHandler) {
								item2.notifyView();
							}
						}
					}

					@Override
					public void selectView(int position) {
						for (INotify item1 : notifyHandler) {
							item1.selectView(position);
						}
					}

				});

		// The org status query right after this needs excutor, created earlier in this method.
		setContact();
		// 查询组织开放状态
		setOrgStatus(null);

		// 初始化数据库
		DBHelper.getInstance(mInstance);

		//退出群组监听 
		QuitGroupInterface.getInstance().setQuitGroup(new QuitGroupInterface.IQuitGroupInterface() {

			@Override
			public void quitGroupSuccess(Context context) {
				// Leaving a group sends the user back to the home page.
				HomePagerActivity.startHomePageActivityFilter(context,0,false);
			}
		});

	}

	/**
	 * The contains check keeps a view from being notified twice.
	 */
	public void addNotifyHandler(INotify item) {
		if (!notifyHandler.contains(item)) {
			notifyHandler.add(item);
		}
	}

	public void removeNotifyHandler(INotify item) {
		if (notifyHandler.contains(item)) {
			notifyHandler.remove(item);
		}
	}

	/**
	 * 〈配置广场组件接口〉
	 */
	private void setSqueare() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mInstance, SettingActivity.class);
		AppEnvironment.loginActivity = intent;
		Intent intent2 = new Intent();
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.setClass(mInstance, PersonalInfoActivity.class);
		AppEnvironment.settingActivity = intent2;
		AppEnvironment.userInfo = new IGetUserInfo() {

			@Override
			public boolean isLogin() {
				return ILoginService.getIntance().isUserLogin();
			}

			@Override
			public String getUserName() {
				String userName = OrgUserInfoDTO.getInstance().getName();
				if (TextUtils.isEmpty(userName)
						&& ILoginService.getIntance().isUserLogin()) {
					userName = ILoginService.getIntance().getAccount();
					if (null != userName) {
						int len = userName.length();
						if (len > 4) {
							userName = userName.substring(0, 4)
									+ userName.replaceAll(".", "*").substring(4);
						}
					}

				}
				return userName;
			}

			@Override
			public String getUserIcon() {
				return OrgUserInfoDTO.getInstance().getHeaderIcon();
			}

			@Override
			public String getSignName() {
				return OrgUserInfoDTO.getInstance().getSignature();
			}

		};
		AppEnvironment.chat = new IGotoChat() {

			@Override
			public void chat(Context context, String ownId, String userId,
					String userName, String headerIcon) {
				StartActivityUtils.getInstance().startSingleChat(context,
						ownId, userId, userName, headerIcon);
			}
		};
		/**
		 * 处理session失效时，自动登录
		 */
		JHHttpClient
				.setSessionHandler(new JHHttpClient.SessionInvalideHandler() {
					@Override
					public void process() {
						ConcurrenceExcutor.getInstance().executeTaskIfNotExist(
								new LoginTask(mInstance, ILoginService
										.getIntance().getAccount(),
										ILoginService.getIntance()
												.getPassword(), null));
					}
				});
	}
	/**
	 * Sets up the contact component with the home activity and launcher icon, and adds its message
	 * handler to the SocketApi socket.
	 */
	private void setContact() {
		ContactInitTool.getInstance().initInApplicationOnCreate(mInstance,
				HomePagerActivity.class, R.drawable.ic_launcher);
		SocketApi.getInstance(mInstance).addMessageHandler(
				ContactMessageHandler.getInstance());
	}

	/**
	 * Normalizes to portrait by swapping the values with three XORs when width exceeds height.
	 * Example: 1920 x 1080 gives w = 1920^1080, h = w^1080 = 1920, w = w^1920 = 1080, so width
	 * 1080 and height 1920.
	 */
	private void setScreen() {
		screenWidth = mInstance.getResources().getDisplayMetrics().widthPixels;
		screenHeight = mInstance.getResources().getDisplayMetrics().heightPixels;
		if (screenWidth > screenHeight) {
			screenWidth = screenWidth ^ screenHeight;
			screenHeight = screenWidth ^ screenHeight;
			screenWidth = screenWidth ^ screenHeight;
		}
	}

	private void registerConnctionReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.setPriority(Integer.MAX_VALUE);
		mInstance.registerReceiver(mReceiver, mFilter);
	}

	public void startMessageService() {
		mesService = new Intent(mInstance, MessageService.class);
		mInstance.startService(mesService);
	}

	/**
	 * 动态计算EMOJI的大小，目前暂定一个屏幕17等分
	 */
	public float calculateEmojiSize() {
		// Integer division happens before the dp conversion: with screenWidth 1080, 1080 / 17 = 63
		// is converted, and 0 is converted if initApp has not set the width yet.
		return DensityUtil.dip2px(mInstance, screenWidth / 17);
	}

	/**
	 * Plays the sound opened in initApp; send is null before initApp or if the asset failed.
	 */
	public void startSound() {
		AudioPlayer.getInstance(mInstance).startSound(send);
	}

	public String getTakePhotoUrl() {
		return takePhotoUrl;
	}

	public void setTakePhotoUrl(String shotUrl) {
		this.takePhotoUrl = shotUrl;
	}

	public String getCCPShotUrl() {
		return ccp_shot_url;
	}

	public void setCCPShotUrl(String ccp_shot_url) {
		this.ccp_shot_url = ccp_shot_url;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	/**
	 * <-上传任务-用于上传图片视频等文件>
	 *
	 * @param entity
	 * @param isTb 是否上传缩略图
	 */
	public void executeUploadTask(ChatEntity entity, boolean isTb) {
		setWebFileUrl();
		String filepath = "";
		if (isTb) {
			filepath = entity.getThumbnail();
		} else {
			filepath = entity.getLocalpath();
		}
		// The chosen path must be non-null. The upload name is the part after the last '/', so
		// '/sdcard/img/a.jpg' gives 'a.jpg'; a path with no '/' is used whole, since lastIndexOf
		// returns -1 and -1 + 1 = 0.
		String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
		// The message id and CCPUploadListener, which gets the entity and isTb, go along with the
		// retrying upload.
		UpLoadService.getInstance()
				.executeRetryUploadTask(filepath,
						filename,
						entity.getMessageid(),
						new CCPUploadListener(entity, isTb));
	}

	/**
	 * Set right before each upload, so the shared service uses the chat addresses at that moment.
	 */
	private void setWebFileUrl() {
		UpLoadService.getInstance().setUPLOAD_SERVICE_URL(
				Constants.CCP_UPLOAD_FILE_URL);
		UpLoadService.getInstance().setDownloadPREFIX(
				Constants.CCP_DOWNLOAD_FILE_URL);
	}

	/**
	 * 图片消息的发送
	 * @param entity
	 */
	public void uploadImageTask(ChatEntity entity) {
		//上传图片
		executeUploadTask(entity, false);
	}

	/**
	 * Queues one org status query for the app id unless hasTask finds an equal one already queued;
	 * callback may be null, as at startup.
	 */
	public void setOrgStatus(IQueryAllowOrgStatusCallback callback){
		AllowOrgStatusDTO dto =  new AllowOrgStatusDTO();
		dto.setAppId(CCPAppConfig.getAppId());
		QueryAllowOrgStatusTask task = new QueryAllowOrgStatusTask(dto, callback , mInstance);
		if(!excutor.hasTask(task)){
			excutor.addTask(task);
		}
	}

	/**
	 * 语音消息的发送
	 * @param entity
	 */
	public void uploadAudioTask(final ChatEntity entity) {
		//上传语音
		executor.execute(new Runnable() {

			@Override
			public void run() {
				setWebFileUrl();
				String filepath = entity.getLocalpath();
				String filename = filepath
						.substring(filepath.lastIndexOf("/") + 1);
				// Unlike image and file uploads, audio uses the blocking sync upload on the
				// single-thread executor, so audio uploads finish one at a time in the order sent.
				UpLoadService.getInstance().syncRetryUploadTask(
						filepath,
						filename,
						entity.getMessageid(),
						new CCPUploadListener(entity, false));
			}
		});
	}

	/**
	 * <-下载任务-用于下载图片视频等文件>
	 *
	 * @param entity
	 */
	public void executeDownloadTask(ChatEntity entity,
			VideoDownloadListener listener) {
		String filePath = entity.getContent();
		// The local name is the current time in milliseconds plus the remote path's extension.
		// Example: content '.../clip.mp4' at time 123456 gives '123456.mp4' under the media cache.
		// The content must contain a '.', or substring(-1) throws.
		String filename = System.currentTimeMillis()
				+ filePath.substring(filePath.lastIndexOf("."));
		String localPath = Constants.STORAGE_PATH_CACHE_MEDIA + filename;
		DownloadService.getInstance().executeRetryDownloadTask(filePath,
				localPath, new CCPDownLoadListener(entity, listener));
	}

	/**
	 * addTaskFirst puts the send ahead of tasks already queued.
	 */
	public void executeSendMessageTask(ChatEntity entity) {
		ConcurrenceExcutor.getInstance().addTaskFirst(
				new SendMessageTask(entity, mInstance));
	}
	
	/**
	 * Empty content marks a media message still to upload: filetype 1 goes to the serialized audio
	 * upload, 2 to the image upload, 3 to a plain file upload, and any other type does nothing.
	 * Non-empty content is sent directly.
	 */
	public void sendMessage(ChatEntity entity){
		String content = entity.getContent();
		if(TextUtils.isEmpty(content)){
			int filetype = entity.getFiletype();
			if(1==filetype){
				uploadAudioTask(entity);
				return;
			}
			if(2==filetype){
				uploadImageTask(entity);
				return;
			}
			if(3==filetype){
				executeUploadTask(entity, false);
				return;
			}
		}else{
			executeSendMessageTask(entity);
		}
	}

	public void setOnMessageSendListener(OnMessageSendListener listener) {
		sendListener = listener;
	}

	/**
	 * Runs on the caller's thread. With no send listener the home screen, if open, reloads its
	 * summaries instead; the chat row and the summary's fail state are stored either way.
	 */
	public void notifyData(ChatEntity entity) {
		if (sendListener != null) {
			sendListener.update(entity);
		} else {
			HomePagerActivity home = ActivityManager
					.getHomePagerActivity();
			if (home != null) {
				home.reLoadSummarys();
			}
		}

		ChatContentDao.getInstance(mInstance).updateChatContent(entity);
		SummaryDao.getInstance(mInstance).updateMessageState(
				entity.getOwnerid(), entity.getChatid(), entity.getIsfail());
	}

	/**
	 * Same stores as notifyData but on the single-thread executor and without the home-screen
	 * fallback, so updates keep their submission order.
	 */
	public void updateChatDb(final ChatEntity entity) {

		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (sendListener != null) {
					sendListener.update(entity);
				}

				ChatContentDao.getInstance(mInstance).updateChatContent(entity);
				SummaryDao.getInstance(mInstance).updateMessageState(
						entity.getOwnerid(), entity.getChatid(),
						entity.getIsfail());
			}
		});
	}
	
	public void showToast(int resId) {
		BaseToastV.getInstance(mInstance).showToastShort(
				mInstance.getString(resId));
	}
	
	public void showToast(String text) {
		BaseToastV.getInstance(mInstance).showToastShort(text);
	}

	/**
	 * <h2>账号在别处登录时回调</h2>
	 *
	 */
	private SocketApi.RepeateLogin callBack = new SocketApi.RepeateLogin() {
		@Override
		public void callBack() {
			// Only acts while logged in, so a repeat-login signal after logout does nothing.
			if (ILoginService.getIntance().isUserLogin()) {
				BaseToastV.getInstance(mInstance).showToastShort("账号在别处登录");
				logOut(true, false);
			}
		}
	};

	//是否可用
	private boolean clickable = true;

	/**
	 * Clears caches and resets the sockets (which also closes all screens), wipes session and
	 * account, then starts an anonymous login whose success runs reAnonymousLogin, and finally
	 * opens the login screen.
	 */
	public void logOut(boolean isOther, boolean isForbidden) {
		clearDataCache();
		colseSocket();
		SharedPreferencesUtil.getInstance().doClearSession();
		SharedPreferencesUtil.getInstance().doClearAccount();
		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		ILoginService.getIntance().sendLogout(mInstance);
		ILoginService.getIntance().reAnonymousLogin(
				mInstance,
				true,
				ILoginService.getIntance().getLoginUserId(),
				new ILoginService.AnonyLoginCallBack() {
					@Override
					public void success() {
						CCPAppinit.this.reAnonymousLogin();
					}

					@Override
					public void fail() {

					}
				});
		LoginActivity.startLogin(mInstance);
	}
	private void clearDataCache() {
		// 清空静态数据缓存
		if (mChatEntities != null) {
			mChatEntities.clear();
		}
		if (mUserList != null) {
			mUserList.clear();
		}
		if (mMarkUserList != null) {
			mMarkUserList.clear();
		}
		if (mGroupList != null) {
			mGroupList.clear();
		}
		if (mDeptRootList != null) {
			mDeptRootList.clear();
		}
		if (mDeptRoot != null) {
			mDeptRoot.clear();
		}
	}
	/**
	 * <退出功能的处理>
	 *
	 * @param isOther
	 *            是否是在别处登录
	 */
	class AfterLogout implements DoAfterLogout {
		private boolean isForbidden, isOther;

		public AfterLogout(boolean isOther, boolean isForbidden) {
			this.isOther = isOther;
			this.isForbidden = isForbidden;
		}

		@Override
		public void doAfterLogout() {
			clearUserData(isOther, isForbidden);
		}
	}

	public void clearUserData(boolean isOther, boolean isForbidden) {
	}

	public void clearUserData(boolean isOther, boolean isForbidden, final boolean isAgreeJoinOrg) {
		// The answer comes on the socket's thread: the screens close and the login runs on the main one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				clearDataCache();
				colseSocket();
				if (isAgreeJoinOrg) {
					// Now a member of the org: its login makes the user an org user.
					loginSuccessInitSocket();
				}
			}
		});
	}

	/**
	 * Only when logged in: queues one task that reads the failed praises and comments and then
	 * queues one retry task per entry on the same shared queue.
	 */
	private void sendFailNotice() {
		if (SharedPreferencesUtil.getInstance().isLogin()) {
			final ConcurrenceExcutor concurrenceExcutor = ConcurrenceExcutor
					.getInstance();
			concurrenceExcutor.appendTask(new BaseTask() {

				@Override
				public void doTask() throws JHException {
					List<NoticePraiseDTO> sendFailPraiseList = NoticePraiseDao
							.getInstance(mInstance).getSendFailPraiseList();
					List<NoticeCommentDTO> sendFailCommentList = NoticeCommentDao
							.getInstance(mInstance).getSendFailCommentList();
					if (sendFailPraiseList != null
							&& sendFailPraiseList.size() > 0) {
						for (NoticePraiseDTO noticePraiseDTO : sendFailPraiseList) {
							// Entries with issupport 1 are not retried.
							if (noticePraiseDTO.getIssupport() == 1) {
								continue;
							}
							NoticePraiseTask noticePraiseTask = new NoticePraiseTask(
									noticePraiseDTO, null);
							concurrenceExcutor
									.appendTask(noticePraiseTask);
						}
					}
					if (sendFailCommentList != null
							&& sendFailCommentList.size() > 0) {
						for (NoticeCommentDTO noticeCommentDTO : sendFailCommentList) {
							// A comment flagged as deleted is retried as a delete request for the
							// current user; any other failed comment is sent again.
							if (noticeCommentDTO.isDelete()) {

								NoticeCommentDeleteReqDTO deleteReq = new NoticeCommentDeleteReqDTO();
								deleteReq.setCometid(noticeCommentDTO.getId());
								deleteReq.setNoticeid(noticeCommentDTO
										.getNoticeId());
								deleteReq.setUsrid(OrgUserInfoDTO.getInstance()
										.getUserId());
								NoticCommentDeleteTask noticCommentDeleteTask = new NoticCommentDeleteTask(
										deleteReq, null);
								concurrenceExcutor
										.appendTask(noticCommentDeleteTask);
							} else {

								NoticeCommentReqDTO noticeCommentReqDTO = new NoticeCommentReqDTO();
								noticeCommentReqDTO
										.setCusCommentDto(noticeCommentDTO);
								NoticeCommentTask noticeCommentTask = new NoticeCommentTask(
										noticeCommentReqDTO, null);
								concurrenceExcutor
										.appendTask(noticeCommentTask);
							}

						}
					}
				}
			});
		}
	}

	/**
	 * Records the current foreign flag for this notice before any async work, so a later
	 * setNoticeForeign does not change it. With no photo URL the notice goes straight to publish;
	 * with one, the string is split using the current user id as a regular-expression separator,
	 * and the pieces are compressed first, then uploaded by uploadPic.
	 */
	public void sendNotice(final NoticeContentDTO notice) {
		noticeIsForeign.put(notice.getId(), isNoticeForeign());
		String photoUrl = notice.getPhotoUrl();
		final NoticeContentReqDTO noticeReq = new NoticeContentReqDTO();
		noticeReq.setCusNoticeDto(notice);
		if (TextUtils.isEmpty(photoUrl)) {
			sendNotice(noticeReq);
		} else {
			String s = OrgUserInfoDTO.getInstance().getUserId();
			String[] urls = photoUrl.split(s);
			NoticeCompressPic compressPic = new NoticeCompressPic(new ITaskCallBack() {

				@SuppressWarnings("unchecked")
				@Override
				public void success(Object obj) {
					List<PictrueInfo> upPicPath = (List<PictrueInfo>) obj;
					uploadPic(upPicPath, notice, noticeReq);
				}

				@Override
				public void fail() {
					// A compression failure marks send state 1, stores the notice with its foreign
					// flag and reports the failure.
					super.fail();
					notice.setSendState(1);
					NoticeMainDao.getInstance(mInstance).addNotice(notice, noticeIsForeign.remove(notice.getId()));
					if (sendNoticeCallBack != null) {
						sendNoticeCallBack.fail();
					}
				}
			}, urls);
			ConcurrenceExcutor.getInstance().appendTask(compressPic);
		}

	}

	/**
	 * Uploads all pictures in parallel and publishes once the last succeeds: the counter starts at
	 * the picture count and each success lowers it. Example with three pictures: 3, 2, 1, 0; at 0
	 * the URLs join as 'u1,u2,u3', the thumbnails likewise, the notice is stored and then
	 * published.
	 */
	private void uploadPic(List<PictrueInfo> upPicPath,
			final NoticeContentDTO notice, final NoticeContentReqDTO noticeReq) {
		List<String> imageUrls = new ArrayList<String>();
		for (PictrueInfo pictrueInfo : upPicPath) {
			imageUrls.add(pictrueInfo.getUrl());
		}
		boolean isOne = false;
		if (upPicPath.size() == 1) {
			isOne = true;
		}
		final UploadFile uploadFile = new UploadFile();
		uploadFile.setUploadCount(upPicPath.size());
		// Only the first failed upload stores the notice and reports the failure.
		final AtomicBoolean noticeFailed = new AtomicBoolean(false);

		final List<UploadFile.UploadFileInner> uploadList = uploadFile.getUploadList();
		Iterator<String> iterator = imageUrls.iterator();

		while (iterator.hasNext()) {
			String picPath = iterator.next();
			final UploadFile.UploadFileInner inner = uploadFile.new UploadFileInner();
			if (!TextUtils.isEmpty(picPath)) {
				inner.setFilePath(picPath);
				uploadList.add(inner);
				String suffix = picPath.substring(picPath.lastIndexOf("/") + 1);
				setWebFileUrl();
				// A final copy, since the anonymous listener can only capture effectively final
				// locals and isOne is reassigned.
				final boolean isSinglePic = isOne;
				UpLoadService.getInstance().executeRetryUploadTask(
						picPath, suffix, inner.getGuid(),
						new MyUploadListener(inner) {

							@Override
							public void setUpAllSize(float buffer) {
							}

							@Override
							public void setUploadedSize(float buffer) {
							}

							@Override
							public void success(String filePath, String uploadSrc) {
								uploadFile.setUploadCount(uploadFile
										.getUploadCount() - 1);
								inner.setFileUrl(uploadSrc);
								String thumbUrl;
								// A single picture gets a square thumbnail of two thirds of screen
								// width, such as 720 x 720 on a 1080-wide screen; several pictures
								// use the default thumbnail size.
								if (isSinglePic) {
									thumbUrl = FileUtils
											.getImageThumbnail(
													uploadSrc,
													(CCPAppinit.screenWidth * 2) / 3,
													(CCPAppinit.screenWidth * 2) / 3);
								} else {
									thumbUrl = FileUtils
											.getImageThumbnail(uploadSrc);
								}
								inner.setFileThumbUrl(thumbUrl);
								if (uploadFile.getUploadCount() == 0) {
									String photoUrl = "";
									String thumbnailUrl = "";
									// Joined in uploadList order, the order the uploads started,
									// so each URL and its thumbnail stay at the same position
									// however the uploads finish.
									for (UploadFile.UploadFileInner inner : uploadList) {
										photoUrl = photoUrl + inner.getFileUrl()
												+ ",";
										thumbnailUrl = thumbnailUrl
												+ inner.getFileThumbUrl() + ",";
									}
									// Each pass appends a comma, so the trailing one is cut.
									photoUrl = photoUrl.substring(0,
											photoUrl.length() - 1);
									thumbnailUrl = thumbnailUrl.substring(0,
											thumbnailUrl.length() - 1);
									notice.setPhotoUrl(photoUrl);
									notice.setSmphoto_url(thumbnailUrl);
									NoticeMainDao.getInstance(mInstance)
											.addNotice(notice, noticeIsForeign.remove(notice.getId()));
									sendNotice(noticeReq);
								}
							}

							@Override
							public void failed(String filePath, Exception e) {
								super.failed(filePath, e);
								if (!noticeFailed.compareAndSet(false, true)) {
									return;
								}
								notice.setSendState(1);
								NoticeMainDao.getInstance(mInstance).addNotice(notice, noticeIsForeign.remove(notice.getId()));
								if (sendNoticeCallBack != null) {
									sendNoticeCallBack.fail();
								}

							}
						});
			}
		}

	}
	/**
	 * Drops any leftover foreign flag and puts the publish task at the front of the shared queue;
	 * sendNoticeCallBack gets the result.
	 */
	private void sendNotice(final NoticeContentReqDTO noticeReq) {
		noticeIsForeign.remove(noticeReq.getCusNoticeDto().getId());
		NoticePublishTask noticePublishTask = new NoticePublishTask(
				noticeReq, sendNoticeCallBack);
		ConcurrenceExcutor.getInstance().addTaskFirst(
				noticePublishTask);
	}

	/**
	 * Queues the colleague list and the department list on the activity; only the user list
	 * reports back, clearing isLoadingUser and telling loadUserListener on success.
	 */
	public void loadUserInfoList(BaseActivity activity) {
		isLoadingUser = true;
		activity.excuteTask(new LoadUserInfoListTask(activity, new ITaskCallBack() {

			@Override
			public void success() {
				isLoadingUser = false;
				if (loadUserListener != null) {
					loadUserListener.onSuccess();
				}
			}

			@Override
			public void fail() {
				isLoadingUser = false;
			}
		}));
		activity.excuteTask(new LoadDeptListTask(activity));
	}


	public int getNoticeListViewPosition() {
		return noticeListViewPosition;
	}

	public void setNoticeListViewPosition(int noticeListViewPosition) {
		this.noticeListViewPosition = noticeListViewPosition;
	}

	public int getNoticeListViewTop() {
		return noticeListViewTop;
	}

	public void setNoticeListViewTop(int noticeListViewTop) {
		this.noticeListViewTop = noticeListViewTop;
	}

	public int getNoticeSize() {
		return noticeSize;
	}

	public void setNoticeSize(int noticeSize) {
		this.noticeSize = noticeSize;
	}

	public long getNoticeGetTime() {
		return noticeGetTime;
	}

	public void setNoticeGetTime(long noticeGetTime) {
		this.noticeGetTime = noticeGetTime;
	}

	public long getNoticeExitTime() {
		return noticeExitTime;
	}

	public void setNoticeExitTime(long noticeExitTime) {
		this.noticeExitTime = noticeExitTime;
	}

	public void setSendNoticeCallBack(ITaskCallBack callBack) {
		this.sendNoticeCallBack = callBack;
	}

	public void setLoadUserListener(
			CCPMessageLisener.OnLoadUserDataListener loadUserListener) {
		this.loadUserListener = loadUserListener;
	}

	public boolean isNoticeForeign() {
		// Read by the public sendNotice at submission time and stored per notice.
		return noticeForeign;
	}

	public void setNoticeForeign(boolean noticeForeign) {
		this.noticeForeign = noticeForeign;
	}

	/**
	 * Closes every platform socket and reopens the default one when initDefault allows, under the
	 * current user id or, if there is none, a random UUID. It then clears notifications, updates
	 * all message states for the handler's current user, drops stored org data and the has-login
	 * flag, and closes all screens through ActivityManager.exit.
	 */
	private void colseSocket() {
		PlatformPlug_in.getInstance().closeAllSocket();
		String currId = ContextDTO.getCurrentUserId();
		if (TextUtils.isEmpty(currId)) {
			currId = UUID.randomUUID().toString();
		}
		if (PlatformPlug_in.getInstance().getInitDefault().initDefaultSocket()) {
			PlatformPlug_in.getInstance().initSocket(mInstance, false,
					CCPAppConfig.getAppId(), currId);
		}
		NotifcationUtils.getInstance(mInstance).clear();
		String ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
		ChatContentDao.getInstance(mInstance).updateAllMessageState(ownerid);
		StoreUtils.getInstance().clearOrgUserInfo(mInstance);
		StoreUtils.getInstance().setHasLogin(mInstance, false);
		ActivityManager.exit();
	}

	/**
	 * 用户登录成功后初始化Socket
	 */
	public void loginSuccessInitSocket() {
		// Runs only when a login context string is stored. It opens the SocketApi socket, then
		// queues the org login with the inner context re-serialized from the ReturnInfo wrapper.
		String contextString = ContextDTO.getOriginString();
		if (null != contextString) {
			// 本次登录的用户id
			String userId = ContextDTO.getInstance().getLoginUserID();
			ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(contextString,
					ContextDTO.ReturnInfo.class);
			contextString = GsonUtil.format(returnInfo.getContextDTO());
			SocketApi.getInstance(mInstance).
					initSocket(AppSystem.getInstance().getAppId(),
							ContextDTO.getUserId());
			OrgLoginTask orgLoginTask = new OrgLoginTask(
					mInstance,
					userId,
					contextString,
					new ITaskCallBack() {

						@Override
						public void success(Object obj) {
							// On success the account and password are saved, pending apply
							// notifications cleared and all platform sockets closed, and the NPC
							// check continues the chain.
							ChatPlatformConstants.isOrgUser = true;
							SharedPreferencesUtil.getInstance().saveAccount(
									ILoginService.getIntance().getAccount());
							SharedPreferencesUtil.getInstance().savePassword(
									ILoginService.getIntance().getPassword());
							NotifcationUtils.getInstance(mInstance).clearApplyMessage();
							PlatformPlug_in.getInstance().closeAllSocket();
							isCustomerNPC(mInstance);
						}

						@Override
						public void fail(Object obj) {
							// The failure object must be a String. Text containing 'runtime' in
							// any case stays silent, known messages map to toasts, and the
							// not-a-member message leads to a visitor login in the public version
							// or to a locked CCP with a toast otherwise; any other text is
							// ignored.
							String re = (String) obj;
							// 登录失败原因
							if (re.toLowerCase().contains("runtime")) {
								// 运行时异常不提示
							} else if (re.equals("用户密码错误")
									|| re.equals("用户名或密码错误")) {
								showToast(R.string.str_toast_password_wrong);
							} else if (re.equals("用户帐号不存在")) {
								showToast(R.string.str_toast_accounts_none);
							} else if (re.equals("您不是该组织的用户")) {
								if (isThePublic) {
                                    loginVisitor();
								} else {
									setCCPClickable(false);
									showToast(R.string.str_not_dept_user);
								}
							}
						}
					});
			excutor.appendTask(orgLoginTask);
		}
	}
	/**
	 * 进行游客登录初始化操作
	 */
	private void loginVisitor(){
		// Logs the user in as a visitor: marks login, reopens the default socket under the context
		// user id, sets status code 3 and fetches the visitor's contact info.
		ILoginService.getIntance().setIsUserLogin(true);
		SharedPreferencesUtil.getInstance().saveLoginTag(true);
		PlatformPlug_in.getInstance().closeSocket();
		if (PlatformPlug_in.getInstance().getInitDefault().initDefaultSocket()) {
			PlatformPlug_in.getInstance().initSocket(mInstance, false,
					CCPAppConfig.getAppId(), ContextDTO.getUserId());
		}
		StoreUtils.getInstance().setUserStatusCode(mInstance,
				ILoginService.getIntance().getLastUserId(), 3);
		ConcurrenceExcutor.getInstance()
				.appendTask(new GetUserStatusTask());
		ICallBack<ContactDTO> mTask = new ICallBack<ContactDTO>(){

			@Override
			public void success(ContactDTO t) {
				String name = "";
				String url = "";
				// A null result leaves name and URL empty; a null URL alone is kept as empty.
				if (t != null) {
					name = t.getName();
					if(t.getUrl() != null) {
						url = t.getUrl();
					}
				}
				// The visitor is the platform's user too: its id, name and picture.
				OrgUserInfoDTO visitor = OrgUserInfoDTO.getInstance();
				visitor.setUserId(ILoginService.getIntance().getLastUserId());
				visitor.setName(name);
				visitor.setHeaderIcon(url);
				StoreUtils.getInstance().saveOrgUserInfo(mInstance, visitor);
				ConcurrenceExcutor.getInstance()
						.appendTask(new GetAllSceneUserTask());
			}

			@Override
			public void fail(ContactDTO t) {
			}
		};
		GetUserInfoTask mGetLoginVisitorInfoTask = new GetUserInfoTask(ILoginService.getIntance().getLastUserId(), mTask);
		excutor.appendTask(mGetLoginVisitorInfoTask);
	}

	/**
	 * False after a failed org login or after reAnonymousLogin in the non-public version; only
	 * setCCPClickable changes it.
	 */
	public boolean getCCPClickable() {
		return clickable;
	}

	public void setCCPClickable(boolean flag) {
		clickable = flag;
	}

	public void loginFail() {

	}


	/**
	 * Marks the user logged in, sends the WebView-cache broadcast, then asks whether this user is
	 * an NPC. Either answer reopens the default socket and stores a status code (1 when not NPC)
	 * before getOrgUserInfo continues the login.
	 */
	private void isCustomerNPC(final Context context){
		//设置用户登录标识
		sendClearWebCacheBroadcast();
		ILoginService.getIntance().setIsUserLogin(true);
		IsNPCReqDTO reqDto = new IsNPCReqDTO();
		reqDto.setAppId(CCPAppConfig.getAppId());
		reqDto.setUserId(ILoginService.getIntance().getLastUserId());
		IsCustomerNPCTask mIsNPCTask  = new IsCustomerNPCTask(reqDto, new ITaskCallBack() {

			@Override
			public void success(Object obj) {
				super.success(obj);
				IsNPCResDTO res = (IsNPCResDTO) obj;
				// An NPC user (status 2) gets the scene user and status tasks. Both open the
				// default socket; the platform socket opens once the org user is loaded (saveLoginInfo).
				if (res.getContent()) {
					StoreUtils.getInstance().setUserStatusCode(mInstance, ILoginService.getIntance().getLastUserId(), 2);
					ICallBack<ContactDTO> mTask = new ICallBack<ContactDTO>(){
						@Override
						public void success(ContactDTO t) {
						}

						@Override
						public void fail(ContactDTO t) {
						}
					};
					// Queued last, after the default socket has been reopened.
					GetSingleSceneUserTask mGetSingleSceneUserTask
							= new GetSingleSceneUserTask(mTask);
					ConcurrenceExcutor.getInstance().appendTask(new GetAllSceneUserTask());
					ConcurrenceExcutor.getInstance().appendTask(new GetUserStatusTask());
					PlatformPlug_in.getInstance().closeSocket();

					if (PlatformPlug_in.getInstance().getInitDefault().initDefaultSocket()) {
						PlatformPlug_in.getInstance().initSocket(mInstance,
								false, CCPAppConfig.getAppId(), ContextDTO.getUserId());
					}
					ConcurrenceExcutor.getInstance().appendTask(mGetSingleSceneUserTask);
				} else {
					PlatformPlug_in.getInstance().closeSocket();
					if (PlatformPlug_in.getInstance().getInitDefault().initDefaultSocket()) {
						PlatformPlug_in.getInstance().initSocket(mInstance,
								false, CCPAppConfig.getAppId(), ContextDTO.getUserId());
					}
					StoreUtils.getInstance().setUserStatusCode(mInstance,
							ILoginService.getIntance().getLastUserId(), 1);
				}
				getOrgUserInfo(context);
			}

			@Override
			public void fail(Object obj) {
				super.fail(obj);
				showToast("判断客服失败");
			}


		});
		ConcurrenceExcutor.getInstance().appendTask(
				mIsNPCTask);

	}
	/**
	 * 
	 * 发送清除WebView缓存的广播<br>
	 */
	private void sendClearWebCacheBroadcast(){
		// Any receiver registered for this action with the local broadcast manager gets it; no
		// extras are attached.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mInstance);
		Intent intent = new Intent("com.jh.login.broadcast");
		localBroadcastManager.sendBroadcast(intent);
	}

	public INotifyHomepager getNotifyHomepager() {
		return notifyHomepager;
	}

	public void setNotifyHomepager(INotifyHomepager notifyHomepager) {
		this.notifyHomepager = notifyHomepager;
	}

	/**
	 * Runs the employee check only when the context holds a non-empty employee id that differs
	 * from the fixed id compared here; otherwise the chain stops without a message.
	 */
	private void getOrgUserInfo(final Context context){
		HasFeatureDTO hasFeatureDTO = new HasFeatureDTO();
		if(!TextUtils.isEmpty(ContextDTO.getInstance().getEmployeeId()) &&
				!ContextDTO.getInstance().getEmployeeId().equals("00000000-0000-0000-0000-000000000000")){
			hasFeatureDTO.setEmployeeId(ContextDTO.getInstance().getEmployeeId());
			CheckEmployeeManageTask mCheckTask = new CheckEmployeeManageTask(
					hasFeatureDTO, new ITaskCallBack() {

						@Override
						public void success(Object obj) {
							Log.e("socket", System.currentTimeMillis() + "CheckEmployeeManageTask");
							if (obj != null) {
								String result = saveLoginInfo(obj);
								// An empty result means saveLoginInfo stored the user. If a CCP
								// logout listener fired earlier, the home pager is rebuilt once
								// and the flag reset, so later logins do not rebuild it.
								if(result.equals("")){
									if(isCCPLogout) {
										if (notifyHomepager != null) {
											notifyHomepager.initHomepager();
										}
										isCCPLogout = false;
									}
								} else {
									showToast(result);
								}
							} else {
								showToast("登录失败,请重新登录");
							}
						}

						@Override
						public void fail() {
							showToast(R.string.str_toast_login_fail);
						}

						@Override
						public void fail(Object obj) {
							// The failure object is shown through toString, so it must be
							// non-null.
							showToast(obj.toString());
						}
					});
			excutor.appendTask(mCheckTask);
		}
	}

	/**
	 * 存储隔离用户信息
	 * @param obj
	 * @return 失败时的提示信息，成功时为空字符串
	 */
	private String saveLoginInfo(Object obj){
		String result = "";
		// The cast requires the task to deliver an OrgUserInfoDTO.
		OrgUserInfoDTO org = (OrgUserInfoDTO)obj;
		if ("00000000-0000-0000-0000-000000000000".equals(org
				.getEmployeeId())) {
			result = mInstance.getResources().getString(R.string.str_toast_no_employeeId);
		} else {
			SharedPreferencesUtil.getInstance().
			                          saveLoginTag(true);
			// 保存组织用户信息
			StoreUtils.getInstance().saveOrgUserInfo(
					AppSystem.getInstance().getContext(), org);
			// Only now, with the org user known, the platform socket logs in and takes the packets kept for the user.
			PlatformPlug_in.getInstance().openSocket(mInstance, true, CCPAppConfig.getAppId());
			// The org's colleagues and departments load here too, as the home loads them, for the screens the menu opens.
			excutor.appendTask(new LoadUserInfoListTask(mInstance, null));
			excutor.appendTask(new LoadDeptListTask(mInstance));
		}
		return result;
	}
	/**
	 * 匿名登录成功后回调
	 */
	public void reAnonymousLogin() {
		// Returns the app to the anonymous state after logout: queues scene users and status,
		// locks CCP unless public, clears caches and org data, reopens both sockets under the
		// context user id and stores status code 4. A first login also resets the has-login flag.
		ConcurrenceExcutor.getInstance().appendTask(new GetAllSceneUserTask());
		if (!isThePublic) {
			setCCPClickable(false);
		}
		clearDataCache();
		String userId = ILoginService.getIntance().getLastUserId();
		PlatformPlug_in.getInstance().closeSocket();
		if (PlatformPlug_in.getInstance().getInitDefault().initDefaultSocket()) {
			PlatformPlug_in.getInstance().initSocket(mInstance,
					false, CCPAppConfig.getAppId(), ContextDTO.getUserId());
		}
		SocketApi.getInstance(mInstance).initSocket(AppSystem.getInstance().getAppId(), ContextDTO.getUserId());
		StoreUtils.getInstance().clearOrgUserInfo(mInstance);
		ConcurrenceExcutor.getInstance().appendTask(
				new GetUserStatusTask());

		
		StoreUtils.getInstance().setUserStatusCode(mInstance,
				ILoginService.getIntance().getLastUserId(), 4);
		if (StoreUtils.getInstance().isFirstLogin(mInstance)) {
			StoreUtils.getInstance().setHasLogin(mInstance, false);
		}
	}

	/**
	 * Creates the storage folders if missing. Only the first uses mkdirs, which builds parent
	 * folders; the rest use mkdir, which makes just the last level and returns false if its parent
	 * is absent, so a path nested in an earlier one relies on that earlier call.
	 */
	public void mkAppDir() {
		if (!new File(Constants.STORAGE_PATH_Apk).exists()) {
			new File(Constants.STORAGE_PATH_Apk).mkdirs();
		}
		if (!new File(Constants.STORAGE_PATH_IMG).exists()) {
			new File(Constants.STORAGE_PATH_IMG).mkdir();
		}
		if (!new File(Constants.STORAGE_PATH_MEDIA).exists()) {
			new File(Constants.STORAGE_PATH_MEDIA).mkdir();
		}
		if (!new File(Constants.STORAGE_PATH_CACHE).exists()) {
			new File(Constants.STORAGE_PATH_CACHE).mkdir();
		}
		if (!new File(Constants.STORAGE_PATH_CACHE_MEDIA).exists()) {
			new File(Constants.STORAGE_PATH_CACHE_MEDIA).mkdir();
		}
		if (!new File(Constants.STORAGE_PATH_CACHE_IMAGE).exists()) {
			new File(Constants.STORAGE_PATH_CACHE_IMAGE).mkdir();
		}
		if (!new File(Constants.STORAGE_PATH_CACHE_THUMBNAIL).exists()) {
			new File(Constants.STORAGE_PATH_CACHE_THUMBNAIL).mkdir();
		}
		if (!new File(Constants.STORAGE_PATH_LOG).exists()) {
			new File(Constants.STORAGE_PATH_LOG).mkdir();
		}
	}
}
