/*
 * Keeps one list of ChatEntity objects as the source of the list view. The list is loaded from
 * ChatContentDao in onCreate, appended by send and onReceive, and has entries swapped by update
 * when a send result returns, always on the UI thread. The receive and send listeners are
 * registered in onResume and removed in onPause, so only the screen in front gets them. A send
 * stores the message and the chat's summary, shows it, then hands it to CCPAppinit.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixririo.publiccomponent.util.FileUtils;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.callback.VideoDownloadListener;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.OnMessageSendListener;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.contact.util.AudioTool;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The chat platform's conversation with a user (chat type 1) or a group (chat type 0): its
 * messages, the ones that arrive while it is open, sending a text, a picture from the gallery or
 * the camera or a voice clip held to record, and resending a failed one on tap. A tap on a voice clip plays it
 * (downloaded first when it came from the other side), on a picture shows it. Opening it clears
 * the chat's unread count; the unread count of the other chats is shown.
 */
public class ChatActivity extends BaseActivity implements CCPMessageLisener.OnChatReceiver, OnMessageSendListener {
	/**
	 * 1 for a user chat, 0 for a group; read from the intent, and 1 when the extra is missing.
	 */
	private int chatType;
	/**
	 * The user or group shown; onReceive ignores messages of any other chat.
	 */
	private String chatId;
	/**
	 * The current user's id: owner and sender of every message sent here, and how getView
	 * recognises one's own messages.
	 */
	private String ownerid;
	private final List<ChatEntity> messages = new ArrayList<ChatEntity>();
	private BaseAdapter adapter;
	private EditText input;
	private TextView total;
	/**
	 * Path of the clip being recorded, set when the button is pressed and sent when it is
	 * released.
	 */
	private String recording;
	private static final int PICK_PICTURE = 1;
	private static final int TAKE_PHOTO = 2;

	/**
	 * Opens with nothing prefilled and no title, so onCreate looks the title up for a user chat.
	 */
	public static void startChatActivity(Context context, int chatType, String chatId) {
		startChatActivity(context, chatType, chatId, null, false, null);
	}

