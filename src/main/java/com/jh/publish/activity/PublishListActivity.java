/*
 * Builds and sends a post made of a title, a body, up to nine pictures, at most one audio or video
 * clip and up to five tags. Attachments start from a chooser dialog or the audio panels and come
 * back through onActivityResult or the audio callbacks. Each one becomes a CompressImageBean in
 * the inherited lists, and message 1 is posted to the inherited handler. Recording and playback
 * happen in two embedded panels driven by recordDeal and playDeal, with recordType choosing how
 * each step behaves. The flag field remembers which audio panel the soft keyboard hid so it can be
 * restored, and it also counts as a pending clip in the cancel, back-key and publish checks.
 */
package com.jh.publish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import com.jh.common.cache.FileCache.FileEnum;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.component.getImpl.ImplerControl;
import com.jh.publish.adapter.PublishPicAdapter;
import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.domain.PublishContentDto;
import com.jh.publish.domain.PublishContentDto.ReqDto;
import com.jh.publish.reflection.MVPReflection;
import com.jh.publish.task.ICallBack;
import com.jh.publish.task.PublishAudiosOrVideosTask;
import com.jh.publish.task.PublishImagesTask;
import com.jh.publish.utils.Constants;
import com.jh.publish.view.MyGridView;
import com.jh.publish.view.MyRelativeLayout;
import com.jh.publish.view.PublishPicView;
import com.jh.publish.view.PublishPicView.PublishAttachType;
import com.jh.publish.view.PublishPicView.UploadStatus;
import com.jh.publish.view.PublishRelativeLayout;
import com.jh.publish.view.PublishRelativeLayout.OnSizeChangedListener;
import com.jh.utils.NetUtils;
import com.pelmedor.audiorecordinterface.constants.MVPAudioRecordConstants;
import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView;
import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView.DataSourseType;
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

public class PublishListActivity extends PublishBaseActivity implements OnClickListener, OnSizeChangedListener{
    
    /**
     * Request code for the camera intent started by showCamera and matched in onActivityResult.
     */
    public static final int CHOOSE_CAPTURE = 546;
    /**
     * Used twice: as the request code for SelectPicActivity and as its SELECT_PIC_TYPE extra.
     */
    public static final int SELECT_PIC_TYPE_NOTICE = 2;
    /**
     * Request codes for recording a video and picking a stored video; onActivityResult handles
     * both in one branch.
     */
    private static final int RECORDVIDEO = 818;
    private static final int SELECTVIDEO = 817;
    /**
     * Keyboard states stored in softInputState and sent as msg.arg1 to mHandler.
     */
    private static final int SOFT_INPUT_STATE_VISIBLE = 1;
    private static final int SOFT_INPUT_STATE_HIDDEN = 0;
    private EditText title;
    private RelativeLayout label_pop;
    private EditText content;
    private LinearLayout ll_publish;
    private LinearLayout ll_label;
    private MyRelativeLayout rl_publish;
    private ScrollView scrollview;
    private MyGridView gridview;
    private LinearLayout menu_list;
    private TextView cancel;
    private TextView publish;
    private ImageView image;
    private ImageView radio;
    private ImageView video;
    private ImageView label;
    private LayoutInflater inflater;
    
    private String appId;
    private String lvOnePartId;
    private String lvTwoPartId;
    private int newsPartType;
    
    private TextView tv_select_new;
    private TextView tv_select_from_location;
    private TextView tv_ok;
    private String cameraPath;
    private Dialog alertDialog;
    private Dialog Canceldialog;
    private Dialog CancelPublishdialog;
    
    private IStartAudioRecordActivity mAudioRecordActivity;
    private IStartVideoRecordActivity mVideoRecordActivity;
    private PublishRelativeLayout publishRelativeLayout;
    /**
     * Each attach path sets this before its result arrives, and camera and gallery beans copy it
     * into setUploadType.
     */
    private PublishAttachType uploadType = PublishAttachType.TYPE_PIC;
    /**
     * 0 means no audio panel is hidden, 1 means the record panel was hidden and 2 means the play
     * panel was hidden while the keyboard was up; mHandler resets it to 0 when it shows the panel
     * again.
     */
    private int flag;
    
    private IRecordAudioView mRecordStoryView;
    private IPlayAudioView mPlayStoryView;
    private RelativeLayout playLayout;
    private RelativeLayout recordLayout;
    //当前录制的音频地址
    private String audioLocalUrl;
    
    private ProgressDialog mProgressDialog;
    
    /**
     * 10 is set by recordRadio, 30 by showRadios, and 50 selects the preplay data source;
     * showPlayStoryView, backDeal, cancleDeal, onKeyDown and publish branch on it.
     */
    protected int recordType = 10;
    private boolean isFromMVP = true;
    
    private int softInputState;

    private String recordPath;
    
    /**
     * Stays null until saveLable first runs; saveLable replaces it with a new list each time.
     */
    private ArrayList<String> labels;
    private EditText et_lable;
    private PopupWindow ppWindow;
    private String labels_input;
    private TextView label_1;
    private TextView label_2;
    private TextView label_3;
    private TextView label_4;
    private TextView label_5;
    private Dialog dialog;
    
    /**
     * Clip length sent as seconds with an audio or video post; it is set from result extras or
     * from the player's getAudioTime.
     */
    private int fileSecond;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;

