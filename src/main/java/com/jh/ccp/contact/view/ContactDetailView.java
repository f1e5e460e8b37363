/*
 * A chat screen for a ChatSquareActivity host. It shows a message list, sends typed, face and
 * recorded messages, and loads earlier history. Construction inflates the layout, wires the
 * FaceRelativeView and SoundRecordingView callbacks, then builds a ChatMsgAdapter whose backing
 * list colls is shared by UI callbacks and background tasks, which hand changes back through
 * handler.post. The host's square id picks the mode: when it is empty the chat is one-to-one,
 * loads its first page from the local database and stores sent messages through
 * ContactDetailThread; otherwise pull-to-refresh fetches square history pages from the server.
 * Sent and received messages both pass through sendMessCall, and recording is driven by
 * CallinputAudioType posting codes to handler.
 */
package com.jh.ccp.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.contact.activity.ChatSquareActivity;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertView;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.InitializedData;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.service.IContactComponentService;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.HttpUtils;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/***
 * 详情页面
 */
public class ContactDetailView extends LinearLayout implements android.view.View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Message codes that handleMessage dispatches on: 6 starts recording, 8 stops and sends it, 12
	 * cancels it, 18 refreshes and then scrolls to the end, 668 only refreshes. They only need to
	 * differ from one another.
	 */
	private int AUTOSATRTMAKE = 6;
	/**
	 * Page size for both the local first page and each square history request.
	 */
	private int HISTORY_PAGE_SIZE = 20;
	private int AUTOSTOPMAKE = 8;
	private int AUTOCANCALMAKE = 12;
	/**
	 * Grows by one per batch appended by sendChatMsgEntity while the list is not at its end.
	 * onScroll resets it to 0 when the last row is visible.
	 */
	private int notReadCount = 0;// 未读消息数
	private int REFRESHMAKE = 18;
	private int refreshListView = 668;
	private ContactDTO contactDto;
	private View view;
	private Dialog alertDialog;
	private LayoutInflater inflater;
	/**
	 * Both constructors cast the given context, so this view can only be created inside a
	 * ChatSquareActivity; any other context throws ClassCastException.
	 */
	private ChatSquareActivity context;
	private ClipboardManager cmb;
	private TextView copyCharacter, deleteAll, title;
	public ChatMsgAdapter msgAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Checked for null by handler and sendMessCall before the list is touched, and read again
	 * inside posted runnables.
	 */
	private volatile ListView listView;
	private ConcurrenceExcutor excutor;
	private SoundRecordingView recordingView;
	private FaceRelativeView faceRelativeView;
	private SoundRecordingView.CallMess callMess;
	/**
	 * The adapter's own list, fetched in initData, so adding to it and calling
	 * notifyDataSetChanged updates the screen. Index 0 is the earliest shown message and the last
	 * index is treated as the newest.
	 */
	private List<ChatMsgEntity> colls;
	private PullToRefreshView pullRefreshView;
	private TextView mTvToBottom;
	private String sceneType;
	private InitializedData initializedData;
	private BaseToastV mToast;

	/**
	 * Modes for setMessageDate: REFRESH labels a page that goes in front of colls, LOAD labels one
	 * that goes after it.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD = 2;

	/** 启动的消息 **/
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler is created with the view, so these steps run on the thread that built
			// it, in the order the codes were sent.
			if (msg.what == AUTOSATRTMAKE) {
				recordingView.startAudio();

			} else if (msg.what == AUTOSTOPMAKE) {
				recordingView.stopAudio();
				long time = recordingView.getMillionSeconds();
				// A length below 1 is refused with a toast. A longer one becomes an own message of
				// type 2 whose text is the local audio path, and it is sent like a typed message.
				if (time >= 1) {
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setOurSelf(true);
					entity.setMessage(recordingView.getAudioPath());
					entity.setSoundTime(Math.max((int) time, 1));
					entity.setType(2);
					entity.setRead(true);
					entity.setComMeg(2);
					sendMessCall.MessCall(entity);
				} else {
					BaseToastV.getInstance(context).showToastShort("说话时间太短");
				}
			} else if (AUTOCANCALMAKE == msg.what) {
				recordingView.stopAudio();
			} else if (REFRESHMAKE == msg.what) {
				if (listView != null) {
					msgAdapter.notifyDataSetChanged();
					// The 300 ms delay gives the list time to lay out the new rows before it jumps
					// to the end.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(msgAdapter.getCount());
						}
					}, 300);		
				}
			} else if (refreshListView == msg.what) {
				if (listView != null) {
					msgAdapter.notifyDataSetChanged();
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 接受创建完成后的消息
	 */
	private FaceRelativeView.SendMessCall sendMessCall = new FaceRelativeView.SendMessCall() {
		@Override
		public synchronized void MessCall(ChatMsgEntity charMsgEntity) {
			String squareId = context.getSquareId();
			charMsgEntity.setSceneType(sceneType);
			if (listView != null) {
				Date date = new Date();
				if (charMsgEntity.getDate() != null) {
					date = charMsgEntity.getDate();
				}

				if (charMsgEntity.isOurSelf()) {
					// An own message keeps any date it already has; otherwise it gets the current
					// time, along with the user id, a fresh GUID and comMeg 2.
					charMsgEntity.setDate(date);
					charMsgEntity.setRead(true);
					if (charMsgEntity.getContactDTO() == null) {
						charMsgEntity.setContactDTO(contactDto);
					}
					charMsgEntity.setUserid(ContextDTO.getUserId());
					charMsgEntity.setMsgid(GUID.getGUID());
					charMsgEntity.setComMeg(2);
					// Runs before the message is added, so any opening message lands in front of
					// it. Its date is 20 ms earlier, so its time label also comes first.
					sendInitData(squareId, new Date(date.getTime() - 20));
				}
				if (charMsgEntity.isOurSelf()) {
					if (msgAdapter != null) {
						// The time label compares the newest shown message's date with this one's;
						// on an empty list null is passed, which yields the first-message label.
						if (msgAdapter.getCount() > 0) {
							charMsgEntity
									.setDateChar(DateUtil.getChatMsgDate(
											msgAdapter.getItemChat(
													msgAdapter.getCount() - 1)
													.getDate(), date));
						} else {
							charMsgEntity.setDateChar(DateUtil.getChatMsgDate(
									null, date));
						}
						String msgContainer = charMsgEntity.getMessage();
						// Only text holding both '[' and ']', such as "hi [x]", goes through face
						// conversion into a SpannableString; plain text is added as it is. The
						// message must not be null here.
						if (msgContainer.contains("[")
								&& msgContainer.contains("]")) {
							charMsgEntity.setSpannableString(FaceConversionUtil
									.getInstace().getExpressionString(context,
											msgContainer));
							msgAdapter.addItem(charMsgEntity, listView);
						} else {
							msgAdapter.addItem(charMsgEntity, listView);
						}
					}
					// An empty square id means a one-to-one chat; only then is the message queued
					// to ContactDetailThread on the shared executor.
					if (TextUtils.isEmpty(squareId)) {
						excutor.appendTask(new ContactDetailThread(
								charMsgEntity));
					}
				} else {
					// For types 2 and 3 the adapter starts downloadSound into the sound directory
					// before the entity is appended off the UI thread.
					if (charMsgEntity.getType() == 2
							|| charMsgEntity.getType() == 3) {
						msgAdapter.downloadSound(charMsgEntity, 0, SoundRecordingView.getSoundPath(getContext()));
					}
					sendChatMsgEntity(charMsgEntity, null);
				}
			}
			// getSession reads the entity's contact, so a received message must already carry a
			// ContactDTO.
			NewlyContactsDto cDto = getSession(charMsgEntity);
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, cDto);
		}

		@Override
		public synchronized void MessCall(List<ChatMsgEntity> charMsgEntitys) {

			if (charMsgEntitys != null) {
				for (ChatMsgEntity chatMsgEntity : charMsgEntitys) {
					if (chatMsgEntity.getType() == 2) {
						msgAdapter.downloadSound(chatMsgEntity, 0, SoundRecordingView.getSoundPath(getContext()));
					}
				}
				sendChatMsgEntity(null, charMsgEntitys);
				if (charMsgEntitys.size() > 0) {
					NewlyContactsHelper.getInstance().updateRead(getSession(charMsgEntitys.get(charMsgEntitys.size() - 1)));
				}
			}
		}
	};

	/** 用户长点击的事件 **/
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			longSelectedItem(position);
			// Returning true consumes the long press, so no ordinary item click follows.
			return true;
		}
	};
	/**
	 * Cursor for square history: "" asks for the first page. After each non-empty page it holds
	 * the id of that page's first entry.
	 */
	String historyMsgId = "";

	public ContactDetailView(Context context) {
		super(context);
		this.context = (ChatSquareActivity) context;
		// initView must run first because initData uses listView and mTvToBottom, which initView
		// finds.
		initView();
		initData();
	}

	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (ChatSquareActivity) context;
		initView();
		initData();
	}
	
	/**
	 * Static, so one listener is shared by every instance; the setter only stores it.
	 */
	private static IContactComponentService.OnCCPLogoutListener mCCPLogoutListener;

	/**
	 * The chat platform's logout, set when it starts.
	 */
	public static void setmCCPLogoutListener(IContactComponentService.OnCCPLogoutListener listener) {
		mCCPLogoutListener = listener;
	}

	/**
	 * The values of the named parameters of a shared news item's address ("" for a missing one).
	 */
	public static String[] getNewsTitleSummary(String url, String... names) {
		// Example: for an address ending in "?title=A&summary=B" and names ("title", "summary",
		// "img"), the result is {"A", "B", ""}.
		Uri uri = Uri.parse(url);
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String value = uri.getQueryParameter(names[i]);
			values[i] = value == null ? "" : value;
		}
		return values;
	}

	/**
	 * A message is sent again: the screen's opening message goes before it once more, as when it
	 * was first sent.
	 */
	public void sendNewsDetail(Date date) {
		// Uses the same 20 ms offset as sendMessCall, so the opening message is placed and
		// labelled just before the resent one.
		sendInitData(context.getSquareId(), new Date(date.getTime() - 20));
	}

	public FaceRelativeView getFaceRelativeView() {
		return faceRelativeView;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	public String getSceneType() {
		return sceneType;
	}
	
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		// msgAdapter is always built by the constructors, so this setter may be called at any
		// point after construction.
		msgAdapter.setSceneType(sceneType);
	}
	
	public void setContactDto(ContactDTO contactDto) {
		this.contactDto = contactDto;
	}

	/**
	 *  得到会话的 data
	 */
	public NewlyContactsDto getSession(ChatMsgEntity charMsgEntity) {
		// Builds the conversation-list summary for one message. A null entity returns an empty
		// DTO.
		NewlyContactsDto newlyContactsDto = new NewlyContactsDto();
		if (charMsgEntity != null) {
			ContactDTO adContact = charMsgEntity.getContactDTO();
			newlyContactsDto.setDate(charMsgEntity.getDate());
			newlyContactsDto.setRead(true);
			newlyContactsDto.setName(adContact.getName());
			newlyContactsDto.setHeadsculpture(adContact.getUrl());
			newlyContactsDto.setOthersideuserid(adContact.getUserid());
			newlyContactsDto.setUserAppId(adContact.getUserAppId());
			int msgType = charMsgEntity.getType();
			newlyContactsDto.setMsgType(msgType);
			newlyContactsDto.setLoginUserId(ContextDTO.getCurrentUserId());
			// An empty scene type is stored as "squareid".
			if (TextUtils.isEmpty(sceneType)) {
				newlyContactsDto.setSceneType("squareid");
			}else {
				newlyContactsDto.setSceneType(sceneType);
			}
			String message = charMsgEntity.getMessage();
			// Only type 1 fills the text, 2 the sound and 3 the image; any other type, such as the
			// opening message's 4, sets no content.
			if (msgType == 1) {
				newlyContactsDto.setMsgContent(message);
			} else if (msgType == 2) {
				newlyContactsDto.setSound(message);
			} else if (msgType == 3) {
				newlyContactsDto.setImg(message);
			}
		}
		return newlyContactsDto;
	}
	
	/**
	 * 第一次启动时发送初始化的数据
	 */
	private void sendInitData(String squareId,Date date) {
		// Does nothing unless the intent carried initialized_data.
		if (msgAdapter != null && initializedData != null) {
			ChatMsgEntity charMsgEntity = new ChatMsgEntity();
			charMsgEntity.setOurSelf(true);
			charMsgEntity.setContactDTO(contactDto);
			charMsgEntity.setImg(initializedData.getImgUrl());
			charMsgEntity.setUrl(initializedData.getLinkUrl());
			charMsgEntity.setMessage(initializedData.getTextContent());
			charMsgEntity.setMsgid(GUID.getGUID());
			charMsgEntity.setMessageType(1);
			charMsgEntity.setRead(true);
			charMsgEntity.setSceneType(sceneType);
			// Type 4 marks this as the opening card built from the intent's image, link and text.
			charMsgEntity.setType(4);
			charMsgEntity.setDate(date);
			charMsgEntity.setUserid(ContextDTO.getCurrentUserId());
			// An empty list always gets the card. Otherwise the gap is measured from the current
			// time, not from the passed date. Example: newest shown at 10:00 and now 10:25 gives
			// 1,500,000 ms, which is more than 1,200,000, so the card is added again.
			if (msgAdapter.getCount() == 0) {
				msgAdapter.addItem(charMsgEntity, listView);
				if (TextUtils.isEmpty(squareId)) {
					excutor.appendTask(new ContactDetailThread(charMsgEntity));
				}
			} else {
				long temTime = System.currentTimeMillis();
				// The newest shown message must have a date, or this throws.
				long tempLast = colls.get(colls.size() - 1).getDate().getTime();
				long tempdate = temTime - tempLast;
				// 距上一条消息超过 20 分钟才再次发送
				if (tempdate > 1200000) {
					msgAdapter.addItem(charMsgEntity, listView);
					if (TextUtils.isEmpty(squareId)) {
						excutor.appendTask(new ContactDetailThread(
								charMsgEntity));
					}
				}
			}
		}
	}

	private void initView() {
		initLogoutDialog(getContext(), "请登录后发布信息");
		// Shown at once; a first-page or history task dismisses it when it finishes, and so does a
		// failed network check.
		progressDialog = new ProgressDialog(getContext(), true);
		// 配置必要的控件
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.view_contact_detail, this);
		progressDialog.setMessage(getContext().getString(R.string.loading));
		progressDialog.show();
		listView = (ListView) view.findViewById(R.id.contactlistview);
		recordingView = (SoundRecordingView) view.findViewById(R.id.recordingview);
		faceRelativeView = (FaceRelativeView) view.findViewById(R.id.facerelative);
		pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		mTvToBottom = (TextView) view.findViewById(R.id.bt_to_bottom);

		faceRelativeView.setSendMessCall(sendMessCall);
		faceRelativeView.setContactDetailView(this);
		recordingView.setContactDetailView(this);
		callMess = recordingView.getCallMess();

		listView.setOnItemLongClickListener(longClickListener);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setNoAddMore(true);
		String squareId = context.getSquareId();
		int userCode = StoreUtils.getInstance().getUserStatusCode(context, OrgUserInfoDTO.getInstance().getUserId());
		// In a square chat whose stored status code for the current user equals 4, the send
		// controls are replaced with login prompts.
		if (!TextUtils.isEmpty(squareId) && userCode == 4) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactCommUtil.showLogoutDialog(getContext(),"请登录后发布信息");
				}
			};
			// Returning true consumes every touch on the voice button, so recording never starts;
			// the login alert is shown instead, and only while it is not already showing.
			faceRelativeView.getSendAudio().setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mAlertView != null && !mAlertView.isShowing()) {
						mAlertView.show();
					}
					return true;
				}
			});
			faceRelativeView.getRelativeFaceeImage().setOnClickListener(listener);
			faceRelativeView.getRelativeSend().setOnClickListener(listener);
		}
		// A null value here makes sendInitData a no-op for the whole screen.
		initializedData = (InitializedData) context.getIntent().getSerializableExtra("initialized_data");
		pullRefreshView.setFootViewVisible(false);
	}

	private AlertView mAlertView;
	/**
	 * Built before any view. Confirming calls logOut(false, false) on CCPAppinit.
	 */
	private void initLogoutDialog(Context context,String message) {
		mAlertView = new AlertView(context);
		mAlertView.setTitle("提示");
		mAlertView.setContent(message);
		mAlertView.setOkText("登录");
		mAlertView.setCanceledOnTouchOutside(true);
		mAlertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CCPAppinit.getInstance(context).logOut(false, false);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		excutor = ConcurrenceExcutor.getInstance();
		String squareId = context.getSquareId();
		msgAdapter = new ChatMsgAdapter(getContext(), squareId);

		listView.setAdapter(msgAdapter);

		// Must be taken after the adapter exists; every later change to colls shows up in the
		// list.
		colls = msgAdapter.getList();
		mToast = BaseToastV.getInstance(getContext());
		mTvToBottom.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: 20 rows, first visible 12, 8 visible gives 12 + 8 = 20, so the list is
				// at its end, the jump button hides and the unread count clears.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					mTvToBottom.setVisibility(View.GONE);
					notReadCount = 0;
				}else if (notReadCount > 0) {
					mTvToBottom.setVisibility(View.VISIBLE);
				}else {
					mTvToBottom.setVisibility(View.GONE);
				}
			}
		});
		// The first page is loaded only for one-to-one chats. For square chats, history comes
		// through the pull-to-refresh path. Its other side and scene come with the screen's intent.
		contactDto = (ContactDTO) context.getIntent().getSerializableExtra("ContactDTO");
		sceneType = context.getIntent().getStringExtra("scene_type");
		if (TextUtils.isEmpty(squareId)) {
			getFristPage();
		}
	}

	/**
	 * 获取第一页的数据
	 */
	public void getFristPage() {
		// Runs through the host's excuteTask. doTask prepares the page and success appends it to
		// colls. Both failure paths only dismiss the progress dialog.
		BaseTask task = new BaseTask() {
			/** 第一次加载存到数据库的历史消息 **/
			List<ChatMsgEntity> adviewsChatMsg;

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
			}

			@Override
			public void doTask() throws JHException {
				// Queries at most HISTORY_PAGE_SIZE stored messages for the current user, the
				// other side's user and app ids, and the scene.
				adviewsChatMsg = ContactDetailHelper.getInstance().queryChatMsg(ContextDTO.getCurrentUserId(),
						contactDto.getUserid(), contactDto.getUserAppId(), 0, sceneType, null, HISTORY_PAGE_SIZE);
				// After reversal, the page's last entry is the one taken as the session's latest
				// message.
				Collections.reverse(adviewsChatMsg);
				if (adviewsChatMsg != null && adviewsChatMsg.size() > 0) {
					for (ChatMsgEntity chatMsgEntity : adviewsChatMsg) {
						String msgContainer = chatMsgEntity.getMessage();
						chatMsgEntity.setContactDTO(contactDto);
						if (msgContainer.contains("[")&& msgContainer.contains("]")) {
							SpannableString spannableString;
							spannableString = FaceConversionUtil.getInstace().getExpressionString(context, chatMsgEntity.getMessage().toString());
							chatMsgEntity.setSpannableString(spannableString);
						}
						// Prefers the remote image over the local path and preloads it at 100 by
						// 100.
						if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
							ImageLoader.getInstance(context).preLoadImage(
									chatMsgEntity.getImg(), 100, 100);
						} else if (!TextUtils.isEmpty(chatMsgEntity
								.getLocalPath())) {
							ImageLoader.getInstance(context).preLoadImage(
									chatMsgEntity.getLocalPath(), 100, 100);
						}
					}
					NewlyContactsDto cDto = getSession(adviewsChatMsg
							.get(adviewsChatMsg.size() - 1));
					NewlyContactsHelper.getInstance().updateRead(cDto);
					EventHandler.notifyEvent(EventHandler.Event.onChatChanged, cDto);
					// Labelled with REFRESH while colls is usually still empty, so only the page's
					// own entries receive labels.
					setMessageDate(adviewsChatMsg, REFRESH);

				}

			}

			@Override
			public void success() {
				super.success();
				progressDialog.dismiss();
				if (adviewsChatMsg != null) {
					colls.addAll(adviewsChatMsg);
					msgAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void fail(JHException e) {
				super.fail(e);
				progressDialog.dismiss();
			}

			@Override
			public void fail(String error) {
				progressDialog.dismiss();
				super.fail(error);
			}
		};
		context.excuteTask(task);
	}

	/**
	 * 设置时间
	 * 
	 * @param adviewsChatMsg
	 */
	private void setMessageDate(List<ChatMsgEntity> adviewsChatMsg, int type) {
		// Chains labels: each entry is compared with the one before it. Example for page [a, b]
		// and colls [c, ...] under REFRESH: a is compared with null, b with a, then c with b,
		// because c now follows the page. Under LOAD the chain starts from colls' newest entry
		// instead.
		ChatMsgEntity iniTime = null;
		if (type == LOAD && colls.size() > 0) {
			iniTime = colls.get(colls.size() - 1);
		}
		for (ChatMsgEntity chatMsgEntity : adviewsChatMsg) {
			// Entries without a contact get this screen's contactDto, which getSession later
			// needs.
			if (chatMsgEntity.getContactDTO() == null) {
				chatMsgEntity.setContactDTO(contactDto);
			}
			if (iniTime != null) {
				String chatDate = DateUtil.getChatMsgDate(
						iniTime.getDate(),
						chatMsgEntity.getDate());
				chatMsgEntity.setDateChar(chatDate);
			} else {
				String chatDate = DateUtil.getChatMsgDate(null,
						chatMsgEntity.getDate());
				chatMsgEntity.setDateChar(chatDate);
			}
			iniTime = chatMsgEntity;
		}
		if (type == REFRESH && colls.size() > 0 && iniTime != null) {
			ChatMsgEntity tempmsg = colls.get(0);
			String setDate = DateUtil.getChatMsgDate(
					iniTime.getDate(),
					tempmsg.getDate());
			tempmsg.setDateChar(setDate);
		}
	}

	public FaceRelativeView.SendMessCall getSendMessCall() {
		return sendMessCall;
	}

	public void CallinputAudioType(int type) {
		// 1 shows the recorder and starts it; 2 hides it and stops and sends; 3 does the same and
		// also calls faceRelativeView.callTimeOut; any other value cancels without sending. Each
		// step goes through handler, so the audio calls run in order.
		if (type == 1) {
			recordingView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(AUTOSATRTMAKE);
		} else if (type == 2) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
		} else if (type == 3) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
			faceRelativeView.callTimeOut();
		} else {
			handler.sendEmptyMessage(AUTOCANCALMAKE);
			recordingView.setVisibility(View.GONE);
		}

	}

	public void CallMess(int type) {
		// callMess is the recording view's callback, fetched once in initView.
		callMess.Call(type);
	}

	private void longSelectedItem(final int position) {
		// The dialog is built on the first long press and reused afterwards. The position is
		// stored on the copy button's tag and read back in onClick.
		if (alertDialog == null) {
			alertDialog = new Dialog(context, R.style.process_dialog);
			View dialog = View.inflate(context, R.layout.dialog_del_top_layout,
					null);
			title = (TextView) dialog
					.findViewById(R.id.tv_title);
			copyCharacter = (TextView) dialog
					.findViewById(R.id.tv_top);
			copyCharacter.setOnClickListener(this);
			deleteAll = (TextView) dialog
					.findViewById(R.id.tv_delete);
			deleteAll.setOnClickListener(this);

			alertDialog.setContentView(dialog);
			alertDialog.setCanceledOnTouchOutside(true);
			title.setText("信息选项");
			copyCharacter.setText("复制");
			deleteAll.setText("清空消息");
		}
		copyCharacter.setTag(position);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (copyCharacter == v) {
			alertDialog.dismiss();
			int positionDo = (Integer) v.getTag();
			ChatMsgEntity charMsgEntity = msgAdapter.getItemChat(positionDo);
			// Only type 1 text can be copied; other types get a toast and nothing is copied.
			if (charMsgEntity.getType() != 1) {
				BaseToastV.getInstance(context).showToastShort("图片和语音不提供复制");
				return;
			} else {
				if (cmb == null) {
					cmb = (ClipboardManager) getContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
				}
				cmb.setText(charMsgEntity.getMessage());
				BaseToastV.getInstance(context).showToastShort("复制成功");
			}
		} else if (deleteAll == v) {
			alertDialog.dismiss();
			showdeletedialog();
		}else if (mTvToBottom == v) {
			if (msgAdapter.getCount() > 0) {
				// Jumps to the end only when there is at least one row.
				listView.setSelection(msgAdapter.getCount());
			}
		}

	}

	private void deleteUserData(final NewlyContactsDto cDto) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// Errors from the database update are printed and dropped, so the screen is still
				// cleared.
				try {
					NewlyContactsHelper.getInstance().updateAdviewsList(cDto);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void showdeletedialog() {
		AlertView alertView = new AlertView(getContext());
		alertView.setTitle(R.string.str_delete);
		alertView.setContent("确定删除全部对话?");
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// colls must not be empty when this is confirmed. The newest message's text is
				// blanked, so the conversation list is told to show an empty summary.
				ChatMsgEntity msg = colls.get(colls.size() - 1);
				msg.setMessage("");
				NewlyContactsDto cDto = getSession(msg);
				EventHandler.notifyEvent(EventHandler.Event.onChatChanged, cDto);
				String squareId = context.getSquareId();
				if (TextUtils.isEmpty(squareId)) {
					deleteUserData(cDto);
				}
				// Animation and playback are stopped before colls is cleared, so nothing keeps
				// playing for a removed row.
				msgAdapter.stopAnim();
				AudioTool.getInstance().stopPlayRecord();
				colls.clear();
				msgAdapter.notifyDataSetChanged();
			}
		});
		alertView.show();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// One-to-one chats page through local data and square chats through the server, mirroring
		// the split in initData.
		String squareId = context.getSquareId();
		if (TextUtils.isEmpty(squareId)) {
			getMoreData();
		}else {
			getHistorySquareChat();
		}
	}
	
	/**
	 * 获取广场聊天历史消息
	 */
	public void getHistorySquareChat() {
		String squareId = context.getSquareId();
		if (TextUtils.isEmpty(historyMsgId)) {
			for (ChatMsgEntity chatMsgEntity : colls) {
			}
		}
		// An empty cursor asks for the newest square page; otherwise the page before historyMsgId
		// is requested.
		ReqHistoryChatDTO dto = new ReqHistoryChatDTO();
		if (TextUtils.isEmpty(historyMsgId)) {
			historyMsgId = "";
		}
		dto.setMsgId(historyMsgId);
		dto.setPageCount(HISTORY_PAGE_SIZE);
		dto.setSquareId(squareId);
		
		// When offline, the pull animation ends, the dialog closes and the view is made visible
		// without any request being sent.
		if (!NetUtils.isNetworkConnected(context)) {
			mToast.showToastShort("请检查网络");
			pullRefreshView.onHeaderRefreshComplete();
			progressDialog.dismiss();
			setVisibility(View.VISIBLE);
		} else {
			context.excuteTask(new GetHistorySquareChatTask(dto));
		}
	}

	/**
	 * Fetches a page of the square's history and shows it above the messages shown.
	 */
	private class GetHistorySquareChatTask extends BaseTask {
		private final ReqHistoryChatDTO dto;
		/**
		 * Filled by doTask and read by success, so success must not run before doTask has
		 * finished.
		 */
		private List<ChatMsgEntity> history = new ArrayList<ChatMsgEntity>();

		GetHistorySquareChatTask(ReqHistoryChatDTO dto) {
			this.dto = dto;
		}

		@Override
		public void doTask() throws JHException {
			// The response is parsed with Gson through TypeToken into a list of MessageBody.
			List<MessageBody> bodies = HttpUtils.request(HttpUtils.getHistorySquareChatURL(), dto,
					new TypeToken<List<MessageBody>>() {
					}.getType());
			String userId = ContextDTO.getCurrentUserId();
			for (MessageBody body : bodies) {
				ContactDTO contact = new ContactDTO();
				contact.setUserid(body.getFromid());
				contact.setName(body.getUserName());
				contact.setUrl(body.getIconPath());
				contact.setUserAppId(body.getUserAppid());
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setContactDTO(contact);
				entity.setUserid(userId);
				entity.setMsgid(body.getMsgId());
				entity.setDate(new Date(body.getDate()));
				entity.setMessage(body.getMessage());
				entity.setType(body.getType());
				entity.setSoundTime(body.getSoundtime());
				entity.setSquareId(dto.getSquareId());
				entity.setSceneType(sceneType);
				// A message counts as the user's own only when its sender id equals the current
				// user id; a null sender is never treated as own.
				entity.setOurSelf(body.getFromid() != null && body.getFromid().equals(userId));
				entity.setComMeg(1);
				entity.setRead(true);
				history.add(entity);
			}
			// Labelled as REFRESH because success puts this page in front of colls.
			setMessageDate(history, REFRESH);
		}

		@Override
		public void success() {
			pullRefreshView.onHeaderRefreshComplete();
			progressDialog.dismiss();
			if (!history.isEmpty()) {
				// An empty page leaves the cursor unchanged, so the next pull repeats the same
				// request.
				historyMsgId = history.get(0).getMsgid();
				colls.addAll(0, history);
				msgAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void fail(String errorMessage) {
			pullRefreshView.onHeaderRefreshComplete();
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 查询本地的信息
	 */
	private void getMoreData() {
		if (colls.size() > 0) {
			ChatMsgEntity chatMsgEntity = colls.get(0);
			chatMsgEntity.getDate();
		}
	}
	/**
	 * 发送内容
	 * @param entity 单条信息
	 * @param entityList 需要保存的多条频道信息
	 */
	private void sendChatMsgEntity(final ChatMsgEntity entity, final List<ChatMsgEntity> entityList){
		// Runs on the shared executor. The entities are copied and labelled there against colls'
		// newest entry; the list itself is changed only inside the handler.post runnable.
		excutor.appendTask(new BaseTask() {
		    
		    @Override
		    public void doTask() throws JHException {
		        try {
		            final List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
		            if (entityList != null) {
		                entities.addAll(entityList);
                    }else {
                        entities.add(entity);
                    }
                    if (entities.size() > 0) {
                        setMessageDate(entities, LOAD); 
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                colls.addAll(entities);
                                int first = listView.getFirstVisiblePosition();
                                int count = listView.getChildCount();
                                msgAdapter.notifyDataSetChanged();
                                // first and count are read before notify, while the adapter count
                                // already includes the new rows. Example: 20 rows with first 12
                                // and count 8 gives 20; after adding one message the count is 21
                                // and 21 - 1 = 20, so the list scrolls. Otherwise the message
                                // counts as unread.
                                if ((first + count) == (msgAdapter.getCount() - 1)) {
                                    handler.postDelayed(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            listView.setSelection(msgAdapter.getCount());
                                        }
                                    }, 300);
                                }else {
                                    notReadCount++;
                                    mTvToBottom.setVisibility(View.VISIBLE);
                                    // Any count above 99 is shown as "99".
                                    if (notReadCount > 99) {
                                        mTvToBottom.setText("99");
                                    }else {
                                        mTvToBottom.setText("" + notReadCount);
                                    }
                                }
                            }
                        });
                    } 
		            
		        } catch (Exception e) {
		            // Any failure is printed, and the entities are neither labelled nor added.
		            e.printStackTrace();
		        }
		    }
		});
	}
}
