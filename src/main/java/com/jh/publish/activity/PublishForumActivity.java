/*
 * Runs a compose screen for a forum post made of text, up to nine pictures, at most one audio or
 * video attachment, and up to five space-separated tags, then submits it on a background task.
 * Taps all land in onClick, which opens a chooser dialog whose buttons carry a type tag (1
 * picture, 2 audio, 3 video) and start the camera, a picker or the recorder. Results come back
 * through onActivityResult and the record/play callbacks as CompressImageBean entries appended to
 * list, uploadList and imageList, which the grid adapter shares. publish() checks those beans and
 * the record/play state, then builds a PublishContentDto. The flag field and the size listener
 * hide the record or play panel while the soft keyboard is up and restore it afterwards.
 */
package com.jh.publish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.component.getImpl.ImplerControl;
import com.jh.publish.adapter.PublishPicAdapter;
import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.domain.PublishContentDto;
import com.jh.publish.reflection.MVPReflection;
import com.jh.publish.task.ICallBack;
import com.jh.publish.task.PublishAudiosOrVideosTask;
import com.jh.publish.task.PublishImagesTask;
import com.jh.publish.utils.Constants;
import com.jh.publish.view.MyGridView;
import com.jh.publish.view.MyRelativeLayout;
import com.jh.publish.view.PublishPicView.PublishAttachType;
import com.jh.publish.view.PublishPicView.UploadStatus;
import com.jh.publish.view.PublishRelativeLayout;
import com.jh.publish.view.PublishRelativeLayout.OnSizeChangedListener;
import com.jh.utils.NetUtils;
import com.pelmedor.audiorecordinterface.constants.MVPAudioRecordConstants;
import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView;
import com.pelmedor.audiorecordinterface.interfaces.IRecordAudioView;
import com.pelmedor.audiorecordinterface.interfaces.IStartAudioRecordActivity;
import com.pelmedor.commonlib.R;
import com.pelmedor.videorecordinterface.constants.MVPVideoRecordConstants;
import com.pelmedor.videorecordinterface.interfaces.IStartVideoRecordActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every clickable view registered in initView and the chooser dialog, and
 * onSizeChanged receives height changes from publishRelativeLayout to track the soft keyboard.
 */