	/**
	 * Puts the ids into the extras that initView reads back; a missing newsPartType is read there
	 * as 0.
	 */
	public static void startPublishListActivity(Context context, String appId,
			String lvOnePartId, String lvTwoPartId,int newsPartType) {
		Intent intent = new Intent(context,PublishListActivity.class);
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
		// newsPartType must be stored as an integer string, otherwise Integer.parseInt throws
		// NumberFormatException.
		startPublishListActivity(context, AppSystem.getInstance().getAppId(), Constants.getSetting("lvOnePartId"),
				Constants.getSetting("lvTwoPartId"), Integer.parseInt(Constants.getSetting("newsPartType")));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before showInputMethod, because it binds the title field that gets the
        // keyboard.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
        showInputMethod(title);
    }
    private void initView() {
    	// The audio and video starters come from the component lookup and may be null; in that
    	// case the matching toolbar entries are hidden further down.
    	mAudioRecordActivity = (IStartAudioRecordActivity) ImplerControl.getInstance()
				.getImpl(MVPAudioRecordConstants.MVPAudioRecord,
						"IStartAudioRecordActivity", null);
		mVideoRecordActivity = (IStartVideoRecordActivity) ImplerControl.getInstance()
				.getImpl(MVPVideoRecordConstants.MVPVideoRecord,
						"IStartVideoRecordActivity", null);
    	// The reflected panels may also be null, so they are only added to their layouts when
    	// present.
    	mRecordStoryView = MVPReflection.reflectRecordAudioView(PublishListActivity.this);
    	mPlayStoryView = MVPReflection.reflectPlayAudioView(PublishListActivity.this);
    	recordLayout = (RelativeLayout) findViewById(R.id.recordaudio_record);
    	playLayout = (RelativeLayout) findViewById(R.id.recordaudio_play);
    	if (mRecordStoryView != null) {
			mRecordStoryView.setRecordStoryView(R.layout.record_sound);
			// The cast requires the implementation to be a LinearLayout, otherwise it throws
			// ClassCastException.
			recordLayout.addView((LinearLayout) mRecordStoryView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}		

		if (mPlayStoryView != null) {
			mPlayStoryView.setPlayStoryView(R.layout.play_sound_view);
			playLayout.addView((LinearLayout) mPlayStoryView);
		}
        // The ids and the part type come from the extras written by startPublishListActivity;
        // onClick picks all of them up again in publish.
        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        lvOnePartId = intent.getStringExtra("lvOnePartId");
        lvTwoPartId = intent.getStringExtra("lvTwoPartId");
        newsPartType =intent.getIntExtra("newsPartType", 0);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        publishRelativeLayout = (PublishRelativeLayout) findViewById(R.id.publish_relative_layout);
        
        title = (EditText) findViewById(R.id.et_title);
        content = (EditText)findViewById(R.id.et_content);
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
        video = (ImageView) findViewById(R.id.video);
        
        label = (ImageView) findViewById(R.id.label);
        label_1 = (TextView) findViewById(R.id.label_1);
        label_2 = (TextView) findViewById(R.id.label_2);
        label_3 = (TextView) findViewById(R.id.label_3);
        label_4 = (TextView) findViewById(R.id.label_4);
        label_5 = (TextView) findViewById(R.id.label_5);

		// Without a starter the whole audio or video entry is removed (GONE), so the user cannot
		// start that flow.
		if (mAudioRecordActivity == null) {
			findViewById(R.id.radio_layout).setVisibility(View.GONE);
		}
		if (mVideoRecordActivity == null) {
			findViewById(R.id.video_layout).setVisibility(View.GONE);
		}
        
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
        
        // Keyboard show and hide are detected from this layout's size changes in onSizeChanged.
        publishRelativeLayout.setOnSizeChangedListener(this);
        
        // list feeds the grid and holds every attachment; uploadList receives the same beans;
        // imageList receives only pictures and drives the nine-picture limit and the gallery
        // extras.
        list = new ArrayList<CompressImageBean>();
        uploadList = new ArrayList<CompressImageBean>();
        imageList = new ArrayList<CompressImageBean>();
        adapter = new PublishPicAdapter(this, list,imageList,uploadList);
        gridview.setAdapter(adapter);
        // Gives the custom layout the body field to work with.
        rl_publish.setEditText(content);
        
      
    }

    @Override
    public void onClick(View v) {
    	if(image == v){
    	    // imageList counts only pictures, so an audio or video bean never uses up one of the
    	    // nine places.
    	    if(imageList.size() >= 9){
                BaseToastV.getInstance(getApplicationContext()).showToastShort(getResources().getString(R.string.str_max_num));
                return;
            }
    	    
    	    uploadType = PublishAttachType.TYPE_PIC;
    	    // Records the grid size before the chooser opens, for use by the inherited code.
    	    oldFileCount = list.size();
    	    selectDialog(1);
        }else if(radio == v){
            // Also true while flag is 1 or 2, so a recording hidden behind the keyboard still
            // blocks a second clip.
            if(hasAudioOrVideo()) {
            	BaseToastV.getInstance(getApplicationContext()).showToastShort("只能上传一个音频或视频");
                return;
            }
            uploadType = PublishAttachType.TYPE_AUD;
            oldFileCount = list.size();
            selectDialog(2);
        }else if(video == v){
            if(hasAudioOrVideo()) {
            	BaseToastV.getInstance(getApplicationContext()).showToastShort("只能上传一个音频或视频");
                return;
            }
            uploadType = PublishAttachType.TYPE_VED;
            oldFileCount = list.size();
            selectDialog(3);
        }else if(label == v){
        	showLabelPop();
        }else if(label_1 == v || label_2 == v || label_3 == v || label_4 == v || label_5 == v){
        	showDeleteDialog(v.getId());
        }else if(tv_select_new==v){
        	alertDialog.dismiss();
        	int type = (Integer) v.getTag();
        	if(1 == type){
        		showCamera();
			} else if (2 == type) {
				// Recording audio needs mounted external storage; a stored audio file does not go
				// through this check.
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					recordRadio();
				} else {
					BaseToastV.getInstance(this).showToastShort("请插入SD卡");
				}
			} else if (3 == type) {
				recordVideo();
			}
        }else if(tv_select_from_location==v){
        	alertDialog.dismiss();
        	int type = (Integer) v.getTag();
        	if(1 == type){
        		showGallery();
			} else if (2 == type) {
				showRadios();
			} else if (3 == type) {
				showVideos();
			}
        }else if(tv_ok==v){
        	alertDialog.dismiss();
        }else if(cancel==v){
            // Closes at once only when nothing was entered: no title, no body, no attachments, no
            // visible tag row and no audio panel shown or hidden under the keyboard; otherwise
            // asks first.
            if(TextUtils.isEmpty(title.getText().toString())
            		&& TextUtils.isEmpty(content.getText().toString())
            			&& list.size()<=0
                        	&& ll_label.getVisibility()!=View.VISIBLE
                                && recordLayout.getVisibility() != View.VISIBLE
				                    && flag != 1
				                        && playLayout.getVisibility() != View.VISIBLE
				                            && flag != 2){
                finish();
            }else{
                showCancelPublishDialog();
            }
        }else if(publish==v){
            // Disabled against double taps; every early return in publish and both task callbacks
            // turn it back on.
            publish.setEnabled(false);
            publish();
        }else if(title==v){
        	// Hides an open audio panel while a text field is in use; INVISIBLE keeps its space,
        	// and flag records which panel it was so it can be shown again.
        	if(recordLayout.getVisibility() == View.VISIBLE) {
				flag = 1;
				recordLayout.setVisibility(View.INVISIBLE);
			} else if (playLayout.getVisibility() == View.VISIBLE) {
				flag = 2;
				playLayout.setVisibility(View.INVISIBLE);
			}
        }else if(content==v){
        	if(recordLayout.getVisibility() == View.VISIBLE) {
				flag = 1;
				recordLayout.setVisibility(View.INVISIBLE);
			} else if (playLayout.getVisibility() == View.VISIBLE) {
				flag = 2;
				playLayout.setVisibility(View.INVISIBLE);
			}
        }
        
    }

