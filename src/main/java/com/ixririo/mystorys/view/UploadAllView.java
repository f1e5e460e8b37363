/*
 * Shows the signed-in user's round avatar and nickname above a row of buttons, each of which opens
 * a recording or upload screen. The constructor inflates the layout, makes this view the click
 * listener for all six image buttons, and looks up three recording-service implementations once.
 * Callers then call setActivity, which the local audio and local video buttons need, and
 * setUserInfo to fill the header. The setters can swap button icons or clear the background.
 * onClick sends each tap to the matching service, and a service that was not found makes its
 * buttons do nothing.
 */
package com.ixririo.mystorys.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.mystorys.util.MyPersonalPagerReflction;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.audiorecordinterface.constants.MVPAudioRecordConstants;
import com.pelmedor.audiorecordinterface.interfaces.IStartAudioRecordActivity;
import com.pelmedor.commonlib.R;
import com.pelmedor.imagetextrecordinterface.constants.MVPImageTextRecordConstants;
import com.pelmedor.imagetextrecordinterface.interfaces.IStartImageTextRecordActivity;
import com.pelmedor.videorecordinterface.constants.MVPVideoRecordConstants;
import com.pelmedor.videorecordinterface.interfaces.IStartVideoRecordActivity;

import java.util.regex.Pattern;

public class UploadAllView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;

	private ImageView mHeadIV;
	private ImageView mPictureIV;
	private TextView mNickNameTV;
	private ImageView mAudioIV;
	private ImageView mRecordIV;
	private ImageView mVideoIV;
	private ImageView mLocalVideoIV;
	/**
	 * Host activity for the local-audio and local-video pickers; it stays null until setActivity
	 * is called, and those two buttons ignore taps until then.
	 */
	private Activity activity;
	private RelativeLayout mAllRL;
	/**
	 * Each of these is looked up by module name and interface name and may be null when no
	 * implementation is registered, so every use in onClick is null-checked.
	 */
	private IStartImageTextRecordActivity imageTextRecordActivity;
	private IStartAudioRecordActivity audioRecordActivity;
	private IStartVideoRecordActivity videoRecordActivity;

	public UploadAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * The inflated layout is added as the only child of this RelativeLayout, filling its width and
	 * wrapping its height.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_upload_all, null);
		mAudioIV = (ImageView) view.findViewById(R.id.audio);
		mHeadIV = (ImageView) view.findViewById(R.id.head);
		mLocalVideoIV = (ImageView) view.findViewById(R.id.localVideo);
		mPictureIV = (ImageView) view.findViewById(R.id.picture);
		mRecordIV = (ImageView) view.findViewById(R.id.record);
		mVideoIV = (ImageView) view.findViewById(R.id.video);

		mNickNameTV = (TextView) view.findViewById(R.id.nickNameTV);
		mAllRL = (RelativeLayout) view.findViewById(R.id.all_bg);
		mAudioIV.setOnClickListener(this);
		mHeadIV.setOnClickListener(this);
		mLocalVideoIV.setOnClickListener(this);
		mPictureIV.setOnClickListener(this);
		mRecordIV.setOnClickListener(this);
		mVideoIV.setOnClickListener(this);
		imageTextRecordActivity = (IStartImageTextRecordActivity) ImplerControl.getInstance().getImpl(
				MVPImageTextRecordConstants.MVPImageTextRecord,
				"IStartImageTextRecordActivity", null);
    	audioRecordActivity = (IStartAudioRecordActivity) ImplerControl.getInstance().getImpl(
    			MVPAudioRecordConstants.MVPAudioRecord,
    			"IStartAudioRecordActivity", null);
    	videoRecordActivity = (IStartVideoRecordActivity) ImplerControl.getInstance().getImpl(
				MVPVideoRecordConstants.MVPVideoRecord,
				"IStartVideoRecordActivity", null);
		addView(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}

	/**
	 * A null user leaves the view as it is, and an empty avatar URL or nickname leaves that widget
	 * unchanged instead of clearing it.
	 */
	public void setUserInfo(UserInfo mUser) {
		if (mUser != null) {
			String hUlr = mUser.getmHeadPicUrl();
			if(!TextUtils.isEmpty(hUlr)){
			      // The source string is the regex for one literal backslash, so a path like
			      // a\b\c.png becomes a/b/c.png.
			      Pattern pp = Pattern.compile("\\\\");
			      hUlr = pp.matcher(hUlr).replaceAll("/");	
			      if (!hUlr.trim().startsWith("http://")) {
						hUlr = String.format(
								UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH,
								hUlr);
					}
			      PhotoManager.getInstance().loadPhoto(
			    		  mHeadIV, 
			    		  hUlr, 
							PhotoManager.DefaultPhotoType.headPhoto, 
							PhotoManager.PhotoShapeType.circle);		      
			}
			if(!TextUtils.isEmpty(mUser.getmNickName())){
			      mNickNameTV.setText(mUser.getmNickName());
			}

		}
	}
	/**
	 * View.setBackground exists only from API 16, so the lint check is suppressed for this call.
	 */
	@SuppressLint("NewApi")
	public void setBgToNULL(){
		mAllRL.setBackground(null);
	}

	public void setAudioRes(int resId){
		mAudioIV.setImageResource(resId);
	}
	
	public void seHeadRes(int resId){
		mHeadIV.setImageResource(resId);
	}
	public void setLocalVideoRes(int resId){
		mLocalVideoIV.setImageResource(resId);
	}
	public void setPictureRes(int resId){
		mPictureIV.setImageResource(resId);
	}
	
	public void setRecordRes(int resId){
		mRecordIV.setImageResource(resId);
	}
	
	public void setVideoRes(int resId){
		mVideoIV.setImageResource(resId);
	}
	@Override
	public void onClick(View v) {
		// Ids are compared in an if chain, so a view with an unmatched id does nothing.
		if (v.getId() == R.id.audio) {
			if(audioRecordActivity!=null){
				if (activity != null) {
					audioRecordActivity.startLocalAudiosActivity(activity);
				}
			}
		} else if (v.getId() == R.id.head) {
			// A logged-in user goes to their own page using the cached user info. Otherwise the
			// login screen opens, which requires this view's context to be an Activity.
			if (ILoginService.getIntance().isUserLogin()) {
				MyPersonalPagerReflction.gotoMyPager(mContext,
						ILoginService.getIntance().getLastUserId(),
		UserManager.getInstance().getUserInfo().getmName(),
		UserManager.getInstance().getUserInfo().getmHeadPicUrl(),
		"", AppSystem.getInstance().getAppId());
			} else {
				((Activity) mContext).startActivity(new Intent(((Activity) mContext ), LoginActivity.class));
			}

		} else if (v.getId() == R.id.localVideo) {
			if(videoRecordActivity!=null){
				if (activity != null) {
					videoRecordActivity.startLocalVideosActivity(activity);
				}
			}
		} else if (v.getId() == R.id.picture) {
			if(imageTextRecordActivity!=null){
				// The picture button passes true to the image-text recorder, while the record and
				// video buttons start their recorders from the view's own context.
				imageTextRecordActivity.startImageTextRecordActivity(mContext, true);
			}
		} else if (v.getId() == R.id.record) {
			if(audioRecordActivity!=null){
				audioRecordActivity.startAudioRecordActivity(mContext);
			}
		} else if (v.getId() == R.id.video) {
			if(videoRecordActivity!=null){
				videoRecordActivity.startVideoRecordActivity(mContext);
			}
		}
	}

}
