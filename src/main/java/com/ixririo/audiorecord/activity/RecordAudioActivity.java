/*
 * Moves one clip through three layouts, of which only one is visible at a time. The record view
 * calls stop when recording ends; the play view then calls back, reRecord, reUpload or save; and
 * the commit button writes the row. mLocalUrl, set in stop, is the clip's path, and its file name
 * is the story id everywhere. isFromMVP picks the mode: with it the category chooser is shown, and
 * without it the row carries the part fields from RecordCache and its upload starts at once.
 */
package com.ixririo.audiorecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixririo.audiorecord.view.PlayStoryView;
import com.ixririo.audiorecord.view.RecordStoryView;
import com.ixririo.publiccomponent.cache.RecordCache;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.filetransfer.TransferManager;
import com.ixririo.publiccomponent.record.activity.RecordBaseActivity;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.jh.common.login.ILoginService;
import com.jh.component.getImpl.ImplerControl;
import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView;
import com.pelmedor.audiorecordinterface.interfaces.IRecordAudioView;
import com.pelmedor.commonlib.R;
import com.pelmedor.mystorysinterface.constants.MVPMyStorysConstants;
import com.pelmedor.mystorysinterface.interfaces.IStartMyStorysActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a story's audio in three steps: record (pause and go on), listen to it, then name it and
 * save it as one of my stories (a MySpeak row) that the upload sends; my published stories open
 * after. The category is chosen as in the video recorder, through RecordBaseActivity.
 */
