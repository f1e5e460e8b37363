/*
 * Shows the choice layout and offers one setter per choice, each putting the caller's listener on
 * that view, looked up by id on every call. The dialog reacts to no click itself, so closing it
 * after a choice or an outside tap is left to the listener.
 */
package com.ixririo.mystorys.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelmedor.commonlib.R;

/** The older hubs' choice of what to make: record audio or video, or upload audio, video or a picture story. */
public class RecordTypeSelectDialog extends Dialog {

	public RecordTypeSelectDialog(Activity context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_record_type_select);
	}

	public void setRecordAudioClickListener(View.OnClickListener listener) {
		// The view ids differ from the setter names: record is audio recording, video is video
		// recording, audio is the audio upload and localVideo the video upload.
		findViewById(R.id.record).setOnClickListener(listener);
	}

	public void setRecordVideoClickListener(View.OnClickListener listener) {
		findViewById(R.id.video).setOnClickListener(listener);
	}

	public void setUpLoadAudioClickListener(View.OnClickListener listener) {
		findViewById(R.id.audio).setOnClickListener(listener);
	}

	public void setUpLoadVideoClickListener(View.OnClickListener listener) {
		findViewById(R.id.localVideo).setOnClickListener(listener);
	}

	public void setUpLoadPitureClickListener(View.OnClickListener listener) {
		findViewById(R.id.picture).setOnClickListener(listener);
	}

	/** The area around the choices. */
	public void setOutSideClickListener(View.OnClickListener listener) {
		findViewById(R.id.all_bg).setOnClickListener(listener);
	}
}
