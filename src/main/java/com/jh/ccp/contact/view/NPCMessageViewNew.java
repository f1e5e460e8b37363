package com.jh.ccp.contact.view;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.adapter.SummaryAdapter;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.net.NetworkUtils;
import com.jh.publicContactinterface.model.MessageBody;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class NPCMessageViewNew extends FrameLayout implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	private static final String NPC_HELPER_NAME = "\u5bf9\u5916\u6c9f\u901a\u52a9\u624b";
	private ListView mMessages;
	private SummaryAdapter summaryAdapter;
	private List<MessageSummary> summaries;
	private RelativeLayout mNoMessage;
	private SummaryDao summaryDao;
	private ChatContentDao contentDao;
	private Dialog builder;
	private View reminder;
	private View header;
	private View view;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private TextView mTop;
	private TextView mDel;
	private TextView title;
	private int totalCount;
    private EventHandler.Event[] evts;
	private EventHandler handler;

	public NPCMessageViewNew(Context context) {
		super(context);
		initView(context);
	}

	public NPCMessageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NPCMessageViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Emoji text is loaded in the background only on first use, when the shared list is still
		// empty.
		if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
			((BaseActivity) context).excuteTask(new BaseTask() {

				@Override
				public void doTask() throws JHException {
					FaceConversionUtil.getInstace().getFileText(context);
				}

			});
		}
		view = View.inflate(context, R.layout.ccp_view_message_layout, null);
		addView(view);
		mMessages = (ListView) view.findViewById(R.id.lv_news);
		mNoMessage = (RelativeLayout) view.findViewById(R.id.rl_no_message);
		mNoMessage.setVisibility(View.GONE);
		header = View.inflate(context, R.layout.message_head_remind_view, null);
		reminder = header.findViewById(R.id.tv_remind);
		mMessages.addHeaderView(header);
		summaries = new ArrayList<MessageSummary>();
		summaryAdapter = new SummaryAdapter(context, summaries);
		mMessages.setAdapter(summaryAdapter);
		mMessages.setOnItemClickListener(this);
		mMessages.setOnItemLongClickListener(this);
		summaryDao = SummaryDao.getInstance(context);
		contentDao = ChatContentDao.getInstance(context);
		ownerid = OrgUserInfoDTO.getInstance().getUserId();
		initAlert();
	}

	public void notifyMessageView(){
		// The total is reset before reloading because the load task adds every summary's count
		// back into it.
		totalCount = 0;
		((BaseCollectActivity)context).excuteTask(new LoadMessageTask());
	}
	
	public void onNetRemind() {		
		boolean isOn = NetworkUtils.isNetworkAvailable(context);
		reminder.setVisibility(isOn ? View.GONE : View.VISIBLE);
	}

	private void initAlert() {
		builder = new Dialog(context, R.style.process_dialog);
		View alert = View.inflate(context, R.layout.dialog_del_top_layout, null);
		title = (TextView) alert.findViewById(R.id.tv_title);
		mTop = (TextView) alert.findViewById(R.id.tv_top);
		mTop.setOnClickListener(this);
		mDel = (TextView) alert.findViewById(R.id.tv_delete);
		mDel.setOnClickListener(this);
		builder.setContentView(alert);
		builder.setCanceledOnTouchOutside(true);
	}

	public int onMessage(String chatid) {
		if (summaries == null) { // 未初始化数据
			return totalCount;
		}
		MessageSummary summary = summaryDao.getMessageSummary(ownerid, chatid);
		if (summary != null) {
			totalCount += summary.getCount();
			// indexOf relies on MessageSummary.equals to find the existing row for this chat; when
			// found, its old count is subtracted so the total counts the new value only once.
			int index = summaries.indexOf(summary);
			setSummaryValue(summary);
			if (index != -1) {
				int count = summaries.get(index).getCount();
				totalCount -= count;
				summaries.set(index, summary);
			} else {
				summaries.add(0, summary);
			}
			// Sorting after every insert or replace keeps pinned and newest rows in the order
			// defined by MessageSummary's compareTo.
			Collections.sort(summaries);
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyListView();
					setChatTotalText();
				}
			});
		}
		return totalCount;
	}
	
	
	public int onMessage(MessageSummary summary) {
		if (summaries == null) { // 未初始化数据
			return totalCount;
		}

		if(summary != null) {			
			//设置NPC置顶数据
			MessageSummary ss = summaryDao.getMessageSummary(ownerid, "0f0f0ff0f0f0ff0f0f0f0f");
			if(ss != null) {		
				summary.setIstop(ss.isTop());
				summary.setTopDate(ss.getTopDate());
			}
			
			totalCount += summary.getCount();
			int index = summaries.indexOf(summary);
			if (index != -1) {
				int count = summaries.get(index).getCount();
				
				totalCount -= count;
				
				// The incoming summary carries no pinned state of its own, so the existing row's
				// top flag and top date are carried over before it replaces that row.
				summary.setIstop(summaries.get(index).isTop());
				summary.setTopDate(summaries.get(index).getTopDate());
				summaries.set(index, summary);
			} else {
				summaries.add(0, summary);
			}
			
			summaryDao.updateMessageSummary(summary);
			setSummaryValue(summary);
			
			Collections.sort(summaries);
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyListView();
					setChatTotalText();
				}
			});
		}
		return totalCount;
	}
	
	
	public void refreshSessionList(List<MessageBody> messages) {
		for (MessageBody message : messages) {
			NewlyContactsDto contact = new NewlyContactsDto();
			contact.setOthersideuserid(message.getFromid());
			contact.setHeadsculpture(message.getIconPath());
			contact.setName(message.getUserName());
			contact.setDate(new Date(message.getDate()));
			int contentType = message.getType();
			String content = message.getMessage();
			// Types 1 and 20 carry text, 2 a sound path and 3 an image; any other type keeps only
			// its type number.
			if (contentType == 1 || contentType == 20) {
				contact.setMsgContent(content);
			} else if (contentType == 2) {
				contact.setSound(content);
			} else if (contentType == 3) {
				contact.setImg(content);
			}
			contact.setMsgType(contentType);
			contact.setLoginUserId(ContextDTO.getCurrentUserId());
			contact.setSceneType(message.getSceneType());
			onNPCMessage(contact);
		}
	}

	private void onNPCMessage(NewlyContactsDto contact) {	
		MessageSummary summary = new MessageSummary(contact);
		summary.setChatid("0f0f0ff0f0f0ff0f0f0f0f");
		summary.setChatTitle(NPC_HELPER_NAME);
		// A fresh random scene type marks the row as an assistant entry, which makes item clicks
		// open the home page and makes setSummaryValue use the assistant title.
		summary.setSceneType(UUID.randomUUID().toString());
		onMessage(summary);
	}


	public void hasMessage(AdvertiseMessageDto dto) {
		if (dto != null) {		
			NewlyContactsDto newlyContactsDto = advertiseToNewlyContacts(dto);
			newlyContactsDto.setName("精确营销");
			onNPCMessage(newlyContactsDto);
			((BaseActivity) context).excuteTask(new BaseTask(){

				@Override
				public void doTask() throws JHException {
					SceneDBHelper.getInstance().updateRead("20e19515-81a9-4e43-9c62-5fb3dd4e3895", true);

				}
			});
		}
	}

	/**
	 * 将AdvertiseMessageDto 为NewlyContactsDto
	 * 
	 * @param dto
	 * @return
	 */
	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {
		NewlyContactsDto mContactsDto = new NewlyContactsDto();
		mContactsDto.setOthersideuserid(dto.getFromid());
		mContactsDto.setName(dto.getUserName());
		mContactsDto.setHeadsculpture(dto.getIconPath());
		mContactsDto.setRead(false);
		// Only the first content entry is used; an empty content list would throw here.
		AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
		mContactsDto.setImg(detal.getImg());
		mContactsDto.setUrl(detal.getUrl());
		mContactsDto.setMsgContent(detal.getText());
		mContactsDto.setDate(dto.getDate());
		mContactsDto.setMsgId(dto.getMsgid());
		mContactsDto.setSceneType(dto.getSceneType());
		mContactsDto.setLoginUserId(dto.getLoginUserId());
		return mContactsDto;
	}

	public void setChatTotalText() {
		ChatActivity chat = (ChatActivity) ActivityManager
				.getActivity(ChatActivity.class.getName());
		if (chat != null) {
			chat.setTotalText(totalCount);
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position == 0) {
			startNetSetting();
		} else {
			// The list has one header view at position 0, so adapter positions are one ahead of
			// indexes into summaries; position 0 opens network settings instead of a chat.
			MessageSummary summary = summaries.get(position - 1);
			ContactDTO contactDTO = new ContactDTO();
			contactDTO.setName(summary.getChatTitle());
			contactDTO.setUrl(summary.getHeader());
			contactDTO.setUserid(summary.getChatid());
			contactDTO.setSceneType(summary.getSceneType());
			
			if (TextUtils.isEmpty(summary.getSceneType())) {
				if (summary.getChatid().equals("0z0z0z0z0z0z0z0z0zz0z0z0z")) {
					String name = StoreUtils.getInstance().getLogoName(
							context, OrgUserInfoDTO.getInstance().getUserId());
					String url = StoreUtils.getInstance().getLogoUrl(context,
							OrgUserInfoDTO.getInstance().getUserId());
					PlatformPlug_in.getInstance().startMainActivity(context,
							name, url,
							StoreUtils.getInstance().getTeme(context));
					SummaryDao.getInstance(context).updateMessageCount(
							summary.getOwnerid(), summary.getChatid(), 0);
				} else {
					ChatActivity.startChatActivity(context,
							summary.getChattype(), summary.getChatid(), null,
							false, summary.getChatTitle());
				}
			} else {				
					Intent in = new Intent();				
					in.setClass(context, HomePagerActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("setTheme", true);
					in.putExtra("title", NPC_HELPER_NAME);
					context.startActivity(in);									
					summaryDao.updateIsReadSummary(summary);
			}
		}
	}

	public void updateSummary(String chatid) {
		for (MessageSummary summary : summaries) {
			if (chatid.equals(summary.getChatid())) {
				totalCount -= summary.getCount();
				summary.setCount(0);
				notifyListView();
				summaryDao.updateMessageSummary(summary);
				((com.jh.ccp.activity.HomePagerActivity) context)
						.setTotalCount(totalCount);
			}
		}
	}

	private void startNetSetting() {
		Intent intent = null;
		// Above SDK 10 the generic settings action is used; older versions launch the settings
		// component directly.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(
					android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.Settings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		if (position == 0) {
			return false;
		}
		MessageSummary summary = summaries.get(position - 1);
		mTop.setText(summary.isTop() ? R.string.str_cancel_top : R.string.str_to_top);
		title.setText(summary.getChatTitle());
		// The summary index is stashed on the title view so onClick can find which row the dialog
		// was opened for; onClick reads it back without a null check, so the dialog must only be
		// shown from here.
		title.setTag(position - 1);
		builder.show();
		return true;
	}

	public void onClick(View v) {
		int location = (Integer) title.getTag();
		MessageSummary summary = summaries.get(location);
		if (mTop == v) {
			boolean isTop = summary.isTop();
			summary.setIstop(!isTop);
			summary.setTopDate(new Date());
			Collections.sort(summaries);
			summaryAdapter.notifyDataSetChanged();
			summaryDao.updateTopState(summary);
			int i = isTop ? R.string.str_has_cancel_top : R.string.str_has_top;
			builder.dismiss();
			showToast(i);
		} else if (mDel == v) {
			// Remove from the list first and subtract its unread count so the total badge stays
			// equal to the sum of counts still shown.
			totalCount -= summaries.remove(location).getCount();
			((com.jh.ccp.activity.HomePagerActivity) context)
					.setTotalCount(totalCount);
			notifyListView();
			String chatid = summary.getChatid();
			summaryDao.deleteHeadChatMessageSummary(ownerid, chatid);
			contentDao.deletChatContents(ownerid, chatid);
            
            if(summary.getChatid().equals("0f0f0ff0f0f0ff0f0f0f0f")){            	
            	deleteCSHelperData(ownerid);
            }
            
			builder.dismiss();
			showToast(R.string.str_has_delete);
		}
	}
	
    private void deleteCSHelperData(String ownerid) {
        // 清除该用户的联系人及详情数据
    	NewlyContactsHelper.getInstance().clearDB(ownerid);    	
    	ContactDetailHelper.getInstance().clearDB(ownerid);
    }

	private void showToast(int resid) {
		((BaseCollectActivity)context).showToast(resid);
	}

	public List<MessageSummary> getSummaries() {
		return summaries;
	}

	public void notifyListView() {
		summaryAdapter.notifyDataSetChanged();
		if (summaries.size() == 0) {
			mNoMessage.setVisibility(View.VISIBLE);
			mMessages.setVisibility(View.GONE);
		} else {
			mNoMessage.setVisibility(View.GONE);
			mMessages.setVisibility(View.VISIBLE);
			
		}
	}

	private void setSummaryValue(MessageSummary summary) {
		int chatType = summary.getChattype();
		int fileType = summary.getFiletype();
		String chatid = summary.getChatid();
		// Only ordinary chats, with an empty scene type, get titles and headers looked up;
		// assistant rows always get the fixed helper name.
		if(TextUtils.isEmpty(summary.getSceneType())) {
			if (chatType == 0) {
				String fromid = summary.getFromid();
				// A sender prefix such as "Name:" is set only when the sender differs from the
				// chat itself, which marks a group message.
				if (!TextUtils.isEmpty(fromid) && !fromid.equals(chatid)) {
					UserInfoDTO user = UserInfoDao.getInstance(context)
							.getUserInfo(fromid);
					if (user != null) {
						String name = user.getName();
						if (!TextUtils.isEmpty(name)) {
							name = name + ":";
							summary.setFromName(name);
						} else {
							summary.setFromName("");
						}
					}
				}
				GroupInfoDTO group = GroupDao.getInstance(context).findGroup(
						ownerid, chatid);
				if (group != null) {
					summary.setHeader(group.getMembers());
					String name = group.getGroupName();
					if (TextUtils.isEmpty(name)) {
						String mangerid = group.getManagerid();
						UserInfoDTO manger = UserInfoDao.getInstance(context)
								.getUserInfo(mangerid);
						name = manger.getName();
						name += context.getString(R.string.str_the_group);
					}
					summary.setChatTitle(name);
				} else {
					summary.setChatTitle(getResources().getString(
							R.string.str_empty_name));
					summary.setHeader("");
				}
			} else {
				UserInfoDTO user = UserInfoDao.getInstance(context).getUserInfo(chatid);
				if (user != null) {
					String name = user.getName();
					String url = user.getHeaderIcon();
					summary.setChatTitle(name);
					summary.setHeader(url);
				} else {
					summary.setChatTitle(getResources().getString(
							R.string.str_empty_name));
					summary.setHeader("");
				}
				if (chatid.equals("0z0z0z0z0z0z0z0z0zz0z0z0z")) {
					String name = StoreUtils.getInstance().getLogoName(context,
									OrgUserInfoDTO.getInstance().getUserId());
					String url = StoreUtils.getInstance().getLogoUrl(context,
									OrgUserInfoDTO.getInstance().getUserId());
					summary.setChatTitle(name);
					summary.setHeader(url);
				}
			}
			// File type 1 is the only case that queries unread audio; all other types clear the
			// flag.
			if (fileType == 1) {
				boolean result = ChatContentDao.getInstance(context)
						.findUReadAudio(ownerid, summary.getChatid(), summary.getFromid(),
								summary.getMessageDate().getTime());
				if (result) {
					summary.setReadAudio(true);
				} else {
					summary.setReadAudio(false);
				}
			} else {
				summary.setReadAudio(false);
			}
		}else {
			summary.setChatTitle(NPC_HELPER_NAME);
		}
	}

	private String ownerid;
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering on detach stops chat events from updating a view that is no longer shown.
		EventHandler.removeEventHandler(evts, handler);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// Event list and handler are created once and reused, so repeated attach and detach
			// cycles register and remove the same handler object.
			if(evts == null){
                evts = new EventHandler.Event[] { EventHandler.Event.onChatChanged };                
			}
		
			if(handler == null){				
				handler = new EventHandler() {

					@Override
					public void onChatChanged(Object... args) {
						if(args != null && args.length > 0){
							if (args[0] instanceof NewlyContactsDto) {
								NewlyContactsDto session = (NewlyContactsDto) args[0]; 
								// Sessions whose scene type is "squareid" are ignored; every other
								// session is marked read and folded into the assistant row.
								if (!"squareid".equals(session.getSceneType())){
								session.setRead(true);
								onNPCMessage(session);
								}
							}
						} 
					}
				};
			}
			EventHandler.addEventHandler(evts, handler);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class LoadMessageTask extends BaseTask {
		private List<MessageSummary> list;

		@Override
		public void doTask() throws JHException {
			// 后台加载表情数据
			new Thread(new Runnable() {

				@Override
				public void run() {
					EmojiUtil.getInstace().getEmojiDatas(context);
				}
			}).start();
			// The assistant summary is updated before listing so the query below sees its current
			// state.
			summaryDao.updateNPCMessage(ownerid,"0f0f0ff0f0f0ff0f0f0f0f");
			list = summaryDao.findMessageSummarys(ownerid);						
			MessageSummary ss = summaryDao.getMessageSummary(ownerid,"0f0f0ff0f0f0ff0f0f0f0f");
			NewlyContactsDto contact = NewlyContactsHelper.getInstance().queryLast(ownerid);
			if(contact != null){
				MessageSummary s = new MessageSummary(contact);			
				if(ss != null) {		
					s.setIstop(ss.isTop());
					s.setSceneType(ss.getSceneType());
					s.setTopDate(ss.getTopDate());
					s.setContent(ss.getContent());
				}else {
					// With no stored assistant summary, a random scene type is used when the
					// contact has none, so the row is still treated as an assistant entry.
					String sceneType = contact.getSceneType();
					if (TextUtils.isEmpty(sceneType)) {
						sceneType = UUID.randomUUID().toString();
					}
					s.setSceneType(sceneType);
				}
				s.setChatid("0f0f0ff0f0f0ff0f0f0f0f");
				s.setChatTitle(NPC_HELPER_NAME);	
				int index = list.indexOf(s);
				// The assistant row counts as read only when no new advertise message is flagged
				// for this owner.
				s.setRead(!AdvertiseSetting.getInstance().hasNewMessage(ownerid));
				if (index != -1) {			
					list.set(index, s);
				}else {
					list.add(s);
				}
			}
			Collections.sort(list);
			for (MessageSummary summary : list) {
					// Counts are summed on the background thread; success publishes the total and
					// swaps the list contents on the UI thread.
					totalCount += summary.getCount();
					setSummaryValue(summary);  
			}		
		}

		@Override
		public void fail(String errorMessage) {
			
		}

		@Override
		public void success() {
			// The adapter holds this same list object, so it is cleared and refilled in place
			// rather than replaced.
			summaries.clear();
			summaries.addAll(list);
			((com.jh.ccp.activity.HomePagerActivity)context).setTotalCount(totalCount);
			notifyListView();			
		}

	}
}