public class RecordAudioActivity extends RecordBaseActivity implements IRecordAudioView.RecordDeal,
		IPlayAudioView.PlayDeal, View.OnClickListener {
	/**
	 * True unless the starter passed false; it decides both whether the category chooser is shown
	 * and how the story is saved.
	 */
	private boolean isFromMVP = true;
	private RecordStoryView mRecordView;
	private PlayStoryView mPlayView;
	private View mRecordLayout;
	private View mPlayLayout;
	private View mSaveLayout;
	/**
	 * Set by stop; reRecord, saveAudio and getStoryId all read it, so they work only after a
	 * recording has ended.
	 */
	private String mLocalUrl;
	/**
	 * The recorded length in seconds, taken from the record view when recording stops.
	 */
	private long mSeconds;

	public static void startRecordActivityByNew(Context context, boolean isFromMVP) {
		Intent intent = new Intent(context, RecordAudioActivity.class);
		intent.putExtra("isFromMVP", isFromMVP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);
		isFromMVP = getIntent().getBooleanExtra("isFromMVP", true);
		mRecordLayout = findViewById(R.id.recordaudio_record);
		mPlayLayout = findViewById(R.id.recordaudio_play);
		mSaveLayout = findViewById(R.id.recordaudio_save);
		mRecordView = new RecordStoryView(this);
		mRecordView.setRecordStoryView(R.layout.record_sound);
		((ViewGroup) mRecordLayout).addView(mRecordView);
		mRecordView.setRecordDeal(this);
		mPlayView = new PlayStoryView(this);
		mPlayView.setPlayStoryView(R.layout.play_sound_view);
		((ViewGroup) mPlayLayout).addView(mPlayView);
		mPlayView.setPlayDeal(this);
		findViewById(R.id.recordaudio_commit).setOnClickListener(this);
		EditText name = (EditText) findViewById(R.id.recordaudio_name);
		// The name field's watcher is supplied by RecordBaseActivity.
		name.addTextChangedListener(getStoryNameWatcher(name));
		// Outside MVP mode the chooser gets no click handler and no categories are fetched.
		if (isFromMVP) {
			findViewById(R.id.label_choose).setOnClickListener(this);
			getCategorysFromService();
		}
		// Runs last, after both views and their handlers are set up.
		record();
	}

	/** Step 1: ready to record; the pause button starts it. */
	private void record() {
		mRecordLayout.setVisibility(View.VISIBLE);
		mPlayLayout.setVisibility(View.GONE);
		mSaveLayout.setVisibility(View.GONE);
		// Starting and at once pausing leaves the recorder open but silent, so the first press of
		// the pause button resumes it.
		mRecordView.initRecoder();
		mRecordView.startRecoder();
		mRecordView.pauseRecoder();
	}

	/** Step 2: the recording ended; it plays for a listen. */
	@Override
	public void stop(String filename) {
		mLocalUrl = filename;
		// Read here, before the record view is hidden, and stored with the story in saveAudio.
		mSeconds = mRecordView.getmRecordSeconds();
		mRecordLayout.setVisibility(View.GONE);
		mPlayLayout.setVisibility(View.VISIBLE);
		mPlayView.setDataSourseType(IPlayAudioView.DataSourseType.record);
		mPlayView.setDataUrl(filename);
		mPlayView.startPlayStory();
	}

	@Override
	public void start() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void back() {
		// Leaves without saving; the clip file stays on disk.
		mPlayView.stopStory();
		finish();
	}

	@Override
	public void reRecord() {
		mPlayView.stopStory();
		// The dropped clip is deleted before a new one starts, so only the kept take remains.
		new File(mLocalUrl).delete();
		record();
	}

	@Override
	public void reUpload() {
		reRecord();
	}

	/** Step 3: the clip is kept; its name and description are asked for. */
	@Override
	public void save(int audioDuration) {
		// The preview stops before the save form shows.
		mPlayView.stopStory();
		mPlayLayout.setVisibility(View.GONE);
		mSaveLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recordaudio_commit) {
			saveAudio();
		} else if (v.getId() == R.id.label_choose) {
			showChooseLablesPop((TextView) v);
		}
	}

	private void saveAudio() {
		String userId = ILoginService.getIntance().getLastUserId();
		// The file name serves as both story id and told id, the same value getStoryId returns.
		String id = new File(mLocalUrl).getName();
		MyUploadStoryDTO story = new MyUploadStoryDTO();
		story.setId(id);
		story.setToldID(id);
		String name = ((EditText) findViewById(R.id.recordaudio_name)).getText().toString().trim();
		// A name that is blank after trimming becomes "Record_" followed by the current time as
		// year-month-day_hourminutesecond.
		story.setName(TextUtils.isEmpty(name)
				? "Record_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) : name);
		story.setHtml(((EditText) findViewById(R.id.recordaudio_content)).getText().toString());
		story.setCategoryId(getCurCategoryId());
		story.setCategoryName(getCurCategoryName());
		story.setCreatorId(userId);
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null) {
			story.setCreatorNickName(userInfo.getmNickName());
		}
		// The publish time is written in the /Date(milliseconds)/ text form.
		story.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");
		story.setMediaType(StoryUtil.MediaType.audio.value());
		story.setMediaFileName(mLocalUrl);
		story.setToldLocalAdudioUrl(mLocalUrl);
		story.setToldTotalSize(new File(mLocalUrl).length());
		story.setSeconds(mSeconds);
		// These are the status values for MVP mode; the branch below overwrites two of them.
		story.setStatus(2);
		story.setToldStatus(0);
		story.setToldControl(0);
		// Outside MVP mode the row also carries the part, parent part, order status, identity and
		// URL held by RecordCache, and the user's owner id as the organization id.
		if (!isFromMVP) {
			story.setStatus(1);
			story.setToldStatus(1);
			story.setNewsPartId(RecordCache.getInstance().getPartId());
			story.setNewsPartParentId(RecordCache.getInstance().getFirstPartId());
			story.setNewsPartType(RecordCache.getInstance().getOrderstatus());
			story.setIdentity(RecordCache.getInstance().getIdentity());
			story.setParamUrl(RecordCache.getInstance().getParamUrl());
			if (userInfo != null) {
				story.setOrgId(userInfo.getmOwnerId());
			}
		}
		// The row is stored before the upload is resumed under the same id.
		new MySpeakStorysDBService(this).insertUnUploadSpeakStory(userId, story);
		// Only outside MVP mode does the upload start here.
		if (!isFromMVP) {
			TransferManager.getInstance(this).resumeUpload(id);
		}
		IStartMyStorysActivity myStorys = (IStartMyStorysActivity) ImplerControl.getInstance()
				.getImpl(MVPMyStorysConstants.MyStorys, IStartMyStorysActivity.InterfaceName, null);
		// Without a registered my-stories implementation no screen opens, but the activity still
		// closes.
		if (myStorys != null) {
			myStorys.startMyPublishMediasActivity(this, isFromMVP);
		}
		finish();
	}

	@Override
	public String getStoryId() {
		return new File(mLocalUrl).getName();
	}

	/** A recorded story has no cover or pictures: the base's photo steps do nothing here. */
	@Override
	public void deleteHeadPhoto() {
	}

	@Override
	public void cancleDeal(boolean reUpload, boolean isDelBack) {
	}

	@Override
	public void startCameraNotify() {
	}

	@Override
	public void endCameraNotify() {
	}

	@Override
	public void intsertPhotoToContentText(String localurl) {
	}

	@Override
	public void setHeadPhoto(Bitmap bitmap) {
	}

	@Override
	protected void onDestroy() {
		// Both are stopped, so neither the recording nor the preview outlives the screen.
		mRecordView.stopRecoder();
		mPlayView.stopStory();
		super.onDestroy();
	}
}