public class PublishForumActivity extends PublishBaseActivity implements
		OnClickListener, OnSizeChangedListener {
	/**
	 * Request code for the camera intent; onActivityResult matches it to read the photo written to
	 * cameraPath.
	 */
	public static final int CHOOSE_CAPTURE = 0x222; // 相机
	/**
	 * Used twice: as the SELECT_PIC_TYPE extra for SelectPicActivity and as the request code whose
	 * result delivers the chosen beans.
	 */
	public static final int SELECT_PIC_TYPE_NOTICE = 0x02;
	/**
	 * SELECTVIDEO and RECORDVIDEO share one branch in onActivityResult, so picked and recorded
	 * videos are handled the same way.
	 */
	private static final int SELECTVIDEO = 0x331;//选择视频
	private static final int RECORDVIDEO = 0x332;//摄像
	
	// 动态内容
	private EditText content;
	// 发布按钮
	private TextView publish;
	// 取消
	private TextView cancel;
	// 选取图片
	private ImageView image;
	
	// 上传数据类型，图片、音频或视频
	private PublishAttachType uploadType = PublishAttachType.TYPE_PIC;
	/**
	 * Null when no implementation is registered; initView then hides the audio entry, so the audio
	 * paths are only reachable when it is set.
	 */
	private IStartAudioRecordActivity mAudioRecordActivity;
	/**
	 * Null when no implementation is registered; initView then hides the video entry and
	 * showVideos/recordVideo do nothing.
	 */
	private IStartVideoRecordActivity mVideoRecordActivity;
	// 选取电台上传
	private ImageView radio;
	// 选取视频上传
	private ImageView video;
	//选取话题
	private ImageView label;
	
	/**
	 * Rebuilt on every showCancleAudioPrompt call; the field only lets the button listeners
	 * dismiss the current instance.
	 */
	private Dialog Canceldialog;
	// 应用Id
	private String appId;
	// 动态分类id
	private String lvOnePartId;
	/**
	 * Sent as newsPartId, while lvOnePartId is sent as newsPartParentId.
	 */
	private String lvTwoPartId;
	// 动态分类类别
	private int newsPartType;
	private PublishRelativeLayout publishRelativeLayout;
	private ScrollView scrollview;
	// 相机图片存取路径
	private String cameraPath;
	/**
	 * label_1..label_5 show the tags in order; refreshLable fills them from labels.
	 */
	private LinearLayout menu_list;
	private TextView label_1, label_2, label_3, label_4, label_5;
	// 话题存储
	private ArrayList<String> labels;
	/**
	 * Shows every entry of list through the shared PublishPicAdapter.
	 */
	private MyGridView gridview;
	// 录音，播放的布局View
	private RelativeLayout recordLayout;
	private RelativeLayout playLayout;
	/**
	 * Both views come from reflection and may be null; initView adds them to their layouts only
	 * when non-null.
	 */
	private IRecordAudioView mRecordStoryView;
	private IPlayAudioView mPlayStoryView;
	// 音频播放访问地址
	private String audioLocalUrl;
	// 音频来源类型：10-录制，30-上传，50-预播放
	protected int recordType = 10;
	private boolean isFromMVP = true;
	private long RECORD_AVALIABLE_BYTES = 104857600L;
	private EditText et_lable;

	/**
	 * Shown while a publish task runs and dismissed in both the success and fail callbacks.
	 */
	private ProgressDialog mProgressDialog;
	private Dialog dialog;
	/**
	 * Created once by selectDialog and reused; its content view is replaced with a freshly
	 * inflated chooser on each call.
	 */
	private Dialog alertDialog;// 弹出框
	private LayoutInflater inflater;
	private RelativeLayout label_pop;
	/**
	 * Set to null after the toggle in showLabelPop dismisses it, so the next tap builds a new
	 * window.
	 */
	private PopupWindow ppWindow;
	private EditText title;
	private LinearLayout ll_publish;
	private MyRelativeLayout rl_publish;
	/**
	 * 0 when nothing is hidden, 1 when the record panel was hidden for the keyboard, 2 when the
	 * play panel was; mHandler uses it to restore the right panel and resets it to 0.
	 */
	private int flag;// 录音播放布局所需标识
	private int softInputState;// 软件盘是否弹起，0-没起，1-起了
	private static final int SOFT_INPUT_STATE_HIDDEN = 0;
	private static final int SOFT_INPUT_STATE_VISIBLE = 1;
	// 音频或者视频文件的时长
	private int fileSecond;
	private String recordPath;
	/**
	 * The raw tag text: tags joined by single spaces when the popup opens, whatever the user typed
	 * when saved.
	 */
	private String labels_input;
	private LinearLayout ll_label;

	private Dialog CancelPublishdialog;

	/**
	 * Packs the four values as extras that initView reads back; a missing newsPartType extra reads
	 * as 0 there.
	 */
	public static void startPublishForumActivity(Context context,
			String appId, String lvOnePartId, String lvTwoPartId,
			int newsPartType) {
		Intent intent = new Intent(context, PublishForumActivity.class);
		intent.putExtra("lvOnePartId", lvOnePartId);
		intent.putExtra("lvTwoPartId", lvTwoPartId);
		intent.putExtra("newsPartType", newsPartType);
		intent.putExtra("appId", appId);
		context.startActivity(intent);
	}

	/**
	 * Opens this screen from its menu item, for the app and the news part that the app's settings
	 * name (assets appId.xml and publish.xml).
	 */
	public void viewActivity(Context context) {
		// Integer.parseInt throws NumberFormatException if the newsPartType setting is absent or
		// not an integer.
		startPublishForumActivity(context, AppSystem.getInstance().getAppId(), Constants.getSetting("lvOnePartId"),
				Constants.getSetting("lvTwoPartId"), Integer.parseInt(Constants.getSetting("newsPartType")));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because every findViewById there depends on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView();
		showInputMethod(title);
	}

	private void initView() {
		// Both lookups pass null and yield null when nothing is registered, which drives the
		// visibility checks further down.
		mAudioRecordActivity = (IStartAudioRecordActivity) ImplerControl
				.getInstance().getImpl(MVPAudioRecordConstants.MVPAudioRecord,
						"IStartAudioRecordActivity", null);
		mVideoRecordActivity = (IStartVideoRecordActivity) ImplerControl
				.getInstance().getImpl(MVPVideoRecordConstants.MVPVideoRecord,
						"IStartVideoRecordActivity", null);
		mRecordStoryView = MVPReflection.reflectRecordAudioView(PublishForumActivity.this);
		mPlayStoryView = MVPReflection.reflectPlayAudioView(PublishForumActivity.this);
		recordLayout = (RelativeLayout) findViewById(R.id.recordaudio_record);
		playLayout = (RelativeLayout) findViewById(R.id.recordaudio_play);
		// The reflected views are cast to LinearLayout, so an implementation that is not a
		// LinearLayout would throw ClassCastException here.
		if(mRecordStoryView != null){
			mRecordStoryView.setRecordStoryView(R.layout.record_sound);
			recordLayout.addView((LinearLayout) mRecordStoryView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(mPlayStoryView != null){
			mPlayStoryView.setPlayStoryView(R.layout.play_sound_view);
			playLayout.addView((LinearLayout) mPlayStoryView);
		}
		Intent intent = getIntent();
		appId = intent.getStringExtra("appId");
		lvOnePartId = intent.getStringExtra("lvOnePartId");
		lvTwoPartId = intent.getStringExtra("lvTwoPartId");
		newsPartType = intent.getIntExtra("newsPartType", 0);
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; selectDialog uses
		// this inflater.
		inflater = (LayoutInflater) this
				.getSystemService("layout_inflater");
		publishRelativeLayout = (PublishRelativeLayout) findViewById(R.id.publish_relative_layout);
		title = (EditText) findViewById(R.id.et_title);
		content = (EditText) findViewById(R.id.et_content);
		ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
		rl_publish = (MyRelativeLayout) findViewById(R.id.rl_publish);
		ll_label = (LinearLayout) findViewById(R.id.ll_label);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		gridview = (MyGridView) findViewById(R.id.gridview);
		menu_list = (LinearLayout) findViewById(R.id.menu_list);
		cancel = (TextView) findViewById(R.id.cancel);
		publish = (TextView) findViewById(R.id.publish);
		image = (ImageView) findViewById(R.id.image);
		radio = (ImageView) findViewById(R.id.radio);
		video = (ImageView)findViewById(R.id.video);
		label = (ImageView) findViewById(R.id.label);
		label_1 = (TextView) findViewById(R.id.label_1);
		label_2 = (TextView) findViewById(R.id.label_2);
		label_3 = (TextView) findViewById(R.id.label_3);
		label_4 = (TextView) findViewById(R.id.label_4);
		label_5 = (TextView) findViewById(R.id.label_5);
		if(mAudioRecordActivity==null)
			findViewById(R.id.radio_layout).setVisibility(View.GONE);
		if(mVideoRecordActivity==null)
			findViewById(R.id.video_layout).setVisibility(View.GONE);
		// All these views route to onClick, which tells them apart by identity.
		publish.setOnClickListener(this);
		cancel.setOnClickListener(this);
		image.setOnClickListener(this);
		radio.setOnClickListener(this);
		video.setOnClickListener(this);
		label.setOnClickListener(this);
		label_1.setOnClickListener(this);
		label_2.setOnClickListener(this);
		label_3.setOnClickListener(this);
		label_4.setOnClickListener(this);
		label_5.setOnClickListener(this);
		publishRelativeLayout.setOnSizeChangedListener(this);
		// The title field stays hidden, so publish() derives the post name from the content text
		// instead.
		title.setVisibility(View.GONE);
		content.setHint("分享生活点滴");
		// 图片
		list = new ArrayList<CompressImageBean>();
		uploadList = new ArrayList<CompressImageBean>();
		imageList = new ArrayList<CompressImageBean>();
		adapter = new PublishPicAdapter(PublishForumActivity.this, list,
				imageList, uploadList);
		gridview.setAdapter(adapter);
		// Gives rl_publish a reference to the content field.
		rl_publish.setEditText(content);
	}

	// 是否已有音频或视频
	private boolean hasAudioOrVideo() {
		// True when any bean in list is audio or video, or when flag is 1 or 2, meaning a record
		// or play panel is only hidden behind the keyboard; this enforces the one audio-or-video
		// rule.
		boolean b = true;
		for (CompressImageBean bean : list) {
			if (bean.getUploadType() == PublishAttachType.TYPE_AUD || bean.getUploadType() == PublishAttachType.TYPE_VED) {
				return b;
			}
		}
		if (flag == 1 || flag == 2) {
			return b;
		}
		b = false;
		return b;
	}

	@Override
	public void onClick(View v) {
		if (image == v) {
			// The cap counts imageList only, so audio and video beans in list do not use up
			// picture slots.
			if (imageList.size() >= 9) {
				BaseToastV.getInstance(getApplicationContext()).showToastShort(
						getResources().getString(R.string.str_max_num));
			} else {
				uploadType = PublishAttachType.TYPE_PIC;
				// Remembers how many entries existed before this pick; the same is done for audio
				// and video.
				oldFileCount = list.size();
				// The number passed here is stored as the tag of both chooser buttons and read
				// back at the tv_select_new and tv_select_from_location branches.
				selectDialog(1);
			}
		} else if (radio == v) {
			if (hasAudioOrVideo()) {
				BaseToastV.getInstance(getApplicationContext()).showToastShort(
						"只能上传一个音频或视频");
			} else {
				uploadType = PublishAttachType.TYPE_AUD;
				oldFileCount = list.size();
				selectDialog(2);
			}
		} else if (video == v) {
			if (hasAudioOrVideo()) {
				BaseToastV.getInstance(getApplicationContext()).showToastShort(
						"只能上传一个音频或视频");
			} else {
				uploadType = PublishAttachType.TYPE_VED;
				oldFileCount = list.size();
				selectDialog(3);
			}
		} else if (label == v) {
			showLabelPop();
		} else if (label_1 == v || label_2 == v || label_3 == v || label_4 == v
				|| label_5 == v) {
			// Passes the tapped slot's id so the delete dialog knows which tag text to remove.
			showDeleteDialog(v.getId());
		} else if (tv_select_new == v) {
			alertDialog.dismiss();
			int type = (Integer) v.getTag();
			if (1 == type) {
				showCamera();
			} else if (2 == type) {
				// Only the audio recording path checks for mounted external storage before
				// starting.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					recordRadio();
				} else {
					BaseToastV.getInstance(this).showToastShort("请插入SD卡");
				}

			} else if (3 == type) {
				recordVideo();
			}
		} else if (tv_select_from_location == v) {
			alertDialog.dismiss();
			int type = (Integer) v.getTag();
			if (1 == type) {
				showGallery();
			} else if (2 == type) {
				showRadios();
			} else if (3 == type) {
				showVideos();
			}
		} else if (tv_ok == v) {
			alertDialog.dismiss();
		} else if (cancel == v) {
			// Leaves at once only when nothing was entered; the flag checks also count panels that
			// are merely hidden behind the keyboard.
			if (TextUtils.isEmpty(title.getText().toString())
					&& TextUtils.isEmpty(content.getText().toString())
					&& list.size() <= 0 && ll_label.getVisibility() != View.VISIBLE
					&& recordLayout.getVisibility() != View.VISIBLE && flag != 1
					&& playLayout.getVisibility() != View.VISIBLE && flag != 2) {
				finish();
			} else {
				showCancelPublishDialog();
			}
		} else if (publish == v) {
			// Disabled to block a second submit; publish() re-enables it on every validation
			// failure and in both task callbacks.
			publish.setEnabled(false);
			publish();
		} else if (title == v) {
			// Tapping a text field hides an open record or play panel and records which one in
			// flag so it can be shown again later.
			if (recordLayout.getVisibility() == View.VISIBLE) {
				flag = 1;
				recordLayout.setVisibility(View.INVISIBLE);
			} else if (playLayout.getVisibility() == View.VISIBLE) {
				flag = 2;
				playLayout.setVisibility(View.INVISIBLE);
			}
		} else if (content == v) {
			if (recordLayout.getVisibility() == View.VISIBLE) {
				flag = 1;
				recordLayout.setVisibility(View.INVISIBLE);
			} else if (playLayout.getVisibility() == View.VISIBLE) {
				flag = 2;
				playLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * A new dialog is built on each call; confirming first runs cancleDeal(false) to stop any
	 * playback or recording, then finishes.
	 */
	private void showCancelPublishDialog() {
		CancelPublishdialog = new Dialog(this, R.style.process_dialog);
		View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
		TextView tv_title = (TextView) alert.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.publish_back_prop_msg));
		TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CancelPublishdialog.dismiss();
			}
		});
		TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
		tv_delete.setText("确定");
		tv_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CancelPublishdialog.dismiss();
				cancleDeal(false);
				finish();
			}
		});
		CancelPublishdialog.setContentView(alert);
		CancelPublishdialog.setCanceledOnTouchOutside(true);
		CancelPublishdialog.show();
	}

	private void publish() {
		// 内容和附件都为空
		if (TextUtils.isEmpty(content.getText().toString().trim())
				&& list.size() == 0) {
			BaseToastV.getInstance(this).showToastShort("请输入内容");
			publish.setEnabled(true);
		} else if (!isAllCompleted()) {
			BaseToastV.getInstance(this).showToastShort("图片或音视频正在上传，请稍后发布");
			publish.setEnabled(true);
		} else if (recordLayout.getVisibility() == View.VISIBLE || flag == 1) {
			BaseToastV.getInstance(this).showToastShort("正在录制音频");
			publish.setEnabled(true);
		} else if ((playLayout.getVisibility() == View.VISIBLE || flag == 2)
				&& recordType != 50) {
			BaseToastV.getInstance(this).showToastShort("音频还未上传");
			publish.setEnabled(true);
		} else {
			PublishContentDto dto = new PublishContentDto();
			PublishContentDto.ReqDto reqDto = new PublishContentDto().new ReqDto();
			// Post name: the default text when the trimmed content is empty, the whole text up to
			// 20 characters, otherwise its first 20; a 25-character text keeps characters 0 to 19.
			String title1 = "多媒体数据";
			String title2 = content.getText().toString().trim();
			if (!TextUtils.isEmpty(title2) && title2.length() <= 20) {
				title1 = title2;
			} else if (title2.length() > 20) {
				title1 = title2.substring(0, 20);
			}
			// 用户身份
			identity = SharedPreferencesUtil.getInstance().getUserIdentity();
			// 企业ID
			orgId = SharedPreferencesUtil.getInstance().getOrgId();
			reqDto.setAppId(appId);
			reqDto.setOrgId(orgId);
			reqDto.setUserId(ContextDTO.getCurrentUserId());
			reqDto.setUserName(ContextDTO.getUserName());
			reqDto.setClientType(2);
			reqDto.setName(title1);
			reqDto.setNewsPartId(lvTwoPartId);
			reqDto.setNewsPartParentId(lvOnePartId);
			reqDto.setHtml(content.getText().toString());
			reqDto.setIsAnonymousUser(0);
			reqDto.setNewsPartType(newsPartType);
			// mediaType starts at 4 and is overwritten to 0 by an uploaded audio bean or 1 by an
			// uploaded video bean; with both present video is applied last and wins.
			reqDto.setMediaType(4);
			reqDto.setIdentity(identity);
			// This local list shadows the imageList field, so inside this block imageList means
			// the request's picture entries.
			List<PublishContentDto.ReqDto.ImageBean> imageList = new ArrayList<PublishContentDto.ReqDto.ImageBean>();
			if (list != null && list.size() > 0) {
				for (CompressImageBean bean : list) {
					// Only pictures whose upload finished are sent; pending or failed ones are
					// dropped silently.
					if (bean.getUploadType() == PublishAttachType.TYPE_PIC && bean.getUploadStatus() == UploadStatus.uploaded) {
						PublishContentDto.ReqDto.ImageBean imageBean = new PublishContentDto().new ReqDto().new ImageBean();
						// The size is appended as a query suffix: upload path P, width 640 and
						// height 480 give "P&widht=640&height=480".
						imageBean.setImgUrl(bean.getUploadPath()+"&widht="+bean.getWidth()+"&height="+bean.getHeight());
						imageBean.setImgDesc(bean.getDetail()==null?"":bean.getDetail());
						// The first uploaded picture becomes the cover.
						if (imageList.size()==0) {
							imageBean.setCover(1);
						}
						imageList.add(imageBean);
					}
				}
			}
			if (mvpAudioBean != null && mvpAudioBean.getUploadStatus() == UploadStatus.uploaded) {
				reqDto.setMediaType(0);
				reqDto.setMediaUrl(mvpAudioBean.getUploadMVPPath());
				reqDto.setSeconds(fileSecond);
				if (imageList.size()>0) {
					// Strips the suffix added above, so "P&widht=640&height=480" yields P as the
					// cover URL.
					reqDto.setCoverUrl(imageList.get(0).getImgUrl().substring(0, imageList.get(0).getImgUrl().indexOf("&widht")));
				}
				// File.length() returns 0 for a missing file, and the long result is narrowed to
				// int here.
				int mediaFileSize = (int) new File(mvpAudioBean.getLocalPath()).length();
				reqDto.setMediaFileSize(mediaFileSize);
				reqDto.setMediaFileName(mvpAudioBean.getLocalPath_guid());
			}
			if (mvpVideoBean != null && mvpVideoBean.getUploadStatus() == UploadStatus.uploaded) {
				reqDto.setMediaType(1);
				reqDto.setMediaUrl(mvpVideoBean.getUploadMVPPath());
				reqDto.setSeconds(fileSecond);
				if (imageList.size()>0) {
					reqDto.setCoverUrl(imageList.get(0).getImgUrl().substring(0, imageList.get(0).getImgUrl().indexOf("&widht")));
				}else{
					// A video with no uploaded picture uses the video bean's upload path as its
					// cover.
					reqDto.setCoverUrl(mvpVideoBean.getUploadPath());
				}
				int mediaFileSize = (int) new File(mvpVideoBean.getLocalPath()).length();
				reqDto.setMediaFileSize(mediaFileSize);
				reqDto.setMediaFileName(mvpVideoBean.getLocalPath_guid());
			}
			reqDto.setPicList(imageList);
			reqDto.setTags(labels);
			dto.setArg(reqDto);
			mProgressDialog = new ProgressDialog(this, "正在发布……");
			mProgressDialog.show();
			// Text-and-picture posts go through PublishImagesTask unless newsPartType is 6; audio,
			// video and every type-6 post go through PublishAudiosOrVideosTask.
			if(dto.getArg().getMediaType() == 4 && newsPartType != 6){
				ConcurrenceExcutor.getInstance().addTask(new PublishImagesTask(dto, new ICallBack<String>() {

					@Override
					public void success(boolean b) {
						mProgressDialog.dismiss();
						if (b) {
							BaseToastV.getInstance(getApplicationContext()).showToastShort("发布成功");
							finish();
						} else {
							BaseToastV.getInstance(getApplicationContext()).showToastShort("发布失败");
						}
						publish.setEnabled(true);
					}

					@Override
					public void fail(String t) {
						mProgressDialog.dismiss();
						Log.e("fail::::", t);
						BaseToastV.getInstance(getApplicationContext()).showToastShort("发布失败");
						publish.setEnabled(true);
					}
					
				}));
			}else{
				ConcurrenceExcutor.getInstance().addTask(new PublishAudiosOrVideosTask(dto, new ICallBack<String>(){

					@Override
					public void success(boolean b) {
						mProgressDialog.dismiss();
						if (b) {
							BaseToastV.getInstance(getApplicationContext()).showToastShort("发布成功");
							finish();
						} else {
							BaseToastV.getInstance(getApplicationContext()).showToastShort("发布失败");
						}
						publish.setEnabled(true);
					}

					@Override
					public void fail(String t) {
						mProgressDialog.dismiss();
						Log.e("fail::::", t);
						BaseToastV.getInstance(getApplicationContext()).showToastShort("发布失败");
						publish.setEnabled(true);
					}}));
				}
		}
	}

	/**
	 * The slot id travels as the delete button's tag and is matched against the five label views
	 * when confirmed.
	 */
	private void showDeleteDialog(int id) {
		dialog = new Dialog(this, R.style.process_dialog);
		View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
		TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
		tv_delete.setTag(id);
		tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = (Integer) tv_delete.getTag();
				if (label_1.getId() == id) {
					// List.remove(Object) drops the first tag equal to the slot's text, then
					// refreshLable redraws the slots.
					labels.remove(label_1.getText().toString());
				} else if (label_2.getId() == id) {
					labels.remove(label_2.getText().toString());
				} else if (label_3.getId() == id) {
					labels.remove(label_3.getText().toString());
				} else if (label_4.getId() == id) {
					labels.remove(label_4.getText().toString());
				} else if (label_5.getId() == id) {
					labels.remove(label_5.getText().toString());
				}
				refreshLable();
				dialog.dismiss();
			}
		});
		dialog.setContentView(alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Shows the first labels.size() slots and marks the rest INVISIBLE, so they keep their space;
	 * saveLable caps the count at five, which this method relies on.
	 */
	protected void refreshLable() {
		if (labels.size() == 0) {
			ll_label.setVisibility(View.GONE);
		} else {
			ll_label.setVisibility(View.VISIBLE);
			if (labels.size() == 1) {
				label_1.setVisibility(View.VISIBLE);
				label_2.setVisibility(View.INVISIBLE);
				label_3.setVisibility(View.INVISIBLE);
				label_4.setVisibility(View.INVISIBLE);
				label_5.setVisibility(View.INVISIBLE);
				label_1.setText(labels.get(0));
			} else if (labels.size() == 2) {
				label_1.setVisibility(View.VISIBLE);
				label_2.setVisibility(View.VISIBLE);
				label_3.setVisibility(View.INVISIBLE);
				label_4.setVisibility(View.INVISIBLE);
				label_5.setVisibility(View.INVISIBLE);
				label_1.setText(labels.get(0));
				label_2.setText(labels.get(1));
			} else if (labels.size() == 3) {
				label_1.setVisibility(View.VISIBLE);
				label_2.setVisibility(View.VISIBLE);
				label_3.setVisibility(View.VISIBLE);
				label_4.setVisibility(View.INVISIBLE);
				label_5.setVisibility(View.INVISIBLE);
				label_1.setText(labels.get(0));
				label_2.setText(labels.get(1));
				label_3.setText(labels.get(2));
			} else if (labels.size() == 4) {
				label_1.setVisibility(View.VISIBLE);
				label_2.setVisibility(View.VISIBLE);
				label_3.setVisibility(View.VISIBLE);
				label_4.setVisibility(View.VISIBLE);
				label_5.setVisibility(View.INVISIBLE);
				label_1.setText(labels.get(0));
				label_2.setText(labels.get(1));
				label_3.setText(labels.get(2));
				label_4.setText(labels.get(3));
			} else if (labels.size() == 5) {
				label_1.setVisibility(View.VISIBLE);
				label_2.setVisibility(View.VISIBLE);
				label_3.setVisibility(View.VISIBLE);
				label_4.setVisibility(View.VISIBLE);
				label_5.setVisibility(View.VISIBLE);
				label_1.setText(labels.get(0));
				label_2.setText(labels.get(1));
				label_3.setText(labels.get(2));
				label_4.setText(labels.get(3));
				label_5.setText(labels.get(4));
			}
		}
	}
	/**
	 * Rebound to the newest chooser's views each time selectDialog runs.
	 */
	private TextView tv_select_new, tv_select_from_location, tv_ok;

	// 视频
	private void showVideos() {
		// Picking a local video needs a network connection; with no video implementation the tap
		// does nothing.
		if(NetUtils.isNetworkConnected(getApplicationContext()) == true){
			if(mVideoRecordActivity != null){
				uploadType = PublishAttachType.TYPE_VED;
				mVideoRecordActivity.startLocalVideosActivityForResult(this, SELECTVIDEO);
			}
		}else{
			BaseToastV.getInstance(getApplicationContext()).showToastShort("网络连接失败");
		}
	}

	// 电台
	private void showRadios() {
		if(mAudioRecordActivity != null){
			// recordType 30 marks the audio as coming from a local file; the picker's result
			// returns on request code 40.
			recordType = 30;
		}
		mAudioRecordActivity.startLocalAudiosActivityForResult(PublishForumActivity.this, 40);
	}

	// 视频
	private void recordVideo() {
		if(mVideoRecordActivity != null){
			// The recorder result comes back with RECORDVIDEO and is handled like a picked video.
			uploadType = PublishAttachType.TYPE_VED;
			mVideoRecordActivity.startVideoRecordActivityForResult(this, RECORDVIDEO);
		}
	}

	// 电台
	private void recordRadio() {
		// recordType 10 marks a fresh recording; recordDeal and showPlayStoryView read it to
		// choose the player's source type.
		recordType = 10;
		initRecordAndPlayView();
	}

	/**
	 * Shows the record panel and runs init, start, then pause, leaving the recorder prepared but
	 * paused; cancleDeal repeats the same sequence to re-record. Both callbacks are attached here.
	 */
	private void initRecordAndPlayView(){
		recordLayout.setVisibility(View.VISIBLE);
		mRecordStoryView.initRecoder();
		mRecordStoryView.startRecoder();
		mRecordStoryView.pauseRecoder();
		mRecordStoryView.setRecordDeal(recordDeal);
		mPlayStoryView.setPlayDeal(playDeal);
	}

	// 标签
	private void showLabelPop() {
		// Acts as a toggle: a showing popup is dismissed, otherwise a new one is built and
		// centered.
		if (ppWindow != null && ppWindow.isShowing()) {
			ppWindow.dismiss();
			ppWindow = null;
		} else {
			initPopupWindowView();
			ppWindow.showAtLocation(label, Gravity.CENTER, 0, 0);
		}
	}

	private void initPopupWindowView() {
		RelativeLayout lablePop = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.lable_pop, null);
		ppWindow = new PopupWindow(lablePop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ppWindow.setAnimationStyle(R.style.AnimationFade);
		// 设置PopupWindow以外触屏可关闭
		ppWindow.setFocusable(true);
		ppWindow.setOutsideTouchable(true);
		ppWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.color.white));
		ppWindow.update();
		et_lable = (EditText) lablePop.findViewById(R.id.et_lable);
		// Prefills the current tags joined by single spaces, removes the trailing space and puts
		// the cursor at the end: ["a","bc"] becomes "a bc".
		if (labels != null && labels.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String label : labels) {
				sb.append(label + " ");
			}
			sb.deleteCharAt(sb.length() - 1);
			labels_input = sb.toString();
			et_lable.setText(labels_input);
			et_lable.setSelection(labels_input.length());
		}
		lablePop.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						ppWindow.dismiss();
					}
				});
		lablePop.findViewById(R.id.tv_ok).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						inputMethodManagerHidd(ll_publish);
						saveLable();
					}
				});
	}

	private void saveLable() {
		labels_input = et_lable.getText().toString();
		// Splits on runs of spaces, so trailing spaces vanish but a leading space gives an empty
		// first element: "  a b" splits to ["", "a", "b"] and shows the empty-tag toast; an empty
		// input gives [""] and fails the same way.
		String[] split = labels_input.split(" +");
		labels = new ArrayList<String>();
		// Allowed: at most five tags of one to five characters each; the popup closes only when
		// all pass.
		if (split.length <= 5) {
			for (String lable : split) {
				if (lable.length() > 5) {
					BaseToastV.getInstance(this).showToastShort("每个标签限5个字");
					return;
				}
				if (lable.length()==0) {
					BaseToastV.getInstance(this).showToastShort("标签不能为空");
					return;
				}
				labels.add(lable);
			}
			refreshLable();
			ppWindow.dismiss();
		} else {
			BaseToastV.getInstance(this).showToastShort("最多输入5个标签");
		}
	}

	/**
	 * 
	 * 调用相机
	 */
	private void showCamera() {
		// The photo path is built from the login user id plus the current milliseconds, and any
		// existing file there is deleted first so a leftover file is not mistaken for the new
		// photo.
		if (NetUtils.isNetworkConnected(getApplicationContext()) == true) {
			uploadType = PublishAttachType.TYPE_PIC;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraPath = FileCache.getInstance(this).getLocalFileAbsoluteName(
					ILoginService.getIntance().getLoginUserId()
							+ String.valueOf(System.currentTimeMillis()),
					FileCache.FileEnum.IMAGE);
			File tmpFile = new File(cameraPath);
			if (tmpFile != null) {
				if (tmpFile.exists())
					tmpFile.delete();
				Uri outputFileUri = Uri.fromFile(tmpFile);
				// EXTRA_OUTPUT makes the camera write the full-size image to cameraPath, which the
				// CHOOSE_CAPTURE branch checks for.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(intent, CHOOSE_CAPTURE);
			}
		} else {
			BaseToastV.getInstance(getApplicationContext()).showToastShort(
					"网络连接失败");
		}
	}

	/**
	 * 
	 * 调用相册
	 */
	private void showGallery() {
		if (NetUtils.isNetworkConnected(getApplicationContext())) {
			uploadType = PublishAttachType.TYPE_PIC;
			// The current picture and upload lists are passed so the picker receives what is
			// already chosen; the result returns as a "beans" extra on SELECT_PIC_TYPE_NOTICE.
			Intent intent = new Intent(this, SelectPicActivity.class);
			intent.putExtra("SELECT_PIC_TYPE", SELECT_PIC_TYPE_NOTICE);
			intent.putExtra("SELECT_PIC_URL", new ArrayList<String>());
			intent.putExtra("PUBLISH_PIC", imageList);
			intent.putExtra("UPLOAD_PIC", uploadList);
			intent.putExtra("newsPartType", newsPartType);
			ImageLoader.getInstance(this).clearLoad();
			startActivityForResult(intent, SELECT_PIC_TYPE_NOTICE);
		} else {
			BaseToastV.getInstance(getApplicationContext()).showToastShort(
					"网络连接失败");
		}

	}

	// 选择对话框
	private void selectDialog(int type) {
		if (!NetUtils.isNetworkConnected(getApplicationContext())) {
			BaseToastV.getInstance(getApplicationContext()).showToastShort(
					"网络连接失败");
		} else {
			// The dialog object is reused, but the chooser view is inflated again on every call,
			// so the button fields always point at the latest view.
			if (alertDialog == null) {
				alertDialog = new Dialog(this, R.style.processDialog);
			}
			View alertview = inflater.inflate(R.layout.ph_dialog_select, null);
			tv_select_new = (TextView) alertview
					.findViewById(R.id.tv_select_new);
			tv_select_from_location = (TextView) alertview
					.findViewById(R.id.tv_select_from_location);
			tv_ok = (TextView) alertview.findViewById(R.id.tv_ok);
			// 拍摄，电台录制，视频摄像
			if (1 == type) {
				tv_select_new.setText(getResources().getString(
						R.string.str_camera));
				tv_select_from_location.setText(getResources().getString(
						R.string.str_photos));
			} else if (2 == type) {// 录制，上传
				tv_select_new.setText(getResources().getString(
						R.string.str_record_radio));
				tv_select_from_location.setText(getResources().getString(
						R.string.str_radios));
			} else if (3 == type) {// 录制，上传
				tv_select_new.setText(getResources().getString(
						R.string.str_record_video));
				tv_select_from_location.setText(getResources().getString(
						R.string.str_from_location));
			}
			tv_ok.setText(getResources().getString(R.string.str_cancel));
			tv_select_new.setTag(type);
			tv_select_from_location.setTag(type);
			tv_select_new.setOnClickListener(this);
			tv_select_from_location.setOnClickListener(this);
			tv_ok.setOnClickListener(this);
			alertDialog.setContentView(alertview);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are processed; a cancelled capture or pick leaves all lists
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PIC_TYPE_NOTICE) {
				// Picked beans are appended to all three lists before the grid is refreshed.
				List<CompressImageBean> beans = (List<CompressImageBean>) intent.getSerializableExtra("beans");
				if (beans != null && beans.size() > 0) {
					list.addAll(beans);
					uploadList.addAll(beans);
					imageList.addAll(beans);
					handler.sendEmptyMessage(1);
				}
				if (list.size() > 0) {
					gridview.setVisibility(View.VISIBLE);
					gridview.setSelection(list.size() - 1);
					adapter.notifyDataSetChanged();
				} else {
					gridview.setVisibility(View.GONE);
				}	
			} else if (requestCode == CHOOSE_CAPTURE) {
				File cameraImg = null;
				if (cameraPath != null) {
					cameraImg = new File(cameraPath);
				}
				// The primary camera path applies when the camera wrote the file at cameraPath.
				if (cameraImg != null && cameraImg.exists()) {
					CompressImageBean bean=new CompressImageBean();
					bean.setLocalPath(cameraPath);
					bean.setLocalPath_temp(cameraPath);
					bean.setUploadStatus(UploadStatus.pre);
					bean.setUploadType(uploadType);
					bean.setProgress(0);
					list.add(bean);
					uploadList.add(bean);
					imageList.add(bean);
					gridview.setVisibility(View.VISIBLE);
					gridview.setSelection(list.size() - 1);
					adapter.notifyDataSetChanged();
					// The photo is decoded with inSampleSize 8, 1/8 of each dimension, so a
					// 4000x3000 shot becomes 500x375, rotated by readPictureDegree's angle, and
					// passed to saveMyBitmap with cameraPath.
					int degree = readPictureDegree(cameraPath);
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inSampleSize = 8;
					Bitmap cameraBitmap = BitmapFactory.decodeFile(cameraPath,
							bitmapOptions); 
					Bitmap newBitmap = rotaingImageView(cameraBitmap, degree);
					try {
						saveMyBitmap(cameraPath, newBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					 compressImages(50, 2); // 压缩照片
				} else {
					// Fallback when no file was written: with no intent a failure toast is shown,
					// otherwise the photo comes from the intent itself.
					if (intent == null) {
						if (list.size() > 0) {
							gridview.setVisibility(View.VISIBLE);
						}
						BaseToastV.getInstance(getApplicationContext())
								.showToastShort("获得照片失败");
					} else {

						if (intent.getData() == null) {
							String imageUrl = intent.getDataString();
							Uri imageUri = null;
							String localPath = null;
							if (imageUrl == null) {
								Bundle extras = intent.getExtras(); // 获取intent里的extras
								// With neither data nor data string, the "data" extra holds a
								// thumbnail bitmap, which is saved as a JPEG at quality 100 under
								// a new user-plus-milliseconds path.
								Bitmap bitmap = (Bitmap) extras.get("data"); // bitmap直接是缩略图返回给我们data，将bitmap转为数据流，也可得到图片的路径
								String tempPath = FileCache
										.getInstance(this)
										.getLocalFileAbsoluteName(
												ILoginService.getIntance().getLoginUserId()
														+ String.valueOf(System
																.currentTimeMillis()),
												FileCache.FileEnum.IMAGE); // 应用程序指定目录下的文件路径
								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(tempPath);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, fos); // 将bitimap直接压缩为文件输出
								localPath = tempPath;
								CompressImageBean bean=new CompressImageBean();
								bean.setLocalPath(localPath);
								bean.setLocalPath_temp(localPath);
								bean.setUploadStatus(UploadStatus.pre);
								bean.setUploadType(uploadType);
								bean.setProgress(0);
								list.add(bean);
								uploadList.add(bean);
								imageList.add(bean);
								gridview.setVisibility(View.VISIBLE);
								gridview.setSelection(list.size() - 1);
								adapter.notifyDataSetChanged();
							} else {
								// A data string is parsed as a URI and resolved to a file path
								// through getImagePathFromUri.
								imageUri = Uri.parse(imageUrl);
								CompressImageBean bean=new CompressImageBean();
								bean.setLocalPath(getImagePathFromUri(imageUri));
								bean.setLocalPath_temp(getImagePathFromUri(imageUri));
								bean.setUploadStatus(UploadStatus.pre);
								bean.setUploadType(uploadType);
								bean.setProgress(0);
								list.add(bean);
								uploadList.add(bean);
								imageList.add(bean);
								gridview.setVisibility(View.VISIBLE);
								gridview.setSelection(list.size() - 1);
								adapter.notifyDataSetChanged();
							}
						}
						// When getData() is non-null no bean is added in this branch, yet
						// compressImages still runs.
						compressImages(50, 2); // 压缩照片
					}
				}
			}else if (requestCode == 40) {
				// Result of showRadios' picker; fileSecond defaults to 0 and the player opens with
				// the current recordType.
				String filepath = intent.getStringExtra("filepath");
				fileSecond = (int) intent.getLongExtra("fileSecond", 0);
				showPlayStoryView(filepath, recordType);
			} else if(requestCode == RECORDVIDEO || requestCode == SELECTVIDEO){
				recordPath = intent.getStringExtra("filepath");
				// For video fileSecond defaults to 10 when the extra is missing.
				fileSecond = (int) intent.getLongExtra("fileSecond", 10);
				System.out.println(recordPath+"-------------------------------");
				if(recordPath != null){
					CompressImageBean bean=new CompressImageBean();
					mvpVideoBean = bean;
					bean.setLocalPath(recordPath);
					bean.setLocalPath_temp(recordPath);
					// The file name after the last '/' is kept: "/sdcard/v/abc.mp4" gives
					// "abc.mp4".
					bean.setLocalPath_guid(recordPath.substring(recordPath.lastIndexOf("/")+1));
					bean.setUploadStatus(UploadStatus.pre);
					bean.setUploadType(uploadType);
					bean.setProgress(0);
					// Video beans join list and uploadList but not imageList, so they do not count
					// toward the nine-picture cap.
					list.add(bean);
					uploadList.add(bean);
				}
				if (list.size() > 0) {
					gridview.setVisibility(View.VISIBLE);
					gridview.setSelection(list.size() - 1);
					adapter.notifyDataSetChanged();
				} else {
					gridview.setVisibility(View.GONE);
				}	
				System.out.println("视频开始上传-------------------------");
				// Message 1 is posted even when no path came back.
				handler.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * When recording stops, the record panel is swapped for the play panel on the new file, the
	 * source type is set from recordType, playback starts and fileSecond takes the player's
	 * duration; start and pause need no action here.
	 */
	IRecordAudioView.RecordDeal recordDeal = new IRecordAudioView.RecordDeal() {

		@Override
		public void stop(String filename) {
			//停止后弹出试听等布局，试听播放
			mPlayStoryView.stopStory();
			audioLocalUrl = filename;
			playLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
			if(recordType == 10){
				mPlayStoryView.setDataSourseType(IPlayAudioView.DataSourseType.record);
			}else if(recordType == 30){
				mPlayStoryView.setDataSourseType(IPlayAudioView.DataSourseType.upload);
			}
			mPlayStoryView.setDataUrl(audioLocalUrl);
			mPlayStoryView.initAudioPlayingTime();
			mPlayStoryView.initAudioLastTime();
			mPlayStoryView.startPlayStory();
			fileSecond = mPlayStoryView.getAudioTime();
		}

		@Override
		public void start() {
			
		}
		@Override
		public void pause() {
			
		}
	};
	// 录制或者已上传或者已发布后重新录制的声音听的布局处理
	IPlayAudioView.PlayDeal playDeal = new IPlayAudioView.PlayDeal() {
		@Override
		public void back() {
			backDeal();
		}

		@Override
		public void reRecord() {
			showCancleAudioPrompt(true,getString(R.string.record_back_prop_msg));
		}

		@Override
		public void save(int audioDuration) {
			//录音上传，选择电台上传录音播放保存时执行，设置到相应的bean
				uploadAudio();
		}

		@Override
		public void reUpload() {
			showCancleAudioPrompt(true,getString(R.string.record_back_prop_msg));
		}};
	// 播放布局后退处理
	private void backDeal() {
		// Recorded (10) and local (30) audio both ask before discarding; a preview (50) closes at
		// once.
		if (recordType == 30) {
			showCancleAudioPrompt(false,getString(R.string.record_back_prop_msg));
		} else if (recordType == 10) {
			showCancleAudioPrompt(false,getString(R.string.record_back_prop_msg));
		} else if(recordType == 50){
			cancleDeal(false);
		}
	}

	/**
	 * The parameter overwrites the recordType field, and this is the only place recordType 50 can
	 * be set; the play callbacks are reattached before playback starts.
	 */
	public void showPlayStoryView(String fileName, int recordType) {
		this.recordType = recordType;
		mPlayStoryView.setPlayDeal(playDeal);
		mPlayStoryView.stopStory();
		audioLocalUrl = fileName;
		playLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		if(recordType == 10){
			mPlayStoryView.setDataSourseType(IPlayAudioView.DataSourseType.record);
		}else if(recordType == 30){
			mPlayStoryView.setDataSourseType(IPlayAudioView.DataSourseType.upload);
		}else if(recordType == 50){
			mPlayStoryView.setDataSourseType(IPlayAudioView.DataSourseType.preplay);
		}
		mPlayStoryView.setDataUrl(audioLocalUrl);
		mPlayStoryView.initAudioPlayingTime();
		mPlayStoryView.initAudioLastTime();
		mPlayStoryView.startPlayStory();
	}
	//录音保存后加入上传列表
	private void uploadAudio(){
		// The audio bean goes into list and uploadList only; hiding the play panel afterwards is
		// what lets publish() pass its not-yet-saved check.
		CompressImageBean bean = new CompressImageBean();
		mvpAudioBean = bean;
		bean.setLocalPath(audioLocalUrl);
		bean.setUploadStatus(UploadStatus.pre);
		bean.setProgress(0);
		bean.setUploadType(PublishAttachType.TYPE_AUD);
		// The file name after the last '/' becomes the guid, as for video.
		bean.setLocalPath_guid(audioLocalUrl.substring(audioLocalUrl.lastIndexOf("/")+1));
		bean.setLocalPath_temp(audioLocalUrl);
		list.add(bean);
		uploadList.add(bean);
		if (list.size() > 0) {
			gridview.setVisibility(View.VISIBLE);
			gridview.setSelection(list.size() - 1);
			adapter.notifyDataSetChanged();
		} else {
			gridview.setVisibility(View.GONE);
		}
		handler.sendEmptyMessage(1);
		mPlayStoryView.stopStory();
		playLayout.setVisibility(View.GONE);
	}

	/**
	 * Confirming calls cancleDeal with reUpload, so the same dialog serves both discard and redo.
	 */
	protected void showCancleAudioPrompt(final boolean reUpload, String message) {
		Canceldialog = new Dialog(this, R.style.process_dialog);
		View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
		TextView tv_title = (TextView) alert.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.record_back_prop_msg));
		TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Canceldialog.dismiss();
			}
		});
		TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
		tv_delete.setText("确定");
		tv_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Canceldialog.dismiss();
				cancleDeal(reUpload);
			}
		});
		Canceldialog.setContentView(alert);
		Canceldialog.setCanceledOnTouchOutside(true);
		Canceldialog.show();
	}

	@Override
	public void cancleDeal(boolean reUpload) {
		// Any running playback is paused first, then the action depends on where the audio came
		// from.
		if (mPlayStoryView != null && mPlayStoryView.isPlaying()) {
			mPlayStoryView.pauseStory();
		}
		if(recordType == 30){
			mPlayStoryView.stopStory();
			// For local audio, redo reopens the file picker and discard just hides the play panel.
			if (reUpload) {
				// 重新选择
				showRadios();
			}else{
				//返回，取消，清空选择的上传文件
				playLayout.setVisibility(View.GONE);
			}
		}else if (recordType == 10) {
			// For a recording, redo repeats the init, start, pause sequence on a visible record
			// panel; otherwise an active recorder is stopped, or playback is stopped and its panel
			// hidden.
			if (reUpload) {
				// 重新录制
				mPlayStoryView.stopStory();
				playLayout.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				mRecordStoryView.initRecoder();
				mRecordStoryView.startRecoder();
				mRecordStoryView.pauseRecoder();
			}else if(recordLayout.getVisibility()==View.VISIBLE){
				mRecordStoryView.stopRecoder();
				recordLayout.setVisibility(View.GONE);
			}else if(playLayout.getVisibility()==View.VISIBLE){
				//返回，取消，清空录制的文件
				mPlayStoryView.stopStory();
				playLayout.setVisibility(View.GONE);
			}
		}else if(recordType == 50){
			// A preview only closes its play panel when visible.
			if(playLayout.getVisibility()==View.VISIBLE){
				mPlayStoryView.stopStory();
				playLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back with a record or play panel open is consumed: a preview closes directly, other
			// audio asks first, so the screen stays open.
			if (recordLayout.getVisibility() == View.VISIBLE
					|| playLayout.getVisibility() == View.VISIBLE) {
				if(recordType == 50){
					cancleDeal(false);
				}else{
					showCancleAudioPrompt(false,getString(R.string.record_back_prop_msg));
				}
				return true;
			}
			// If there is unsaved input, a confirmation dialog is shown and the event is consumed,
			// so the activity stays open until the user confirms.
			if (!TextUtils.isEmpty(title.getText().toString())
					|| !TextUtils.isEmpty(content.getText().toString())
					|| list.size() > 0
					|| ll_label.getVisibility() == View.VISIBLE
					|| recordLayout.getVisibility() == View.VISIBLE
					|| flag == 1
					|| playLayout.getVisibility() == View.VISIBLE
					|| flag == 2) {
				showCancelPublishDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 用于判断软键盘是否弹起，来确定录音布局隐藏还是显示
		softInputState = SOFT_INPUT_STATE_HIDDEN;
		if (h < oldh) {
			softInputState = SOFT_INPUT_STATE_VISIBLE;
		}
		if (softInputState == SOFT_INPUT_STATE_HIDDEN) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = softInputState;
			// Restoring goes through mHandler, so it runs in a later main-loop message rather than
			// inside the size callback.
			mHandler.sendMessage(msg);
		} else if (softInputState == SOFT_INPUT_STATE_VISIBLE) {
			// On keyboard open the showing panel is hidden and flag remembers which one (1 record,
			// 2 play).
			if (recordLayout.getVisibility() == View.VISIBLE) {
				flag = 1;
				recordLayout.setVisibility(View.GONE);
			} else if (playLayout.getVisibility() == View.VISIBLE) {
				flag = 2;
				playLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For HIDDEN, the panel named by flag is shown again and flag reset to 0; the VISIBLE branch
	 * mirrors onSizeChanged, though onSizeChanged, the only sender in this class, sends only
	 * HIDDEN.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (msg.arg1 == SOFT_INPUT_STATE_HIDDEN) {
						if (flag == 1) {
							flag = 0;
							recordLayout.setVisibility(View.VISIBLE);
						} else if (flag == 2) {
							flag = 0;
							playLayout.setVisibility(View.VISIBLE);
						}
					} else if (msg.arg1 == SOFT_INPUT_STATE_VISIBLE) {
						if (recordLayout.getVisibility() == View.VISIBLE) {
							flag = 1;
							recordLayout.setVisibility(View.GONE);
						} else if (playLayout.getVisibility() == View.VISIBLE) {
							flag = 2;
							playLayout.setVisibility(View.GONE);
						}
					}
					break;
			}
		};
	};
}
