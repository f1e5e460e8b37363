/*
 * Shows the signed-in user's recent conversations in a ListView whose first row is a
 * network-reminder header, and keeps one VisitorMessageAdapter up to date from three sources: the
 * local cache, square topics fetched from the server, and live chat events. Each time the view is
 * attached it runs showCache, which seeds placeholder rows and then calls getTopicFromNetWork; it
 * also checks for service messages, loads the scene list and registers an EventHandler that feeds
 * incoming sessions into refreshSessionList. A tap opens a screen chosen by square id and scene
 * type. A long press opens a pin/delete dialog, and onClick saves that choice through
 * AdvertiseSetting and the database helpers. After each list change notifyListView switches
 * between the list and the empty placeholder.
 */
package com.jh.market.contact.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.common.org.GetOrgAndCreator;
import com.jh.common.org.GetOrgAndCreatorCallBack;
import com.jh.common.utils.DateUtils;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.group.callback.IVisitorMessageMenu;
import com.jh.contact.group.database.GroupNoticeMessageHelper;
import com.jh.contact.group.notice.GroupNoticeMessageListActivity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.task.DeleteNewlyContactsTask;
import com.jh.contact.task.DeleteServiceNewlyContactsTask;
import com.jh.contact.task.GetAllFromTopicTask;
import com.jh.contact.task.GetLocalVisitorMessageTask;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetServiceMsgListTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.JoinSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.market.contact.activity.CSMessageActivity;
import com.jh.market.contact.activity.ServiceMessageActivity;
import com.jh.net.NetworkUtils;
import com.jh.publicContactinterface.model.MessageBody;
import com.pelmedor.commonlib.R;

import java.util.Date;
import java.util.List;

public class VisitorMessageView extends FrameLayout implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener{

	/**
	 * Root layout inflated in initView and added as this FrameLayout's only child.
	 */
	private View view;
	private ListView mMessages;
	/**
	 * Holds the conversation rows. ListView position p maps to adapter index p-1 because the
	 * header takes position 0.
	 */
	private VisitorMessageAdapter adapter;
	private View mNoMessage;
	private Context context;
	/**
	 * Created with argument 10 in initView. It runs the cache load, topic fetch, square-join and
	 * service-delete tasks for this view.
	 */
	private ConcurrenceExcutor mExcutor;
	/**
	 * Reminder text in the header row, toggled by onNetRemind.
	 */
	private View reminder;
	private View header;
	/**
	 * Main-looper handler the event callbacks use to post adapter changes.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Both are created once in onAttachedToWindow and reused, so onDetachedFromWindow removes the
	 * same pair that was added.
	 */
	private EventHandler handler;
	private EventHandler.Event[] evts;
	/**
	 * Read once for ownerid in initView. Value 2 sends sessions to customer-service rows in
	 * refreshSessionList, limits persisting the "8239b3e5…" pin in onClick, and suppresses the
	 * placeholder service row in showCache.
	 */
	private int userCode;
	private String ownerid;
	private TextView title;
	private TextView mTop;
	private TextView mDel;
	/**
	 * Pin/delete dialog built once by initAlert and reused for every long press.
	 */
	private Dialog builder;
	/**
	 * Static, so it is shared by all instances; refreshSessionList sets it false when a matching
	 * customer-service session arrives.
	 */
	public static boolean CS_IS_READ;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private IVisitorMessageMenu iMenu;
	/**
	 * Filled from SceneDBHelper and then refilled in place from the server. Its size decides which
	 * screen a service row opens in onItemClick.
	 */
	private List<SceneDTO> customerServiceSceneList;
	/**
	 * Set true when a service row is built in refreshSessionList or when getServiceMsg finds
	 * results. It is never reset here, and while true a service-row tap opens
	 * ServiceMessageActivity.
	 */
	private boolean isHasServiceMsg;
	/**
	 * Read once when the class loads; used as the app-wide square id and as the default user app
	 * id.
	 */
	private static final String APP_ID = AppSystem.getInstance().getAppId();

	public IVisitorMessageMenu getiMenu() {
		return iMenu;
	}

	public void setiMenu(IVisitorMessageMenu iMenu) {
		this.iMenu = iMenu;
	}

	/**
	 * All three constructors delegate to initView, so the view is usable however it is inflated.
	 */
	public VisitorMessageView(Context context) {
		super(context);
		initView(context);
	}
	public VisitorMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public VisitorMessageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	private void initView(Context gcontext) {
		this.context = gcontext;
		mExcutor = new ConcurrenceExcutor(10);
		// Emoji text is loaded in the background only when no emoji list exists yet. The cast
		// requires the host context to be a BaseActivity.
		if(FaceConversionUtil.getInstace().emojiLists.isEmpty()){
			((BaseActivity)gcontext).excuteTask(new BaseTask() {
				
				@Override
				public void doTask() throws JHException {
					FaceConversionUtil.getInstace().getFileText(context);
				}
			});
		}
		// Inflated with a null parent, then attached to this view by addView at the end of
		// initView.
		view = View.inflate(gcontext, R.layout.cc_view_message_layout, null);
		mMessages = (ListView)view.findViewById(R.id.lv_news);
		mNoMessage = view.findViewById(R.id.rl_no_message);
		mNoMessage.setVisibility(View.GONE);
		header = View.inflate(gcontext, R.layout.cc_message_head_remind_view, null);
		reminder = header.findViewById(R.id.tv_remind);
		mMessages.setDividerHeight(0);
		// The header is added before setAdapter, which older ListView versions require. It
		// occupies position 0, which is why the item handlers subtract one.
		mMessages.addHeaderView(header); 
		adapter = new VisitorMessageAdapter(gcontext);
		mMessages.setAdapter(adapter);
		mMessages.setOnItemClickListener(this);
		mMessages.setOnItemLongClickListener(this);
		// Owner id and status code are captured once per construction; later changes to the
		// signed-in user are not re-read here.
		ownerid = ContextDTO.getCurrentUserId();
		userCode = setting.getUserStatusCode(ownerid);
		// The dialog must exist before any long press, because onItemLongClick writes into its
		// title and top views.
		initAlert();
		addView(view);
	}

