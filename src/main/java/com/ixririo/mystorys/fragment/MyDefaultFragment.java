/*
 * Builds the "my" tab screen: a header with the user's avatar, nickname and record button, and a
 * pull-to-refresh list of story types. The list rows come from myStoryList, which this class
 * creates and which it and MyFragmentAdapter share along with the other list fields inherited from
 * MyBaseFragment. Row taps open MyStoryActivity for the matching list type, or call makeList() for
 * the last row. Long presses on custom rows open an edit dialog whose update and delete actions go
 * to mHandler as messages 2 and 3. Each message carries the tapped list position.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.mystorys.activity.MyStoryActivity;
import com.ixririo.mystorys.adapter.MyFragmentAdapter;
import com.ixririo.mystorys.view.MyStoryTypeEditDialog;
import com.ixririo.mystorys.view.RecordTypeSelectDialog;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;

public class MyDefaultFragment extends MyBaseFragment {

	//录音录像类型选择对话框
	protected RecordTypeSelectDialog dialog;
	/**
	 * Header avatar. Tapping it opens the login screen only when no user is logged in.
	 */
	protected ImageView headView;
	protected ImageView recordView;
	protected TextView userNameView;
	
	/**
	 * Hides the left and right nav areas, fills the header from UserManager's current user, and
	 * wires the list. It then loads the cached story types and falls back to the service only when
	 * the cache leaves the list empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_my, null);
		view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);
		headView = (ImageView) view.findViewById(R.id.my_fragment_heandphoto);
		userNameView = (TextView) view.findViewById(R.id.my_fragment_username);
		recordView = (ImageView) view.findViewById(R.id.my_fragment_record);
		recordTitleView = (TextView) view.findViewById(R.id.my_fragment_record_title);
		headView.setOnClickListener(this);
		recordView.setOnClickListener(this);
		// With no logged-in user, or an empty URL or nickname, the avatar and name keep their
		// layout defaults.
		UserInfo mUser = UserManager.getInstance().getUserInfo();
		if(mUser != null){
			if(!TextUtils.isEmpty(mUser.getmHeadPicUrl())){
				// The stored head-picture value is inserted into the public original-image URL
				// pattern, then loaded with rounded corners.
				String photoUri = String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, mUser.getmHeadPicUrl());
				PhotoManager.getInstance().loadPhoto(headView, photoUri, PhotoManager.DefaultPhotoType.categoryPhoto, PhotoManager.PhotoShapeType.fillet);
			}
			if(!TextUtils.isEmpty(mUser.getmNickName())){
				userNameView.setText(mUser.getmNickName());
			}
		}
		titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
		titleView.setText(getString(R.string.tab_my_ower));
		mListViewControl = (RefreshableListView) view.findViewById(R.id.tab_my_listview);
		mListView = mListViewControl.getRefreshableView();
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		myStoryList = new ArrayList<ExtPlayList>();
		mAdapter = new MyFragmentAdapter(mContext, myStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The list and adapter must exist before this call, because the size check below decides
		// whether a network fetch is needed.
		initCacheStoryTypes();
		if(myStoryList.size() == 0){
			getStoryTypesFromService();
		}
		return view;
	}
	
	/**
	 * Dispatches by view id. Any other view id that reaches this listener is ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.my_fragment_heandphoto){
			// A logged-in user tapping the avatar gets no action.
			if (ILoginService.getIntance().isUserLogin() == false) {
				// 登陆
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			}
		}else if(v.getId() == R.id.my_fragment_record){
			// The dialog is built lazily, so it must be initialised before show() or the first tap
			// would dereference null.
			initRecordTypeSelectPopup();
	        dialog.show();
		}
	}
	
	/**
	 * Creates the record-type dialog once and reuses it on later taps, since the null check skips
	 * setup when it already exists. Every button listener and the outside-click listener dismiss
	 * the dialog first.
	 */
	protected void initRecordTypeSelectPopup(){
		if(dialog == null){
			dialog = new RecordTypeSelectDialog(getActivity());
			//录音按钮
			dialog.setRecordAudioClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					dialog.dismiss();
					// Both recording buttons compare the free bytes on external storage against
					// RECORD_AVALIABLE_BYTES. They show a toast when the space is below that
					// limit.
					File root = Environment.getExternalStorageDirectory();
					// SD卡可用容量不足时提示
					if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES) {
						Toast.makeText(getActivity(),
								R.string.record_check, Toast.LENGTH_SHORT).show();
					}
				}
			});
			//上传音频按钮
			dialog.setUpLoadAudioClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					dialog.dismiss();
				}
			});
			//录像按钮
			dialog.setRecordVideoClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					dialog.dismiss();
					File root = Environment.getExternalStorageDirectory();
					// SD卡可用容量不足时提示
					if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES) {
						Toast.makeText(getActivity(),
								R.string.record_check, Toast.LENGTH_SHORT).show();
					}
				}
			});
			//上传视频按钮
			dialog.setUpLoadVideoClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					dialog.dismiss();
				}
			});
			//上传图片按钮
			dialog.setUpLoadPitureClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOutSideClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * List positions are one higher than myStoryList indexes, so position 1 reads element 0. With
	 * five items, position 1 opens myPublish, positions 2 to 4 open collect, download and recent
	 * play, and position 5 (equal to the size) calls makeList().
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int postion,
			long id) {
		super.onItemClick(parent, v, postion, id);
		// A position past the list size returns without reading the list.
		if(myStoryList == null || myStoryList.size() < postion){
			return;
		}
		// The element is read before the branch, so the makeList() row also needs a valid index.
		ExtPlayList ext = myStoryList.get(postion-1);
		// Fixed rows 1 to 4 are tested before the last-row check. With a four-item list, position
		// 4 therefore opens recent play rather than calling makeList().
		if(postion == 1){
			MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish,ext.getId(),ext.getName());
		}else if(postion == 2){
			MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCollect,ext.getId(),ext.getName());
		}else if(postion == 3){
			MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myDownload,ext.getId(),ext.getName());
		}else if(postion == 4){
			MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myRecentPlay,ext.getId(),ext.getName());
		}else if(postion == myStoryList.size()){
			makeList();
		}else{
			MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCustom,ext.getId(),ext.getName());
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			final int position, long id) {
		// The four fixed rows, the audit, special and paid-media rows and the trailing makeList()
		// row cannot be edited or deleted, so only custom types in between get the edit dialog.
		if(position == 1 || position == 2 || position == 3 || position == 4 || position == myStoryList.size()-3 || position == myStoryList.size()-2 || position == myStoryList.size()-1 || position == myStoryList.size()){
			return false;
		}
		// This local dialog shadows the record-type dialog field inside this method and its
		// listeners.
		final MyStoryTypeEditDialog dialog = new MyStoryTypeEditDialog(mContext);
		dialog.setCancleClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setUpdateClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Update is not handled here. Message 2 with the raw list position (not the
				// myStoryList index) under "position" is left to mHandler.
				Message message = new Message();
				message.what = 2;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				message.setData(bundle);
				mHandler.sendMessage(message);
				dialog.dismiss();
			}
		});
		dialog.setDeleteClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Delete asks for confirmation first. Only the positive button sends message 3
				// with the same position bundle.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.record_back_prop_title);
				builder.setMessage(getString(R.string.play_list_delete_confirm));
				builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Here the name dialog refers to the AlertDialog's DialogInterface
						// parameter, so the dismiss below closes the confirmation, not the edit
						// dialog.
						Message message = new Message();
						message.what = 3;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						message.setData(bundle);
						mHandler.sendMessage(message);
						dialog.dismiss();
					}
				});
	
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		// Gravity and enter/exit animation are set on the window before show(), so the edit dialog
		// slides in at the bottom of the screen.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); 
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		dialog.show();
		// Returns true after showing the dialog, so the long press is marked as consumed.
		return true;
	}

}