	/**
     * 放弃编辑
     */
    private void showCancelPublishDialog() {
    	// A new dialog is built on every call; confirming stops any audio through
    	// cancleDeal(false) before the screen closes.
    	CancelPublishdialog = new Dialog(this, R.style.process_dialog);
    	View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
    	TextView tv_title = (TextView) alert.findViewById(R.id.tv_title);
    	tv_title.setText(getString(R.string.publish_back_prop_msg));
    	TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
    	tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelPublishdialog.dismiss();
			}
    	}); 
    	TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
    	tv_delete.setText("确定");
    	tv_delete.setOnClickListener(new OnClickListener() {
			@Override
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

    /**
     * 是否有音频和视频
     */
    private boolean hasAudioOrVideo(){
		// A bean of either media type in the grid is enough; the flag check then covers an audio
		// panel that is hidden but not yet saved.
		for(CompressImageBean bean :list){
			if(bean.getUploadType() == PublishAttachType.TYPE_AUD || bean.getUploadType() == PublishAttachType.TYPE_VED) {
				return true;
			}
		}
		if(flag == 1 || flag == 2) {
			return true;
		}
		return false;
    }
    
    private void publish() {
    	//1.标题内容是否已填写
    	if(TextUtils.isEmpty(title.getText().toString().trim())) {
    		BaseToastV.getInstance(this).showToastShort("请输入标题");
    		publish.setEnabled(true);
    		return;
    	}
		if(TextUtils.isEmpty(content.getText().toString().trim()) && list.size() == 0) {
			BaseToastV.getInstance(this).showToastShort("请输入内容");
			publish.setEnabled(true);
			return;
		}
    	//2图片或音视频是否正在上传
		if(!isAllCompleted()) {
			BaseToastV.getInstance(this).showToastShort("图片或音视频正在上传，请稍后发布");
			publish.setEnabled(true);
			return;
		}
    	//3.是否正在录制或播放录音
		if(recordLayout.getVisibility() == View.VISIBLE 
				|| flag == 1) {
			BaseToastV.getInstance(this).showToastShort("正在录制音频");
			publish.setEnabled(true);
			return;
		}
		// A visible or hidden play panel means the clip was not yet saved, because uploadAudio
		// hides that panel; recordType 50 is allowed through.
		if((playLayout.getVisibility() == View.VISIBLE || flag == 2)
				&& recordType != 50) {
			BaseToastV.getInstance(this).showToastShort("音频还未上传");
			publish.setEnabled(true);
			return;
		}
		PublishContentDto dto = new PublishContentDto();
		// ReqDto is an inner class, so it needs an enclosing PublishContentDto instance; the
		// ImageBean below is built the same way.
		PublishContentDto.ReqDto reqDto = new PublishContentDto().new ReqDto();
		identity = SharedPreferencesUtil.getInstance().getUserIdentity();
		orgId = SharedPreferencesUtil.getInstance().getOrgId();
		reqDto.setAppId(appId);
		reqDto.setOrgId(orgId);
		reqDto.setUserId(ContextDTO.getCurrentUserId());
		reqDto.setUserName(ContextDTO.getUserName());
		reqDto.setClientType(2);
		reqDto.setName(title.getText().toString());
		reqDto.setNewsPartId(lvTwoPartId);
		reqDto.setNewsPartParentId(lvOnePartId);
		reqDto.setHtml(content.getText().toString());
		reqDto.setIsAnonymousUser(0);
		reqDto.setNewsPartType(newsPartType);
		// 4 is the default; an uploaded audio bean changes it to 0 and an uploaded video bean to
		// 1; the video block runs second, so it wins if both are present.
		reqDto.setMediaType(4);
		reqDto.setIdentity(identity);
		// This local list hides the imageList field for the rest of the method; it holds only
		// request entries.
		List<ReqDto.ImageBean> imageList = new ArrayList<PublishContentDto.ReqDto.ImageBean>();
		if (list!=null && list.size() > 0) {
			for (CompressImageBean bean: list) {
				// Only pictures that finished uploading are sent; the first one added gets cover
				// 1.
				if(bean.getUploadType() == PublishAttachType.TYPE_PIC && bean.getUploadStatus() == UploadStatus.uploaded) {
					ReqDto.ImageBean imageBean = new PublishContentDto().new ReqDto().new ImageBean();
					// Adds width and height to the upload path, for example path P with 640 by 480
					// gives "P&widht=640&height=480"; the cover code below cuts at
					// indexOf("&widht") to get P back.
					imageBean.setImgUrl(bean.getUploadPath() + "&widht=" + bean.getWidth() + "&height=" + bean.getHeight());
					imageBean.setImgDesc(bean.getDetail() == null ? "" : bean.getDetail());
					if (imageList.size()==0)
						imageBean.setCover(1);
					imageList.add(imageBean);
				}
			}
		}

		if (mvpAudioBean != null && (mvpAudioBean.getUploadStatus() == UploadStatus.uploaded)) {
			reqDto.setMediaType(0);
			reqDto.setMediaUrl(mvpAudioBean.getUploadMVPPath());
			reqDto.setSeconds(fileSecond);
			if (imageList.size() > 0)
				reqDto.setCoverUrl(imageList.get(0).getImgUrl().substring(0,
						imageList.get(0).getImgUrl().indexOf("&widht")));
			// The media size is the local file length in bytes, and the file name is the guid
			// taken from the path.
			int mediaFileSize = (int) new File(mvpAudioBean.getLocalPath()).length();
			reqDto.setMediaFileSize(mediaFileSize);
			reqDto.setMediaFileName(mvpAudioBean.getLocalPath_guid());
		}

		if (mvpVideoBean != null && mvpVideoBean.getUploadStatus() == UploadStatus.uploaded) {
			reqDto.setMediaType(1);
			reqDto.setMediaUrl(mvpVideoBean.getUploadMVPPath());
			reqDto.setSeconds(fileSecond);
			if (imageList.size() > 0)
				reqDto.setCoverUrl(imageList.get(0).getImgUrl().substring(0,imageList.get(0).getImgUrl().indexOf("&widht")));
			else 
				reqDto.setCoverUrl(mvpVideoBean.getUploadPath());
			int mediaFileSize = (int) new File(mvpVideoBean.getLocalPath()).length();
			reqDto.setMediaFileSize(mediaFileSize);
			reqDto.setMediaFileName(mvpVideoBean.getLocalPath_guid());
		}
		reqDto.setPicList(imageList);
		reqDto.setTags(labels);
		dto.setArg(reqDto);
		mProgressDialog = new ProgressDialog(this,"正在发布……");
		mProgressDialog.show();
		// Posts of type 4 outside part type 6 go to PublishImagesTask; any post with an uploaded
		// clip, and every post in part type 6, goes to PublishAudiosOrVideosTask.
		if (dto.getArg().getMediaType() == 4 && newsPartType !=6) {
			ConcurrenceExcutor.getInstance().addTask(
					new PublishImagesTask(dto, new ICallBack<String>() {
						@Override
						public void success(boolean b) {
							mProgressDialog.dismiss();
							// success(false) keeps the screen open with a failure toast; only
							// success(true) closes it.
							if (b) {
								BaseToastV.getInstance(getApplicationContext())
										.showToastShort("发布成功");
								PublishListActivity.this.finish();
							} else {
								BaseToastV.getInstance(getApplicationContext())
										.showToastShort("发布失败");
							}
							publish.setEnabled(true);
						}

						@Override
						public void fail(String t) {
							mProgressDialog.dismiss();
							Log.e("fail::::", t);
							BaseToastV.getInstance(getApplicationContext())
									.showToastShort("发布失败");
							publish.setEnabled(true);
						}
					}));
		} else {
			ConcurrenceExcutor.getInstance().addTask(
					new PublishAudiosOrVideosTask(dto,
							new ICallBack<String>() {

								@Override
								public void success(boolean b) {
									mProgressDialog.dismiss();
									if (b) {
										BaseToastV.getInstance(
												getApplicationContext())
												.showToastShort("发布成功");
										PublishListActivity.this.finish();
									} else {
										BaseToastV.getInstance(
												getApplicationContext())
												.showToastShort("发布失败");
									}
									publish.setEnabled(true);
								}

								@Override
								public void fail(String t) {
									mProgressDialog.dismiss();
									Log.e("fail::::", t);
									BaseToastV.getInstance(
											getApplicationContext())
											.showToastShort("发布失败");
									publish.setEnabled(true);
								}
							}));
		}
	}

    private void showDeleteDialog(final int id) {
    	// The delete button's tag carries the id of the label view that was tapped, so one
    	// listener serves all five slots.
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
				// Removes by text, and List.remove(Object) drops only the first equal entry, so
				// with duplicate tags one copy stays.
				if(label_1.getId() == id) {
					labels.remove(label_1.getText().toString());
				}else if(label_2.getId() == id) {
					labels.remove(label_2.getText().toString());
				}else if(label_3.getId() == id) {
					labels.remove(label_3.getText().toString());
				}else if(label_4.getId() == id) {
					labels.remove(label_4.getText().toString());
				}else if(label_5.getId() == id) {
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
    
    protected void refreshLable() {
        // Shows slots 1 to n for n tags and leaves the rest INVISIBLE, which keeps their space;
        // saveLable caps n at 5, so no larger size reaches this method.
        if(labels.size() == 0) {
            ll_label.setVisibility(View.GONE);
        }else {
        	ll_label.setVisibility(View.VISIBLE);
        	if(labels.size() == 1) {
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
			}else if (labels.size() == 4) {
				label_1.setVisibility(View.VISIBLE);
				label_2.setVisibility(View.VISIBLE);
				label_3.setVisibility(View.VISIBLE);
				label_4.setVisibility(View.VISIBLE);
				label_5.setVisibility(View.INVISIBLE);
				label_1.setText(labels.get(0));
				label_2.setText(labels.get(1));
				label_3.setText(labels.get(2));
				label_4.setText(labels.get(3));
			}else if (labels.size() == 5) {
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
     * A stored video can only be picked while the network is up; the result comes back as
     * SELECTVIDEO.
     */
    private void showVideos() {
        if(NetUtils.isNetworkConnected(this.getApplicationContext())){
        	if(mVideoRecordActivity != null){
            	uploadType = PublishAttachType.TYPE_VED;
            	mVideoRecordActivity.startLocalVideosActivityForResult(this,SELECTVIDEO);
        	}
        }else{
            BaseToastV.getInstance(this.getApplicationContext()).showToastShort("网络连接失败");
        }
	}
    
    private void showRadios() {
    	if(mAudioRecordActivity != null){
        	// 30 marks the clip as a stored file; request code 40 is matched in onActivityResult,
        	// which opens the play panel with this type.
        	recordType = 30;
        	}
            mAudioRecordActivity.startLocalAudiosActivityForResult(this,40);
	}

    private void recordVideo() {
    	if(mVideoRecordActivity != null){
    		uploadType = PublishAttachType.TYPE_VED;
    		mVideoRecordActivity.startVideoRecordActivityForResult(this,RECORDVIDEO);
    	}
	}
	
	/**
	 * 10 marks a fresh recording before the record panel opens.
	 */
	private void recordRadio() {
    	recordType = 10;
        initRecordAndPlayView();
	}

    /**
     * 初始化录制和播放录音工具
     */
    private void initRecordAndPlayView() {
            // Uses the same init, start, pause sequence on the recorder as the re-record path in
            // cancleDeal, then registers both callbacks so stopping and playback come back to this
            // screen.
            recordLayout.setVisibility(View.VISIBLE);
            mRecordStoryView.initRecoder();
            mRecordStoryView.startRecoder();
            mRecordStoryView.pauseRecoder();
            mRecordStoryView.setRecordDeal(recordDeal);
            mPlayStoryView.setPlayDeal(playDeal);
    }
    
    private void showLabelPop() {
		// The tag button toggles: a second tap closes the window, and otherwise a new window is
		// built each time.
		if(ppWindow != null && ppWindow.isShowing()){
			ppWindow.dismiss();
			ppWindow = null;
		}else{
			initPopupWindowView();
			ppWindow.showAtLocation(label, Gravity.CENTER, 0, 0);
		}
	}
    
    
	private void initPopupWindowView() {
		RelativeLayout lablePop = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.lable_pop, null);
		ppWindow = new PopupWindow(lablePop,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ppWindow.setAnimationStyle(R.style.AnimationFade);
		// Focusable so the tag field inside the window can receive keyboard input.
		ppWindow.setFocusable(true);
		ppWindow.setOutsideTouchable(true);
		ppWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		ppWindow.update();
		et_lable = (EditText) lablePop.findViewById(R.id.et_lable);
		// Pre-fills the field with the current tags joined by one space; deleteCharAt drops the
		// trailing space, so ["a","bc"] gives "a bc", and the cursor is placed at the end.
		if(labels != null && labels.size() > 0){
			StringBuffer sb = new StringBuffer();
			for (String label : labels) {
				sb.append(label+" ");
			}
			sb.deleteCharAt(sb.length()-1);
			labels_input = sb.toString();
			et_lable.setText(labels_input);
			et_lable.setSelection(labels_input.length());
		}
		lablePop.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ppWindow.dismiss();
			}
		});
		lablePop.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before validating; the window only closes when saveLable
				// accepts the input.
				inputMethodManagerHidd(ll_publish);
				saveLable();
			}
		});
	}

    private void saveLable() {
    	labels_input = et_lable.getText().toString();
    	// Splits on runs of spaces; trailing empty parts are dropped, so "x  y " gives ["x","y"],
    	// but a leading space gives an empty first part that fails the empty check below.
    	String [] split = labels_input.split(" +");
		 labels = new ArrayList<String>();
		 if(TextUtils.isEmpty(labels_input.trim())){
			 BaseToastV.getInstance(this).showToastShort("标签不能为空");
		 }else{
			 // At most five tags of at most five characters each; any failure shows a toast and
			 // leaves the window open.
			 if(split.length <= 5){
				 for (String lable : split) {
					 if (lable.length() > 5) {
						 BaseToastV.getInstance(this).showToastShort("每个标签限5个字");
						 return;
					 }
					 if(TextUtils.isEmpty(lable.trim())){
						 BaseToastV.getInstance(this).showToastShort("标签不能为空");
						 return;
					 }else{
						 labels.add(lable);
					 }
				 }
				 refreshLable();
				 ppWindow.dismiss();
			 }else{
				 BaseToastV.getInstance(this).showToastShort("最多输入5个标签");
			 }
		 }
	}

	private void showCamera() {
        if (NetUtils.isNetworkConnected(this.getApplicationContext())) {
            uploadType = PublishAttachType.TYPE_PIC;
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	// The file name is the login user id followed by the current milliseconds, placed in
        	// the image cache; an old file with that name is deleted so the existence check in
        	// onActivityResult only finds the new photo.
        	cameraPath = FileCache.getInstance(this).getLocalFileAbsoluteName(ILoginService.getIntance().getLoginUserId()+String.valueOf(System.currentTimeMillis()) , FileEnum.IMAGE);
        	File tmpFile = new File(cameraPath);
        	if(tmpFile != null){
        		if(tmpFile.exists()){
        			tmpFile.delete();
        		}
        		Uri outputFileUri = Uri.fromFile(tmpFile);
        		// EXTRA_OUTPUT tells the camera to write the full image to cameraPath instead of
        		// returning only a thumbnail.
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        		startActivityForResult(intent, CHOOSE_CAPTURE);
        	}
        } else {
            BaseToastV.getInstance(this.getApplicationContext()).showToastShort("网络连接失败");
        }
    }

    private void showGallery() {
        if (NetUtils.isNetworkConnected(this.getApplicationContext())) {
        	uploadType = PublishAttachType.TYPE_PIC;
        	
            Intent intent = new Intent(this, SelectPicActivity.class);
            intent.putExtra("SELECT_PIC_TYPE", SELECT_PIC_TYPE_NOTICE);
            // The picker receives the pictures already chosen and the upload list so it can take
            // them into account; its result arrives as the "beans" extra.
            intent.putExtra("SELECT_PIC_URL", new ArrayList<String>());
            intent.putExtra("PUBLISH_PIC", imageList);
            intent.putExtra("UPLOAD_PIC", uploadList);
            intent.putExtra("newsPartType", newsPartType);
            
            ImageLoader.getInstance(this).clearLoad();
            startActivityForResult(intent, SELECT_PIC_TYPE_NOTICE);
        } else {
            BaseToastV.getInstance(this.getApplicationContext()).showToastShort("网络连接失败");
        }
    }

    private void selectDialog(int type) {
        if (!NetUtils.isNetworkConnected(this.getApplicationContext())) {
            BaseToastV.getInstance(this.getApplicationContext()).showToastShort("网络连接失败");
            return;
        }
        // One Dialog is reused, but a fresh view is inflated each time and the three option fields
        // are rebound; onClick identifies them by identity, so they must point at the current
        // view.
        if(alertDialog==null){
        	alertDialog = new Dialog(this, com.pelmedor.commonlib.R.style.processDialog);
        }

        View alertview = inflater.inflate(R.layout.ph_dialog_select, null);
        tv_select_new =  (TextView) alertview.findViewById(R.id.tv_select_new);
		tv_select_from_location = (TextView) alertview.findViewById(R.id.tv_select_from_location);
		tv_ok = (TextView) alertview.findViewById(R.id.tv_ok);
		if(1 == type){
			tv_select_new.setText(getResources().getString(R.string.str_camera));
			tv_select_from_location.setText(getResources().getString(R.string.str_photos));
		} else if (2 == type) {
			tv_select_new.setText(getResources().getString(R.string.str_record_radio));
			tv_select_from_location.setText(getResources().getString(R.string.str_radios));
		} else if (3 == type) {
			tv_select_new.setText(getResources().getString(R.string.str_record_video));
			tv_select_from_location.setText(getResources().getString(R.string.str_from_location));
		}
		tv_ok.setText(getResources().getString(R.string.str_cancel));
		// The type tag tells onClick which action each option starts: 1 camera or gallery, 2
		// record or stored audio, 3 record or stored video.
		tv_select_new.setTag(type);
		tv_select_from_location.setTag(type);
		tv_select_new.setOnClickListener(this);
		tv_select_from_location.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		alertDialog.setContentView(alertview);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

    }
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; a cancelled chooser leaves every list and panel unchanged.
		if(resultCode == RESULT_OK){
            //选择图片返回
			 if(requestCode == SELECT_PIC_TYPE_NOTICE){
                List<CompressImageBean> beans = (List<CompressImageBean>) intent.getSerializableExtra("beans");
                
                if(beans!=null&&beans.size()>0){
                    // Gallery beans go into all three lists, and message 1 to the inherited
                    // handler follows, as for every other new attachment.
                    list.addAll(beans);
                    uploadList.addAll(beans);
                    imageList.addAll(beans);
                    handler.sendEmptyMessage(1);
                }
                
                if(list.size() > 0){
                	gridview.setVisibility(View.VISIBLE);
                    gridview.setSelection(list.size()-1);
                    adapter.notifyDataSetChanged();
                }else{
                	gridview.setVisibility(View.GONE);
                }
            }
            //相机拍照
			else if(requestCode == CHOOSE_CAPTURE) {
            	File cameraImg = null;
            	if(cameraPath != null){
            		 cameraImg = new File(cameraPath);
            	}
            	//1.拍照成功返回
            	if(cameraImg != null && cameraImg.exists()){
            		CompressImageBean bean = new CompressImageBean();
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
                    int degree = readPictureDegree(cameraPath);
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options(); 
                    //按原图1/8尺寸解码
                    bitmapOptions.inSampleSize = 8;  
                    Bitmap cameraBitmap = BitmapFactory.decodeFile(cameraPath,bitmapOptions);
                    Bitmap newBitmap = rotaingImageView(cameraBitmap, degree);
                    try {
						// Overwrites the photo at cameraPath with the rotated, smaller bitmap, so
						// later steps read the reduced file.
						saveMyBitmap(cameraPath, newBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    compressImages(50, 2);
            	} else {
            		//2.取消拍照
            		if(intent == null) {
            			if(list.size() > 0){
                        	gridview.setVisibility(View.VISIBLE);
                        }
            			BaseToastV.getInstance(this.getApplicationContext()).showToastShort("获得照片失败");
            		} else {
            			if (intent.getData() == null) {
						    // 不返回任何uri,从照相方式返回的是这个
							String imageUrl = intent.getDataString();
							String localPath = "";
							if(imageUrl == null){
								Bundle extras = intent.getExtras();
								// Without a data string the camera's "data" extra bitmap is
								// written as a JPEG at quality 100 to a new cache file, and that
								// file becomes the bean's path.
								Bitmap bitmap = (Bitmap) extras.get("data");
								
								String tempPath = FileCache.getInstance(this).getLocalFileAbsoluteName(ILoginService.getIntance().getLoginUserId()+String.valueOf(System.currentTimeMillis()) , FileEnum.IMAGE);
								FileOutputStream fos = null;
								try {
									 fos = new FileOutputStream(tempPath);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
									bitmap.compress(CompressFormat.JPEG, 100, fos);
						 			localPath = tempPath;
						 			 CompressImageBean bean = new CompressImageBean();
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
							}else{
								Uri imageUri = Uri.parse(imageUrl);
								
								CompressImageBean bean = new CompressImageBean();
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
            			compressImages(50, 2);
            		}
            	}
            }else if (requestCode ==40 ) {
				String filepath = intent.getStringExtra("filepath");
				fileSecond = (int) intent.getLongExtra("fileSecond", 0);
				showPlayStoryView(filepath, recordType);
			}else if(requestCode==RECORDVIDEO || requestCode==SELECTVIDEO) {
				recordPath = intent.getStringExtra("filepath");
				// The length is 10 seconds when the extra is missing.
				fileSecond = (int) intent.getLongExtra("fileSecond", 10L);
        		System.out.println(recordPath+"-------------------------------");
        		if(recordPath != null){
            		mvpVideoBean = new CompressImageBean();
            		mvpVideoBean.setLocalPath(recordPath);
            		mvpVideoBean.setLocalPath_temp(recordPath);
            		// The guid is the file name after the last slash, for example "/a/b/v.mp4"
            		// gives "v.mp4"; publish sends it as the media file name.
            		mvpVideoBean.setLocalPath_guid(recordPath.substring(recordPath.lastIndexOf("/")+1));
            		mvpVideoBean.setUploadStatus(UploadStatus.pre);
            		mvpVideoBean.setUploadType(PublishAttachType.TYPE_VED);
            		mvpVideoBean.setProgress(0);
            		// Video beans go into list and uploadList only, so they never count toward the
            		// nine-picture limit.
            		list.add(mvpVideoBean);
            		uploadList.add(mvpVideoBean);
	        	}
        		if(list.size() > 0){
                	gridview.setVisibility(View.VISIBLE);
                    gridview.setSelection(list.size()-1);
                    adapter.notifyDataSetChanged();
                }else{
                	gridview.setVisibility(View.GONE);
                }
        		System.out.println("视频开始上传-------------------------");
				handler.sendEmptyMessage(1);
			}
		}
    }
    
    public void showPlayStoryView(String filepath, int recordType) {
		// Stores the type first, because cancleDeal and publish read the field later; playback is
		// stopped before the data source changes.
		this.recordType = recordType;
		mPlayStoryView.setPlayDeal(playDeal);
		mPlayStoryView.stopStory();
		audioLocalUrl = filepath;
		playLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		// 10 plays as a recording, 30 as an uploaded file, 50 as preplay; any other value keeps
		// the player's previous source type.
		if (recordType == 10) {
			mPlayStoryView.setDataSourseType(DataSourseType.record);
		} else if (recordType == 30) {
			mPlayStoryView.setDataSourseType(DataSourseType.upload);
		}else if (recordType == 50) {
			mPlayStoryView.setDataSourseType(DataSourseType.preplay);
		}
		mPlayStoryView.setDataUrl(audioLocalUrl);
		mPlayStoryView.initAudioPlayingTime();
		mPlayStoryView.initAudioLastTime();
		mPlayStoryView.startPlayStory();
	}
    /**
	 * 录音过程中点返回的处理
	 */
	private void backDeal() {
		// A recording or a stored clip asks before it is dropped; type 50 is dropped without
		// asking.
		if (recordType == 30) {
			showCancleAudioPrompt(false, getString(R.string.record_back_prop_msg));
		} else if (recordType == 10) {
			showCancleAudioPrompt(false, getString(R.string.record_back_prop_msg));
		} else if (recordType == 50) {
			cancleDeal(false);
		}
	}

	/**
	 * 上传录音
	 */
	private void uploadAudio() {
        // A new bean replaces any earlier audio bean in the field, and publish reads only that
        // field.
        mvpAudioBean = new CompressImageBean();
        mvpAudioBean.setLocalPath(audioLocalUrl);
        mvpAudioBean.setUploadStatus(UploadStatus.pre);
        mvpAudioBean.setProgress(0);
        mvpAudioBean.setUploadType(PublishAttachType.TYPE_AUD);
        mvpAudioBean.setLocalPath_guid(audioLocalUrl.substring(audioLocalUrl.lastIndexOf("/")+1));
        mvpAudioBean.setLocalPath_temp(audioLocalUrl);
        list.add(mvpAudioBean);
        uploadList.add(mvpAudioBean);

        if(list.size() > 0){
        	gridview.setVisibility(View.VISIBLE);
            gridview.setSelection(list.size()-1);
            adapter.notifyDataSetChanged();
        }else{
        	gridview.setVisibility(View.GONE);
        }
        // Message 1 to the inherited handler follows, as for other new attachments; hiding the
        // play panel afterwards clears the "not yet uploaded" block in publish.
        handler.sendEmptyMessage(1);
		mPlayStoryView.stopStory();
		playLayout.setVisibility(View.GONE);
	}

	protected void showCancleAudioPrompt(final boolean reUpload,String message) {
    	// The dialog title is always record_back_prop_msg; confirming passes reUpload on to
    	// cancleDeal.
    	Canceldialog = new Dialog(this, R.style.process_dialog);
    	View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
    	TextView tv_title = (TextView) alert.findViewById(R.id.tv_title);
    	tv_title.setText(getString(R.string.record_back_prop_msg));
    	TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
    	tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Canceldialog.dismiss();
			}
    	}); 
    	TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
    	tv_delete.setText("确定");
    	tv_delete.setOnClickListener(new OnClickListener() {
			@Override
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
		// Any playback is paused first, whatever the type.
		if(mPlayStoryView !=null && mPlayStoryView.isPlaying()){
			mPlayStoryView.pauseStory();
		}
		// For a stored clip, reUpload reopens the audio picker and otherwise the play panel is
		// hidden.
		if (recordType == 30) {
			mPlayStoryView.stopStory();
			if(reUpload){
				showRadios();
			}else{
				playLayout.setVisibility(View.GONE);
			}
		}else if (recordType == 10) {
			// For a recording, reUpload discards the take and restarts the recorder panel;
			// otherwise the recorder or the player is stopped, whichever panel is visible.
			if(reUpload) {
					mPlayStoryView.stopStory();
					playLayout.setVisibility(View.GONE);
					recordLayout.setVisibility(View.VISIBLE);
					mRecordStoryView.initRecoder();
					mRecordStoryView.startRecoder();
					mRecordStoryView.pauseRecoder();
			}else {
					if(recordLayout.getVisibility() == View.VISIBLE){
						mRecordStoryView.stopRecoder();
						recordLayout.setVisibility(View.GONE);
					}else if(playLayout.getVisibility() == View.VISIBLE){
						mPlayStoryView.stopStory();
						playLayout.setVisibility(View.GONE);
					}
			}
		}else if (recordType == 50) {
			// Type 50 only needs the play panel closed.
			if(playLayout.getVisibility() == View.VISIBLE){
				mPlayStoryView.stopStory();
				playLayout.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
        	// With an audio panel open, Back never closes the screen: type 50 is cancelled at
        	// once, other types ask first, and the key is consumed.
        	if(recordLayout.getVisibility() == View.VISIBLE
        			|| playLayout.getVisibility() == View.VISIBLE) {
        		if (recordType == 50) {
        			cancleDeal(false);
        		}else{
        			showCancleAudioPrompt(false, getString(R.string.record_back_prop_msg));
        		}
        		return true;
        	} else {
        		// Uses the same emptiness test as the cancel button; an empty form falls through
        		// to the default Back handling.
        		if(TextUtils.isEmpty(title.getText().toString())
                		&& TextUtils.isEmpty(content.getText().toString())
                			&& list.size()<=0
                            	&& ll_label.getVisibility()!=View.VISIBLE
                                    && recordLayout.getVisibility() != View.VISIBLE
    				                    && flag != 1
    				                        && playLayout.getVisibility() != View.VISIBLE
    				                            && flag != 2){
                    
                }else{
                    // The prompt is shown here and the key is consumed, so the screen stays
                    // open until the user confirms.
                    showCancelPublishDialog();
                    return true;
                }
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A shrinking height is read as the keyboard opening; equal or growing height counts as
		// hidden, including the first layout where oldh is 0, for example h 900 with oldh 1600
		// means visible.
		softInputState = SOFT_INPUT_STATE_HIDDEN;
		if (h < oldh) {
			softInputState = SOFT_INPUT_STATE_VISIBLE;
		} 
		if(softInputState == SOFT_INPUT_STATE_HIDDEN){
			// Showing the panel again is posted through mHandler instead of done here inside the
			// size callback.
			Message msg = new Message();
			msg.what=1;
			msg.arg1=softInputState;
			mHandler.sendMessage(msg);
		}else if(softInputState == SOFT_INPUT_STATE_VISIBLE){
			// When the keyboard opens, the visible audio panel is removed (GONE) and flag records
			// which one so mHandler can restore it later.
			if(recordLayout.getVisibility() == View.VISIBLE){
				flag = 1;
				recordLayout.setVisibility(View.GONE);
			}else if(playLayout.getVisibility() == View.VISIBLE){
				flag = 2;
				playLayout.setVisibility(View.GONE);
			}
		}
	}
	 /**
	  * Handles only what 1; on a hidden-keyboard message it shows the panel named by flag and sets
	  * flag back to 0.
	  */
	 private Handler mHandler = new Handler(){
	        public void handleMessage(android.os.Message msg) {
	        	switch (msg.what) {
				case 1:
					if(msg.arg1==PublishListActivity.SOFT_INPUT_STATE_HIDDEN){
						if(flag ==1){
		            		flag = 0;
		            		recordLayout.setVisibility(View.VISIBLE);
		            	}else if(flag == 2){
		            		flag = 0;
		            		playLayout.setVisibility(View.VISIBLE);
		            	}
					}else if(msg.arg1==PublishListActivity.SOFT_INPUT_STATE_VISIBLE){
						if(recordLayout.getVisibility() == View.VISIBLE){
							flag = 1 ;
							recordLayout.setVisibility(View.GONE);
						}else if(playLayout.getVisibility() == View.VISIBLE){
							flag = 2 ;
							playLayout.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
				}
	        }
	 };
    
	/**
	 * Recorder callbacks; only stop does work, moving the finished recording into the play panel.
	 */
	IRecordAudioView.RecordDeal recordDeal = new IRecordAudioView.RecordDeal() {

		@Override
		public void stop(String audioLocalUrl) {
			mPlayStoryView.stopStory();
			PublishListActivity.this.audioLocalUrl = audioLocalUrl;
			playLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
			// Only types 10 and 30 set a source type here; type 50 keeps the previous one.
			if (recordType == 10) {
				mPlayStoryView.setDataSourseType(DataSourseType.record);
			} else if (recordType == 30) {
				mPlayStoryView.setDataSourseType(com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView.DataSourseType.upload);
			}
			mPlayStoryView.setDataUrl(PublishListActivity.this.audioLocalUrl);
			mPlayStoryView.initAudioPlayingTime();
			mPlayStoryView.initAudioLastTime();
			mPlayStoryView.startPlayStory();
			// The clip length is read from the player after playback starts and is later sent by
			// publish.
			fileSecond = mPlayStoryView.getAudioTime();
		}

		@Override
		public void start() {

		}

		@Override
		public void pause() {

		}

	};
	/**
	 * Player callbacks: back goes through backDeal, save uploads the clip, and re-record and
	 * re-upload both ask before calling cancleDeal(true).
	 */
	com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView.PlayDeal playDeal = new IPlayAudioView.PlayDeal() {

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
			// The duration passed in is not used; the clip length comes from fileSecond.
			uploadAudio();
		}

		@Override
		public void reUpload() {
	        showCancleAudioPrompt(true,getString(R.string.record_back_prop_msg));
		}
	};

}