	//从网络获取说说列表
		private void getTopicFromNetWork() {
			
			// Without a network it shows a toast and keeps whatever showCache already put in the
			// adapter.
			if (!NetUtils.isNetworkConnected(context)) {
				showToast(R.string.str_no_network);
				return;
			}
			
			String userId = ContextDTO.getCurrentUserId();
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			ReqTopicDTO reqDTO = new ReqTopicDTO();
			reqDTO.setAppId(APP_ID);
			GetAllFromTopicTask mGetTopicTask = new GetAllFromTopicTask(reqDTO, new ICallBack<List<ReturnTopicDTO>>() {

				@Override
				public void success(final List<ReturnTopicDTO> result) {
					// An empty or null result returns early, so the app-wide square join check
					// below runs only when at least one topic came back.
					if (result == null || result.size() <= 0) {
						return;
					}
					for (ReturnTopicDTO item : result) {
	                    
	                    // Each topic becomes a square row carrying the read flag and pin time
	                    // stored in AdvertiseSetting. A stored top time of 0 leaves the row
	                    // unpinned.
	                    NewlyContactsDto reDTO = new NewlyContactsDto();

	                    reDTO.setSquareAppId(item.getAppId());
	                    String squareId = item.getId();
	                    reDTO.setSquareId(squareId);
	                    reDTO.setSquareName(item.getName());
	                    // 最新聊天时间
	                    reDTO.setDate(new Date());
	                    reDTO.setLoginUserId(ContextDTO.getCurrentUserId());
	                    
	                    reDTO.setHeadsculpture(item.getIcon());
	                    reDTO.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), 
                        		squareId));
	                    
	                    long topTime = setting.getSquareTopTime(ContextDTO.getCurrentUserId(), 
	                    		squareId);
	                    if (topTime > 0) {
	                    	reDTO.setTop(true);
	                    	reDTO.setTopTime(new Date(topTime));
	                    }
	                    
	                    // Icon, owner and welcome text are cached per square; onItemClick later
	                    // reads the owner to pass whether the current user owns a self-built
	                    // square.
	                    setting.setSquareHead(squareId, item.getIcon());
	                    setting.setSquareOwner(squareId, item.getOwnerId());
	                    setting.setTopicWel(ContextDTO.getCurrentUserId(), squareId, item.getWel());
	                    // indexOf relies on NewlyContactsDto equality. When a row already exists
	                    // only its name and icon are refreshed, keeping its read, pin and message
	                    // state. Otherwise the new row is passed with -1, the not-found marker
	                    // every caller here uses.
	                    int index = adapter.getList().indexOf(reDTO);
	                    if (index != -1) {
	                    	NewlyContactsDto tempDTO = adapter.getList().get(index);
	                    	tempDTO.setSquareName(item.getName());
	                    	tempDTO.setHeadsculpture(item.getIcon());
	                    	adapter.notifyAddChatData(tempDTO, index);
	                    } else {
	                    	adapter.notifyAddChatData(reDTO, index);
	                    }
	                    
	                    // Auto-joins other named squares the user receives messages from but has
	                    // not joined. The app-wide square is skipped here and handled once after
	                    // the loop.
	                    if (!APP_ID.equals(squareId) && !TextUtils.isEmpty(squareId)) {
	                    	boolean hasJoined = setting.isJoinedSquare(userId, squareId);
		                    if (setting.isReceiveSquareMsg(userId, squareId) && 
		                    		!hasJoined) {
		        				mExcutor.appendTask(new JoinSquareTask(userId, squareId, null));
							}
	                    }
	                    
					}
					String squareId = APP_ID;
                    boolean hasJoined = setting.isJoinedSquare(userId, squareId);
                    if (setting.isReceiveSquareMsg(userId, squareId) && 
                    		!hasJoined) {
        				mExcutor.appendTask(new JoinSquareTask(userId, squareId, null));
					}
                    
					notifyListView();
				}