	/**
	 * @param content a text put in the input (sent at once when send is true)
	 */
	public static void startChatActivity(Context context, int chatType, String chatId, String content, boolean send,
			String title) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatType", chatType);
		intent.putExtra("chatId", chatId);
		intent.putExtra("content", content);
		intent.putExtra("send", send);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatType = getIntent().getIntExtra("chatType", 1);
		chatId = getIntent().getStringExtra("chatId");
		ownerid = OrgUserInfoDTO.getInstance().getUserId();
		String title = getIntent().getStringExtra("title");
		// Without a given title, a user chat takes the user's stored name; a group chat or an
		// unknown user leaves the title null.
		if (TextUtils.isEmpty(title) && chatType == 1) {
			UserInfoDTO user = UserInfoDao.getInstance(this).getUserInfo(chatId);
			title = user == null ? null : user.getName();
		}
		setTitle(title);
		total = (TextView) findViewById(R.id.chat_total);
		input = (EditText) findViewById(R.id.chat_input);
		// Stored history is loaded before the adapter is attached, so the first layout already
		// shows it.
		messages.addAll(ChatContentDao.getInstance(this).getChatContents(ownerid, chatId));
		adapter = new MessageAdapter();
		ListView list = (ListView) findViewById(R.id.chat_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatEntity entity = messages.get(position);
				// A failed message is resent whatever its type; it is marked 0 first, so its row
				// reads "sending" until update brings the outcome.
				if (entity.getIsfail() == 1) {
					entity.setIsfail(0);
					adapter.notifyDataSetChanged();
					CCPAppinit.getInstance(ChatActivity.this).sendMessage(entity);
				} else if (entity.getFiletype() == 2) {
					// A photo just taken has empty content, because send stores "" for files, so
					// it is shown from its local path until content is set.
					String image = TextUtils.isEmpty(entity.getContent()) ? entity.getLocalpath() : entity.getContent();
					startActivity(new Intent(ChatActivity.this, ImageShowActivity.class).putExtra("image", image));
				} else if (entity.getFiletype() == 1 && !TextUtils.isEmpty(entity.getLocalpath())) {
					play(entity.getLocalpath());
				} else if (entity.getFiletype() == 1) {
					CCPAppinit.getInstance(ChatActivity.this).executeDownloadTask(entity, new VideoDownloadListener() {
						public void success(String localPath) {
							play(localPath);
						}

						public void failed() {
							showToast(R.string.str_chat_failed);
						}
					});
				}
			}
		});
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(input.getText().toString());
			}
		});
		findViewById(R.id.chat_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						PICK_PICTURE);
			}
		});
		findViewById(R.id.chat_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each photo gets a fresh random name; mkdirs creates the img folder when it is
				// missing, so the camera can write there.
				File photo = new File(Constants.STORAGE_PATH_IMG + UUID.randomUUID() + ".jpg");
				photo.getParentFile().mkdirs();
				// The path is kept on the CCPAppinit instance and read back in onActivityResult to
				// send the photo.
				CCPAppinit.getInstance(ChatActivity.this).setTakePhotoUrl(photo.getPath());
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photo)), TAKE_PHOTO);
			}
		});
		findViewById(R.id.chat_voice).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					recording = Constants.STORAGE_PATH_MEDIA + UUID.randomUUID() + ".amr";
					AudioTool.getInstance().startRecord(new File(recording), null, null);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					AudioTool.getInstance().stopRecorder();
					// A value below 1 is refused with a toast and not sent; anything else becomes
					// the clip's duration.
					int seconds = (int) AudioTool.getInstance().getMillionSeconds();
					if (seconds < 1) {
						showToast(R.string.str_chat_voice_short);
					} else {
						send("", 1, recording, seconds);
					}
				}
				// Consuming every touch keeps the view's own click handling from running, and the
				// release is delivered here.
				return true;
			}
		});
		// A prefilled text goes into the input; with send true it is sent at once, which clears
		// the input again.
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			input.setText(content);
			if (getIntent().getBooleanExtra("send", false)) {
				send(content);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCPMessageHandler.getInstance().setOnChatReceiver(this);
		CCPAppinit.getInstance(this).setOnMessageSendListener(this);
		// With the home screen open, its conversations view updates this chat's row and the total;
		// otherwise the stored unread count of this chat is set to 0 directly.
		HomePagerActivity home = ActivityManager.getHomePagerActivity();
		NPCMessageViewNew sessions = home == null ? null : (NPCMessageViewNew) home.findViewById(R.id.home_message_view);
		if (sessions != null) {
			sessions.updateSummary(chatId);
			sessions.setChatTotalText();
		} else {
			SummaryDao.getInstance(this).updateMessageCount(ownerid, chatId, 0);
		}
	}

	@Override
	protected void onPause() {
		// Both listeners are removed before super.onPause, so callbacks stop as the screen leaves
		// the front.
		CCPMessageHandler.getInstance().setOnChatReceiver(null);
		CCPAppinit.getInstance(this).setOnMessageSendListener(null);
		super.onPause();
	}

	/**
	 * The unread messages of the other chats.
	 */
	public void setTotalText(int count) {
		// A count of 0 or less empties the text; 3 shows the unread string with 3.
		total.setText(count > 0 ? getString(R.string.str_chat_unread, count) : "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result is sent from the path saved when the camera opened; the next check then
		// returns, because the code is not PICK_PICTURE.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			send("", 2, CCPAppinit.getInstance(this).getTakePhotoUrl(), 0);
		}
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The gallery's content Uri is turned into a file path before sending.
		String path = FileUtils.getPath(this, data.getData());
		send("", 2, path, 0);
	}

	private void play(String path) {
		try {
			// Any failure to start playback gives the same toast as a failed download.
			AudioTool.getInstance().playAudioFileAsy(this, null, path, null);
		} catch (Exception e) {
			showToast(R.string.str_chat_failed);
		}
	}

	private void send(String text) {
		// Only whitespace is never sent; the check trims, but " hi " goes out with its spaces.
		if (!TextUtils.isEmpty(text.trim())) {
			send(text, 0, null, 0);
		}
	}

	/**
	 * A text (file type 0), or the file of a voice clip (1, of its seconds) or picture (2), uploaded first.
	 */
	private void send(String text, int filetype, String localpath, int duration) {
		ChatEntity entity = new ChatEntity();
		entity.setOwnerid(ownerid);
		entity.setChatid(chatId);
		entity.setFromid(ownerid);
		entity.setName(OrgUserInfoDTO.getInstance().getName());
		entity.setContent(text);
		entity.setFiletype(filetype);
		entity.setLocalpath(localpath);
		entity.setDuration(duration);
		// The random id is what update later matches to replace this entry.
		entity.setMessageid(UUID.randomUUID().toString());
		entity.setDate(new Date());
		entity.setLocalDate(new Date());
		entity.setChattype(chatType);
		// The message is stored before sending, so it stays in the history whatever the result;
		// the summary makes it the chat's latest, with both dates equal to the message date.
		ChatContentDao.getInstance(this).addChatContent(entity);
		MessageSummary summary = new MessageSummary();
		summary.setOwnerid(ownerid);
		summary.setChatid(chatId);
		summary.setFromid(ownerid);
		summary.setContent(text);
		summary.setFiletype(filetype);
		summary.setMessageDate(entity.getDate());
		summary.setTopDate(entity.getDate());
		summary.setChattype(chatType);
		SummaryDao.getInstance(this).updateMessageSummary(summary);
		messages.add(entity);
		adapter.notifyDataSetChanged();
		// Only a text clears the input; sending a file leaves typed text in place.
		if (filetype == 0) {
			input.setText("");
		}
		// Handed off last, once the entry is in the list, so an update for its id finds it.
		CCPAppinit.getInstance(this).sendMessage(entity);
	}

	@Override
	public boolean onReceive(final ChatEntity entity, boolean isComplete) {
		// Another chat's message returns false and leaves this list alone.
		if (!chatId.equals(entity.getChatid())) {
			return false;
		}
		// The list changes on the UI thread; true is returned before the entry is added.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(entity);
				adapter.notifyDataSetChanged();
			}
		});
		return true;
	}

	@Override
	public void update(final ChatEntity entity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every entry with the same message id is replaced by the entity that carries the
				// send result.
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getMessageid().equals(entity.getMessageid())) {
						messages.set(i, entity);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused; a new one uses the platform's two-line layout.
				convertView = View.inflate(ChatActivity.this, android.R.layout.simple_list_item_2, null);
			}
			ChatEntity entity = messages.get(position);
			String name = entity.getName();
			// One's own messages show as "me"; another sender with no name is looked up, and falls
			// back to the raw sender id when unknown.
			if (ownerid.equals(entity.getFromid())) {
				name = getString(R.string.str_chat_me);
			} else if (TextUtils.isEmpty(name)) {
				UserInfoDTO user = UserInfoDao.getInstance(ChatActivity.this).getUserInfo(entity.getFromid());
				name = user == null ? entity.getFromid() : user.getName();
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(name + ": "
					+ StringUtils.fileTypeFormat(ChatActivity.this, entity.getFiletype(), entity.getContent()));
			// isfail 1 shows "failed", 0 shows "sending", and any other value shows nothing.
			int state = entity.getIsfail();
			((TextView) convertView.findViewById(android.R.id.text2)).setText(state == 1 ? getString(R.string.str_chat_failed)
					: state == 0 ? getString(R.string.str_chat_sending) : "");
			return convertView;
		}
	}
}
