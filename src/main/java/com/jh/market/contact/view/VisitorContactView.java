/*
 * A contacts screen widget that shows a ListView with header rows for square chats, customer
 * service and a group web page, above a paged list of contacts. On construction it inflates the
 * layout, adds the headers, shows cached contacts, squares and scenes from the local databases,
 * then starts network loads that replace those caches. Three flags, one each for the scene, square
 * and contact loads, record which have finished; once all three are set, the host's HomeSetMenu
 * callback runs and the flags reset. Contacts load page by page: page 1 replaces the database
 * cache and the adapter content, and later pages (from a footer pull) are appended after
 * duplicates and the current user are dropped.
 */
package com.jh.market.contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.common.org.GetOrgAndCreator;
import com.jh.common.org.GetOrgAndCreatorCallBack;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.SquareListActivity;
import com.jh.contact.ccp.util.PinYinUtils;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.group.web.GroupWebActivity;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.service.IContactComponentService;
import com.jh.contact.task.GetAllSqareTask;
import com.jh.contact.task.GetAppUserTask;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.HttpUtils;
import com.jh.contact.util.NetUtils;
import com.jh.ccp.view.AlertView;
import com.jh.contact.view.HeaderView;
import com.jh.contact.view.SideBarView;
import com.jh.ccp.contact.adapter.VisitorAdapter;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VisitorContactView extends RelativeLayout {
	/**
	 * Shared by every instance; when set, confirming the login dialog calls it instead of opening
	 * LoginActivity.
	 */
	private static IContactComponentService.OnCCPLogoutListener mCCPLogoutListener;
	private Context mContext;
	private View mView;
	private ListView mSortListView; // 通讯录列表
	private VisitorAdapter mAdapter;
	private ProgressBar mProgressBar;
	public SideBarView mSideBar;
	private BaseToastV mToast;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private Handler mHandler = new Handler();
	private PullToRefreshView mRefreshView;
	/**
	 * Next contact page to request. Set to 1 by loadUserInfoData and loadingData, and raised only
	 * after a non-empty page arrives, so the footer pull retries the same page after an empty
	 * reply.
	 */
	private int currentIdx;

	public VisitorContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VisitorContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public static IContactComponentService.OnCCPLogoutListener getmCCPLogoutListener() {
		return mCCPLogoutListener;
	}

	public static void setmCCPLogoutListener(IContactComponentService.OnCCPLogoutListener mCCPLogoutListener) {
		VisitorContactView.mCCPLogoutListener = mCCPLogoutListener;
	}

	public VisitorContactView(Context context) {
		this(context, null);
	}

	private View mSquareView = null;
	private View mServeView = null;
	private View mGroupListView = null;
	/**
	 * squareName and squareClazz are chosen by setSquareView and read when the square header is
	 * clicked.
	 */
	private String squareName = "群聊";
	private Class<?> squareClazz = ContactDetailActivity.class;
	private boolean getSquareFinished;
	/**
	 * scene, sceneClazz and sceneName are chosen by setServiceView and read at click time.
	 */
	private SceneDTO scene = null;
	private Class<?> sceneClazz = CustomerServiceListActivity.class;
	private String sceneName = "客服";
	/**
	 * Bound to the thread that builds this view; setSquareView and setServiceView post header
	 * updates to it, so task callbacks change header views on that thread.
	 */
	private Handler handler = new Handler() {
	};
	/**
	 * Together with getSquareFinished, these flags are checked by setRefreshBtnVisible.
	 */
	private boolean getSceneFinished;
	private boolean getNearUserFinished;
	// 是否正在加载中
	private boolean loading;
	private HomeSetMenu homeMenu;
	/**
	 * Order matters: excutor must exist before initData, which ends in getAppUser. The header rows
	 * are added before initData sets the adapter, in the order square, service (optional), group
	 * list.
	 */
	private void initView(Context context) {
		mContext = context;
		excutor = new ConcurrenceExcutor(10);
		mView = View.inflate(mContext, R.layout.cc_view_visitor_layout, null);
		mSortListView = (ListView) mView.findViewById(R.id.list_view);

		mRefreshView = (PullToRefreshView) mView.findViewById(R.id.pull_refresh_view);
		mRefreshView.setNoRefresh(true);// 关闭下拉刷新，只保留底部加载更多
		
		// The list stays hidden and the progress bar visible until showSomeView runs.
		mSortListView.setVisibility(View.INVISIBLE);
		mSideBar = (SideBarView) mView.findViewById(R.id.sidebar);
		mSideBar.addTopIcon();
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.VISIBLE);
		addSquareHeadView();
		addServeHeadView();
		addGroupListView();
		mRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Loads the page held in currentIdx, which the success callback advances after
				// each non-empty page.
				getAppUser(currentIdx);
			}
		});
		initData();
		
		addView(mView);
		setMenuVisible();
	}
	/**
	 * Forwards to the host's callback; does nothing until setHomeMenu has been called.
	 */
	private void setMenuVisible() {
		if(homeMenu!=null){
			homeMenu.setMenuVisible();
		}
	}
	public HomeSetMenu getHomeMenu() {
		return homeMenu;
	}

	public void setHomeMenu(HomeSetMenu homeMenu) {
		this.homeMenu = homeMenu;
	}

	public interface HomeSetMenu{
		public void setMenuVisible();
	}

	/**
	 * tvSquareName is kept so setSquareView can later replace this row's label and click listener.
	 */
	private void addSquareHeadView() {
		mSquareView = LayoutInflater.from(mContext).inflate(R.layout.cc_view_header_contacts, null);
		HeaderView hvHeader = (HeaderView) mSquareView.findViewById(R.id.header_view);
		tvSquareName = (TextView) mSquareView.findViewById(R.id.tv_user_name);
		hvHeader.setImageResId(R.drawable.cc_ic_chat_square);
		mSquareView.findViewById(R.id.line).setVisibility(View.GONE);
		hvHeader.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		tvSquareName.setText("群聊");
		mSquareView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SquareListActivity.class);
				mContext.startActivity(intent);
			}
		});
		mSortListView.addHeaderView(mSquareView);
	}

	/**
	 * The group row opens a web page built from the user id, session id and app id when a user is
	 * logged in; otherwise it asks the user to log in.
	 */
	private void addGroupListView() {
		mGroupListView = LayoutInflater.from(mContext).inflate(R.layout.cc_view_header_contacts, null);
		HeaderView hvHeader = (HeaderView) mGroupListView.findViewById(R.id.header_view);
		TextView tvGroupName = (TextView) mGroupListView.findViewById(R.id.tv_user_name);
		hvHeader.setImageResId(R.drawable.cc_useringroup_bg);
		mGroupListView.findViewById(R.id.line).setVisibility(View.GONE);
		hvHeader.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		tvGroupName.setText("群组");
		mGroupListView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ILoginService.getIntance().isUserLogin()) {
					GroupWebActivity.startGroupWebActivity(mContext, "群组",
							HttpUtils.getUserSquaresURL() + "?userId=" + ILoginService.getIntance().getLastUserId()
									+ "&sessionId=" + ContextDTO.getCurrentSessionId()
									+ "&curChangeOrg=00000000-0000-0000-0000-000000000000" + "&changeOrg="
									+ "00000000-0000-0000-0000-000000000000" + "&appId="
									+ AppSystem.getInstance().getAppId(), "");
				} else {
					showLoginDialog();
				}
			}
		});
		mSortListView.addHeaderView(mGroupListView);
	}
	/**
	 * 未登录弹出提示
	 */
	private void showLoginDialog() {
		 // Confirming either calls the shared logout listener or opens LoginActivity directly.
		 AlertView alertView = new AlertView(getContext());
		alertView.setTitle("提示");
		alertView.setContent("请登录后进入群组");
		alertView.setCanceledOnTouchOutside(true);// 设置点击空白未见取消对话框
		alertView.setOkText("登录");
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mCCPLogoutListener != null){
					mCCPLogoutListener.OnCCPLogout();
				}else{
					LoginActivity.startLogin(getContext());
				}
			}
		});
		alertView.show();
	}

	/**
	 * Builds the service row only when a user id exists and no user scene type is stored for it;
	 * otherwise mServeView and tvSceneName stay null.
	 */
	private void addServeHeadView() {
		String userId = ContextDTO.getCurrentUserId();
		if (!TextUtils.isEmpty(userId)) {
			String userSceneType = setting.getUserSceneType(userId);
			if (TextUtils.isEmpty(userSceneType)) {
				mServeView = LayoutInflater.from(mContext).inflate(R.layout.cc_view_header_contacts, null);
				HeaderView hvHeader = (HeaderView) mServeView.findViewById(R.id.header_view);
				tvSceneName = (TextView) mServeView.findViewById(R.id.tv_user_name);
				mServeView.findViewById(R.id.line).setVisibility(View.GONE);
				hvHeader.setImageResId(R.drawable.cc_ic_npc_list);
				hvHeader.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				tvSceneName.setText("客服");
				mServeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CustomerServiceListActivity.class);
						mContext.startActivity(intent);
					}
				});
				mSortListView.addHeaderView(mServeView);
			}
		}
	}

	/**
	 * The adapter is set before any cache is read, because loadUserInfoData feeds it. The scene
	 * cache is read under the same user and scene-type condition that addServeHeadView uses.
	 */
	private void initData() {
		mToast = BaseToastV.getInstance(mContext);
		hideSomeView();
		mAdapter = new VisitorAdapter(mContext, AppSystem.getInstance().getAppId());
		mSortListView.setAdapter(mAdapter);

		mSortListView.setOnItemClickListener(new onItemClickListen());
		getSquareListFromCache();
		String userId = ContextDTO.getCurrentUserId();
		if (!TextUtils.isEmpty(userId)) {
			String userSceneType = setting.getUserSceneType(userId);
			if (TextUtils.isEmpty(userSceneType)) {
				getSceneListFromCache();
			}
		}
		loadUserInfoData();
		// When offline, the contact request can only fail, and its fail path never reveals the
		// list, so it is shown here.
		if (!NetUtils.isNetworkConnected(mContext)) {
			showSomeView();
		}
	}

	/**
	 * Public full refresh. Offline, it only calls the menu callback and shows a toast. Online, it
	 * sets loading, then starts the scene, square and first contact page requests.
	 */
	public void loadingData() {
		if (!NetUtils.isNetworkConnected(mContext)) {
			setMenuVisible();
			mToast.showToastShort(mContext.getResources().getString(R.string.str_no_network));
		} else {
			loading = true;
			String userId = ContextDTO.getCurrentUserId();
			if (!TextUtils.isEmpty(userId)) {
				String userSceneType = setting.getUserSceneType(userId);
				if (TextUtils.isEmpty(userSceneType)) {
					getSceneListFromNetWork();
				} else {
					// With a stored scene type no scene request runs, so the flag is set here;
					// otherwise setRefreshBtnVisible could never see all three loads finished.
					getSceneFinished = true;
				}
				getSquareListFromNetWork();
				currentIdx=1;
				getAppUser(currentIdx);
			}
		}
	}
	private ConcurrenceExcutor excutor;
	/**
	 * Runs a GetAppUserTask on this view's executor for the given page. On success, page 1
	 * (currentIdx 1) uses mode 1, which replaces the cache and adapter content, and later pages
	 * use mode 2, which appends. For example, when page 1 returns 20 contacts, currentIdx becomes
	 * 2; if page 2 then comes back empty, the toast "没有更多数据" shows and currentIdx stays at 2.
	 */
	private void getAppUser(int pageIdx) {
		GetAppUserTask.GetAppUserDTO reqDTO = new GetAppUserTask.GetAppUserDTO();
		reqDTO.setAppId(AppSystem.getInstance().getAppId());
		reqDTO.setUserId(ContextDTO.getCurrentUserId());
		reqDTO.setPageIndex(pageIdx);
		ICallBack<List<ContactDTO>> callBack = new ICallBack<List<ContactDTO>>() {
			@Override
			public void success(List<ContactDTO> list) {
				mRefreshView.onFooterRefreshComplete();
				getNearUserFinished = true;
				setRefreshBtnVisible();
				if (list == null) {
					list = new ArrayList<ContactDTO>();
				}
				showSomeView();
				// 1：首页数据，2：追加数据
				int typeMode = 2;
				if(currentIdx==1){
					typeMode = 1;
				}
				refreshContactList(list, typeMode);
				if(list.size()==0){
					if(currentIdx == 1){
						// An empty first page sets the flag. The toast appears now only if
						// loadingData set loading; otherwise it waits for a showNoContact(true)
						// call.
						isShowNoContact = true;
					 	showNoContact(false);
					}else{
						mToast.showToastShort("没有更多数据");
					}
				}else{
					currentIdx++;
				}
			}
			
			@Override
			public void fail(List<ContactDTO> t) {
				mRefreshView.onFooterRefreshComplete();
				getNearUserFinished = true;
				setRefreshBtnVisible();
				// A null list makes refreshContactList do nothing, so a failure only stops the
				// footer spinner and marks the load finished.
				refreshContactList(null, 2);
			}
		};
		excutor.appendTask(new GetAppUserTask(reqDTO, callBack));
	}
	private boolean isShowNoContact = false;
	/**
	 * Shows the "no contacts" toast at most once each time isShowNoContact is set, and only after
	 * a loadingData call or when the caller passes true.
	 */
	public void showNoContact(boolean fromContact) {
		if((loading || fromContact) && isShowNoContact){
			mToast.showToastShort("暂无常用联系人");
			isShowNoContact = false;
		}
	}
	/**
	 * Offline, this clears loading and calls the menu callback. Online, it first resolves the
	 * app's owner: owner type 0 uses the owner id, any other type uses the creator id, and a null
	 * result becomes "". It then runs GetSceneTask on the shared ConcurrenceExcutor instance, not
	 * on this view's excutor. Every success and failure path marks the scene load finished.
	 */
	private void getSceneListFromNetWork() {
		if (!NetUtils.isNetworkConnected(mContext)) {
			if (loading) {
				loading = false;
				setMenuVisible();
			}
			mToast.showToastShort(mContext.getResources().getString(R.string.str_no_network));
		} else {
			GetOrgAndCreatorCallBack getOrgAndCreatorCallBack = new GetOrgAndCreatorCallBack() {

				@Override
				public void success(AppIdOwnerIdTypeDTO appIdOwnerIdTypeDTO, String creatorId, boolean fromlocal) {
					String appMaster = "";
					if (appIdOwnerIdTypeDTO.getOwnerType() == 0) {
						appMaster = appIdOwnerIdTypeDTO.getOwnerId();
					} else {
						appMaster = creatorId;
					}
					if (appMaster == null) {
						appMaster = "";
					}
					ConcurrenceExcutor.getInstance().appendTask(
							new GetSceneTask(AppSystem.getInstance().getAppId(), appMaster,
									new ICallBack<List<SceneDTO>>() {
										@Override
										public void success(List<SceneDTO> t) {
											// The fetched scenes replace the whole scene table
											// before the header is updated.
											SceneDBHelper.getInstance().insertAllAndClearDB(t);
											getSceneFinished = true;
											setRefreshBtnVisible();
											setServiceView(t);
										}
										@Override
										public void fail(List<SceneDTO> t) {
											getSceneFinished = true;
											setRefreshBtnVisible();
										}
									}));
				}

				@Override
				public void fail() {
					getSceneFinished = true;
					setRefreshBtnVisible();
				}
			};
			new GetOrgAndCreator(getOrgAndCreatorCallBack).start();
		}
	}

	/**
	 * Null entries are skipped; each other contact gets its index letter from
	 * setSingleSortLetters.
	 */
	private void setListDataSortLetters(List<ContactDTO> list) {
		for (int i = 0; i < list.size(); i++) {
			ContactDTO userInfo = list.get(i);
			if (userInfo != null) {
				setSingleSortLetters(userInfo);
			}
		}
	}

	/**
	 * Takes the first character of the name's pinyin, upper-cased. An A–Z letter becomes the sort
	 * letter, and anything else becomes "#". For example, pinyin starting "zhang" gives "Z", and
	 * pinyin starting with a digit gives "#". A blank name or empty pinyin leaves the sort letter
	 * unchanged.
	 */
	public void setSingleSortLetters(ContactDTO userInfo) {
		if (!TextUtils.isEmpty(userInfo.getName().trim())) {
			String name = userInfo.getName();
			String pinyin = PinYinUtils.getPingYin(name);
			if (!TextUtils.isEmpty(pinyin)) {
				String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
				if (sortString.matches("[A-Z]")) {
					userInfo.setSortLetters(sortString);
				} else {
					userInfo.setSortLetters("#");
				}
			}
		}
	}

	/**
	 * Shows the cached scenes first, then refreshes them from the network.
	 */
	private void getSceneListFromCache() {
		List<SceneDTO> allScenes = SceneDBHelper.getInstance().getAllScenes(AppSystem.getInstance().getAppId());
		setServiceView(allScenes);
		getSceneListFromNetWork();
	}

	private TextView tvSceneName;

	/**
	 * With exactly one scene, the row shows that scene's name (or "客服" when the name is null) and
	 * opens a service chat for its scene type. With several scenes, the row reads "客服" and opens
	 * CustomerServiceSceneActivity. An empty or null list can remove the service row.
	 */
	private void setServiceView(List<SceneDTO> data) {
		if (data != null && data.size() > 0) {
			if (mSortListView.getHeaderViewsCount() == 1) {
				addServeHeadView();
				mAdapter.notifyDataSetChanged();
			}
			if (data.size() == 1) {
				scene = data.get(0);
				sceneName = scene.getSceneName();
				sceneName = sceneName == null ? "客服" : sceneName;
				sceneClazz = ContactDetailActivity.class;
			} else {
				sceneClazz = CustomerServiceSceneActivity.class;
				sceneName = "客服";
				scene = null;
			}
			// The label and listener are set inside the posted runnable, which reads sceneName,
			// sceneClazz and scene when it runs.
			handler.post(new Runnable() {
				@Override
				public void run() {
					tvSceneName.setText(sceneName);
					mServeView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// In the multi-scene branch, scene is null, so no scene extras are
							// added. The other branch casts mContext to Activity.
							if (sceneClazz.getSimpleName().equals("CustomerServiceSceneActivity")) {
								Intent intent = new Intent();
								if (scene != null) {
									String sceneType = scene.getSceneType();
									intent.putExtra("scene_type", sceneType);
									intent.putExtra("scene_name", scene.getSceneName());
								}
								intent.setClass(mContext, sceneClazz);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(intent);
							} else {
								ContactDetailActivity.startServiceActivity((Activity) mContext,
										AppSystem.getInstance().getAppId(), scene.getSceneType());
							}
						}
					});
				}
			});
		} else {
			if (mSortListView.getHeaderViewsCount() == 2) {
				mSortListView.removeHeaderView(mServeView);
				mServeView = null;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * With a logged-in user, this shows the user's cached squares and then refreshes them. Without
	 * one, it falls back to the default "群聊" row.
	 */
	public void getSquareListFromCache() {
		String userId = ContextDTO.getCurrentUserId();
		if (!TextUtils.isEmpty(userId)) {
			List<SquareDTO> data = SquareDBHelper.getInstance().getAllSquare(userId);
			setSquareView(data);
			getSquareListFromNetWork();
		} else {
			setSquareView(null);
		}
	}

	/**
	 * mContext must be a BaseActivity for the cast below. On success, each square is stamped with
	 * the user id and stored; an empty or null result deletes that user's cached squares instead.
	 * The header is updated in both cases.
	 */
	private void getSquareListFromNetWork() {
		if (!NetUtils.isNetworkConnected(mContext)) {
			if (loading) {
				loading = false;
				setMenuVisible();
			}
			mToast.showToastShort(mContext.getResources().getString(R.string.str_no_network));
		} else {
			final String userId = ContextDTO.getCurrentUserId();
			if (!TextUtils.isEmpty(userId)) {
				((BaseActivity) mContext).excuteTask(
						new GetAllSqareTask(AppSystem.getInstance().getAppId(), userId, new ICallBack<List<SquareDTO>>() {
							@Override
							public void success(List<SquareDTO> t) {
								getSquareFinished = true;
								setRefreshBtnVisible();
								if (t != null && t.size() > 0) {
									for (SquareDTO dto : t) {
										dto.setUserId(userId);
									}
									SquareDBHelper.getInstance().addAllSquare(t);
								} else {
									SquareDBHelper.getInstance().delAll(userId);
								}
								setSquareView(t);
							}

							@Override
							public void fail(List<SquareDTO> t) {
								getSquareFinished = true;
								setRefreshBtnVisible();
							}
						}));
			}
		}
	}

	/**
	 * A non-empty list turns the row into "群组", which opens SquareListActivity. Otherwise the row
	 * reads "群聊" and opens ContactDetailActivity with that name. The click reads the fields at
	 * click time, so a later call changes the behaviour of the listener already set.
	 */
	private void setSquareView(List<SquareDTO> data) {
		if (data != null && data.size() > 0) {
			squareName = "群组";
			squareClazz = SquareListActivity.class;
		} else {
			squareClazz = ContactDetailActivity.class;
			squareName = "群聊";
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvSquareName.setText(squareName);
				mSquareView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (squareClazz == ContactDetailActivity.class) {
							ContactDetailActivity.startActivity(mContext, AppSystem.getInstance().getAppId(),
									squareName, true);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, squareClazz);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					}
				});
			}
		});
	}

	private TextView tvSquareName;

	/**
	 * 从数据库获得联系人列表
	 */
	private void loadUserInfoData() {
		// Reads cached contacts for the current user and app with the range arguments 0 and 1000.
		// The adapter is given the result even when it is empty or null, and the first network
		// page is then requested.
		List<ContactDTO> cons = ContactDBHelper.getInstance().getListInfo(ContextDTO.getCurrentUserId(),
				AppSystem.getInstance().getAppId(), 0, 1000);
		if (cons != null && cons.size() > 0) {
			showSomeView();
			setEmptyView();
			setListDataSortLetters(cons);
		}
		mAdapter.notifyAddData(cons);
		currentIdx = 1;
		getAppUser(currentIdx);
	}

	/**
	 * 去除重复和自己本人
	 */
	private List<ContactDTO> removeRepeatAndSelf(List<ContactDTO> t, int typeMode) {
		if (typeMode == 2) {
			t.removeAll(mAdapter.getContacts());
		}
		Iterator<ContactDTO> iterator = t.iterator();
		ContactDTO dto;
		String currentUserId = ContextDTO.getCurrentUserId();
		List<ContactDTO> temp = new ArrayList<ContactDTO>();
		while (iterator.hasNext()) {
			dto = iterator.next();
			if (null != currentUserId && currentUserId.equals(dto.getUserid()))
				temp.add(dto);
		}
		if (temp.size() > 0)
			t.removeAll(temp);
		return t;
	}

	/**
	 * Runs the menu callback only once all three loads have reported. For example, if scenes and
	 * squares are done but contacts are still loading, nothing happens until the contact callback
	 * arrives. The flags then reset for the next round.
	 */
	private void setRefreshBtnVisible() {
		if (getSceneFinished && getSquareFinished && getNearUserFinished) {
			setMenuVisible();
			getSquareFinished = false;
			getSceneFinished = false;
			getNearUserFinished = false;
		}
	}

	/**
	 * A null list is ignored. For page 1, the database cache is replaced with the raw page before
	 * filtering, so the cache can still include the current user even though the adapter does not.
	 */
	private void refreshContactList(List<ContactDTO> t, int typeMode) {
		if (t != null) {
			if (typeMode == 1) {
				ContactDBHelper.getInstance().clearDB(ContextDTO.getCurrentUserId(), AppSystem.getInstance().getAppId());
				ContactDBHelper.getInstance().insertAll(ContextDTO.getCurrentUserId(), t);
			}
			t = removeRepeatAndSelf(t, typeMode);
			mAdapter.notifyAddData(t, typeMode);
		}
	}

	/**
	 * //隐藏掉一些view
	 */
	private void hideSomeView() {
		mProgressBar.setVisibility(View.VISIBLE);
		mSortListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * //显示隐藏掉的view
	 */
	private void showSomeView() {
		mProgressBar.setVisibility(View.GONE);
		mSortListView.setVisibility(View.VISIBLE);
	}

	private void setEmptyView() {
	}

	/** 联系人列表item点击监听，跳转到联系人详情界面 */
	class onItemClickListen implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView positions count header rows first. For example, with three headers, a tap
			// at position 3 maps to adapter item 0.
			position = position - mSortListView.getHeaderViewsCount();
			ContactDTO contactDTO = (ContactDTO) mAdapter.getItem(position);

			if (contactDTO != null) {
				Intent intent = new Intent(mContext, ContactDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The list's contacts come without a scene or an app: a contact-scene chat of this app.
				if (TextUtils.isEmpty(contactDTO.getUserAppId())) {
					contactDTO.setUserAppId(AppSystem.getInstance().getAppId());
				}
				intent.putExtra("ContactDTO", contactDTO);
				// Contacts without a scene type open as a chat of type
				// Constants.SCENE_TYPE_CONTACT.
				intent.putExtra("scene_type", TextUtils.isEmpty(contactDTO.getSceneType()) ? Constants.SCENE_TYPE_CONTACT
						: contactDTO.getSceneType());
				mContext.startActivity(intent);
			}
		}
	}
}
