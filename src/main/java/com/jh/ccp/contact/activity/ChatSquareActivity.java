/*
 * Opens one conversation: a square or group chat identified by squareId, or a one-to-one chat with
 * a ContactDTO. It puts a ContactDetailView in place as the content. While the activity lives, it
 * is registered with three message sources, and onDestroy removes it from the same three. Each
 * incoming batch is filtered in onMessage down to this conversation, turned into ChatMsgEntity
 * objects and handed to the view's SendMessCall on the UI thread. A gallery picture chosen in the
 * input bar comes back through onActivityResult and goes to FaceRelativeView.sendPicture.
 */
package com.jh.ccp.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixririo.publiccomponent.util.FileUtils;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.group.message.GroupMessageHandler;
import com.jh.contact.group.setting.ContactGroupSettingActivity;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.ccp.contact.view.ContactDetailView;
import com.jh.ccp.contact.view.FaceRelativeView;
import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat screen: a square or group (extra squareId) or one user (extra ContactDTO), shown by
 * ContactDetailView. The messages that arrive for it while it is open are added to it.
 */
public class ChatSquareActivity extends BaseActivity implements MessageObserver {
	private ContactDetailView detailView;
	private ContactDTO contact;
	private String squareId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		squareId = getIntent().getStringExtra("squareId");
		contact = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		// The title extra wins, and the contact's name is only a fallback. The title stays null
		// when neither is given.
		String title = getIntent().getStringExtra("title");
		if (title == null && contact != null) {
			title = contact.getName();
		}
		setTitle(title);
		// This applies only when no ContactDTO was passed; a passed contact is kept even when
		// squareId is also set.
		if (contact == null && !TextUtils.isEmpty(squareId)) {
			// A square's own messages and its session row stand for the square.
			contact = new ContactDTO();
			contact.setUserid(squareId);
			contact.setName(title);
		}
		// When there is neither a ContactDTO nor a squareId, setContactDto is never called on the
		// view.
		detailView = new ContactDetailView(this);
		detailView.setSceneType(getIntent().getStringExtra("scene_type"));
		if (contact != null) {
			detailView.setContactDto(contact);
		}
		setContentView(detailView);
		// Each addObserver here has a matching removeObserver in onDestroy; keep the two sets in
		// step when adding or dropping a source.
		MessageControler.getInstance().addObserver(this);
		SquareMessageHandler.getInstance().addObserver(this);
		GroupMessageHandler.getInstance().addObserver(this);
		// History is requested only for square chats, that is, when squareId is set.
		if (!TextUtils.isEmpty(squareId)) {
			detailView.getHistorySquareChat();
		}
	}

	@Override
	protected void onDestroy() {
		// Observers are removed before super.onDestroy, so later batches are no longer routed to
		// this activity.
		MessageControler.getInstance().removeObserver(this);
		SquareMessageHandler.getInstance().removeObserver(this);
		GroupMessageHandler.getInstance().removeObserver(this);
		super.onDestroy();
	}

	/**
	 * A self-built group's chat leads to the group's settings.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu appears only for a square opened with scene_type group_self_build_message.
		// Returning false shows no menu for any other chat.
		if (!TextUtils.isEmpty(squareId) && "group_self_build_message".equals(getIntent().getStringExtra("scene_type"))) {
			menu.add(0, R.id.menu_group_setting, 0, "群组设置");
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_group_setting) {
			return false;
		}
		// isOwner defaults to false when the extra is missing, so the settings screen opens as if
		// for a non-owner.
		ContactGroupSettingActivity.startContactGroupSettingActivity(this, getIntent().getBooleanExtra("isOwner", false),
				squareId);
		return true;
	}

	/**
	 * The picture picked from the gallery is sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick and a null result all return early, so only a
		// completed gallery pick is sent.
		if (requestCode != FaceRelativeView.PICK_PICTURE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Converts the picked content Uri into a file path before it becomes the picture message's
		// path.
		String path = FileUtils.getPath(this, data.getData());
		detailView.getFaceRelativeView().sendPicture(path);
	}

	public String getSquareId() {
		return squareId;
	}

	/**
	 * Shows the received messages that belong to this chat.
	 */
	@Override
	public boolean onMessage(List<MessageBody> messages) {
		// Final so the Runnable below can read it after the loop.
		final List<ChatMsgEntity> mine = new ArrayList<ChatMsgEntity>();
		for (MessageBody body : messages) {
			// Without a squareId, a message belongs here only if it comes from the contact and has
			// no squareId. With a squareId, only the message's squareId counts. For example, with
			// squareId "s1", a message carrying "s1" matches whoever sent it. In a one-to-one chat
			// with no contact, nothing matches.
			boolean ours = TextUtils.isEmpty(squareId) ? contact != null && contact.getUserid().equals(body.getFromid())
					&& TextUtils.isEmpty(body.getSquareId()) : squareId.equals(body.getSquareId());
			if (ours) {
				ContactDTO from = new ContactDTO();
				from.setUserid(body.getFromid());
				from.setName(body.getUserName());
				from.setUrl(body.getIconPath());
				from.setUserAppId(body.getUserAppid());
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setContactDTO(from);
				// The owner is the signed-in user; the sender is carried in the ContactDTO built
				// above.
				entity.setUserid(ContextDTO.getCurrentUserId());
				entity.setMsgid(body.getMsgId());
				entity.setDate(new Date(body.getDate()));
				entity.setMessage(body.getMessage());
				entity.setType(body.getType());
				entity.setSoundTime(body.getSoundtime());
				entity.setSceneType(body.getSceneType());
				entity.setSquareId(body.getSquareId());
				entity.setContent(body.getContent());
				// Marked with comMeg 1 and as read, since it is shown straight away in the open
				// chat.
				entity.setComMeg(1);
				entity.setRead(true);
				mine.add(entity);
			}
		}
		// Returns false when no message in the batch belongs to this chat, and true once some were
		// handed to the view.
		if (mine.isEmpty()) {
			return false;
		}
		// onMessage may run off the main thread, so the view is only touched inside runOnUiThread.
		runOnUiThread(new Runnable() {
			public void run() {
				detailView.getSendMessCall().MessCall(mine);
			}
		});
		return true;
	}
}
