/*
 * Backs a chat ListView: it holds the message entities, picks one of several row layouts for each,
 * and binds text, emoji, mention links, images, voice clips and send-state icons into recycled
 * rows. It serves three modes: one-to-one chat when squareId is empty, square chat, and self-built
 * groups. Outgoing messages pass through sendMessage, a single-thread executor, an optional file
 * upload, and sendNetMessage. That last step writes a JSON body to the socket and arms a 20-second
 * timeout in delayCallBackMap. The registered socket callbacks find the entity in contactReqMap by
 * msgid, cancel the timeout, and store the sent or failed state. Data edits, sorting and refreshes
 * go through notifyAddChatData and notifyChatDataSetChanged, and UI work is posted to handler.
 */
package com.jh.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.CompereColorSpan;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.group.message.GroupMessageHandler;
import com.jh.contact.group.model.GroupNoticeMessage;
import com.jh.contact.group.model.UData;
import com.jh.contact.messageHandler.ContactReqHandler;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.MultiMediaLocalMappingHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.util.StartActivityUtils;
import com.jh.contact.util.ViewUtil;
import com.jh.ccp.contact.view.ContactDetailView;
import com.jh.ccp.contact.view.SoundRecordingView;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.Mention;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each row's layout is chosen from the entity type and isOurSelf. The entity's comMeg field drives
 * the send indicator: 0 means sending, 1 means sent and 2 means failed.
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * The row view type values below must stay in the range 0 to getViewTypeCount()-1, because
	 * ListView uses them to choose which recycled rows to reuse.
	 */
	private static final int  LEFT_CHAT_TYPE = 0;
	
	private static final int  RIGHT_CHAT_TYPE = 1;
	
	private static final int  MIDDLE_WELCOME_TYPE = 2;
	
	private static final int  PRODUCT_INFO_TYPE = 3;
	
	private static final int  BUSINESS_CS_TYPE = 4;

	private static final int  NEWS_SUMMARY_TYPE = 5;
	
	/**
	 * IMAGE_MAKE and SPANNABLE_MAKE are Message.what codes for handler. They are not view types.
	 */
	private static final int  IMAGE_MAKE = 6;
	
	private static final int  SPANNABLE_MAKE = 8;
	
	/**
	 * Base width of the voice bar before the per-second growth is added; see setAudioLayoutParams.
	 */
	private static final int DEFAULT_WIDTH = 38;

	/**
	 * Static and single-threaded, so outgoing messages from every adapter instance are sent one at
	 * a time, in submission order.
	 */
	public static ConcurrenceExcutor executor = new ConcurrenceExcutor(1);

	/**
	 * Static map from msgid to its pending send-timeout Runnable. An acknowledgement removes the
	 * entry and cancels it on handler, so the timeout never fires for a confirmed message.
	 */
	private static Map<String, Runnable> delayCallBackMap = new HashMap<String,  Runnable>();
	
	/**
	 * Backing list for the ListView. updateUserInfo re-sorts it by date on every refresh, so a
	 * position is only valid until the next notify.
	 */
	private ArrayList<ChatMsgEntity> colls = new ArrayList<ChatMsgEntity>();
	private LayoutInflater mInflater;
	private AudioTool audioTool;
	/**
	 * Maps a user id to the ContactDTO that all of that user's rows share. It is rebuilt from
	 * scratch in updateUserInfo.
	 */
	private Map<String, ContactDTO> contacts = new HashMap<String, ContactDTO>();

	/**
	 * Multiplier, per second of audio, used for the voice bar width; the constructor fixes it at
	 * 2.
	 */
	private int screenWidth;
	private Activity context;
	private String userName;
	private String userPhotoUrl;
	private String userId;
	private String sceneType;
	private int toUserStatus;
	/**
	 * While true, image loads are given an empty URL so that only placeholders are drawn during a
	 * fling.
	 */
	private boolean isScroll = false;
	
	/**
	 * Ten-thread executor for database writes and emoji span building, which keeps that work off
	 * the thread that binds rows.
	 */
	private ConcurrenceExcutor mExcutor;
	/**
	 * The entity whose clip was last started. It lets a second tap elsewhere stop the first clip's
	 * animation.
	 */
	private ChatMsgEntity entityPlaying;

	private CellphonePropertiesUtils.Screen screen;

	private String squareId;
	
	private boolean isSpecialApp;
	
	/**
	 * Created with the constructing thread's Looper, so every Runnable posted here runs on that
	 * thread. Rows and adapter data are touched from here after background work.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Async emoji text arrives here. The TextView may have been recycled for another row
			// meanwhile, so the text is applied only if its chat_message tag still points to the
			// same entity.
			if(msg.what == SPANNABLE_MAKE) {
				Bean bean = (Bean)msg.obj;
				ChatMsgEntity entity =  bean.entity;
				ChatMsgEntity e = (ChatMsgEntity)bean.textView.getTag(R.id.chat_message);
				if(entity == e) {
					bean.textView.setText(bean.spannableString);
				}
			}
			
			if(IMAGE_MAKE == msg.what) {
				ImageBean imageBean = (ImageBean)msg.obj;
				ChatMsgEntity entity = imageBean.entity;
				ChatMsgEntity e = (ChatMsgEntity)imageBean.imageView.getTag(R.id.chat_message_image);
				if(entity == e) {
					if(imageBean.bitmap != null)
					imageBean.imageView.setImageBitmap(imageBean.bitmap);
				}
			}
			// Returning false lets the Handler's own handleMessage run too; posted Runnables are
			// not affected.
			return false;
		}
	});
	
	
	/**
	 * Opens the news screen. The news URL is stored on the row under the cc_news_summary_layout
	 * tag key in getView.
	 */
	private View.OnClickListener gotoNewsContent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A row bound without a URL has no tag under this key, and the tap is ignored.
			String newsDto = (String)v.getTag(R.layout.cc_news_summary_layout);
			if(newsDto != null) {
				StartActivityUtils.getInstance().startNewsContentActivity(context, newsDto);
			}
		}
	};
	
	/**
	 * A single listener serves the failed-send icon, image thumbnails and voice bubbles. Each view
	 * carries its entity under the R.id.key tag, and the branch is chosen by the view id and then
	 * by the entity type.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			final ChatMsgEntity entity = (ChatMsgEntity)v.getTag(R.id.key);
			if(entity != null) {
				// Tapping the failed icon of your own message resends it. comMeg is reset to 0 so
				// the row shows the spinner again before the send is queued.
				if(v.getId() == R.id.chat_uploadfailorunread) {
						if(entity.isOurSelf()) {
							detailView.sendNewsDetail(entity.getDate());
							entity.setComMeg(0);
							notifyChatDataSetChanged();
							sendMessage(entity);
						}
				} else {
					// Type 3 is an image whose getMessage() holds its path or URL. Type 4, further
					// down, shows getImg() instead.
					if(entity.getType()==3) {
						showImage(entity.getMessage());
						return;
					}
					if(entity.getType()==2) {
						ImageView imageView = (ImageView)v.getTag(R.id.chat_message_audio);
						// A tap on the clip that is currently playing or preparing stops it. Any
						// other tap starts this clip.
						if(entity.isPlay() && (audioTool.isPlaying() || audioTool.isPreparing())) {
							stopAnim(entity);
							audioTool.stopPlayRecord();
						} else {
							/**
							 * 两条录音同时在播
							 */
							if(audioTool.isPlaying() || audioTool.isPreparing()) {
								stopAnim(entityPlaying);
							}
							// Playback starts only when there is a source. The completion listener
							// is re-aimed at this entity first, so the end of playback clears the
							// right row's animation.
							if(!TextUtils.isEmpty(entity.getMessage())) {
								entityPlaying = entity;
								entity.setPlay(true);
								startAnim(imageView);
								try {
									completionListener.setEntity(entity);
									audioTool.playAudioFileAsy(context, completionListener ,entity.getMessage(), entity.getMsgid());
								} catch (Exception e) {
									e.printStackTrace();
									stopAnim(entity);
								}
								if(!entity.isRead()) {
									entity.setRead(true);
									changeRead(entity);
									notifyChatDataSetChanged();
								}
							} 
							// The message is an HTTP URL here, so the clip is also downloaded into
							// the local sound folder. The next tap will then play the local file.
							if(!isLocalSound(entity.getMessage())) {
								downloadSound(entity, 0, SoundRecordingView.getSoundPath(context));
							}
						}
					} else if(entity.getType() == 4) {//点击图片
						showImage(entity.getImg());
					}
				}
			}
		}
	};
	/**
	 * Avatar tap in a square or group opens the sender's detail screen. Your own avatar only shows
	 * a toast.
	 */
	View.OnClickListener startChat = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsgEntity entity = (ChatMsgEntity)v.getTag(R.id.key);
			if(entity != null && !TextUtils.isEmpty(squareId)) {
				if(entity.isOurSelf()) {
					BaseToastV.getInstance(context).showToastShort("不能和自己聊天");
				} else {
					Intent intent = new Intent(context,
							ContactDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// A contact with no app id is assumed to belong to the current app before it
					// is passed on.
					if (TextUtils.isEmpty(entity.getContactDTO().getUserAppId())) {
						entity.getContactDTO().setUserAppId(AppSystem.getInstance().getAppId());
					}
					intent.putExtra("ContactDTO", entity.getContactDTO());
					intent.putExtra("scene_type", "1920af7d-2aae-416c-a5e7-bcd108f91455");
					context.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Opens an ad link in whatever app handles ACTION_VIEW. The entity is stored as the plain tag
	 * of chatLinkUrl in getView.
	 */
	private View.OnClickListener showAdLink = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChatMsgEntity entity = (ChatMsgEntity)v.getTag();
			String url = entity.getUrl();
			if(entity != null && !TextUtils.isEmpty(url)) {
				Intent intent = new Intent();
				if(!url.startsWith("ftp://") && !url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				intent.setData(Uri.parse(url));
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * One shared instance. Its entity is replaced before each playback, so only the most recently
	 * started clip is stopped when playback completes.
	 */
	private OnFinishListener completionListener = new OnFinishListener();
	
	class OnFinishListener implements MediaPlayer.OnCompletionListener {
		private ChatMsgEntity entity;
		public ChatMsgEntity getEntity() {
			return entity;
		}
		public void setEntity(ChatMsgEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAnim(entity);
		}
	}
	
	/**
	 * Caches the child views of one row. Chat rows fill the chat fields, and the welcome, product
	 * and news layouts fill only their own subset. Every other field stays null for those layouts.
	 */
	class ViewHolder {
		View chatLayout;
		View chatZone;
		View chatAudio;
		TextView chatMessage;
		TextView chatLinkUrl;
		TextView chatUserName;
		ImageView chatHeadsculpture;
		ImageView chatMessageAudio;
		ProgressBar sendingProgressBar;
		View chatMessageAudioWidth;
		ImageView chatMessageImage;
		TextView    chatMessageTime;
		TextView    chatMessageSoundTime;
		ImageView chatUploadFailoRunread;
		TextView chatSquareJoinOrQuit;
		
		public ImageView mProductPic;
		public TextView mProductTitle;
		public TextView mProductIntro;
		public TextView mBusinessCS;
		public LinearLayout mBusinessCSLayout;
		TextView mTvWelcome;
	}
	
	private AdvertiseSetting setting;
	
	/**
	 * Receives one-to-one send results. It reads msgid, ret and sendtime from the socket packet,
	 * and a ret of "1" means success.
	 */
	private ContactReqHandler.ContactReqCallBack sendCallBack = new ContactReqHandler.ContactReqCallBack() {
		@Override
		public void call(long packId) {
			final String guid = jni_socket_api.GetCommand(packId, "msgid");
			String req = jni_socket_api.GetCommand(packId, "ret");
			String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
			boolean pand = "1".equals(req.trim());
			final ChatMsgEntity entity = contactReqMap.get(guid);
			// The timeout is cancelled before the entity lookup, so a late or foreign msgid still
			// clears its own timer.
			handler.removeCallbacks(delayCallBackMap.remove(guid));
			Date parseDate = CCCommonUtils.parseDate(sendtime);
			if(entity == null) {
				return;
			}
			// Type 60 product cards are not tracked for success or failure. Only the pending entry
			// is dropped.
			if(entity.getType() == 60) {
				contactReqMap.remove(guid);
				return;
			}
			String url = entity.getUrl();
			try {
				// For a delivered news card, the first value parsed from its URL under "NewsId" is
				// stored in the settings for this user.
				if(entity.getType() == 70 && !TextUtils.isEmpty(url)) {
					String[] strs = ContactDetailView.getNewsTitleSummary(url, "NewsId");
					setting.setNews(userId, strs[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			entity.setDate(parseDate);
			// Any ret other than "1", including an empty string, is stored as failed (2). The new
			// state is written to the database, and the refresh is posted to handler.
			entity.setComMeg(pand ? 1 : 2);
			changeCommegState(entity);
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyChatDataSetChanged();
				}
				
			});
			contactReqMap.remove(guid);
		}
	};

	/**
	 * Group callback. obj[0] is the group id. obj[1] is an event code: 20 is a send result (msgid,
	 * Boolean success, Date), 11 is members joining, 12 is a notice with text. Events for other
	 * groups are ignored.
	 */
	private GroupMessageHandler.CallBack groupChangeCallBack = new GroupMessageHandler.CallBack() {
		@Override
		public void callBack(Object... obj) {
			if(!squareId.equalsIgnoreCase((String) obj[0])) {
				return;
			}
			
			// Only a successful result cancels the timeout and refreshes the list. On failure the
			// state is still stored, but the row only changes at the next refresh.
			if(20 == (Integer)obj[1]) {
				final ChatMsgEntity entity = contactReqMap.get(obj[2]);
				if(entity != null) {
					boolean b = (Boolean)obj[3];
					if(b) {
						/**
						 * 发送成功，更新发送成功状态
						 */
						Date date = (Date)obj[4];
						entity.setDate(date);
						entity.setComMeg(1);
						handler.removeCallbacks(delayCallBackMap.remove(entity.getMsgid()));
						handler.post(new Runnable() {
							
							@Override
							public void run() {
							    notifyChatDataSetChanged();
							}
						});
					} else {
						entity.setComMeg(2);
					}
					changeCommegState(entity);
					contactReqMap.remove(obj[2]);
				}
				
			} else if(11 == (Integer)obj[1]) {
				
				// 群信息变更
				final GroupNoticeMessage message = (GroupNoticeMessage)obj[2];
				// Each joined member becomes its own type 11 tip row, built from the member's name
				// plus a fixed suffix and stamped with the notice time.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						GroupUserChange(message,"","加入群");
					}

					private void GroupUserChange(GroupNoticeMessage message,
							String start, String end) {
						List<UData> getuData = message.getuData();
						for(UData uData :getuData) {
							String userName2 = uData.getUserName();
							ChatMsgEntity msg = new ChatMsgEntity();
							msg.setType(11);
							msg.setMessage(start+userName2+end);
							msg.setDate(message.getMessageTime());
							notifyAddChatData(msg);
						}
					}
				});
			} else if(12 == (Integer)obj[1]) {
				// The notice content becomes a single type 11 tip row, added on handler's thread.
				final GroupNoticeMessage message = (GroupNoticeMessage)obj[2];
				final ChatMsgEntity msg = new ChatMsgEntity();
				msg.setType(11);
				msg.setMessage(message.getContent());
				msg.setDate(message.getMessageTime());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						notifyAddChatData(msg);
					}
				});
				
				
				
			} else if(11 == (Integer)obj[1]) {
                
            } else if(11 == (Integer)obj[1]) {
                
            } else if(11 == (Integer)obj[1]) {
                
            } else if(11 == (Integer)obj[1]) {
                
            } else if(11 == (Integer)obj[1]) {
                
            }
		}
	};
	
	/**
	 * Square send result. obj[0] is the square id, obj[1] the msgid, obj[2] the string "1" for
	 * success, and obj[3] the server Date.
	 */
	private SquareMessageHandler.CallBack sendSquareCallBack = new SquareMessageHandler.CallBack() {
		@Override
        public void callBack(Object... obj) {
			if(!squareId.equalsIgnoreCase((String) obj[0])) {
				return;
			}
			
			final ChatMsgEntity entity = contactReqMap.get(obj[1]);
			if(entity == null) {
				return;
			}
			// Any obj[2] other than exactly "1" counts as a failure and sets comMeg to 2.
			boolean b = "1".equals(obj[2]);
			if(b) {
				/**
				 * 发送成功，更新发送成功状态
				 */
				Date date = (Date)obj[3];
				entity.setDate(date);
				entity.setComMeg(1);
				handler.removeCallbacks(delayCallBackMap.remove(entity.getMsgid()));
				handler.post(new Runnable() {
					
					@Override
					public void run() {
					    notifyChatDataSetChanged();
					}
				});
			} else {
				entity.setComMeg(2);
			}
			changeCommegState(entity);
			contactReqMap.remove(obj[1]);
		}
	};
	
	/**
	 * Maps each msgid that is waiting for a send result to its entity. sendNetMessage adds the
	 * entry, and each result callback removes it.
	 */
	private Map<String, ChatMsgEntity> contactReqMap;
	/**
	 * Stores the entity's comMeg state in the database, queued on mExcutor.
	 */
	private void changeCommegState(final ChatMsgEntity entity) {
		mExcutor.appendTask(new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				ContactDetailHelper.getInstance().updateIsCommegState(entity);
			}
		});
	}
	
	/**
	 * Low-level socket send with the header map and the JSON body. A null current user id is sent
	 * as "". If the send throws, only the pending timeout entry for map's msgid is dropped.
	 */
	public static void sendMessage(HashMap<String, String> map, String content){
	    try {
			String userid = ContextDTO.getCurrentUserId();
			if (userid == null) {
				userid = "";
			}
			Log.i("FAW", "send--" + content);
			SocketApi.getInstance(AppSystem.getInstance().getContext()).sendMessage(userid, AppSystem.getInstance().getAppId(), map, content);
		} catch (Exception e) {
			delayCallBackMap.remove(map.get("msgid"));
		}
	}

	/**
	 * The Context must be an Activity, because it is cast and its launch Intent supplies
	 * "scene_type" and "isSpecialAppSquare".
	 */
	public ChatMsgAdapter(Context context, String squareId ) {
		this.squareId = squareId;
		String sceneTyp = ((Activity)context).getIntent().getStringExtra("scene_type");
		userId = ContextDTO.getCurrentUserId();
		setting = AdvertiseSetting.getInstance();
		// With no logged-in user id, a fixed id is used so that the settings lookups below still
		// have a key.
		if (TextUtils.isEmpty(userId))
			userId = "6D7FE096-18BE-509D-1D63-ADFC200D37D1";
		// A scene_type that matches the user's stored scene makes the user appear under the
		// service name and avatar. Otherwise the visitor identity is used.
		if(!TextUtils.isEmpty(sceneTyp) && sceneTyp.equals(setting.getUserSceneType(userId))) {
			userName = setting.getServiceName(userId);
			userPhotoUrl = setting.getServiceHead(userId);
		} else {
			userName = setting.getVisitorName(userId);
			userPhotoUrl = setting.getVisitorHead(userId);
		}
		// A logged-out user, or one with an empty name, is shown under a fixed default nickname.
		if (!ILoginService.getIntance().isUserLogin() || TextUtils.isEmpty(userName))
			userName = "手机网友";
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = (Activity)context;
		// With 2 px per second, the voice bar grows by 2 px for each second of audio; see
		// setAudioLayoutParams.
		screenWidth = 2;
		
		audioTool = AudioTool.getInstance();
		mExcutor = new ConcurrenceExcutor(10);
		// The result callback is chosen by mode: one-to-one chat without a squareId, square
		// callback otherwise. Self-built groups also register the group callback for results and
		// member notices.
		if(TextUtils.isEmpty(squareId)) {
			InitHandlerInstance.getInstance().setContactReqCallBack(sendCallBack);
		} else {
	        /**
	         * 自建群
	         */
            if("group_self_build_message".equals(sceneTyp)){
                GroupMessageHandler.getInstance().setGroupChangeCallBack(groupChangeCallBack);
            }
			SquareMessageHandler.getInstance().setSendCallBack(sendSquareCallBack);
		}
		
		contactReqMap = new HashMap<String, ChatMsgEntity>();
		screen = CellphonePropertiesUtils.getScreenPix(context);
		// Defaults to true when the extra is absent. When false, square sends carry an empty appid
		// header.
		isSpecialApp=this.context.getIntent().getBooleanExtra("isSpecialAppSquare", true);
	}

	/**
	 * Set this before setSceneType, which reads toUserStatus when choosing the identity.
	 */
	public void setToUserStatus(int toUserStatus) {
		this.toUserStatus = toUserStatus;
	}

	private ContactDetailView detailView;
	
	/**
	 * Carries a finished emoji span from the worker to handler, together with the target view and
	 * entity used for the recycling check.
	 */
	class Bean {
		SpannableString spannableString;
		TextView textView;
		ChatMsgEntity entity;
	}
	
	/**
	 * Carries a bitmap for an IMAGE_MAKE message, together with the view and entity used for the
	 * same recycling check.
	 */
	class ImageBean {
		ChatMsgEntity entity;
		ImageView imageView;
		Bitmap bitmap;
	}
	
	public void setContactDetailView(ContactDetailView detailView) {
		this.detailView = detailView;
	}
	/**
	 * isScroll is read during binding. Only rows bound while it is true show placeholder images.
	 */
	public boolean isScroll() {
		return isScroll;
	}
	
	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}
	/**
	 * The service identity is used only when the status code is 2, the scene matches the user's
	 * stored scene, and toUserStatus is 0. Every other combination falls back to the visitor
	 * identity.
	 */
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		if(setting.getUserStatusCode(userId) == 2 
				&& AdvertiseSetting.getInstance().getUserSceneType(userId).equals(sceneType) && toUserStatus == 0) {
			userName = setting.getServiceName(userId);
			userPhotoUrl = setting.getServiceHead(userId);
		}else {
			userName = setting.getVisitorName(userId);
			userPhotoUrl = setting.getVisitorHead(userId);
		}
		if (!ILoginService.getIntance().isUserLogin() || TextUtils.isEmpty(userName))
			userName = "手机网友";
	}
	public int getCount() {
		return colls.size();
	}

	public Object getItem(int position) {
		return colls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Welcome rows (type 50) have their own layout only inside a square. Outside one, type 50
	 * falls through to a left or right bubble and is bound as text.
	 */
	@Override
	public int getItemViewType(int position) {
		if(!TextUtils.isEmpty(squareId) && colls.get(position).getType() == 50) {
			return MIDDLE_WELCOME_TYPE;
		} else if(colls.get(position).getType()==60){
			return PRODUCT_INFO_TYPE;
		} else if(colls.get(position).getType()==70){
			return NEWS_SUMMARY_TYPE;
		} else if (colls.size() > 0) {
		    if(colls.get(position).isOurSelf())
		        return RIGHT_CHAT_TYPE;
		    else 
		        return LEFT_CHAT_TYPE;
		} else {
			return super.getItemViewType(position);
		}
	}
	
	/**
	 * Six types, 0 to 5, which covers every constant that getItemViewType can return.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Binds one row. The layout comes from getItemViewType, and the content branch comes from
	 * entity.getType(). Recycled rows are re-bound in full, so every branch sets the visibility of
	 * each view it uses.
	 */
	public View getView(final int position,  View convertView,  ViewGroup parent) {
		final ChatMsgEntity entity = colls.get(position);
		if(entity != null) {
			boolean isOurSelf = entity.isOurSelf();

			ViewHolder viewHolder = null;
			// A recycled convertView always has the same view type, so its ViewHolder tag matches
			// the fields used below.
			final int layouttype =  getItemViewType(position);
			if (convertView == null) {
				if(layouttype == RIGHT_CHAT_TYPE) {
					convertView = mInflater.inflate(
							R.layout.cc_chatting_item_msg_text_right, null);
					viewHolder = getType(convertView, layouttype);
				} else if(layouttype == LEFT_CHAT_TYPE) {
					convertView = mInflater.inflate(
							R.layout.cc_chatting_item_msg_text_left, null);
					viewHolder = getType(convertView, layouttype);
				} else if(layouttype == MIDDLE_WELCOME_TYPE) {
					convertView = mInflater.inflate(R.layout.cc_square_welcome_layout, null);
					viewHolder = new ViewHolder();
					viewHolder.mTvWelcome = (TextView)convertView.findViewById(R.id.tv_welcome);
					convertView.setTag(viewHolder);
				} else if(layouttype == PRODUCT_INFO_TYPE) {
					convertView = mInflater.inflate(R.layout.cc_product_info_layout, null);
					viewHolder = new ViewHolder();
					viewHolder.mProductPic = (ImageView)convertView.findViewById(R.id.iv_product_pic);
					viewHolder.mProductTitle = (TextView)convertView.findViewById(R.id.tv_product_title);
					viewHolder.mProductIntro = (TextView)convertView.findViewById(R.id.tv_product_intro);
					viewHolder.mBusinessCSLayout = (LinearLayout)convertView.findViewById(R.id.ll_business_cs);
					viewHolder.mBusinessCS = (TextView)convertView.findViewById(R.id.tv_business_cs);
					convertView.setTag(viewHolder);
				} else if(layouttype == NEWS_SUMMARY_TYPE) {
					convertView = mInflater.inflate(R.layout.cc_news_summary_layout, null);
					viewHolder = new ViewHolder();
					viewHolder.mProductTitle = (TextView)convertView.findViewById(R.id.tv_news_title);
					viewHolder.mProductIntro = (TextView)convertView.findViewById(R.id.tv_news_summary);
					viewHolder.chatMessageTime=(TextView) convertView.findViewById(R.id.chat_time);
					viewHolder.mProductTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 	
					convertView.setTag(viewHolder);
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			int type = entity.getType();

			// Square chat rows tag the avatar with the entity for startChat. Welcome, product and
			// news layouts have no avatar holder, so they are skipped.
			if(!TextUtils.isEmpty(squareId) && type != 50 && type != 60 && type != 70 ) {
				viewHolder.chatHeadsculpture.setTag(R.id.key, entity);
			}
			
			// Appends a fixed second line telling users to pull down for older history.
			if(type == 50 && !TextUtils.isEmpty(squareId)) {
				viewHolder.mTvWelcome.setText(entity.getMessage() + "\n[下拉可获取更多历史记录]");
			} else if(type == 60){
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(entity.getUrl())){
							ViewUtil.openWebView(context, entity.getUrl());
						}
					}
				});
				
				// Product card. Its image loads only when the list is not scrolling; while
				// scrolling, only the placeholder is shown.
				if(!isScroll) {
					ImageLoader.load(context, viewHolder.mProductPic, entity.getImg(), R.drawable.cc_image_damage, 100, 100);
				} else {
					ImageLoader.load(context, viewHolder.mProductPic, "", R.drawable.cc_image_damage, 100, 100);
				}
				String content = entity.getMessage();
				// The message is "title:::intro:::service" and is applied only when there are
				// exactly three parts. For example, "A:::B:::C" fills all three fields, and
				// anything else leaves the recycled text.
				String[] messages = content.split(":::");
				if(messages.length == 3) {
					viewHolder.mProductTitle.setText(messages[0]);
					viewHolder.mProductIntro.setText(messages[1]);
					viewHolder.mBusinessCS.setText(messages[2]);
				}
				// INVISIBLE rather than GONE, so the card keeps the same height for both senders.
				if(isOurSelf) {
					viewHolder.mBusinessCSLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mBusinessCSLayout.setVisibility(View.INVISIBLE);
				}
			} else if(type == 70) {
				// Only cards with a URL are clickable. The URL travels in the view tag read by
				// gotoNewsContent.
				if(!TextUtils.isEmpty(entity.getUrl())){
					convertView.setClickable(true);
					convertView.setTag(R.layout.cc_news_summary_layout, entity.getUrl());
					convertView.setOnClickListener(gotoNewsContent);
				} else {
					convertView.setClickable(false);
				}
				// The message is "title:::summary". If the split has no second part, the index
				// error is swallowed. For example, "T" gives the title "T" and an empty summary,
				// and a null message gives two empty strings.
				String title = null, summary = null;
				try {
					String content = entity.getMessage();
					String[] messages = content.split(":::");
					title = messages[0];
					summary = messages[1];
				} catch (Exception e) {}
				if(title == null)
					title = "";
				if(summary == null)
					summary = "";
				// The title is shown after a fixed "from" prefix.
				viewHolder.mProductTitle.setText("来自:" + title);
				viewHolder.mProductIntro.setText(summary);
				setShowTime(entity,viewHolder);
			} else if (type == 14 || type == 15 || type == 13) {//群聊类型
			} else if (type == 11) {//提示类型各种类型
			    // Type 11 is a centred tip line. The bubble is hidden, and an empty message hides
			    // the tip line too.
			    viewHolder.chatZone.setVisibility(View.GONE);
                viewHolder.chatSquareJoinOrQuit.setVisibility(View.VISIBLE);
                viewHolder.chatLinkUrl.setVisibility(View.GONE);
                String message = entity.getMessage();
                if(!TextUtils.isEmpty(message)) {
                    viewHolder.chatSquareJoinOrQuit.setText(message);
                } else {
                    viewHolder.chatSquareJoinOrQuit.setVisibility(View.GONE);
                }
            } else if (type == 12 || type == 16 || type == 17) {
                // 这里先不需要处理 
            } else if (!TextUtils.isEmpty(squareId)  && type == 10) {
				// Type 10 in a square is a join or leave line. It keeps the time header and the
				// no-op touch and long-click listeners.
				viewHolder.chatZone.setVisibility(View.GONE);
				viewHolder.chatSquareJoinOrQuit.setVisibility(View.VISIBLE);
				viewHolder.chatLinkUrl.setVisibility(View.GONE);
				String message = entity.getMessage();
				viewHolder.chatSquareJoinOrQuit.setText(message);
				setShowTime(entity,viewHolder);		
				
				convertView.setOnTouchListener(onTouchListener);
				
				convertView.setOnLongClickListener(clickListener);
			}else {
				try {
					viewHolder.chatZone.setVisibility(View.VISIBLE);
					viewHolder.chatSquareJoinOrQuit.setVisibility(View.GONE);
					// Type 2 is a voice message. The bubble carries the entity and the icon for
					// onClickListener, and the icon carries the entity that startAnim reads.
					if(type == 2) {
						viewHolder.chatMessageImage.setVisibility(View.GONE);
						viewHolder.chatMessage.setVisibility(View.GONE);
						viewHolder.chatAudio.setVisibility(View.VISIBLE);
						viewHolder.chatMessageSoundTime.setVisibility(View.VISIBLE);
						viewHolder.chatLinkUrl.setVisibility(View.GONE);
						// The duration is shown in seconds with a trailing double quote. For
						// example, 12 is shown as 12".
						viewHolder.chatMessageSoundTime.setText(entity.getSoundTime() + "\"");
						viewHolder.chatLayout.setTag(R.id.key, entity);
						viewHolder.chatLayout.setTag(R.id.chat_message_audio, viewHolder.chatMessageAudio);
						viewHolder.chatMessageAudio.setTag(R.id.chat_message_audio, entity);
						// Runs on every bind, so the icon animates or stays still according to
						// isPlay after each refresh.
						startAnim(viewHolder.chatMessageAudio);
						viewHolder.chatLayout.setOnClickListener(onClickListener);
						// For example, a 10-second clip gives a width of 2*10+38 = 58 px.
						setAudioLayoutParams(viewHolder.chatMessageAudioWidth, entity.getSoundTime());
					} else if(type == 3) {
						viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
						viewHolder.chatAudio.setVisibility(View.GONE);
						viewHolder.chatMessageImage.setVisibility(View.VISIBLE);
						viewHolder.chatMessage.setVisibility(View.GONE);
						viewHolder.chatLinkUrl.setVisibility(View.GONE);
						viewHolder.chatMessageImage.setTag(R.id.key, entity);
						viewHolder.chatMessageImage.setOnClickListener(onClickListener);
						// A local file path is preferred over the message URL, so your own images
						// show before their upload finishes.
						String path = entity.getLocalPath();
						if(TextUtils.isEmpty(path)) {
							path = entity.getMessage();
						}
						if(!TextUtils.isEmpty(path)) {
							// The thumbnail is replaced by the placeholder while scrolling, and
							// the real image loads on the next bind.
							if(!isScroll) {
								ImageLoader.load(context, viewHolder.chatMessageImage, path, R.drawable.cc_transparent, 100, 100);
							} else {
								ImageLoader.load(context, viewHolder.chatMessageImage, "", R.drawable.cc_transparent, 100, 100);
							}
						}

					} else if(type == 1 || type == 50) {
						setTextMessage(entity,viewHolder);
					} else if(type == 4) {
						viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
						viewHolder.chatAudio.setVisibility(View.GONE);
						viewHolder.chatMessageImage.setVisibility(View.GONE);
						viewHolder.chatMessage.setVisibility(View.GONE);
						viewHolder.chatLinkUrl.setVisibility(View.GONE);
						// Type 4 is an ad, with an optional link, image and text. Each part is
						// shown only when present, after everything was hidden above.
						String linkUrl = entity.getUrl();
						String imgUrl = entity.getImg();
						String message = entity.getMessage();
						if(!TextUtils.isEmpty(linkUrl)) {
							viewHolder.chatLinkUrl.setTag(entity);
							viewHolder.chatLinkUrl.setVisibility(View.VISIBLE);
							viewHolder.chatLinkUrl.setOnClickListener(showAdLink);
						}
						if(!TextUtils.isEmpty(imgUrl)) {
							viewHolder.chatMessageImage.setVisibility(View.VISIBLE);
							viewHolder.chatMessageImage.setTag(R.id.key, entity);
							viewHolder.chatMessageImage.setOnClickListener(onClickListener);
							if(!isScroll) {
								ImageLoader.load(context, viewHolder.chatMessageImage, imgUrl, R.drawable.cc_transparent, 100, 100);
							} else {
								ImageLoader.load(context, viewHolder.chatMessageImage, "", R.drawable.cc_transparent, 100, 100);
							}
						}
						if(!TextUtils.isEmpty(message)) {
							viewHolder.chatMessage.setVisibility(View.VISIBLE);
							viewHolder.chatMessage.setText(message);
						}
					}
					// Your own avatar uses userPhotoUrl and showImageOrName. Others use their
					// ContactDTO URL, or a system icon for system messages.
					if(isOurSelf) {
						showImageOrName(viewHolder.chatHeadsculpture, userPhotoUrl);
					} else {
						if(entity.getContactDTO() != null) {
							viewHolder.chatHeadsculpture.setVisibility(View.VISIBLE);
							String url = entity.getContactDTO().getUrl();
							// System messages always show the built-in system icon and never load
							// the contact's URL.
							if("system_msg".equals(entity.getSceneType())) {
								ImageLoader.load(context, viewHolder.chatHeadsculpture, "", R.drawable.cc_ic_system_msg, 100, 100);
							} else if(!isScroll) {
								ImageLoader.load(context, viewHolder.chatHeadsculpture, url, R.drawable.cc_user_header, 100, 100);
							} else {
								ImageLoader.load(context, viewHolder.chatHeadsculpture, "", R.drawable.cc_user_header, 100, 100);
							}
						}
					}
					
					setShowTime(entity,viewHolder);
					

					
					// Your own rows show the status indicator: comMeg 2 gives a tappable failed
					// icon, 0 a spinner, and any other value nothing. sendingProgressBar is used
					// only here, and only the right layout provides it.
					if(isOurSelf) {
						if(entity.getComMeg() == 2) {
							viewHolder.chatUploadFailoRunread.setVisibility(View.VISIBLE);
							viewHolder.chatUploadFailoRunread.setImageResource(R.drawable.cc_send_fail);
							viewHolder.chatUploadFailoRunread.setTag(R.id.key, entity);
							viewHolder.chatUploadFailoRunread.setOnClickListener(onClickListener);
							viewHolder.sendingProgressBar.setVisibility(View.GONE);
						} else if(entity.getComMeg() == 0) {
							viewHolder.chatUploadFailoRunread.setVisibility(View.GONE);
							viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
						} else {
							viewHolder.chatUploadFailoRunread.setVisibility(View.GONE);
							viewHolder.sendingProgressBar.setVisibility(View.GONE);
						}
					} else {
						// For incoming rows, the same icon becomes a red dot on voice messages
						// that are still unread.
						if(!entity.isRead() && type == 2) {
							viewHolder.chatUploadFailoRunread.setVisibility(View.VISIBLE);
							viewHolder.chatUploadFailoRunread.setImageResource(R.drawable.cc_hongdian);
						} else {
							viewHolder.chatUploadFailoRunread.setVisibility(View.GONE);
						}
					}
					setUserName(entity, viewHolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Both listeners return false, so they consume nothing.
				convertView.setOnTouchListener(onTouchListener);
				
				convertView.setOnLongClickListener(clickListener);
			}
		}
		
		return convertView;
	}
	
	/**
	 * getDateChar() is the time header, which CCCommonUtils.setShowTime fills in. Rows without one
	 * hide the time view.
	 */
	private void setShowTime(ChatMsgEntity entity,ViewHolder viewHolder){
		if(!TextUtils.isEmpty(entity.getDateChar())) {
			viewHolder.chatMessageTime.setText(entity.getDateChar());
			viewHolder.chatMessageTime.setVisibility(View.VISIBLE);
		} else {
			viewHolder.chatMessageTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Text binding order: a cached emoji span is reused. Otherwise text with both '[' and ']' is
	 * converted on a worker, and plain text is set directly. A mention payload (getContent)
	 * overrides all of these with the clickable mention span.
	 */
	private void setTextMessage(final ChatMsgEntity entity,ViewHolder viewHolder){
		String message;
		viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
		viewHolder.chatAudio.setVisibility(View.GONE);
		viewHolder.chatMessageImage.setVisibility(View.GONE);
		viewHolder.chatMessage.setVisibility(View.VISIBLE);
		viewHolder.chatLinkUrl.setVisibility(View.GONE);
		viewHolder.chatMessage.setTag(R.id.chat_message, entity);
		// The span is cached on the entity by toSpannableString, so each message is converted only
		// once.
		if(entity.getSpannableString()==null){
			message = entity.getMessage();
			// Until the worker's SPANNABLE_MAKE arrives, the recycled TextView keeps its previous
			// text.
			if(message.contains("[") && message.contains("]")){
				if(entity.getContent() == null) {
					toSpannableString(entity, viewHolder.chatMessage);
				}
			} else {
				viewHolder.chatMessage.setText(message);
			}
			// System messages about another user get a clickable name. autoLink is cleared so that
			// it does not wipe the custom spans.
			if("system_msg".equals(entity.getSceneType())) {
				if(!"system_msg".equals(entity.getContactDTO().getUserid())) {
					viewHolder.chatMessage.setAutoLinkMask(0);
					try {
						viewHolder.chatMessage.setText(getClickableSpan(message, entity));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
		} else {
			viewHolder.chatMessage.setText(entity.getSpannableString());
		}
		if(entity.getContent() != null) {
			try {
				viewHolder.chatMessage.setText(getClickableSpan(entity.getMessage(), entity));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the text for a system message or a message with mentions. For system messages, the
	 * text between the first full-width comma and the last fixed ending is replaced with the
	 * contact's name, which becomes a blue underlined link.
	 */
	private SpannableString getClickableSpan(String message, final ChatMsgEntity entity) throws Exception{
		final ContactDTO contactDTO = entity.getContactDTO();
		if("system_msg".equals(entity.getSceneType())) {
			// String.replace swaps every occurrence of that slice, not only the one after the
			// comma.
			message = message.replace(message.substring(message.indexOf("，") + 1, message.lastIndexOf("上线啦！")), contactDTO.getName());
		}
		SpannableString spanableInfo = new SpannableString(message);
		final SpannableString string = spanableInfo;
		
		// One listener serves every span in this text. A system message opens the user's detail
		// screen. A mention tap finds its span through the view tag that Clickable sets.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("system_msg".equals(entity.getSceneType())) {
					//进入个人详情展示界面
					ContactDetailActivity.startActivity(context,
								contactDTO.getUserid(),
								contactDTO.getUserAppId(),
								contactDTO.getName(),
								contactDTO.getUrl());
				} else if(entity.getContent() != null) {
					if(entity.getContent().getMentions() == null) {
						return;
					}
					CompereColorSpan colorSpan = (CompereColorSpan) v.getTag();
					CompereColorSpan span = new CompereColorSpan(context.getResources().getColor(R.color.cc_blue), colorSpan.keyWords());
					span.setCompereDto(colorSpan.getCompereDto());
					int start = string.getSpanStart(colorSpan);
					int end = string.getSpanEnd(colorSpan);
					// The mention is reused only if the text under the span is still exactly
					// "@name". It is then inserted at the cursor as "@name " with a fresh blue
					// span.
					if(string.toString().substring(start, end).equals(span.keyWords().trim())) {
						detailView.getFaceRelativeView().changeStatus2Input();
					    SpannableString spannableString = new SpannableString(span.keyWords().trim() + " ");
					    spannableString.setSpan(span, 0, span.keyWords().trim().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					    EditText relativeMessage = detailView.getFaceRelativeView().getEditText();   
						int index = relativeMessage.getSelectionStart();//获取光标所在位置
						Editable editable = relativeMessage.getEditableText();
						// A cursor that is unknown (-1) or at the very end appends, and any other
						// position inserts in place.
						if (index < 0 || index >= relativeMessage.length()) {
								editable.append(spannableString);
						} else {
								editable.insert(index, spannableString);   
						}
					}
				}
			}
		};
		
		if("system_msg".equals(entity.getSceneType())) {
			// For example, if the comma sits at index 3, the span starts at 4, and a 5-character
			// name ends it at 9.
			int start = message.indexOf("，") + 1;
			int end = start + contactDTO.getName().length();
			spanableInfo.setSpan(new Clickable(listener), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cc_blue)), start, 
    				end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if(entity.getContent() != null) {
			if(entity.getContent().getMentions() != null) {
    			List<Mention> mentions = entity.getContent().getMentions();
    			for(Mention mention : mentions) {
    				CompereColorSpan compereColorSpan = new CompereColorSpan(context.getResources().getColor(R.color.cc_blue), "@" + mention.getUserName());
    				ContactDTO compereDto = new ContactDTO();
    				compereDto.setUserAppId(mention.getUserAppId());
    				compereDto.setUserid(mention.getUserId());
    				compereDto.setName(mention.getUserName());
    				compereColorSpan.setCompereDto(compereDto);
    				// Mention.getEnd() is inclusive, so the span runs to end+1. For example, "@Ann
    				// hi" with start 0 and end 3 spans "@Ann". Mentions that fall outside the text
    				// are skipped.
    				if(mention.getStart() > -1 && mention.getEnd() > -1 && mention.getEnd() < spanableInfo.length()) {
    					spanableInfo.setSpan(new Clickable(listener, compereColorSpan), mention.getStart(), mention.getEnd() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        				spanableInfo.setSpan(compereColorSpan, mention.getStart(), mention.getEnd() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    				}
    			}
			}
			if(!TextUtils.isEmpty(message)) {
				if(message.contains("[") && message.contains("]")){
					// Emoji codes are then converted on top of the mention spans.
					spanableInfo=FaceConversionUtil.getInstace().getExpressionString(context, spanableInfo);
				}
			}
		}
		
		return spanableInfo;
	}
	
	/**
	 * In squares, the sender's name is shown only above other people's bubbles. In one-to-one chat
	 * it is always hidden.
	 */
	private void setUserName(ChatMsgEntity entity,ViewHolder viewHolder){
		if(!TextUtils.isEmpty(squareId)) {
			String name = entity.getContactDTO().getName();
			if(entity.isOurSelf()) {
				viewHolder.chatUserName.setVisibility(View.GONE);
			} else {
				viewHolder.chatUserName.setVisibility(View.VISIBLE);
			}
			viewHolder.chatUserName.setText(name);
		} else {
			viewHolder.chatUserName.setVisibility(View.GONE);
		}
	}


	/**
	 * A ClickableSpan that forwards to a View.OnClickListener. ClickableSpan's onClick(View) also
	 * satisfies the listener interface. A mention span travels to the shared listener as the
	 * view's tag.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;
		private boolean flag;
		private CompereColorSpan compereColorSpan;
		/**
		 * The single-argument form is used for system-message names and underlines them. The
		 * mention form leaves flag false, so there is no underline.
		 */
		public Clickable(View.OnClickListener listener) {
			mListener = listener;
			flag = true;
		}
		
		public Clickable(View.OnClickListener listener, CompereColorSpan compereColorSpan) {
			mListener = listener;
			this.compereColorSpan = compereColorSpan;
		}
		
		/**
		 * The default ClickableSpan styling is not applied here, so the colour comes from the
		 * separate colour span and only the underline is set here.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(flag);
		}
		
		@Override
		public void onClick(View v) {
			if(compereColorSpan != null) {
				v.setTag(compereColorSpan);
			}
			mListener.onClick(v);
		}
	}
	
	/**
	 * width = screenWidth * seconds + DEFAULT_WIDTH, in pixels. This assumes tv already has layout
	 * params from inflation.
	 */
	private void setAudioLayoutParams(View tv ,int audiosize) {
		ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
		layoutParams.width = screenWidth * audiosize + DEFAULT_WIDTH;
		tv.setLayoutParams(layoutParams);
	}
	
	/**
	 * Builds the holder for a left or right chat row. Only the right layout has the progress bar,
	 * so left holders keep it null.
	 */
	private ViewHolder getType(View v, int layoutType) {
		ViewHolder holder = new ViewHolder();
		holder.chatLayout = v.findViewById(R.id.chat_layout);
		holder.chatZone = v.findViewById(R.id.chat_zone);
		holder.chatAudio = v.findViewById(R.id.chat_audio);
		holder.chatHeadsculpture =  (ImageView) v.findViewById(R.id.chat_headsculpture_iv);

		// The avatar opens a chat only in squares and groups.
		if(!TextUtils.isEmpty(squareId)) {
			holder.chatHeadsculpture.setOnClickListener(startChat);
		}
		
		holder.chatMessage =(TextView) v.findViewById(R.id.chat_message);
		holder.chatLinkUrl = (TextView)v.findViewById(R.id.tv_linkurl);
		holder.chatUserName = (TextView)v.findViewById(R.id.user_name);
		holder.chatMessageSoundTime = (TextView) v.findViewById(R.id.chat_message_soundtime);
		holder.chatUploadFailoRunread = (ImageView) v.findViewById(R.id.chat_uploadfailorunread);
		if(layoutType == RIGHT_CHAT_TYPE) {
			holder.sendingProgressBar = (ProgressBar)v.findViewById(R.id.progress_state);
		}
		holder.chatMessageAudio = (ImageView) v.findViewById(R.id.chat_message_audio);
		holder.chatMessageAudioWidth = v.findViewById(R.id.chat_message_audio_width);
		holder.chatMessageImage = (ImageView) v.findViewById(R.id.chat_message_image);
		holder.chatMessageTime=(TextView) v.findViewById(R.id.chat_time);
		holder.chatSquareJoinOrQuit = (TextView) v.findViewById(R.id.chat_square_join_quit);
		// Links inside text bubbles are handled by ViewUtil's touch listener instead of normal
		// TextView movement.
		holder.chatMessage.setOnTouchListener(ViewUtil.getInstance(). getLinkedTextViewListener(context));
		holder.chatMessageImage.setOnLongClickListener(clickListener);
		v.setTag(holder);
		setViewWidth(holder.chatMessage);
		return holder;
	}

	/**
	 * Returns false, so the touch is never consumed and row clicks and list scrolling still work.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
    /**
     * Returns false, so long presses are not consumed.
     */
    private View.OnLongClickListener clickListener = new View.OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

	/**
	 * Bubble text wraps at two thirds of the screen width; for example, 1080 px gives 720 px.
	 */
	private void setViewWidth(TextView layout) {
		layout.setMaxWidth(screen.widthPixels * 2 / 3);
	}

	/**
	 * Reads the entity from the icon's chat_message_audio tag. Playing clips get a started
	 * animation-list background, and idle clips get a static icon that faces the sender's side.
	 */
	private void startAnim(ImageView imageView) {
		ChatMsgEntity entity = (ChatMsgEntity) imageView.getTag(R.id.chat_message_audio);
		if(entity.isPlay()) {
			entityPlaying = entity;
			if(entity != null && entity.isOurSelf()) {
				imageView.setBackgroundResource(R.drawable.cc_voicechatanimationlist);
			} else {
				imageView.setBackgroundResource(R.drawable.cc_leftvoicechatanimationlist);
			}
			// setBackgroundResource with an animation-list produces an AnimationDrawable, which
			// has to be started explicitly.
			AnimationDrawable  animDance = (AnimationDrawable) imageView.getBackground();
			if(animDance != null) {
				animDance.start();
			}
		} else {
			if(entity != null && entity.isOurSelf()) {
				imageView.setBackgroundResource(R.drawable.cc_voicechat3);
			} else {
				imageView.setBackgroundResource(R.drawable.cc_leftvoicechat3);
			}
		}
	}
	
	/**
	 * Clears isPlay and refreshes on handler. The re-bind then swaps in the static icon through
	 * startAnim. A null entity does nothing.
	 */
	public void stopAnim(final ChatMsgEntity entity) {
		 if(entity != null) {
			 handler.post(new Runnable() {
				@Override
				public void run() {
					entity.setPlay(false);
					notifyChatDataSetChanged();
				}
				 
			 });
		} 
	}
	
	/**
	 * Stops the animation of the last clip that was started, for example when the screen leaves.
	 */
	public void stopAnim() {
		stopAnim(entityPlaying);
	}

	/**
	 * Opens the image viewer with a one-item list. The "show" extra is false.
	 */
	private void showImage(String path) {
		if(!TextUtils.isEmpty(path)) {
			Intent intent = new Intent();
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(path);
			intent.putExtra("image", path);
			intent.putStringArrayListExtra("paths", imageUrls);
			intent.putExtra("show", false);
			intent.setClass(context, ImageShowActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 插入数据，并将Listview置底
	 * @param msgEntity
	 * @param listView
	 */
	public synchronized void addItem(final ChatMsgEntity msgEntity, final ListView listView) {
		// Runs on handler. Your own messages are queued for sending before they are added, then
		// the list scrolls to the last row.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(msgEntity.isOurSelf()) {
					sendMessage(msgEntity);
				}
				notifyAddChatData(msgEntity);
				listView.setSelection(getCount()-1);
			}
			
		});
		// Scrolls to the bottom again after 300 ms, once the new row has been laid out.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(getCount()-1);
			}
			
		}, 300);
	}

	/**
	 * Binds your own avatar. When the status code is 2, toUserStatus is 0 and the scene is set and
	 * differs from the fixed scene id, a different placeholder drawable is used.
	 */
	private void showImageOrName(ImageView imageView,String url) {
		imageView.setVisibility(View.VISIBLE);
		if(setting.getUserStatusCode(ContextDTO.getCurrentUserId()) == 2 && toUserStatus == 0
				&& sceneType != null
				&& !"1920af7d-2aae-416c-a5e7-bcd108f91455".equals(sceneType)) {
			if(!isScroll) {
				ImageLoader.load(context, imageView, url, R.drawable.cc_ic_npc, 100, 100);
			} else {
				ImageLoader.load(context, imageView, "", R.drawable.cc_ic_npc, 100, 100);
			}
		} else {
			if(!isScroll) {
				ImageLoader.load(context, imageView, url, R.drawable.cc_user_header, 100, 100);
			} else {
				ImageLoader.load(context, imageView, "", R.drawable.cc_user_header, 100, 100);
			}
		}

	}

	/**
	 * Online, the send is queued on the static executor, where executeTaskIfNotExist may skip a
	 * task it already holds. Offline, the message is stored as failed at once, and a toast is
	 * shown.
	 */
	public void sendMessage(final ChatMsgEntity entity) {
		if(NetUtils.isNetworkConnected(context)) {
			executor.executeTaskIfNotExist(new SendMessageTask(entity));
		} else {
			// The local mapping keeps the message content with an empty remote URL, so the failed
			// message can be sent again later.
			MultiMediaLocalMappingHelper.getInstance(context).insertMapping(entity, "", entity.getMessage());
			entity.setComMeg(2);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					notifyChatDataSetChanged();
					BaseToastV.getInstance(context).showToastShort("发送失败");
				}
			});
			changeCommegState(entity);
		}
	}

	/**
	 * 下载音频
	 * @param entity
	 * @param howmanytimes
	 * @param path
	 */
	public void downloadSound(final ChatMsgEntity entity, final int howmanytimes, final String path) {
		// A path that begins with "null" is treated as no storage available, and only a toast is
		// shown.
		if(path.startsWith("null"))
		{
			BaseToastV.getInstance(context).showToastShort("SD卡不存在");
		}else {
			DownloadService.getInstance().executeDownloadTask(entity.getMessage(), path, new DownloadListener() {
						@Override
						public void success(String srcUrl, String saveLocation) {
							// On success the message is pointed at path, while the mapping records
							// saveLocation. Voice rows also store the new path in the database.
							entity.setMessage(path);
							MultiMediaLocalMappingHelper.getInstance(context).insertMapping(entity, srcUrl, saveLocation);
							if (entity.getType() == 2) {
								changeSoundPath(entity);
							}
							notifyChatDataSetChanged();
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {
						}

						@Override
						public void setDownAllSize(float downloadedSize) {
						}

						@Override
						public void failed(String srcUrl, Exception e) {
							// Failures retry while howmanytimes is 0, 1 or 2, so there are at most
							// 4 attempts in total.
							if (howmanytimes <= 2) {
								downloadSound(entity, howmanytimes + 1, path);
							}
						}
					});
		}	
	}
	
	/**
	 * Writes the message to the socket. The row is shown as sent (1) right away, a timeout can
	 * later mark it failed, and the real result arrives through one of the registered callbacks.
	 */
	private void sendNetMessage(final ChatMsgEntity entity) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				entity.setComMeg(1);
				notifyChatDataSetChanged();
			}
		});
		
		// Fires after 20 s unless a result callback removes it. It then marks the message failed,
		// stores that state and shows a toast. Type 60 cards only drop their map entry.
		Runnable delayCallBack = new Runnable() {
			@Override
			public void run() {
				if(entity.getType() == 60) {
					delayCallBackMap.remove(entity.getMsgid());
				} else {
					entity.setComMeg(2);
					notifyChatDataSetChanged();
					changeCommegState(entity);
					BaseToastV.getInstance(context).showToastShort("发送超时");
					delayCallBackMap.remove(entity.getMsgid());
				}
			}
		};
		
		// The timeout is armed before the contact check, so a message without a ContactDTO is not
		// sent and turns failed after 20 s.
		handler.postDelayed(delayCallBack, 20 * 1000);
		
		if(entity.getContactDTO() != null) {
		
			MessageBody body = new MessageBody();
			String guid;
			// An entity without a msgid gets a random UUID for this send. The result callbacks
			// then look it up by that guid.
			if(TextUtils.isEmpty(entity.getMsgid()))
				guid = UUID.randomUUID().toString();
			else 
				guid = entity.getMsgid(); 
			delayCallBackMap.put(guid,  delayCallBack);
			body.setDate(entity.getDate().getTime());
			body.setFromid(userId);
			body.setSoundtime(entity.getSoundTime());
			body.setMessage(entity.getMessage());
			body.setUrl(entity.getUrl());
			body.setImageUrl(entity.getImg());
			body.setType(entity.getType());
			body.setIconPath(userPhotoUrl);
			body.setUserName(userName);
			body.setMsgId(guid);
			body.setSceneType(entity.getSceneType());
			body.setSource(entity.getUserStatus());
			body.setContent(entity.getContent());
			if(!TextUtils.isEmpty(squareId)) {
				body.setSquareName(entity.getSquareName());
			}
	
			// The whole MessageBody is serialized to JSON. It is sent as the "msg" header for
			// groups and squares, and as the content for every mode.
			String content = GsonUtil.format(body);
			// Registered before the socket call, so a quick result still finds the entity.
			contactReqMap.put(guid, entity);
			try {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Self-built groups send group headers with groupid. Other squares send square
				// headers with squareid and an appid that depends on isSpecialApp.
				if(!TextUtils.isEmpty(squareId)) {// 推送广场
					/**
					 * 自建群
					 */
				    if("group_self_build_message".equals(entity.getSceneType())){
				        headers.put("xns", "XNS_GROUP_MSG");
	                    headers.put("cmd", "SEND_MSG");
	                    headers.put("fromuid", userId);
	                    headers.put("groupid", squareId);
	                    headers.put("appid", AppSystem.getInstance().getAppId());
	                    headers.put("msgid", guid);
	                    headers.put("msg", content);
				    } else {
					    String appid = isSpecialApp ? AppSystem.getInstance().getAppId() : "";
	                    headers.put("xns", "XNS_SQUARE_MSG");
	                    headers.put("cmd", "SEND_MSG");
	                    headers.put("userid", userId);
	                    headers.put("appid", appid == null ? "" : appid);
	                    headers.put("squareid", squareId);
	                    headers.put("msgid", guid);
	                    headers.put("msg", content);
	                    headers.put("fromAppid", AppSystem.getInstance().getAppId());
				    }
					
				} else {
					// In one-to-one chat, the peer's app id is the target appid, and the current
					// app id is used when the peer has none.
					String touId = entity.getContactDTO().getUserAppId();
					String appId = AppSystem.getInstance().getAppId();
					if(TextUtils.isEmpty(touId)) {
						touId = appId;
					}
					headers.put("xns", "XNS_CHAT_MSG");
					headers.put("cmd", "SEND_MSG");
					headers.put("fromuid", userId);
					headers.put("touid", entity.getContactDTO().getUserid());
					headers.put("appid", touId);
					headers.put("msgid", guid);
					headers.put("fromAppid", appId);
				}
				// When the call throws, the message is marked failed on handler and the state is
				// stored.
				sendMessage(headers, content);
			} catch (Exception e) {
				e.printStackTrace();
				delayCallBackMap.remove(entity.getMsgid());
				changeCommegState(entity);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
					entity.setComMeg(2);
					notifyChatDataSetChanged();
					}
				});
			}
		}
	}
	
	/**
	 * Unit of work for the static send executor; it picks the direct socket path or the
	 * upload-then-send path.
	 */
	private class SendMessageTask extends BaseTask {
		
		private ChatMsgEntity chatMsgEntity;
		
		public SendMessageTask(ChatMsgEntity chatMsgEntity){
			this.chatMsgEntity = chatMsgEntity;
		}

		@Override
		public void doTask() throws JHException {
			if(chatMsgEntity != null){
				// Types 1, 60, 10, 4 and 70 carry their payload inline and go straight to the
				// socket. Every other type treats a local getMessage() as a file path, which is
				// uploaded first and then sent with the uploaded URL. One that already holds the
				// uploaded URL goes straight to the socket.
				if(chatMsgEntity.getType() == 1 || chatMsgEntity.getType() == 60 || chatMsgEntity.getType() == 10 || chatMsgEntity.getType() == 4 || chatMsgEntity.getType() == 70
						|| !isLocalSound(chatMsgEntity.getMessage())) {
					sendNetMessage(chatMsgEntity);
				} else {
					sendQueueMessage(chatMsgEntity);
				}
			}
		}
	}
	
	/**
	 * Upload path for local media. The file is recorded in the mapping first, uploaded under its
	 * own file name, and then sent with the returned URL.
	 */
	private void sendQueueMessage(final ChatMsgEntity entity) {
		final String filePath = entity.getMessage();
		final String temp = filePath;
		if(!TextUtils.isEmpty(filePath)) {
			MultiMediaLocalMappingHelper.getInstance(context).insertMapping(entity, "", temp);
			// The upload is named after the last '/', so "/a/b/c.amr" is uploaded as "c.amr". An
			// empty path skips the send entirely.
			UpLoadService.getInstance().syncRetryUploadTask(filePath, filePath.substring(filePath.lastIndexOf("/") + 1), GUID.getGUID(), new UploadListener(){

				@Override
				public void success(String filePath, String uploadSrc) {
					try {
						MultiMediaLocalMappingHelper.getInstance(context).insertMapping(entity, uploadSrc, temp);
						// The message now holds the uploaded URL, which is the form that
						// sendNetMessage sends.
						entity.setMessage(uploadSrc);
						sendNetMessage(entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failed(String filePath, Exception e) {
					entity.setComMeg(2);
					notifyChatDataSetChanged();
					changeCommegState(entity);
				}

				@Override
				public void setUploadedSize(float uploadedSize) {
				}

				@Override
				public void setUpAllSize(float uploadedSize) {
				}
			});
		}
	}

	/**
	 * 转Spannablestring
	 * @param entity
	 * @param textView
	 */
	private void toSpannableString(final ChatMsgEntity entity, final TextView textView) {
		// Emoji conversion runs on mExcutor. The result is cached on the entity and sent to
		// handler as SPANNABLE_MAKE.
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				CharSequence charSequence = entity.getMessage();
				Bean bean = new Bean();
				bean.spannableString  = FaceConversionUtil.getInstace().getExpressionString(context, charSequence.toString());
				bean.textView = textView;
				bean.entity = entity;
				entity.setSpannableString(bean.spannableString);
				Message msg = handler.obtainMessage();
				msg.what = SPANNABLE_MAKE;
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 更新数据库音频本地路径
	 */
	private void changeSoundPath(final ChatMsgEntity entity) {
		// Stores the downloaded sound path in the database, in the background.
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				ContactDetailHelper.getInstance().updateSoundPath(entity);
			}
		});
	}

	/**
	 * 更新数据库已读状态
	 */
	private void changeRead(final ChatMsgEntity entity) {
		// Stores the read flag in the background; failures are only printed.
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					ContactDetailHelper.getInstance().updateRead(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Public refresh entry point: it re-sorts, re-shares contacts, recomputes time headers and
	 * notifies.
	 */
	public void notifyChatDataSetChanged() {
		updateUserInfo();
	}

	/**
	 * Sorts by date ascending with null dates first. For example, [t2, null, t1] becomes [null,
	 * t1, t2].
	 */
	private Comparator<ChatMsgEntity> comparator = new Comparator<ChatMsgEntity>() {
		
		@Override
		public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
			return lhs.getDate() == null ? (rhs.getDate() == null ? 0 : -1) : (rhs.getDate()== null ? 1 : lhs.getDate().compareTo(rhs.getDate()));
		}
	};
	/**
	 * Lists of one or zero items skip the sort and contact sharing, but still get time headers and
	 * a notify.
	 */
	private void updateUserInfo() {
		if(colls.size() > 1) {
			Collections.sort(colls, comparator);
			contacts.clear();
			// Walks from the newest row backwards, so the newest ContactDTO of each user is kept
			// and older rows are switched to it. Avatar or name changes then show on every row.
			for(int i = colls.size() - 1; i >= 0; --i) {
				ChatMsgEntity entity = colls.get(i);
				if(entity != null && entity.getContactDTO() != null) {
					String otherUserID = entity.getContactDTO().getUserid();
					if (!TextUtils.isEmpty(otherUserID)) {
						ContactDTO dto = contacts.get(otherUserID);
						if(dto == null) {
							contacts.put(otherUserID, entity.getContactDTO());
						} else {
							entity.setContactDTO(dto);
						}
					}
				}
			}
		}
		CCCommonUtils.setShowTime(colls);
		notifyDataSetChanged();
	}
	
	/**
	 * Requests a garbage collection before each ListView refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		System.gc();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Same sort and contact sharing as updateUserInfo, but it returns item's new index (-1 if
	 * absent) and does not notify the list.
	 */
	private int updateUserInfoSetSelected(ChatMsgEntity item) {
		if(colls.size() > 1) {
			Collections.sort(colls, comparator);
			contacts.clear();
			for(int i = colls.size() - 1; i >= 0; --i) {
				ChatMsgEntity entity = colls.get(i);
				if(entity != null && entity.getContactDTO() != null) {
					String otherUserID = entity.getContactDTO().getUserid();
					if (!TextUtils.isEmpty(otherUserID)) {
						ContactDTO dto = contacts.get(otherUserID);
						if(dto == null) {
							contacts.put(otherUserID, entity.getContactDTO());
						} else {
							entity.setContactDTO(dto);
						}
					}
				}
			}
		}
		CCCommonUtils.setShowTime(colls);
		int indexOf = colls.indexOf(item);
		return indexOf;
	}
	
	

	public void notifyAddChatData(ChatMsgEntity entity) {
		colls.add(entity);
		updateUserInfo();
	}

	public void notifyAddChatData(List<ChatMsgEntity> entity) {
		colls.addAll(entity);
		updateUserInfo();
	}
	
	/**
	 * Appends a page and returns where item landed after sorting, so the caller can keep its
	 * place. The caller also has to trigger the refresh.
	 */
	public int notifyAddChatData(List<ChatMsgEntity> entity, ChatMsgEntity item) {
		colls.addAll(entity);
		return updateUserInfoSetSelected(item);
	}

	/**
	 * Empties the list and refreshes.
	 */
	public void notifyDelData(){
		colls.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * True for null, empty, or any text that does not start with "http" in any case. For example,
	 * "/sdcard/a.amr" gives true and an "https:" address gives false.
	 */
	private boolean isLocalSound(final String string) {
		if(TextUtils.isEmpty(string) || !string.toUpperCase().startsWith("HTTP")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The index is only valid until the next sort in updateUserInfo.
	 */
	public synchronized ChatMsgEntity getItemChat(int position) {
		return colls.get(position);
	}
	
	public List<ChatMsgEntity> getList() {
		// The list the adapter shows: ContactDetailView adds to it and clears it.
		return colls;
	}
	
}
