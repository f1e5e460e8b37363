/*
 * Drives a compose-and-publish screen for a post with a title, body text, pictures, at most one
 * audio or video clip and up to five tags. Each attach button opens a two-choice dialog (capture
 * new or pick existing), and the result returns through onActivityResult, which appends
 * CompressImageBean entries to the list, uploadList and imageList fields that the grid adapter
 * also holds. Audio goes through two swappable panels: recordLayout while recording and playLayout
 * for review. The recordType value picks their behaviour, and flag remembers a panel hidden while
 * the soft keyboard is up. publish() checks the inputs, builds a PublishContentDto from the
 * uploaded beans and queues an image or media task on ConcurrenceExcutor, whose callbacks close
 * the progress dialog and finish on success.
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
import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView.PlayDeal;
import com.pelmedor.audiorecordinterface.interfaces.IRecordAudioView;
import com.pelmedor.audiorecordinterface.interfaces.IRecordAudioView.RecordDeal;
import com.pelmedor.audiorecordinterface.interfaces.IStartAudioRecordActivity;
import com.pelmedor.commonlib.R;
import com.pelmedor.videorecordinterface.constants.MVPVideoRecordConstants;
import com.pelmedor.videorecordinterface.interfaces.IStartVideoRecordActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishCardActivity extends PublishBaseActivity implements OnClickListener,OnSizeChangedListener {
	private LinearLayout ll_publish;
    private LinearLayout ll_label;
    private ScrollView scrollview;
    private MyGridView gridview;
    private EditText et_lable;
    private LinearLayout menu_list;
    
    /**
     * Kind of attachment the pending pick or capture will produce; copied into each bean that the
     * camera and gallery result paths create, so it must be set before the picker is launched.
     */
    private PublishPicView.PublishAttachType uploadType = PublishPicView.PublishAttachType.TYPE_PIC;
    
    private TextView cancel,publish;
    private ImageView image,radio,video,label;
    private TextView label_1,label_2,label_3,label_4,label_5;
    private RelativeLayout label_pop;
    /**
     * Request code for the system camera intent; onActivityResult matches it to run the capture
     * branch.
     */
    public final static int CHOOSE_CAPTURE=546;
    private RelativeLayout recordLayout,playLayout;
    private PopupWindow ppWindow;
    
    private IStartAudioRecordActivity mAudioRecordActivity;
    private IStartVideoRecordActivity mVideoRecordActivity;
    
    private String labels_input;
    private ArrayList<String> labels;
    
    private LayoutInflater inflater;
    
    private String lvOnePartId;
    private String lvTwoPartId;
    
    private String appId;
    private Dialog alertDialog;
    private TextView tv_select_new;
    private TextView tv_select_from_location;
    private TextView tv_ok;
    private String cameraPath;
    private EditText title,content;
    
    /**
     * Audio source mode shared by the panels and dialogs: 10 means a fresh recording, 30 a file
     * picked from local audio, and 50 is handled as preplay (cancel without prompting, publish
     * allowed while the play panel is open).
     */
    protected int recordType = 10;
    
    private IRecordAudioView mRecordStoryView;
    private IPlayAudioView mPlayStoryView;
    private PublishRelativeLayout publishRelativeLayout;
    /**
     * Records which audio panel was hidden while typing: 1 for the record panel, 2 for the play
     * panel, 0 for neither. Nonzero values count as an audio attachment in hasAudioOrVideo and as
     * pending work when cancelling.
     */
    private int flag;
    
    private long RECORD_AVALIABLE_BYTES = 104857600;//100M
    private MyRelativeLayout rl_publish;
    
    /**
     * Used both as the request code for SelectPicActivity and as the SELECT_PIC_TYPE extra it
     * receives.
     */
    public static final int SELECT_PIC_TYPE_NOTICE = 2;
    private String recordPath;
	private String audioLocalUrl;
    private Dialog Canceldialog;
    private Dialog CancelPublishdialog;
    private Dialog dialog;
    private ProgressDialog mProgressDialog;
    /**
     * Duration reported for the audio or video clip, sent as seconds in the publish request;
     * overwritten by whichever media result arrives last.
     */
    private int fileSecond;
    private int newsPartType;//文章类型
    
    /**
     * 选中视频
     */
    private static final int SELECTVIDEO = 817;
    /**
     * 录制视频
     */
    private static final int RECORDVIDEO = 818;
    /**
     * Values stored in softInputState and passed as arg1 to mHandler; 1 means the keyboard is
     * judged to be up, 0 that it is down.
     */
    private static final int SOFT_INPUT_STATE_VISIBLE = 1;
    private static final int SOFT_INPUT_STATE_HIDDEN = 0;
    private int softInputState;
    
    /**
     * Packs the four launch values under the extra keys that initView reads back; newsPartType
     * defaults to 0 there if it is absent.
     */
    public static void startPublishCardActivity(Context context,String appId,String lvOnePartId,String lvTwoPartId,int newsPartType){
		Intent intent = new Intent(context, PublishCardActivity.class);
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
		// Integer.parseInt throws NumberFormatException if the newsPartType setting is missing or
		// not a number, so the screen will not open in that case.
		startPublishCardActivity(context, AppSystem.getInstance().getAppId(), Constants.getSetting("lvOnePartId"),
				Constants.getSetting("lvTwoPartId"), Integer.parseInt(Constants.getSetting("newsPartType")));
	}

    /**
     * Builds the view tree and wiring in initView before calling showInputMethod on the title
     * field, because that field is looked up inside initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
        showInputMethod(title);
    }
    private boolean isFromMVP=true;
    /**
     * 初始化view
     */
    private void initView() {
    	// Looks up the optional recorder modules through ImplerControl; a null result hides the
    	// matching toolbar button further down, so the radio or video paths cannot be reached
    	// without a module.
    	mAudioRecordActivity = (IStartAudioRecordActivity)ImplerControl.getInstance().getImpl(
                MVPAudioRecordConstants.MVPAudioRecord, "IStartAudioRecordActivity", null);
		mVideoRecordActivity = (IStartVideoRecordActivity)ImplerControl.getInstance().getImpl(
                MVPVideoRecordConstants.MVPVideoRecord, "IStartVideoRecordActivity", null);
        
        mRecordStoryView = MVPReflection.reflectRecordAudioView(this);
        mPlayStoryView = MVPReflection.reflectPlayAudioView(this);
        recordLayout = (RelativeLayout) findViewById(R.id.recordaudio_record);
		playLayout = (RelativeLayout) findViewById(R.id.recordaudio_play);
		// The record and play views are added as LinearLayouts, so any implementation returned by
		// MVPReflection must extend LinearLayout or the cast fails.
		if(mRecordStoryView != null){
			mRecordStoryView.setRecordStoryView(R.layout.record_sound);
			recordLayout.addView((LinearLayout)mRecordStoryView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(mPlayStoryView != null){
			mPlayStoryView.setPlayStoryView(R.layout.play_sound_view);
			playLayout.addView((LinearLayout)mPlayStoryView);
		}
        
        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        lvOnePartId = intent.getStringExtra("lvOnePartId");
        lvTwoPartId = intent.getStringExtra("lvTwoPartId");
        newsPartType = intent.getIntExtra("newsPartType",0);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        
        
        publishRelativeLayout = (PublishRelativeLayout)findViewById(R.id.publish_relative_layout);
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
        video = (ImageView) findViewById(R.id.video);
        label = (ImageView) findViewById(R.id.label);
        label_1 = (TextView) findViewById(R.id.label_1);
        label_2 = (TextView) findViewById(R.id.label_2);
        label_3 = (TextView) findViewById(R.id.label_3);
        label_4 = (TextView) findViewById(R.id.label_4);
        label_5 = (TextView) findViewById(R.id.label_5);

        if(mAudioRecordActivity == null){
        	findViewById(R.id.radio_layout).setVisibility(View.GONE);
        }
        if(mVideoRecordActivity == null){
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
        publishRelativeLayout.setOnSizeChangedListener(this);
        // list keeps any entries it already holds, while uploadList and imageList always start
        // empty. The adapter receives all three by reference, so every later add must be followed
        // by notifyDataSetChanged on it.
        if (list==null) {
        	list = new ArrayList<CompressImageBean>();
		}
        uploadList = new ArrayList<CompressImageBean>();
        imageList = new ArrayList<CompressImageBean>();
        adapter = new PublishPicAdapter(this, list,imageList,uploadList);
        gridview.setAdapter(adapter);
        rl_publish.setEditText(content);
    }

	/**
	 * Central click dispatcher for the toolbar, the tag chips, the select-dialog entries (whose
	 * tag holds the dialog type 1, 2 or 3) and the cancel and publish buttons.
	 */
	@Override
	public void onClick(View v) {
	    if (image == v) {//选择图片
	        // Caps pictures at nine, counted from imageList, which holds pictures only; audio and
	        // video beans go to list and uploadList but not imageList.
	        if (imageList.size()>=9) {
                BaseToastV.getInstance(getApplicationContext()).showToastShort(getResources().getString(R.string.str_max_num));
            } else {
                uploadType = PublishPicView.PublishAttachType.TYPE_PIC;
                oldFileCount = list.size();
                selectDialog(1);
            }
        } else if (radio == v) {//选择音频
            // Only one audio or video may be attached: a bean of either type in list, or an audio
            // panel hidden by flag, blocks a second one.
            if(hasAudioOrVideo()){
        		BaseToastV.getInstance(getApplicationContext()).showToastShort("只能上传一个音频或视频");
        	}else{
        		uploadType = PublishPicView.PublishAttachType.TYPE_AUD;
        		oldFileCount = list.size();
        		selectDialog(2);
        	}
        } else if (video == v) {//选择视频
        	if(hasAudioOrVideo()){
        		BaseToastV.getInstance(getApplicationContext()).showToastShort("只能上传一个音频或视频");
        	}else{
        		uploadType = PublishPicView.PublishAttachType.TYPE_VED;
        		oldFileCount = list.size();
        		selectDialog(3);
        	}
        } else if (label == v) {
            showLabelPop();
        } else if (label_1 == v || label_2 == v || label_3 == v || label_4 == v || label_5 == v) {
            showDeleteDialog(v.getId());
        } else if(tv_select_new == v){
        	alertDialog.dismiss();
        	int type = (Integer)v.getTag();
        	if(1 == type){//拍照
        		showCamera();
        	}else if(2 == type){//录制语音
        		// Recording audio needs mounted external storage; the camera and video paths are
        		// not checked here.
        		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        			recordRadio();
        		}else{
        			BaseToastV.getInstance(this).showToastShort("请插入SD卡");
        		}
        	}else if(3 == type){//录制视频
        		recordVideo();
        	}
        } else if(tv_select_from_location == v){
        	alertDialog.dismiss();
        	int type = (Integer)v.getTag();
        	if(1 == type){//图库
        		showGallery();
        	}else if(2 == type){
        		showRadios();
        	}else if(3 == type){
        		showVideos();
        	}
        } else if(tv_ok == v){
        	alertDialog.dismiss();
        } else if (cancel == v) {
			// Leaves at once only when nothing would be lost: both text fields empty, no
			// attachments, no tags shown and no audio panel open or hidden by flag. Otherwise it
			// asks for confirmation. The same test appears in onKeyDown, so a change to one should
			// be made in both.
			if (TextUtils.isEmpty(title.getText().toString())
					&& TextUtils.isEmpty(content.getText().toString())
					&& list.size() <= 0
					&& ll_label.getVisibility() != View.VISIBLE
					&& recordLayout.getVisibility() != View.VISIBLE
					&& flag != 1
					&& playLayout.getVisibility() != View.VISIBLE
					&& flag != 2) {
				finish();
			} else {
				showCancelPublishDialog();
			}
        } else if (publish == v) {//发布
        	// The button stays disabled from here until publish() rejects the input or a task
        	// callback runs; this blocks a double submit while a request is in flight.
        	publish.setEnabled(false);
        	publish();
        } else if(title == v){
        	// When a text field is tapped, the open audio panel is hidden as INVISIBLE and flag
        	// records which one, so the keyboard handling can bring it back later.
        	if(recordLayout.getVisibility() == View.VISIBLE){
        		flag = 1;
        		recordLayout.setVisibility(View.INVISIBLE);
        	}else if(playLayout.getVisibility() == View.VISIBLE){
        		flag = 2;
        		playLayout.setVisibility(View.INVISIBLE);
        	}
        } else if(content == v){
        	if(recordLayout.getVisibility() == View.VISIBLE){
        		flag = 1;
        		recordLayout.setVisibility(View.INVISIBLE);
        	}else if(playLayout.getVisibility() == View.VISIBLE){
        		flag = 2;
        		playLayout.setVisibility(View.INVISIBLE);
        	}
        }
	}

	/**
	 * Confirms leaving the screen; on confirm, cancleDeal(false) stops any audio playback or
	 * recording before the activity finishes.
	 */
	private void showCancelPublishDialog() {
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
     * 判断是否有音频或视频
     */
    private boolean hasAudioOrVideo() {
		// Also reports true when flag is 1 or 2, because an audio panel hidden for the keyboard
		// still stands for an attachment in progress.
		for(CompressImageBean bean : list){
    		if(bean.getUploadType() == PublishPicView.PublishAttachType.TYPE_AUD
    				|| bean.getUploadType() == PublishPicView.PublishAttachType.TYPE_VED){
    			return true;
    		}
    	}
		if(flag == 1 || flag == 2){
			return true;
		}
		return false;
	}
    /**
     * Validation runs in a fixed order and stops at the first failure, re-enabling the publish
     * button each time. The order is: title, then text or any attachment, then at least one
     * picture, then isAllCompleted, then an open record panel, then an unsaved play panel unless
     * recordType is 50.
     */
    private void publish() {
    	if(TextUtils.isEmpty(title.getText().toString().trim())){
    		BaseToastV.getInstance(this).showToastShort("请输入标题");
        	publish.setEnabled(true);
    	}else if(TextUtils.isEmpty(content.getText().toString().trim())&&list.size() == 0){
    		BaseToastV.getInstance(this).showToastShort("请输入内容");
        	publish.setEnabled(true);
    	}else if(null == imageList || imageList.size()==0){
    		BaseToastV.getInstance(this).showToastShort("请上传图片");
        	publish.setEnabled(true);
        }else if(!isAllCompleted()){
            BaseToastV.getInstance(this).showToastShort("图片或音视频正在上传，请稍后发布");
            publish.setEnabled(true);
        } else if(recordLayout.getVisibility() == View.VISIBLE || flag == 1){
			BaseToastV.getInstance(this).showToastShort("正在录制音频");
			publish.setEnabled(true);
		}else if((playLayout.getVisibility() == View.VISIBLE || flag == 2)&&recordType != 50){
			//录制之后的页面，录制完成未保存
			BaseToastV.getInstance(this).showToastShort("音频还未上传");
			publish.setEnabled(true);
		}else{
            PublishContentDto dto = new PublishContentDto();
            // Media type 4 covers the picture-only case; the audio and video blocks below replace
            // it with 0 or 1, and since only one clip can be attached, at most one of them
            // applies.
            ReqDto reqDto = (new PublishContentDto()).new ReqDto();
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
            
            reqDto.setMediaType(4);//默认
            reqDto.setIdentity(identity);
            
            // This local imageList shadows the field of the same name; it holds only the request
            // picture entries built from uploaded picture beans.
            List<ReqDto.ImageBean> imageList = new ArrayList<>();
            if(list != null && list.size() > 0){
                for(CompressImageBean bean :list){
					if(bean.getUploadType() == PublishPicView.PublishAttachType.TYPE_PIC
							&& bean.getUploadStatus() == UploadStatus.uploaded){
						ReqDto.ImageBean imageBean = (new PublishContentDto()).new ReqDto().new ImageBean();
						// Appends the bean's width and height to the uploaded path. For example,
						// path p with 640 by 480 becomes p&widht=640&height=480, and the cover
						// code below cuts at "&widht" to get p back.
						imageBean.setImgUrl(bean.getUploadPath() + "&widht=" + bean.getWidth() + "&height=" +bean.getHeight());
						imageBean.setImgDesc(bean.getDetail() == null?"":bean.getDetail());
						// The first uploaded picture in list order is marked as the cover.
						if(imageList.size() == 0){
							imageBean.setCover(1);
						}
						imageList.add(imageBean);
					}
				}
            }
		
		// Audio is included only once its bean reports uploaded. The file size is read from the
		// local file, which gives 0 if that file no longer exists.
		if (null != mvpAudioBean && mvpAudioBean.getUploadStatus() == UploadStatus.uploaded) {
            reqDto.setMediaType(0);
            reqDto.setMediaUrl(mvpAudioBean.getUploadMVPPath());
            reqDto.setSeconds(fileSecond);
            //将图片列表中的第一个路径的&之前的内容截取出来作为封面
            if(imageList.size()>0){
            	reqDto.setCoverUrl(imageList.get(0).getImgUrl().substring(0, imageList.get(0).getImgUrl().indexOf("&widht")));
            }
            long mediaFileSize = 0l;
            File mediaFile = new File(mvpAudioBean.getLocalPath());
            mediaFileSize = mediaFile.length();
            reqDto.setMediaFileSize((int) mediaFileSize);
            reqDto.setMediaFileName(mvpAudioBean.getLocalPath_guid());
        }
		// The video cover is the first picture's bare upload path when any picture exists, and
		// otherwise the video bean's own upload path.
		if (null != mvpVideoBean && mvpVideoBean.getUploadStatus() == UploadStatus.uploaded){
            reqDto.setMediaType(1);
            reqDto.setMediaUrl(mvpVideoBean.getUploadMVPPath());
            reqDto.setSeconds(fileSecond);
            
            //将图片列表中的第一个路径的&之前的内容截取出来作为封面
            if(imageList.size()>0){
                String videoCover = imageList.get(0).getImgUrl();
                videoCover = videoCover.substring(0, videoCover.indexOf("&widht"));
                reqDto.setCoverUrl(videoCover);
            }else{
                reqDto.setCoverUrl(mvpVideoBean.getUploadPath());
			}
            
            long mediaFileSize = 0l;
            File mediaFile = new File(mvpVideoBean.getLocalPath());
            mediaFileSize = mediaFile.length();
            reqDto.setMediaFileSize((int) mediaFileSize);
            reqDto.setMediaFileName(mvpVideoBean.getLocalPath_guid());
        }
            
            reqDto.setPicList(imageList);
            reqDto.setTags(labels);
            dto.setArg(reqDto);

            mProgressDialog = new ProgressDialog(this,"正在发布……");
            mProgressDialog.show();
            // Picture-only posts go through PublishImagesTask unless newsPartType is 6; posts with
            // audio or video, and all type-6 posts, go through PublishAudiosOrVideosTask. Both
            // callbacks dismiss the progress dialog and re-enable the publish button, and only a
            // true success flag finishes the screen.
            if(dto.getArg().getMediaType() == 4&&newsPartType!=6){
            	ConcurrenceExcutor.getInstance().addTask(new PublishImagesTask(dto,new ICallBack<String>() {
                    
                    @Override
                    public void success(boolean flag) {
                    mProgressDialog.dismiss();
                   	if (flag) {
                   		BaseToastV.getInstance( PublishCardActivity.this.getApplicationContext()).showToastShort("发布成功");
                   		PublishCardActivity.this.finish();
                   	} else {
                   		BaseToastV.getInstance(PublishCardActivity.this.getApplicationContext()).showToastShort("发布失败");
                   	}
                   	PublishCardActivity.this.publish.setEnabled(true);
                    }
                    @Override
                    public void fail(String message) {
                    	mProgressDialog.dismiss();
                    	Log.e("fail::::", message);
                        BaseToastV.getInstance(PublishCardActivity.this.getApplicationContext()).showToastShort("发布失败");
                        PublishCardActivity.this.publish.setEnabled(true);
                    }
                }));
            }else{
                ConcurrenceExcutor.getInstance().addTask(new PublishAudiosOrVideosTask(dto,new ICallBack<String>() {
                    
                    @Override
                    public void success(boolean flag) {
                    mProgressDialog.dismiss();
                   	if (flag) {
                   		BaseToastV.getInstance( PublishCardActivity.this.getApplicationContext()).showToastShort("发布成功");
                   		PublishCardActivity.this.finish();
                   	} else {
                   		BaseToastV.getInstance(PublishCardActivity.this.getApplicationContext()).showToastShort("发布失败");
                   	}
                   	PublishCardActivity.this.publish.setEnabled(true);
                    }
                    @Override
                    public void fail(String message) {
                    	mProgressDialog.dismiss();
                    	Log.e("fail::::", message);
                        BaseToastV.getInstance(PublishCardActivity.this.getApplicationContext()).showToastShort("发布失败");
                        PublishCardActivity.this.publish.setEnabled(true);
                    }
                }));
            }
        }
    }
    /**
     * The tapped chip's view id is stored as the delete button's tag, so the confirm handler can
     * tell which of the five chips to drop.
     */
    private void showDeleteDialog(int view) {
    	dialog = new Dialog(this, R.style.process_dialog);
		View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
		TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
		tv_delete.setTag(view);
		tv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer)tv_delete.getTag();
				if(label_1.getId() == id){
					// Removes the first tag equal to the chip text; with duplicate tags, that is
					// the earliest one.
					labels.remove(label_1.getText().toString());
				}else if(label_2.getId() == id){
					labels.remove(label_2.getText().toString());
				}else if(label_3.getId() == id){
					labels.remove(label_3.getText().toString());
				}else if(label_4.getId() == id){
					labels.remove(label_4.getText().toString());
				}else if(label_5.getId() == id){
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
	 * Fills chips left to right from labels and hides the rest as INVISIBLE so the row keeps its
	 * spacing. For example, 2 tags show label_1 and label_2. An empty list hides the whole tag
	 * row, and more than five tags matches no branch.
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
	 * 视频
	 */
	private void showVideos() {
		if(NetUtils.isNetworkConnected(getApplicationContext())){
			if (mVideoRecordActivity != null) {
				uploadType = PublishPicView.PublishAttachType.TYPE_VED;
				mVideoRecordActivity.startLocalVideosActivityForResult(this,SELECTVIDEO);
			}
		}else{
			BaseToastV.getInstance(getApplicationContext()).showToastShort("网络连接失败");
		}
	}
	/**
	 * 音频
	 */
	private void showRadios() {
		// recordType becomes 30 so the play panel and cancel handling treat the picked file as an
		// upload; the result comes back under request code 40.
		if(mAudioRecordActivity != null){
			recordType = 30;
    	}
		mAudioRecordActivity.startLocalAudiosActivityForResult(this, 40);
	}
	/**
	 * 录制视频
	 */
	private void recordVideo() {
        // Does nothing when no video module is present; the result returns under RECORDVIDEO.
        if (mVideoRecordActivity != null) {
            uploadType = PublishPicView.PublishAttachType.TYPE_VED;
            mVideoRecordActivity.startVideoRecordActivityForResult(this,RECORDVIDEO);
        }
    }
    /**
     * 录制语音
     */
    private void recordRadio() {
        // Sets recording mode before the record panel opens, so the stop callback later shows the
        // play panel with the record data source.
        recordType = 10;
        initRecordAndPlayView();
    }

	/**
     * 标签
     */
    private void showLabelPop() {
        // Works as a toggle: a second tap while the popup is showing closes it and drops the
        // reference, so the next open builds a new popup.
        if (ppWindow != null && ppWindow.isShowing()) {
            ppWindow.dismiss();
            ppWindow = null;
        } else {
            initPopupWindowView();
            ppWindow.showAtLocation(label, Gravity.CENTER, 0, 0);
        }

    }
    private void initPopupWindowView() {
        RelativeLayout lablePop = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.lable_pop, null);
        // Uses -2 (WRAP_CONTENT) for both sizes. A background drawable is set so the outside-touch
        // and focus settings can close the popup.
        ppWindow = new PopupWindow(lablePop, -2, -2);
        ppWindow.setAnimationStyle(R.style.AnimationFade);
        ppWindow.setFocusable(true);
        ppWindow.setOutsideTouchable(true);
        ppWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        ppWindow.update();

        et_lable = (EditText) lablePop.findViewById(R.id.et_lable);
        // Pre-fills the editor with the current tags joined by single spaces. For example, tags a
        // and b give "a b " and the final deleteCharAt trims this to "a b".
        if (labels != null && labels.size() > 0) {
            StringBuffer sb;
            sb = new StringBuffer();
            for (String label : labels) {
                sb.append(label + " ");
            }
            sb.deleteCharAt(sb.length() - 1);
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
                inputMethodManagerHidd(ll_publish);
                saveLable();
            }
        });
    }

    /**
     * Tags are split on runs of spaces. For example, "a  bb c" gives a, bb and c. Leading spaces
     * or empty input yield an empty first entry, which is rejected. More than five entries, or any
     * entry longer than five characters, also shows a toast and keeps the popup open. labels is
     * replaced with a new list before this loop runs.
     */
    private void saveLable() {
        labels_input = et_lable.getText().toString();
        String[] split = labels_input.split(" +");
        labels = new ArrayList<String>();
        if (split.length <= 5) {
            for (String lable : split) {
                if (lable.length() > 5) {
                    BaseToastV.getInstance(this).showToastShort("每个标签限5个字");
                    return;
                } else if (lable.length() == 0) {
                    BaseToastV.getInstance(this).showToastShort("标签不能为空");
                    return;
                } else {
                    labels.add(lable);
                }
            }
            refreshLable();
            ppWindow.dismiss();
        } else {
            BaseToastV.getInstance(this).showToastShort("最多输入5个标签");
        }

    }
    /**
     * The camera writes a full-size picture straight to cameraPath: an image cache file named from
     * the login user id and the current time in milliseconds. Any file already at that name is
     * deleted first, so the existence check in onActivityResult only passes if the camera wrote
     * it.
     */
    private void showCamera(){
        if(NetUtils.isNetworkConnected(getApplicationContext())){
    		uploadType = PublishPicView.PublishAttachType.TYPE_PIC;
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 拍照
    		cameraPath = FileCache.getInstance(this).getLocalFileAbsoluteName(
    		ILoginService.getIntance().getLoginUserId() + String.valueOf(System.currentTimeMillis()),
    		    FileCache.FileEnum.IMAGE);
    		File tmpFile = new File(cameraPath);
    		if (tmpFile != null) {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                // 指定路径
                Uri outputFileUri = Uri.fromFile(tmpFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, CHOOSE_CAPTURE);
            }
    	}else{
    		BaseToastV.getInstance(getApplicationContext()).showToastShort("网络连接失败");
    	}

    }
    
    /**
     * Sends the current picture and upload lists so the picker can show existing choices; the
     * chosen beans come back under the "beans" extra.
     */
    private void showGallery(){
    	if(NetUtils.isNetworkConnected(getApplicationContext())){
    		uploadType = PublishPicView.PublishAttachType.TYPE_PIC;
            Intent intent = new Intent(this, SelectPicActivity.class);
            intent.putExtra("SELECT_PIC_TYPE", SELECT_PIC_TYPE_NOTICE);
            intent.putExtra("SELECT_PIC_URL", new ArrayList<Map<String, String>>());
            intent.putExtra("PUBLISH_PIC", (Serializable)imageList);
            intent.putExtra("UPLOAD_PIC", (Serializable)uploadList);
            intent.putExtra("newsPartType", newsPartType);
            ImageLoader.getInstance(this).clearLoad(); // 清理加载队列
            startActivityForResult(intent, SELECT_PIC_TYPE_NOTICE);
    	}else{
    		BaseToastV.getInstance(getApplicationContext()).showToastShort("网络连接失败");
    	}
    	
    }
    /**
     * Type 1 is picture, 2 is audio and 3 is video. The type is stored as the tag of both choice
     * views, and onClick reads it to decide which action to run. One Dialog is reused and given a
     * new content view on each call.
     */
    private void selectDialog(int type) {
    	boolean flag = NetUtils.isNetworkConnected(getApplicationContext());
		if(flag){
			if(alertDialog == null){
				alertDialog = new Dialog(this, R.style.processDialog);
			}
			View alertview = inflater.inflate(R.layout.ph_dialog_select, null);
			tv_select_new = (TextView) alertview.findViewById(R.id.tv_select_new);
			tv_select_from_location = (TextView) alertview.findViewById(R.id.tv_select_from_location);
			tv_ok = (TextView) alertview.findViewById(R.id.tv_ok);
            
			if(1 == type){
				tv_select_new.setText(getResources().getString(R.string.str_camera));
				tv_select_from_location.setText(getResources().getString(R.string.str_photos));
			}else if(2 == type){
				tv_select_new.setText(getResources().getString(R.string.str_record_radio));
				tv_select_from_location.setText(getResources().getString(R.string.str_radios));
			}else if(3 == type){
				tv_select_new.setText(getResources().getString(R.string.str_record_video));
				tv_select_from_location.setText(getResources().getString(R.string.str_from_location));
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
		}else{
			BaseToastV.getInstance(getApplicationContext()).showToastShort("网络连接失败");
		}
    }
	/**
	 * Ignores any result except RESULT_OK. After adding beans to the shared lists it refreshes the
	 * grid, scrolls to the last item and posts message 1 to the handler field for the picker and
	 * media paths, or calls compressImages for camera results.
	 */
	@SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PIC_TYPE_NOTICE) {
                List<CompressImageBean> beans = (List<CompressImageBean>) intent
                .getSerializableExtra("beans");
                // Selected pictures go into all three lists, because imageList counts toward the
                // nine-picture cap and the publish check.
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
            }else if(requestCode == CHOOSE_CAPTURE){
    			File cameraImg=null;
    			if(cameraPath!=null){
    		    	cameraImg = new File(cameraPath);
    			}
    			if (cameraImg!=null&&cameraImg.exists()) {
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
    	            // Decodes at inSampleSize 8, which is 1/8 of the width and height and so 1/64
    	            // of the pixels, then rotates by the degree read from the file and writes the
    	            // result back over the same path.
    	            int degree = readPictureDegree(cameraPath);
    	            Bitmap	photo;
    	            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    	            //8代表缩小八倍
    	            bitmapOptions.inSampleSize = 8;

    	            photo = BitmapFactory.decodeFile(cameraPath, bitmapOptions);
    				photo= rotaingImageView(photo, degree);
    				try {
    					saveMyBitmap(cameraPath, photo);
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    				compressImages(50, 2);
    			}else {
    				
    				if(intent==null){
    					BaseToastV.getInstance(getApplicationContext()).showToastShort("获得照片失败");
    				}else{
    				Uri imageUri = null;
    		        String imagePath = null;
    		        String imageUrl = null;
    				// Fallback for cameras that ignore EXTRA_OUTPUT: with no data Uri, the
    				// thumbnail Bitmap in the "data" extra is written as a quality-100 JPEG to a
    				// new cache file and attached as a picture.
    				if (intent.getData() == null) {
                    if((imageUrl = intent.getDataString())== null){
                    	Bundle extras = intent.getExtras();  
                    	
                        Bitmap bitmap = (Bitmap) extras.get("data");  
                       
                        String FileName =FileCache.getInstance(this)
				        .getLocalFileAbsoluteName(ILoginService.getIntance().getLoginUserId()+String.valueOf(System.currentTimeMillis()),
				        	    FileCache.FileEnum.IMAGE);
                        
                        FileOutputStream fos = null;  
                        try {  
                            fos = new FileOutputStream(FileName);  
                        } catch (FileNotFoundException e) {  
                            e.printStackTrace();  
                        }

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件  
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        imagePath = imageUrl = FileName;
                        
                        CompressImageBean bean = new CompressImageBean();
    		            bean.setLocalPath(imagePath);
    		            bean.setLocalPath_temp(imagePath);
    		            bean.setUploadStatus(UploadStatus.pre);
    		            bean.setUploadType(uploadType);
    		            bean.setProgress(0);
    		            list.add(bean);
    		            uploadList.add(bean);
    		            imageList.add(bean);
    		            gridview.setVisibility(View.VISIBLE);
						gridview.setSelection(list.size() - 1);
    		            adapter.notifyDataSetChanged();
                    }else {
                        imageUri = Uri.parse(imageUrl);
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
    	}else if (requestCode == 40) {//本地音频
    			// Local audio result: the duration defaults to 0 if missing, and the file opens in
    			// the play panel under the current recordType.
    			String filepath = intent.getStringExtra("filepath");
    			fileSecond = (int) intent.getLongExtra("fileSecond", 0L);
    			showPlayStoryView(filepath,recordType);
    		} else if(requestCode == RECORDVIDEO || requestCode == SELECTVIDEO){
    			recordPath = intent.getStringExtra("filepath");
    			// The duration defaults to 10 here. The guid is the path after its last slash, for
    			// example "/x/y/v.mp4" gives "v.mp4". Video beans are not added to imageList, so
    			// they do not count toward the picture cap.
    			fileSecond = (int) intent.getLongExtra("fileSecond", 10L);
    			
    			if(recordPath != null){
    				mvpVideoBean = new CompressImageBean();
    				mvpVideoBean.setLocalPath(recordPath);
    				mvpVideoBean.setLocalPath_temp(recordPath);
    				mvpVideoBean.setLocalPath_guid(recordPath.substring(recordPath.lastIndexOf("/")+1));
    				mvpVideoBean.setUploadStatus(UploadStatus.pre);
    				mvpVideoBean.setUploadType(PublishAttachType.TYPE_VED);
					mvpVideoBean.setProgress(0);
					list.add(mvpVideoBean);
					uploadList.add(mvpVideoBean);
    			}
    			if(list.size() > 0){
					gridview.setVisibility(View.VISIBLE);
					gridview.setSelection(list.size() - 1);
					adapter.notifyDataSetChanged();
				}else{
					gridview.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(1);
    		}
        }
    }
	
	/**
	 * 控制录音的布局
	 */
	private void initRecordAndPlayView() {
		// The recorder calls run in order: init, then start, then pause. The deal callbacks are
		// registered here because the stop and save events arrive through them.
		recordLayout.setVisibility(View.VISIBLE);
		mRecordStoryView.initRecoder();
		mRecordStoryView.startRecoder();
		mRecordStoryView.pauseRecoder();
		mRecordStoryView.setRecordDeal(recordDeal);
		mPlayStoryView.setPlayDeal(playDeal);
	}
	/**
	 * Sets recordType first, so the data source choice and the later cancel and back handling all
	 * follow the given mode: 10 record, 30 upload, 50 preplay.
	 */
	public void showPlayStoryView(String filepath,int recordType) {
		this.recordType = recordType;
		mPlayStoryView.setPlayDeal(playDeal);
		mPlayStoryView.stopStory();
		audioLocalUrl = filepath;
		playLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		if(recordType == 10){
			mPlayStoryView.setDataSourseType(DataSourseType.record);
		}else if(recordType == 30){
			mPlayStoryView.setDataSourseType(DataSourseType.upload);
		}else if(recordType == 50){
			mPlayStoryView.setDataSourseType(DataSourseType.preplay);
		}
		
		mPlayStoryView.setDataUrl(audioLocalUrl);
		mPlayStoryView.initAudioPlayingTime();
		mPlayStoryView.initAudioLastTime();
		mPlayStoryView.startPlayStory();
	}
	
	/**
	 * Fires when a recording ends: switches to the play panel, plays the new file, and takes
	 * fileSecond from the player's reported audio time.
	 */
	RecordDeal recordDeal = new RecordDeal() {
		
		@Override
		public void stop(String audioFilePath) {
			mPlayStoryView.stopStory();
			audioLocalUrl = audioFilePath;
			playLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
			if(recordType == 10){
				mPlayStoryView.setDataSourseType(DataSourseType.record);
        	} else if(recordType == 30){
        		mPlayStoryView.setDataSourseType(DataSourseType.upload);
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
	
	/**
	 * Back goes through backDeal. Re-record and re-upload both ask for confirmation and then call
	 * cancleDeal(true). Save attaches the current audio file; the time it receives is not used.
	 */
	PlayDeal playDeal = new PlayDeal() {
		
		@Override
		public void back() {
			backDeal();
		}
		
		@Override
		public void reRecord() {
			showCancleAudioPrompt(true,getString(R.string.record_back_prop_msg));
		}
		
		@Override
		public void save(int time) {
			uploadAudio();
		}

		@Override
		public void reUpload() {
			showCancleAudioPrompt(true,getString(R.string.record_back_prop_msg));
		}
	};
	
	/**
	 * Modes 10 and 30 ask for confirmation first, while mode 50 cancels without asking.
	 */
	private void backDeal(){
		if(recordType == 30){
			showCancleAudioPrompt(false,getString(R.string.record_back_prop_msg));
		}else if(recordType == 10){
			showCancleAudioPrompt(false,getString(R.string.record_back_prop_msg));
		}else if(recordType == 50){
			cancleDeal(false);
		}
	}
	/**
	 * Builds the audio bean from audioLocalUrl, with a guid taken as the text after the last
	 * slash. It is added to list and uploadList but not imageList, then the play panel closes.
	 */
	private void uploadAudio(){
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
			gridview.setSelection(list.size() - 1);
			adapter.notifyDataSetChanged();
		}else{
			gridview.setVisibility(View.GONE);
		}
		handler.sendEmptyMessage(1);
		mPlayStoryView.stopStory();
		playLayout.setVisibility(View.GONE);
	}
	/**
	 * 取消录音提示框
	 */
	protected void showCancleAudioPrompt(final boolean reUpload, String message) {
		// The dialog title always comes from the record_back_prop_msg resource; the message
		// argument is not read.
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
	/**
	 * Pauses any playback first, then acts by mode. In mode 30, a re-upload reopens the local
	 * audio picker, otherwise the play panel closes. In mode 10, a re-record resets the recorder
	 * in the record panel, otherwise whichever panel is open is stopped and hidden. In mode 50, an
	 * open play panel is stopped and hidden.
	 */
	@Override
	public void cancleDeal(boolean reUpload){
		if(mPlayStoryView != null && mPlayStoryView.isPlaying()){
			mPlayStoryView.pauseStory();
		}
		if(recordType == 30){
			mPlayStoryView.stopStory();
			if(reUpload){
				showRadios();//语音
			}else{
				playLayout.setVisibility(View.GONE);
			}
		}else if(recordType == 10){
			if(reUpload){
				mPlayStoryView.stopStory();
				playLayout.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				mRecordStoryView.initRecoder();
				mRecordStoryView.startRecoder();
				mRecordStoryView.pauseRecoder();
			}else{
				if(recordLayout.getVisibility() == View.VISIBLE){
					mRecordStoryView.stopRecoder();
					recordLayout.setVisibility(View.GONE);
				}else if(playLayout.getVisibility() == View.VISIBLE){
					mPlayStoryView.stopStory();
					playLayout.setVisibility(View.GONE);
				}
			}
		}else if(recordType == 50){
			if(playLayout.getVisibility() == View.VISIBLE){
				mPlayStoryView.stopStory();
				playLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returning true consumes the back key so the activity stays open while an audio panel or the
	 * leave confirmation is showing. Any other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg = true;
	   	if(KeyEvent.KEYCODE_BACK == keyCode){
	   		if(recordLayout.getVisibility() == View.VISIBLE
					|| playLayout.getVisibility() == View.VISIBLE){
	   			if(recordType == 50){
					cancleDeal(false);
				}else{
					showCancleAudioPrompt(false,getString(R.string.record_back_prop_msg));
				}
	   			return falg;
			}
	   		// With nothing to lose the empty branch lets the default back handling finish the
	   		// activity; otherwise the dialog is shown and the key is consumed.
	   		if (TextUtils.isEmpty(title.getText().toString())
					&& TextUtils.isEmpty(content.getText().toString())
					&& list.size() <= 0
					&& ll_label.getVisibility() != View.VISIBLE
					&& recordLayout.getVisibility() != View.VISIBLE
					&& flag != 1
					&& playLayout.getVisibility() != View.VISIBLE
					&& flag != 2) {
			} else {
				showCancelPublishDialog();
				return falg;
			}
	   	}
	   	falg = super.onKeyDown(keyCode, event);
	   	return falg;
	}
	
	
	/**
	 * 监听软键盘弹起与关闭
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A height below the old height means the layout shrank, which is taken as the keyboard
		// opening. Closing is routed through mHandler so the panel comes back from a queued
		// message rather than during the size change. Opening hides the panel here and records it
		// in flag.
		softInputState = SOFT_INPUT_STATE_HIDDEN;
		if(h < oldh){
			softInputState = SOFT_INPUT_STATE_VISIBLE;
		}
		if(softInputState == SOFT_INPUT_STATE_HIDDEN){
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = softInputState;
			mHandler.sendMessage(msg);
		}else{
			if(softInputState == SOFT_INPUT_STATE_VISIBLE){
				if(recordLayout.getVisibility() == View.VISIBLE){
					flag = 1;
					recordLayout.setVisibility(View.GONE);
				}else if(playLayout.getVisibility() == View.VISIBLE){
					flag = 2;
					playLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Message 1 carries the keyboard state in arg1. When the keyboard is down, it restores the
	 * panel named by flag and clears flag to 0. When it is up, it hides the open panel and records
	 * it in flag, the same way onSizeChanged does.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int softInputState = msg.arg1;
				if(softInputState == SOFT_INPUT_STATE_HIDDEN){
					if(flag == 1){
						flag = 0;
						recordLayout.setVisibility(View.VISIBLE);
					}else if(flag == 2){
						flag = 0;
						playLayout.setVisibility(View.VISIBLE);
					}
				}else if(softInputState == SOFT_INPUT_STATE_VISIBLE){
					if(recordLayout.getVisibility() == View.VISIBLE){
						flag = 1;
						recordLayout.setVisibility(View.GONE);
					}else if(playLayout.getVisibility() == View.VISIBLE){
						flag = 2;
						playLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
		
	};
}