				@Override
				public void fail(List<ReturnTopicDTO> result) {
				}
			});
			mExcutor.appendTask(mGetTopicTask);  // 从服务器获取所有说说列表
		}
	
	/**
	 * Loads cached rows for userCode in the background and then builds the list in a fixed order:
	 * placeholder service row, read flags, adapter fill, app-wide square row, visibility, and
	 * finally the network topic fetch.
	 */
	private void showCache() {
		mExcutor.appendTask(new GetLocalVisitorMessageTask(context,
				new ICallBack<List<NewlyContactsDto>>() {

					@Override
					public void success(List<NewlyContactsDto> list) {
						if (list != null) {
							int index = -1;
							// Looks for an existing service row by its scene type; index stays -1
							// when there is none.
							for (int i = 0; i < list.size(); i++) {
								if ("service8239b3e5-1875-e97d-718e-f148cb510b58"
										.equals(list.get(i).getSceneType())) {
									index = i;
									break;
								}
							}
							// Adds a pinned placeholder service row when none is cached and the
							// user is not code 2. Example: three cached rows with no service row
							// and userCode 1 become four, with the placeholder last.
							if (index == -1 && userCode != 2) {
								NewlyContactsDto contactDTO = new NewlyContactsDto();
								contactDTO.setName("客服");
								contactDTO.setSceneType("service8239b3e5-1875-e97d-718e-f148cb510b58");
								contactDTO.setHeadsculpture("");
								contactDTO.setMsgContent("请联系客服");
								contactDTO.setOthersideuserid("");
								contactDTO.setUserAppId(APP_ID);
								contactDTO.setTop(true);
								list.add(contactDTO);
							}
						}

						// Square rows take their read flag from AdvertiseSetting. The loop stops
						// at the first app-wide square row, so rows after it keep their cached
						// flag.
						boolean hasOnlineSquareInCach = false;
						if (list != null && list.size() > 0) {
							FaceConversionUtil.preLoadEmoji(context, list);
							for (NewlyContactsDto item : list) {
								if (!TextUtils.isEmpty(item.getSquareId())) {
									item.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), 
											item.getSquareId()));
								}
								if (APP_ID.equals(item.getSquareId())) {
									hasOnlineSquareInCach = true;
									break;
								}
							}
						}
						
						// The whole cached list, with the additions above, is handed to the
						// adapter in one call.
						adapter.notifyAddChatData(list);
						
						// Guarantees an app-wide square row even when the cache has none.
						if (!hasOnlineSquareInCach) {
							setOnlineSquareView();
						}
						
						notifyListView();
						
						// The fetch starts only after the cache is in the adapter, so its indexOf
						// can match cached square rows.
						getTopicFromNetWork();
						
					}

					@Override
					public void fail(List<NewlyContactsDto> result) {
					}
				}, userCode));
	}
	/**
	 * Rebuilds the list by rerunning showCache, which also refetches topics.
	 */
	public void dissolveGroupNotifyView(){
		showCache();
	}
	/**
	 * Called from outside; shows the header reminder only while no network is available.
	 */
	public void onNetRemind() {
		 boolean isOn = NetworkUtils.isNetworkAvailable(context);
		 reminder.setVisibility(isOn?View.GONE:View.VISIBLE);
	}
	
	/**
	 * This view listens to both dialog buttons. The row being acted on travels in the title view's
	 * tag, set by onItemLongClick.
	 */
	private void initAlert() {
		builder = new Dialog(context, R.style.process_dialog);
		 View alert = View.inflate(context,
					R.layout.cc_dialog_del_top_layout, null);
		title = (TextView) alert.findViewById(R.id.tv_title);
		mTop = (TextView) alert.findViewById(R.id.tv_top);
		mTop.setOnClickListener(this);
		mDel = (TextView) alert.findViewById(R.id.tv_delete);
		mDel.setOnClickListener(this);
		builder.setContentView(alert);
		builder.setCanceledOnTouchOutside(true);

	}
	
	/**
	 * 
	 * 将新信息添加至联系人列表
	 */
	public void refreshSessionList(NewlyContactsDto session) {
		if (null != session) {
			// The login user is set before the task runs so the stored row carries it even when
			// the task is posted.
			session.setLoginUserId(ContextDTO.getCurrentUserId());
			Runnable task = new Runnable() {

				@Override
				public void run() {
					NewlyContactsDto temp = null;
					int index = -1;
					String squareId = session.getSquareId();
					// Any session with a square id is matched on square id alone, whatever its
					// scene type.
					if (!TextUtils.isEmpty(squareId)) {
						for (int i = 0; i < adapter.getCount(); i++) {
							if (squareId.equals(adapter.getList().get(i).getSquareId())) {
								index = i;
								break;
							}
						}
					} else if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(session.getSceneType())) {
						for (int i = 0; i < adapter.getCount(); i++) {
							NewlyContactsDto dto = adapter.getList().get(i);
							 // 根据发送方区分红包助手和小客服
							if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType()) && dto.getUserStatus() == session.getUserStatus()) {
								index = i;
								break; 
							}
						}
					}else if("system_msg".equals(session.getSceneType())){
						for (int i = 0; i < adapter.getCount(); i++) {
							if ("system_msg".equals(adapter.getList().get(i).getSceneType())) {
								index = i;
								break;
							}
						}
					}else if("group_notice_message".equals(session.getSceneType())){
						for (int i = 0; i < adapter.getCount(); i++) {
							if ("group_notice_message".equals(adapter.getList().get(i).getSceneType())) {
								index = i;
								session.setName("群通知");
								break;
							}
						}
						if (index == -1) {
							try {
								temp = session.clone();
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							temp.setName("群通知");
							temp.setSceneType("group_notice_message");
						}
					} else if("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(session.getSceneType())){
						String fromId = session.getOthersideuserid();
						String userAppId = session.getUserAppId();
						// An empty user app id defaults to APP_ID. A session without a sender
						// returns without touching the list.
						if (TextUtils.isEmpty(userAppId)) {
							userAppId =  APP_ID;
						}
						if (TextUtils.isEmpty(fromId)) {
							return;
						}
						for (int i = 0; i < adapter.getCount(); i++) {
							NewlyContactsDto dto = adapter.getList().get(i);
							 // 根据发送方区分公众号
							if (userAppId.equals(dto.getUserAppId()) && fromId.equals(dto.getOthersideuserid())) {
								 if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(dto.getSceneType())) {
										index = i;
										break; 
								 }
							}
						}
					} else if (userCode == 2) {
						String userSceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
						if (userSceneType.equals(session.getSceneType()) && session.getUserStatus() == 0){
							CS_IS_READ = false;
							for (int i = 0; i < adapter.getCount(); i++) {
								if ("8239b3e5-1875-e97d-718e-f148cb510b58".equals(adapter.getList().get(i).getSceneType())) {
									index = i;
									try {
										temp = session.clone();
										temp.setName("客服助手");
										temp.setSceneType("8239b3e5-1875-e97d-718e-f148cb510b58");
										temp.setHeadsculpture("");
									} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
									break;
								}
							}
							if (index == -1) {
								try {
									temp = session.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								temp.setName("客服助手");
								temp.setSceneType("8239b3e5-1875-e97d-718e-f148cb510b58");
								temp.setHeadsculpture("");
							}
						} else {
							for (int i = 0; i < adapter.getCount(); i++) {
								if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(adapter.getList().get(i).getSceneType())) {
									index = i;
									try {
										temp = session.clone();
										temp.setName("客服");
										temp.setSceneType("service8239b3e5-1875-e97d-718e-f148cb510b58");
										temp.setHeadsculpture("");
										isHasServiceMsg = true;
									} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
									break;
								}
							}
							if (index == -1) {
								try {
									temp = session.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								temp.setName("客服");
								temp.setSceneType("service8239b3e5-1875-e97d-718e-f148cb510b58");
								temp.setHeadsculpture("");
								isHasServiceMsg = true;
							}
						}
					} else if (session.getUserStatus() == 1) {
						for (int i = 0; i < adapter.getCount(); i++) {
							if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(adapter.getList().get(i).getSceneType())) {
								index = i;
								try {
									temp = session.clone();
									temp.setName("客服");
									temp.setSceneType("service8239b3e5-1875-e97d-718e-f148cb510b58");
									temp.setHeadsculpture("");
									isHasServiceMsg = true;
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								break;
							}
						}
						if (index == -1) {
							try {
								temp = session.clone();
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							temp.setName("客服");
							temp.setSceneType("service8239b3e5-1875-e97d-718e-f148cb510b58");
							temp.setHeadsculpture("");
							isHasServiceMsg = true;
						}
					} 
					// The clone is used when one was made, so the renamed copy rather than the
					// event object goes into the list.
					NewlyContactsDto tempDTO = (null == temp ? session : temp);
					// Missing dates default to now.
					if (tempDTO.getDate() == null) {
						tempDTO.setDate(new Date());
					}
					 
					// Keeps the replaced row's pin flag and pin time, so a new message neither
					// pins nor unpins a row.
					if (index != -1) {
						tempDTO.setTop(adapter.getList().get(index).isTop());
						tempDTO.setTopTime(adapter.getList().get(index).getTopTime());
					}
					
					adapter.notifyAddChatData(tempDTO, index);
					notifyListView();
					
				};
			};
			// Runs inline on the main thread and otherwise posts to the main looper. Callers may
			// therefore use this method from any thread.
			long rId = Thread.currentThread().getId();
			long mId = Looper.getMainLooper().getThread().getId();
			if (rId == mId) {
				task.run();
			} else {
				new Handler(Looper.getMainLooper()).post(task);
			}
			
		}
		
	}
	
	
	/**
	 * 
	 * 更新会话列表
	 */
	public void refreshSessionList(List<MessageBody> blist){
		for(MessageBody body: blist){
			NewlyContactsDto newlyDTO = new NewlyContactsDto();
			newlyDTO.setOthersideuserid(body.getFromid());
			newlyDTO.setHeadsculpture(body.getIconPath());
			newlyDTO.setName(body.getUserName());
			newlyDTO.setDate(new Date(body.getDate()));
			int type = body.getType();
			String msg = body.getMessage();
			if(type == 1 || type == 20){
				newlyDTO.setMsgContent(msg);
			}else if(type == 2){
				newlyDTO.setSound(msg);
			}else if(type == 3){
				newlyDTO.setImg(msg);
			} else if(type == 60){
				newlyDTO.setMsgContent(msg);
				newlyDTO.setImg(body.getImageUrl());
				newlyDTO.setUrl(body.getUrl());
			}
			newlyDTO.setMsgType(type);
			newlyDTO.setLoginUserId(ContextDTO.getCurrentUserId());
			newlyDTO.setSceneType(body.getSceneType());
			newlyDTO.setSquareId(body.getSquareId());
			newlyDTO.setSquareAppId(body.getSquareAppid());
			newlyDTO.setSquareName(body.getSquareName());
			newlyDTO.setUserAppId(body.getUserAppid());

			// Every incoming message is unread. The message source becomes userStatus, which
			// drives the row matching above.
			newlyDTO.setRead(false);
	        newlyDTO.setUserStatus(body.getSource());
			
			this.refreshSessionList(newlyDTO);
		}
	}

	

	
	/**
	 * Position 0 is the header and opens system settings. Any other position p uses adapter row
	 * p-1; for example, position 3 opens row 2. The row is first marked read in memory.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			startNetSetting();
			adapter.notifyDataSetChanged();
			return;
		}
		NewlyContactsDto contact = adapter.getList().get(position - 1);
        contact.setRead(true);
        adapter.notifyDataSetChanged();
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setName(contact.getName());
		contactDTO.setUrl(contact.getHeadsculpture());
		contactDTO.setUserid(contact.getOthersideuserid());
		contactDTO.setSceneType(contact.getSceneType());
		contactDTO.setUserAppId(contact.getUserAppId());
		if (contactDTO != null) {
			String squareId = contact.getSquareId();
			if (TextUtils.isEmpty(squareId)) {
				// The read flag is stored per status: status 0 through setSceneMsgHasRead and
				// status 1 through setADCSIsRead. The list screen receives the status as an extra.
				if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contactDTO.getSceneType())) {
					int userStatus = contact.getUserStatus();
					if (userStatus == 0) {
						setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(), "20e19515-81a9-4e43-9c62-5fb3dd4e3895", true);
					} else if(userStatus == 1){
						setting.setADCSIsRead(ContextDTO.getCurrentUserId(), true);
					}
					Intent intent = new Intent();
					String sceneType = contactDTO.getSceneType();
					intent.setClass(context, AdvertisiterListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("scene_type", sceneType);
					intent.putExtra("scene_name", contactDTO.getName());
					intent.putExtra("user_status", userStatus);
					context.startActivity(intent);
				} else if("system_msg".equals(contactDTO.getSceneType())){
					Intent intent = new Intent();
					String sceneType = contactDTO.getSceneType();
					if ("system_msg".equals(sceneType)) {
				        try {
				        	// A clone with user id system_msg and name 系统消息 is sent. If cloning
				        	// fails, the intent goes out without a ContactDTO extra.
				        	ContactDTO temp = contactDTO.clone();
				        	temp.setUserid("system_msg");
							temp.setName("系统消息");
							intent.putExtra("ContactDTO", temp);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
					intent.setClass(context, ContactDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("scene_type", sceneType);
					context.startActivity(intent);
					//更新已读属性
					updateMessageRead(contact);
				} else if("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(contactDTO.getSceneType())){
					Intent intent = new Intent(context,
							ContactDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ContactDTO", contactDTO);
					intent.putExtra("scene_type", contact.getSceneType());
					context.startActivity(intent);
					//更新已读属性
					updateMessageRead(contact);
				} else if ("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactDTO.getSceneType())) {
					Intent intent = new Intent(context,
							CSMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ContactDTO", contactDTO);
					intent.putExtra("scene_type", contact.getSceneType());
					context.startActivity(intent);	
				} else if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactDTO.getSceneType())) {
					// Choice order: a known service message opens ServiceMessageActivity; more
					// than one scene opens the scene chooser; exactly one scene opens its chat
					// directly; a null or empty scene list opens nothing.
					if (isHasServiceMsg) {
						Intent intent = new Intent(context,
								ServiceMessageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ContactDTO", contactDTO);
						intent.putExtra("scene_type", contact.getSceneType());
						context.startActivity(intent);
					} else if (customerServiceSceneList != null && customerServiceSceneList.size() > 1) {
						//有多个业务，显示业务提示界面
						Intent intent = new Intent(context, CustomerServiceSceneActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					} else if (customerServiceSceneList != null && customerServiceSceneList.size() == 1) {
						//只有一个业务，直接进入会话界面
						SceneDTO sceneDTO = customerServiceSceneList.get(0);
						// The cast requires the host context to be an Activity.
						ContactDetailActivity.startServiceActivity((Activity) context, AppSystem.getInstance().getAppId(), 
								sceneDTO.getSceneType());
					} 
				} else if("group_notice_message".equals(contactDTO.getSceneType())){
					Intent intent = new Intent(context,
							GroupNoticeMessageListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ContactDTO", contactDTO);
					intent.putExtra("scene_type", contact.getSceneType());
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,
							ContactDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ContactDTO", contactDTO);
					intent.putExtra("scene_type", contact.getSceneType());
					context.startActivity(intent);
					//更新已读属性
					updateMessageRead(contact);
				}
			} else {
				// Self-built group squares also pass whether the cached owner equals the current
				// user. Other squares pass whether a square app id exists and mark the square
				// topic read in AdvertiseSetting.
				String squareName = contact.getSquareName();
				if ("group_self_build_message".equals(contactDTO.getSceneType())) {
					ContactDetailActivity.startActivity(context, squareId, squareName
							, false,contactDTO.getSceneType(),
							setting.getSquareOwner(squareId).equals(ContextDTO.getCurrentUserId()));
					updateMessageRead(contact);
				} else {
					boolean hasSquareAppId = !TextUtils.isEmpty(contact.getSquareAppId());
					ContactDetailActivity.startActivity(context, squareId, squareName
							, hasSquareAppId);
					setSquareTopicHasRead(squareId);
					updateMessageRead(contact);
				}
			}
			

		}
		
		
		// Redraws again so the read state set above shows once the branches have run.
		adapter.notifyDataSetChanged();
	}
	
	private void setSquareTopicHasRead(String squareId) {
		setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(), 
				squareId, true);
	}

	/**
	 * Writes the row's read flag to the local database.
	 */
	private void updateMessageRead(NewlyContactsDto contact) {
		NewlyContactsHelper.getInstance().updateRead(contact);
	}
	
	/**
	 * API levels above 10 use the settings action; older ones launch the settings component by
	 * class name.
	 */
	private void startNetSetting() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName comp = new ComponentName("com.android.settings",
					"com.android.settings.Settings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	/**
	 * Returns false for the header so nothing happens there. Returning true for rows keeps
	 * onItemClick from also firing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position == 0) {
			return false;
		}
		NewlyContactsDto dto = adapter.getList().get(position -1);
		// The first button label reflects the current pin state.
		mTop.setText(dto.isTop() ? R.string.str_cancel_top : R.string.str_to_top);
		if (TextUtils.isEmpty(dto.getSquareId())) {
			title.setText(dto.getName());
			if ("system_msg".equals(dto.getSceneType())) {
				title.setText("系统消息");
			}
		} else {
			String squareName = dto.getSquareName();
			if (TextUtils.isEmpty(squareName)) {
				// Squares without a name are titled 群聊.
				squareName = "群聊";
			}
			title.setText(squareName);
		}
		// The tag is the only link between this long press and the later button press in onClick.
		title.setTag(dto);
		builder.show();
		return true;
	}

	@Override
	public void onClick(View v) {
		// The tag set by onItemLongClick identifies the row.
		NewlyContactsDto dto = (NewlyContactsDto)title.getTag();
		if (mTop == v) {
			boolean isTop = dto.isTop();
			// The pin time is stamped with now on both pin and unpin; the flag is then inverted.
			dto.setTopTime(new Date());
			dto.setTop(!isTop);
			if (!TextUtils.isEmpty(dto.getSquareId())) {
				// Square pins are stored as a millisecond time, and 0 means unpinned. That is why
				// getTopicFromNetWork and setOnlineSquareView test for a value greater than 0.
				long time = isTop ? 0l : System.currentTimeMillis();
				setting.setSquareTopTime(ContextDTO.getCurrentUserId(), dto.getSquareId(), 
						time);
			}
			
			notifyListView();
			
			adapter.notifyData();
			
			// 客服助手
			if (userCode == 2 && "8239b3e5-1875-e97d-718e-f148cb510b58".equals(dto.getSceneType())) {
				setting.setCSIsTop(ownerid, dto.isTop());
				setting.setCSTopTime(ownerid, DateUtils.dealDate2String(dto
						.getTopTime(), null));
			} 
			// 客服
			if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(dto.getSceneType())) {
				setting.setServiceIsTop(ownerid, dto.isTop());
				setting.setServiceTopTime(ownerid, DateUtils.dealDate2String(dto
						.getTopTime(), null));
			}
			if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())) {
				int userStatus = dto.getUserStatus();
				if (userStatus == 0) {
					setting.setADIsTop(ownerid, dto.isTop());
					setting.setADTopTime(ownerid, DateUtils.dealDate2String(dto
							.getTopTime(), null));
				} else if(userStatus == 1){
					setting.setADCSIsTop(ownerid, dto.isTop());
					setting.setADCSTopTime(ownerid, DateUtils.dealDate2String(dto
							.getTopTime(), null));
				}
			}
			if ("group_notice_message".equals(dto.getSceneType())) {
				setting.setGroupNoticeIsTop(ownerid, dto.isTop());
				setting.setGroupNoticeTopTime(ownerid, DateUtils.dealDate2String(dto
						.getTopTime(), null));
			}
			NewlyContactsHelper.getInstance().updateIsTop(dto);
			// The toast follows the state before the toggle: a row that was pinned reports the
			// unpin.
			int strId = isTop ? R.string.str_has_cancel_top : R.string.str_has_top;
			builder.dismiss();
			showToast(strId);
		} else if (mDel == v) {
			// The else-if order decides the cleanup, so a row matching an earlier scene type never
			// reaches the square or generic branch. Each branch clears that kind's stored pin
			// state and data. Afterwards the row is removed from the adapter in every case.
			if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())) {
				int userStatus = dto.getUserStatus();
				NewlyContactsHelper.getInstance().deleteAllAdData(ownerid, userStatus);
				ContactDetailHelper.getInstance().deleteAllAdData(ownerid, userStatus);
				if (userStatus == 0) {
					setting.setADIsTop(ownerid, false);
					setting.setADTopTime(ownerid, "");
				} else if(userStatus == 1){
					setting.setADCSIsTop(ownerid, false);
					setting.setADCSTopTime(ownerid, "");
				}
			} else if("8239b3e5-1875-e97d-718e-f148cb510b58".equals(dto.getSceneType())){
				setting.setCSIsTop(ownerid, false);
				deleteCSHelperData(ownerid,userCode);
			} else if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(dto.getSceneType())) {
				setting.setServiceIsTop(ownerid, false);
				deleteServiceHelperData(ownerid);
			} else if(!TextUtils.isEmpty(dto.getSquareId())){
				// Resets the square's pin time to 0 and deletes its rows in both helpers on the
				// calling thread.
				setting.setSquareTopTime(ContextDTO.getCurrentUserId(), dto.getSquareId(), 0l);
				deleteSquareData(ownerid, dto.getSquareId());
			} else if ("group_notice_message".equals(dto.getSceneType())) {
				setting.setGroupNoticeIsTop(ownerid, false);
				setting.setGroupNoticeTopTime(ownerid, "");
				GroupNoticeMessageHelper.getInstance(getContext()).deleteMessages();
				NewlyContactsHelper.getInstance().deleteGroupNoticeMessage();

			} else {
				updateDataBase(dto);
			}
			adapter.notifyDelData(dto);
		
			notifyListView();
			builder.dismiss();
			showToast(R.string.str_has_delete);
		}
	}

	/**
	 * Queued on mExcutor, so the stored service rows are deleted after the list row is already
	 * gone.
	 */
	private void deleteServiceHelperData(String ownerid2) {
		DeleteServiceNewlyContactsTask helperTask = new DeleteServiceNewlyContactsTask(ownerid2);
		mExcutor.appendTask(helperTask);
	}
	
	private void deleteSquareData(String ownerId, String squareId){
		NewlyContactsHelper.getInstance().deleteSquareData(ownerId, squareId);
		ContactDetailHelper.getInstance().deleteSquareData(ownerId, squareId);
	}

	/**
	 * Runs through the host activity, which must be a BaseCollectActivity.
	 */
	private void deleteCSHelperData(String ownerid, int userCode) {
		DeleteNewlyContactsTask helperTask = new DeleteNewlyContactsTask(context, ownerid, userCode);
		((BaseCollectActivity)context).excuteTask(helperTask);
	}
	
	/**
	 * System messages are deleted from both helpers by app id and scene type; other rows are
	 * deleted by sender through ContactComponentService. Exceptions are printed and swallowed, so
	 * the row still leaves the list.
	 */
	private void updateDataBase(NewlyContactsDto dto){
		String fromid = dto.getOthersideuserid();
		try{
			if("system_msg".equals(dto.getSceneType())){
				ContactDetailHelper.getInstance().delete(ContextDTO.getCurrentUserId(), 
						dto.getUserAppId(), dto.getSceneType(), 0);
				NewlyContactsHelper.getInstance().delete(ContextDTO.getCurrentUserId(), 
						dto.getUserAppId(), 0, dto.getSceneType());
			}else{
				ContactComponentService.getInstance().deleteContact(
						ContextDTO.getCurrentUserId(), dto.getUserAppId(), fromid, 
						dto.getSceneType(), 0);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only status 0 messages are handled; null bodies and other statuses change nothing.
	 */
	public void hasMessage(AdvertiseMessageDto body){
		if (null != body) {
			if (body.getUserStatus() == 0) {
				NewlyContactsDto newlyDto = advertiseToNewlyContacts(body);
				newlyDto.setName("红包");
				int index = -1;
				// Marks the scene unread in AdvertiseSetting and restores the pin from stored
				// settings before the row is placed.
				setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(), "20e19515-81a9-4e43-9c62-5fb3dd4e3895", false);
				newlyDto.setTop(setting.getADIsTop(ownerid));
				newlyDto.setTopTime(DateUtils.dealString2Date(setting.getADTopTime(ownerid), null));
				// Finds the existing "20e19515…" row with the same status; -1 adds a new one.
				for (int i = 0; i < adapter.getCount(); i++) {
					 NewlyContactsDto newlyContactsDto = adapter.getList().get(i);
		             // 根据发送方区分红包助手和小客服
					 if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(newlyContactsDto.getSceneType()) && newlyContactsDto.getUserStatus() == newlyDto.getUserStatus()) {
								index = i;
								break; 
					 }
				}
				adapter.notifyAddChatData(newlyDto, index);
				notifyListView();
				//将是否已读存本地
				mExcutor.appendTask(new BaseTask() {
					@Override
					public void doTask() throws JHException {
						SceneDBHelper.getInstance().updateRead("20e19515-81a9-4e43-9c62-5fb3dd4e3895", true);
					}
				});
				
			}
		}
			
	}
	
	/**
	 * Reads only the first content entry, so the body must have a non-empty content list. Type is
	 * fixed at 2, and msgType copies the body's type.
	 */
	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto body){
		NewlyContactsDto mContactsDto = new NewlyContactsDto();
		mContactsDto.setOthersideuserid(body.getFromid());
		mContactsDto.setName(body.getUserName());
		mContactsDto.setHeadsculpture(body.getIconPath());
		mContactsDto.setRead(false);
		AdvertiseMessageDto.MessageDetal detal =  body.getContent().get(0);
		mContactsDto.setImg(detal.getImg());
		mContactsDto.setUrl(detal.getUrl());
		mContactsDto.setMsgContent(detal.getText());
		mContactsDto.setDate(body.getDate());
		mContactsDto.setMsgId(body.getMsgid());
		mContactsDto.setSceneType(body.getSceneType());
		mContactsDto.setType(2);
		mContactsDto.setMsgType(body.getType());
		mContactsDto.setUserStatus(body.getUserStatus());
		return mContactsDto;
	}

	/**
	 * Resolves the string resource and shows a short toast.
	 */
	private void showToast(int strId) {
		BaseToastV.getInstance(context).showToastShort(context.getResources().getString(strId));
	}
	
	/**
	 * The adapter count excludes the header, so an empty adapter shows the placeholder even though
	 * the header exists.
	 */
	public void notifyListView() {
		if (adapter.getCount() == 0) {
			mNoMessage.setVisibility(View.VISIBLE);
			mMessages.setVisibility(View.GONE);
		} else {
			mNoMessage.setVisibility(View.GONE);
			mMessages.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the handler added in onAttachedToWindow, using the same evts array and handler
		// instance.
		EventHandler.removeEventHandler(evts, handler);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach reloads the cache, rechecks service messages and reloads scenes.
		showCache();
		getServiceMsg();
		getSceneListFromCache();
		try {
			// evts and handler are created only on the first attach, which keeps add and remove
			// matched across reattachments.
			if (evts == null) {
				evts = new EventHandler.Event[] { EventHandler.Event.onChatChanged, EventHandler.Event.onAdHomeChatChanged};
			}
			if (handler == null) {
				handler = new EventHandler() {
					@Override
					public void onChatChanged(final Object... args) {
						if (args == null || args.length <= 0) {
							return;
						}
						if(args[0] instanceof NewlyContactsDto){
							final NewlyContactsDto session = (NewlyContactsDto) args[0];
							refreshSessionList(session);
						} else if ("clear_db".equals(args[0])) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									adapter.notifyAddChatData(null);
									notifyListView();
								}
							});
						} else if ("no_cs_msg".equals(args[0])){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
								for (int i = 0; i < adapter.getCount(); i++) {
									if ("8239b3e5-1875-e97d-718e-f148cb510b58".equals(adapter.getList().get(i).getSceneType())) {
										adapter.notifyDelData(adapter.getList().get(i));
										break;
									}
								}
								notifyListView();
								}
							});
							return;
						} else if ("no_service_msg".equals(args[0])) {
							// Like the other branches, this one posts to the main thread
							// before touching the adapter.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									for (int i = 0; i < adapter.getCount(); i++) {
										if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(adapter.getList().get(i).getSceneType())) {
											adapter.notifyDelData(adapter.getList().get(i));
											break;
										}
									}
									notifyListView();
								}
							});
							
						}
					}
					
					@Override
					public void onAdHomeChatChanged(Object... args) {
						if(args[0] instanceof NewlyContactsDto) {
							final NewlyContactsDto session = (NewlyContactsDto) args[0];
							refreshSessionList(session);
						} else if("no_ad_msg".equals(args[0])) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
							for (int i = 0; i < adapter.getCount(); i++) {
								 NewlyContactsDto dto = adapter.getList().get(i);
					             // 根据发送方区分红包助手和小客服
								if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())&& dto.getUserStatus()== 0) {
									adapter.notifyDelData(adapter.getList().get(i));
										break;
								}
							}
							notifyListView();
								}
							});
						} else if("no_ad_cs_msg".equals(args[0])) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
							// 根据发送方区分红包助手和小客服
							for (int i = 0; i < adapter.getCount(); i++) {
								NewlyContactsDto dto = adapter.getList().get(i);
								if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())&& 1 == dto.getUserStatus()) {
									adapter.notifyDelData(adapter.getList().get(i));
									break;
								}
							}
							notifyListView();	
								}
							});
						}
					}
				};
			}
			// Registration is inside the try, so a failure is printed and the view stays
			// unregistered.
			EventHandler.addEventHandler(evts, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void showMessageMenu() {
		// Does nothing until setiMenu has supplied a menu.
		if (iMenu != null) {
			iMenu.showGroupMenu();
		}
	}

	/**
	 * Builds the app-wide square row, with id and app id both APP_ID, pinned when a top time above
	 * 0 is stored. It is added only when no equal row is present.
	 */
	private void setOnlineSquareView() {
		NewlyContactsDto reDTO = new NewlyContactsDto();
        reDTO.setSquareAppId(APP_ID);
        reDTO.setSquareId(APP_ID);
        reDTO.setSquareName("群聊");
        reDTO.setLoginUserId(ContextDTO.getCurrentUserId());
        reDTO.setDate(new Date());
        long topTime = setting.getSquareTopTime(ContextDTO.getCurrentUserId(), APP_ID);
        if (topTime > 0) {
        	reDTO.setTop(true);
        	reDTO.setTopTime(new Date(topTime));
        }
        reDTO.setWelcomeDes("欢迎加入群聊天");
        reDTO.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), APP_ID));
        int index = adapter.getList().indexOf(reDTO);
        if (index == -1) {
        	adapter.notifyAddChatData(reDTO, index);
        }
		
	}
	
	/**
	 * Queued on the shared ConcurrenceExcutor instance rather than mExcutor. It can only turn
	 * isHasServiceMsg on.
	 */
	private void getServiceMsg() {
		GetServiceMsgListTask task = new GetServiceMsgListTask(context, userCode, new ICallBack<List<NewlyContactsDto>>() {

			@Override
			public void success(List<NewlyContactsDto> result) {
				if (result != null && result.size() > 0) {
					isHasServiceMsg = true;
				}
			}

			@Override
			public void fail(List<NewlyContactsDto> result) {
				
			}
		});
		ConcurrenceExcutor.getInstance().appendTask(task);
	}
	
	/**
	 * 从本地缓存中获取业务列表
	 */
	private void getSceneListFromCache() {
		customerServiceSceneList = SceneDBHelper.getInstance().getAllScenes(
				AppSystem.getInstance().getAppId());
		//联网获取业务列表
		getSceneListFromNetWork();
	}
	
	/**
	 * 从服务器获取业务列表
	 */
	private void getSceneListFromNetWork() {
		// Offline, only a toast is shown and the cached scene list stays in use.
		if (!NetUtils.isNetworkConnected(context)) {
			BaseToastV.getInstance(context).showToastShort(context.getResources().getString(R.string.str_no_network));
		} else {
			GetOrgAndCreatorCallBack getOrgAndCreatorCallBack = new GetOrgAndCreatorCallBack() {
				
				@Override
				public void success(AppIdOwnerIdTypeDTO dto, String creatorId, boolean isFromLocalCache) {
					String appMaster;
					// Owner type 0 uses the owner id; any other type uses the creator id. A null
					// result becomes an empty string.
					if (dto.getOwnerType() == 0) {
						appMaster = dto.getOwnerId();
					} else {
						appMaster = creatorId;
					}
					if (appMaster == null) {
						appMaster = "";
					}
					GetSceneTask getSceneTask = new GetSceneTask(AppSystem.getInstance().getAppId(),
							appMaster, new ICallBack<List<SceneDTO>>() {

								@Override
								public void success(List<SceneDTO> result) {
									//向服务器更新本地数据库
									SceneDBHelper.getInstance().insertAllAndClearDB(result);
									// Refilled in place, keeping the same list object that
									// onItemClick reads.
									customerServiceSceneList.clear();
									customerServiceSceneList.addAll(result);
								}

								@Override
								public void fail(List<SceneDTO> result) {
									
								}
							});
					ConcurrenceExcutor.getInstance().appendTask(getSceneTask);
				}
				
				@Override
				public void fail() {
					
				}
			};
			GetOrgAndCreator getOrgAndCreator = new GetOrgAndCreator(getOrgAndCreatorCallBack);
			getOrgAndCreator.start();
		}
		
	}
	
	
}
