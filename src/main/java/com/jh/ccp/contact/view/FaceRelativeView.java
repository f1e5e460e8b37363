/*
 * Builds the chat input bar from a layout and switches it between a text mode and a voice mode.
 * Typed text and picked pictures become ChatMsgEntity objects passed to the SendMessCall that the
 * owner sets. The gallery pick itself returns through the hosting Activity's result. Touch events
 * on the talk button are forwarded as numeric states to the ContactDetailView given by
 * setContactDetailView. That view must be set before the talk button is touched, and sendMessCall
 * must be set before sendPicture is called; only send() tolerates a missing callback.
 */
package com.jh.ccp.contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.contact.domain.ChatMsgEntity;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * The input bar of a chat: a text with its send button, a picture from the gallery, and the
 * hold-to-talk button that records a voice clip (slide up to cancel).
 */
public class FaceRelativeView extends LinearLayout {
	/** The request of the picture picked from the gallery (the activity hands it to sendPicture). */
	public static final int PICK_PICTURE = 31;
	private EditText editText;
	private Button sendButton;
	private Button sendAudio;
	private ImageView faceImage;
	private ImageView switchButton;
	private SendMessCall sendMessCall;
	private ContactDetailView contactDetailView;
	/**
	 * True while the talk button is shown in place of the text field and send button.
	 */
	private boolean voiceMode;
	/**
	 * True from ACTION_DOWN until the press ends by lift, cancel or callTimeOut. While it is
	 * false, move and up events send nothing.
	 */
	private boolean recording;

	/**
	 * Takes the messages the bar makes (and the ones ContactDetailView receives).
	 */
	public interface SendMessCall {
		void MessCall(ChatMsgEntity entity);

		/**
		 * The list form delivers a whole batch at once, which is how ChatSquareActivity passes on
		 * received messages.
		 */
		void MessCall(List<ChatMsgEntity> entities);
	}

	public FaceRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this LinearLayout itself, so the ids below are found among its own
		// children.
		LayoutInflater.from(context).inflate(R.layout.cc_face_relative, this);
		editText = (EditText) findViewById(R.id.et_message);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendAudio = (Button) findViewById(R.id.btn_send_audio);
		faceImage = (ImageView) findViewById(R.id.iv_face);
		switchButton = (ImageView) findViewById(R.id.iv_switch);
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		// The context must be an Activity, because the pick is started with startActivityForResult
		// and its result arrives in that activity's onActivityResult.
		findViewById(R.id.btn_send_picture).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((Activity) getContext()).startActivityForResult(
						new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
			}
		});
		switchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the mode. From voice mode it returns through changeStatus2Input; from
				// text mode it hides the field and send button and shows the talk button.
				if (voiceMode) {
					changeStatus2Input();
				} else {
					voiceMode = true;
					editText.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					sendAudio.setVisibility(View.VISIBLE);
				}
			}
		});
		// onAudioTouch always returns true and so consumes every event, which keeps move and up
		// events coming to the button for the whole press.
		sendAudio.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return onAudioTouch(event);
			}
		});
	}

	private void send() {
		String text = editText.getText().toString();
		// Whitespace-only text is not sent, but text with content is sent untrimmed. Without a
		// callback nothing happens and the text stays in the field.
		if (TextUtils.isEmpty(text.trim()) || sendMessCall == null) {
			return;
		}
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setOurSelf(true);
		// Type 1 is used for text here, and type 3 for pictures in sendPicture.
		entity.setType(1);
		entity.setMessage(text);
		sendMessCall.MessCall(entity);
		// The field is cleared only after the callback returns, so if the callback throws, the
		// typed text stays in place.
		editText.setText("");
	}

	/**
	 * Sends the picture of the file (type 3: uploaded, then sent as its address).
	 */
	public void sendPicture(String path) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setOurSelf(true);
		entity.setType(3);
		// The same path goes into both message and localPath.
		entity.setMessage(path);
		entity.setLocalPath(path);
		// Unlike send(), this does not check for null, so setSendMessCall must have been called
		// first.
		sendMessCall.MessCall(entity);
	}

	/**
	 * Down starts a recording, up sends it, up above the button cancels it.
	 */
	private boolean onAudioTouch(MotionEvent event) {
		switch (event.getAction()) {
		// On press, CallinputAudioType and CallMess both receive 1.
		case MotionEvent.ACTION_DOWN:
			recording = true;
			contactDetailView.CallinputAudioType(1);
			contactDetailView.CallMess(1);
			break;
		case MotionEvent.ACTION_MOVE:
			if (recording) {
				// A finger above the button's top edge has a negative y in the view's coordinates.
				// CallMess then gets 2, and gets 1 again once the finger is back over the button;
				// for example, y = -30 gives 2 and y = 10 gives 1.
				contactDetailView.CallMess(event.getY() < 0 ? 2 : 1);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (recording) {
				recording = false;
				// Lifting above the button (y < 0) passes 0, the cancel case, while lifting on or
				// below it passes 2, the send case. For example, y = -5 cancels and y = 40 sends.
				contactDetailView.CallinputAudioType(event.getY() < 0 ? 0 : 2);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (recording) {
				recording = false;
				// A cancelled gesture, such as a parent taking over the touch, always ends with 0,
				// the same as lifting above the button.
				contactDetailView.CallinputAudioType(0);
			}
			break;
		}
		return true;
	}

	/**
	 * The recording ran out of time and was sent: the button's press ends here.
	 */
	public void callTimeOut() {
		// Clearing the flag means the rest of the press, including its ACTION_UP, sends nothing
		// more to ContactDetailView.
		recording = false;
	}

	public void changeStatus2Input() {
		voiceMode = false;
		editText.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		sendAudio.setVisibility(View.GONE);
		editText.requestFocus();
	}

	public void setSendMessCall(SendMessCall sendMessCall) {
		this.sendMessCall = sendMessCall;
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	public EditText getEditText() {
		return editText;
	}

	public View getSendAudio() {
		return sendAudio;
	}

	public View getRelativeFaceeImage() {
		return faceImage;
	}

	public View getRelativeSend() {
		return sendButton;
	}
}
