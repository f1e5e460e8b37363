/*
 * Shows the stories created under the login service's last user id in a pull-to-refresh list, with
 * local, not-yet-uploaded drafts first and uploaded stories after them, and lets the user play,
 * pause or resume uploads, delete, edit or move them. The list is rebuilt from the local database
 * by initCacheData. Server pages from getDataFromService are written into that database first, and
 * initCacheData then rebuilds the list from it. Database change notices, delayed login-sync polls
 * and server delete confirmations all arrive as MyHandler messages, which end in a reload or a
 * list removal. mUploadList and mUploadHashMaps are shared with the adapter, so they are changed
 * in place and never replaced.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.mystorys.adapter.MySpeakStoryAdapter;
import com.ixririo.mystorys.netapi.DeleteMyRecordStoryAPI;
import com.ixririo.mystorys.view.StoryMoveDialog;
import com.ixririo.mystorys.view.StoryOperateDialog;
import com.ixririo.publiccomponent.ad.model.TurnCategoryStoryDTO;
import com.ixririo.publiccomponent.db.BBSDatabase;
import com.ixririo.publiccomponent.db.ImageDBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.db.RecommendedDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.filetransfer.TransferManager;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netapi.GetStoryListAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.view.RichEditText;
import com.pelmedor.audioplayinterface.constants.MVPAudioPlayConstants;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.audioplayinterface.interfaces.IStartAudioPlay;
import com.pelmedor.commonlib.R;
import com.pelmedor.imagetextshowinterface.constants.MVPImageTextShowConstants;
import com.pelmedor.imagetextshowinterface.interfaces.IImageTextShow;
import com.pelmedor.videoplayinterface.constants.MVPVideoPlayConstants;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;
import com.pelmedor.videoplayinterface.interfaces.IStartVideoPlayActivity;
import com.pelmedor.videoplayinterface.interfaces.IVideoPlayControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own pull listener, item-click listener and long-click listener. Pull down
 * reloads the first page, and pull up fetches the next one.
 */
public class MyStoryFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private RefreshableListView mListViewControl;
	private ListView mListView;
	private MySpeakStoryAdapter mAdapter;
	private MySpeakStorysDBService dbSpeak;
	private ImageDBService dbImage;
	private List<MyUploadStoryDTO> mUploadList;
	private TextView mEmtpyView;
	private Handler mHandler;
	private IImageTextShow imageTextShow;
	private IAudioPlayControl audioPlayControl;
	private IStartAudioPlay startAudioPlay;
	private IVideoPlayControl videoPlayControl;
	private IStartVideoPlayActivity startVideoPlayActivity;
	/**
	 * Static, so all instances share it. onPause sets it true and initCacheData sets it false, so
	 * onResume reloads only if a pause has happened since the last load.
	 */
	private static boolean reFreshing = true;
	/**
	 * Message codes handled by MyHandler.
	 */
	private static final int PLAYLISTUPDATE = 7;
	private static final int MSG_SYNC = 8;
	private static final int MSG_GET_NET = 9;
	private static final int MSG_SYNC_WAITING = 10;
	private static final int DELETE_STORY_SUCESS = 6;
	private StoryOperateDialog mStoryDialog;
	private StoryMoveDialog moveDialog;
	/**
	 * Maps story id to item and is handed to the adapter. Because it is keyed by getId, an id
	 * loaded again replaces the older object.
	 */
	private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;
	/**
	 * Set by the last long press and read later by the operate dialog's callbacks, deleteMyStory
	 * and AddToOtherPlayList, so it must be assigned before any of them run.
	 */
	private MyUploadStoryDTO myOperateStory;
	/**
	 * Posts PLAYLISTUPDATE rather than reloading directly, so the reload runs in MyHandler. It is
	 * registered in onCreateView and unregistered in onDestroyView.
	 */
	private BBSDatabase.DBObserver mPlaylistObserver = new BBSDatabase.DBObserver() {

		@Override
		public void onChange() {
			mHandler.sendEmptyMessage(PLAYLISTUPDATE);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbSpeak = new MySpeakStorysDBService(getActivity());
		dbImage = new ImageDBService(getActivity());
		// The no-argument Handler binds to the looper of the thread running onCreate.
		mHandler = new MyHandler();
		// Created here, before onCreateView, because the adapter is built on these same instances
		// and keeps them.
		mUploadList = new ArrayList<MyUploadStoryDTO>();
		mUploadHashMaps = new HashMap<String, MyUploadStoryDTO>();
		forceRefresh();
		// Looks up the image-text, audio and video implementations by name. Any of them may come
		// back null, and onItemClick checks each one before using it.
		imageTextShow = (IImageTextShow) ImplerControl.getInstance()
				.getImpl(MVPImageTextShowConstants.MVPImageTextShow, "IImageTextShow", null);
		audioPlayControl = (IAudioPlayControl)ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IAudioPlayControl", null);
		startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
		videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IVideoPlayControl", null);
		startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_story, null);
		mListViewControl = (RefreshableListView) view.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		// BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh through the listener set next.
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mEmtpyView = (TextView)view.findViewById(R.id.empty);
		mEmtpyView.setText(R.string.talk_story_empty);
		mListView.setEmptyView(mEmtpyView);
		mAdapter = new MySpeakStoryAdapter(getActivity(), mUploadList,mUploadHashMaps);
		// progress handles a tap on an item's upload control, and refresh asks for a reload from
		// the database.
		mAdapter.setClickDeal(new MySpeakStoryAdapter.ClickDeal() {

			@Override
			public void progress(MyUploadStoryDTO myUpload) {
				// A told status of 1 means the item is uploading, so a tap pauses it and marks it
				// 2, as pauseUpload stores it. Any other status goes through validation and then
				// resumes the upload.
				if (myUpload.getToldStatus() == 1) {
					TransferManager.getInstance(getActivity()).pauseUpload(myUpload.getId());
					myUpload.setStatus(2);
					myUpload.setToldStatus(2);
					mAdapter.notifyDataSetChanged();;
				} else {
					checkNameAndType(myUpload);
				}
			}

			@Override
			public void refresh() {
				initCacheData();
				
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		// Shows the cached rows at once. The request below runs only when CacheRefreshManager
		// reports that the cache needs a refresh, and it replaces the uploaded rows with the 20
		// newest by submit time.
		initCacheData();// 缓存
		if (CacheRefreshManager.getInstance().needRefresh__MyPublishStorys()) {
			getDataFromService(StoryUtil.StorySortID.submittime.value(), 20, null, null, true);
		}
		BBSDatabase.registPlayListObserve(mPlaylistObserver);
		return view;
	}
	
	/**
	 * Rebuilds mUploadList from the database: un-uploaded drafts first, then uploaded stories.
	 * Local cover image bytes are loaded only for the drafts. Clearing reFreshing here stops
	 * onResume from reloading again until the next pause.
	 */
	private void initCacheData() {
		reFreshing = false;
		mUploadList.clear();
		String userId = ILoginService.getIntance().getLastUserId();
		if (TextUtils.isEmpty(userId)) {
			userId = ILoginService.getIntance().getLastUserId();
		}
		List<MyUploadStoryDTO> unDtos = dbSpeak.queryUnUploadSpeakStorys(userId);
		List<MyUploadStoryDTO> dtos = dbSpeak.queryUploadedSpeakStorys(userId);
		if (unDtos != null && unDtos.size()>0) {
			mUploadList.addAll(unDtos);
		} 
		if (dtos != null && dtos.size() > 0){
			mUploadList.addAll(dtos);
		}
		// With no items, visibility is left as it is, and the empty view set in onCreateView shows
		// instead.
		if (mUploadList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			if (unDtos != null && unDtos.size()>0) {
				mAdapter.setLocalImageBytes(dbImage.getImageCache(unDtos));
			}
			for (MyUploadStoryDTO dto : mUploadList) {
				// An id seen again replaces the older object, so the adapter's map points at the
				// item now in the list.
				if (mUploadHashMaps.containsKey(dto.getId())) {
					mUploadHashMaps.remove(dto.getId());
				}
				mUploadHashMaps.put(dto.getId(), dto);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Fetches one page of the user's stories. When isNew is true, the uploaded rows are deleted
	 * before the page is inserted, so the page replaces the cache. When it is false, the page
	 * after lastId is added to it. With no network, a toast is shown and the refresh indicator is
	 * stopped. The callback calls onRefreshComplete whether the request succeeds or fails.
	 */
	private void getDataFromService(int sortBy, int count, String lastId, List<String> categoryIds, final boolean isNew) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
		} else {
			CacheRefreshManager.getInstance().refresh_PublishStorys();
			mListViewControl.setRefreshing();
			List<String> creatorIds = new ArrayList<String>();
			// Limits the result to stories created by the last user id.
			creatorIds.add(ILoginService.getIntance().getLastUserId());
			GetStoryListAPI api = new GetStoryListAPI(AppSystem.getInstance().getAppId(), sortBy, false, count, lastId, categoryIds, creatorIds);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if (response != null && response.getStatus()) {
						String userId = ILoginService.getIntance().getLastUserId();
						GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse) response;
						List<CategoryStoryResponseDTO> dtos = resp.getStoryList();
						// Copies picture URLs from matching recommended rows onto the fetched
						// stories before they are stored.
						updateRecommend(dtos);
						if (isNew) {
							dbSpeak.deleteUploadedSpeakStorys(userId);
						} 
						if (dtos != null && dtos.size() > 0) {
							// Clears the adapter's local image bytes and drops cached images for
							// the returned ids, so covers come from the fetched data.
							mAdapter.setLocalImageBytes(null);
							for (CategoryStoryResponseDTO d : dtos) {
								dbImage.deleteImageCache(d.getId());
							}
							dbSpeak.insertUploadedSpeakStorys(userId, dtos);
						} else {
							// An empty first page hides the list. initCacheData below shows it
							// again only if local drafts remain.
							if (isNew) {
								mListView.setVisibility(View.GONE);
							}
						}
						initCacheData();
					}
					mListViewControl.onRefreshComplete();
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	
	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows take the first positions and are subtracted to get the list index. For
		// example, with one header, position 3 maps to mUploadList index 2.
		if (position < mListView.getHeaderViewsCount()) {
			return;
		}
		int tempPosition = position - mListView.getHeaderViewsCount();
		final MyUploadStoryDTO dto = mUploadList.get(tempPosition);
		UserInfo user = UserManager.getInstance().getUserInfo();
		if (dto != null) {
			if (user != null) {
				dto.setCreatorNickName(user.getmNickName());
			}
			// The tapped story's media record, read before the pay check and handed to whichever
			// player opens it.
			final MediaDTO mediaDTO = dbSpeak.queryUploadedSpeakStorys(
					ILoginService.getIntance().getLastUserId(), dto.getId());
			// The callback runs only when PayManager calls sucess. Media type 0 opens the audio
			// player, 1 the video player and 2 the image-text viewer. Any other type shows a
			// not-supported toast.
			PayManager.getInstance().storyPlayDeal(getActivity(), dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {
				
				@Override
				public void sucess() {
					if (dto.getMediaType() == 0) {
						if (audioPlayControl != null && startAudioPlay != null) {
							// For an uploaded story, all of the user's uploaded media of the same
							// type becomes the play queue. A local story is instead marked
							// noOperate.
							if (!dto.isLocal()) {
								List<MediaDTO> dtos = dbSpeak.queryUploadedSpeakStorys(
										ILoginService.getIntance().getLastUserId(),dto.getMediaType());
								audioPlayControl.setPlayMedias(dtos);
							}else{
								mediaDTO.setOperateType(MediaOperateType.noOperate);
							}
							audioPlayControl.setCurrentPlayMedia(mediaDTO);
							startAudioPlay.startAudioPlayActivity(getActivity());
						}
					} else if (dto.getMediaType() == 1) {
						if (videoPlayControl != null && startVideoPlayActivity != null) {
							if (!dto.isLocal()) {
								List<MediaDTO> dtos = dbSpeak.queryUploadedSpeakStorys(
										ILoginService.getIntance().getLastUserId(),dto.getMediaType());
								videoPlayControl.setPlayMedias(dtos);
							}else{
								mediaDTO.setOperateType(MediaOperateType.noOperate);
							}
							startVideoPlayActivity.startVideoPlayActivity(getActivity(), mediaDTO, VideoPlayMode.COMBINE);
						}
					} else if (dto.getMediaType() == 2) {
						if (imageTextShow != null) {
							if (dto.isLocal()) {
								mediaDTO.setOperateType(MediaOperateType.noOperate);
							}
							imageTextShow.startImageTextShowActivity(getActivity(), mediaDTO);
						}
					} else {
						Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_SHORT).show();
					}
				}
			}, false);
			
		}
		
	}
	
	
	@Override
	public void onResume() {
		// Reloads only after a pause. If the login user id is set and differs from the last user
		// id, the spinner is shown and MSG_SYNC_WAITING is posted after 5000 ms to poll until they
		// match.
		if (reFreshing) {
			initCacheData();
			String userId = ILoginService.getIntance().getLoginUserId();
			if (!TextUtils.isEmpty(userId) &&
					!userId.equals(ILoginService.getIntance().getLastUserId())) {
				mListViewControl.setRefreshing();
				Message msg = new Message();
				msg.what= MSG_SYNC_WAITING;
				mHandler.sendMessageDelayed(msg, 5000);
			} 
			
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		reFreshing = true;
		super.onPause();
	}


	@Override
	public void onDestroyView() {
		// Unregisters the observer and drops queued messages so a late reload does not touch views
		// that are gone.
		BBSDatabase.unregistPlayListObserve(mPlaylistObserver);
		mHandler.removeMessages(PLAYLISTUPDATE);
        mHandler.removeMessages(MSG_GET_NET);
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(DELETE_STORY_SUCESS);
        mAdapter.cancelListener();
		super.onDestroyView();
	}

	/**
	 * After network validation for the "upload_story" tag succeeds and a user is logged in, stamps
	 * the story with the current nickname and the last user id when the nickname differs from the
	 * story's. An empty nickname only shows a toast, and nothing else is started here.
	 */
	public void uploadStory(final StoryExpandDTO story) {
		NetValidDialog.netValid(getActivity(), "upload_story", new NetValidDialog.NetValid() {
			
			@Override
			public void netValid(String transfer, boolean successed) {
				if ("upload_story".equals(transfer) && successed && ILoginService.getIntance().isUserLogin()) {
					String nickName = null;
					UserInfo user = UserManager.getInstance().getUserInfo();
					if (user != null) {
						nickName = user.getmNickName();
					}
					if (TextUtils.isEmpty(nickName)) {
						Toast.makeText(getActivity(), R.string.nick_name_check, Toast.LENGTH_SHORT).show();
					} else if (!nickName.equals(story.getCreatorNickName())) { 
						String userId = ILoginService.getIntance().getLastUserId();
						story.setCreatorNickName(nickName);
						story.setCreatorId(userId);
					}
				}
			}
		});
	
	}

	public static void forceRefresh() {
	}
	
	/**
	 * Skips the adapter update when the fragment is no longer added, as when a server reply
	 * arrives after it is detached.
	 */
	private void notifyDataSetChanged() {
		if (isAdded()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the first page of 20 by submit time, replacing the cached uploaded rows.
		getDataFromService(StoryUtil.StorySortID.submittime.value(), 20, null, null, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lastId = null;
		// Scans from the top for the first id without the "ITOLD_" prefix and uses it as the
		// paging cursor: uploaded items are listed oldest first, after the local, not-yet-uploaded
		// ones, which carry that prefix and are skipped. If every item has the prefix, lastId
		// stays null.
		if (mUploadList.size() > 0) {
			for (int i = 0;i<mUploadList.size();i++) {
				String id = mUploadList.get(i).getId();
				if (!id.startsWith("ITOLD_")) {
					lastId = id;
					break;
				}
			}
		}
		// isNew is false, so the rows already stored are kept and this page is added.
		getDataFromService(StoryUtil.StorySortID.submittime.value(), 20, lastId, null, false);
	}
	
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMyStory();
			}
		});
		builder.show();
	}
	
	/**
	 * Takes one of three paths. A story in neither table is only removed from the list. An id with
	 * the "ITOLD_" prefix is a local draft: it is removed from the list, its upload is cancelled
	 * and its draft row is deleted by told id. Any other story is deleted on the server, and the
	 * database and list change only when DELETE_STORY_SUCESS arrives. In all three cases the play
	 * list fragment is then told to reload.
	 */
	private void deleteMyStory() {
		String userId = ILoginService.getIntance().getLastUserId();
		MyUploadStoryDTO unUpLoadDto = dbSpeak.queryUnUploadSpeakStory(userId, myOperateStory.getId());
		MyUploadStoryDTO upLoadDto = dbSpeak.queryUploadedSpeakStory(userId, myOperateStory.getId());
		if (unUpLoadDto == null && upLoadDto == null) {
			mUploadList.remove(myOperateStory);
			notifyDataSetChanged();
		} else if (myOperateStory.getId().startsWith("ITOLD_")) {
			mUploadList.remove(myOperateStory);
			notifyDataSetChanged();
			TransferManager.getInstance(getActivity()).cancelUpload(myOperateStory.getId());
			dbSpeak.deleteUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), myOperateStory.getToldID());
		} else {
			deleteStoryFromServer(myOperateStory);
		}
		reSetPlayList(myOperateStory, false);
		MyPlayListFragment.forceRefreshLocal();
	}
	
	private void reSetPlayList(MyUploadStoryDTO myOperateStory,boolean isNext) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position < mListView.getHeaderViewsCount()) {
			return false;
		}
		int index = position - mListView.getHeaderViewsCount();
		// A position past the last item returns false, so no dialog opens.
		if (index > mUploadList.size() -1) {
			return false;
		}
		myOperateStory = mUploadList.get(index);
		// A story with status 1 through 6 has its transfer paused by told id before the dialog
		// opens. Status 0 and 7 or above are left as they are.
		if (myOperateStory.getStatus() > 0
				&& myOperateStory.getStatus() < 7) {
			TransferManager.getInstance(getActivity()).pauseUpload(myOperateStory.getToldID());
		}
		// Built once and reused. Its callbacks read myOperateStory when a button is clicked, so
		// they act on the latest long-pressed item.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			mStoryDialog.controlEditButtonShow(true);
			mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {
				
				@Override
				public void share() {
				}
				
				@Override
				public void edit() {
					// Edit opens no editor here. If the image-count check fails it shows a toast,
					// otherwise it scrolls the list to the top.
					if (!RichEditText.checkImgeNumber(myOperateStory.getHtml())) {
						Toast.makeText(getActivity(), R.string.pic_had_too_many, Toast.LENGTH_SHORT).show();
					} else {
						if (mAdapter.getCount() > 0) {
							mListView.setSelection(0);
						}
					}
					mStoryDialog.dismiss();
				}
				
				@Override
				public void delete() {
					showDeleteDialog();
					mStoryDialog.dismiss();
				}
				
				@Override
				public void cancle() {
					mStoryDialog.cancel();
				}

				@Override
				public void addTo() {
					AddToOtherPlayList();
					mStoryDialog.dismiss();
				}
 			});
		}
		Window window = mStoryDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		// Local stories cannot be added to another play list, so the add-to button is hidden for
		// them.
		if (myOperateStory.isLocal()) {
			mStoryDialog.controlAddToButtonShow(false);
		} else {
			mStoryDialog.controlAddToButtonShow(true);
		}
		mStoryDialog.show();
		return true;
	}


	/**
	 * The move dialog is reused. The story is set and the dialog refreshed on every call, so it
	 * shows the current item.
	 */
	private void AddToOtherPlayList() {
		if (moveDialog == null) {
			moveDialog = new StoryMoveDialog(getActivity());
		}
		moveDialog.setStoryExpandDTO(myOperateStory);
		moveDialog.forseRefresh();
		moveDialog.show();
	}

	/**
	 * Returns early until the adapter exists, that is, before onCreateView has run. Three of the
	 * codes simply reload from the database. DELETE_STORY_SUCESS removes the story from both
	 * tables and the list. MSG_SYNC_WAITING posts itself again every 5000 ms while the login id
	 * and the last user id differ, then stops the spinner and reloads.
	 */
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mAdapter == null) {
				return;
			}
			switch (msg.what) {
			
			case DELETE_STORY_SUCESS:
				MyUploadStoryDTO story = (MyUploadStoryDTO) msg.obj;
				dbSpeak.deleteUploadedSpeakStory(ILoginService.getIntance().getLastUserId(), story.getId());
				dbSpeak.deleteUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), story.getId());
				mUploadList.remove(story);
				notifyDataSetChanged();
				Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				break;
			case PLAYLISTUPDATE:
				initCacheData();
				break;
				
			case MSG_GET_NET:
				initCacheData();
				break;
			case MSG_SYNC:
				initCacheData();
				break;
			case MSG_SYNC_WAITING:
				String userId = ILoginService.getIntance().getLoginUserId();
				if (!TextUtils.isEmpty(userId) &&
						!userId.equals(ILoginService.getIntance().getLastUserId())) {
					// Drops any queued copy first so only one poll is pending at a time.
					mHandler.removeMessages(MSG_SYNC_WAITING);
					Message msg1 = new Message();
					msg1.what= MSG_SYNC_WAITING;
					mHandler.sendMessageDelayed(msg1, 5000);
				} else {
					mListViewControl.onRefreshComplete();
					mHandler.removeMessages(MSG_SYNC_WAITING);
					initCacheData();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * On success, posts DELETE_STORY_SUCESS so the database and list changes happen in MyHandler,
	 * and removes the id from the list returned by TransferManager.getUploadList. On failure,
	 * shows the server's message if the fragment still has an activity.
	 */
	private void deleteStoryFromServer(final StoryExpandDTO story) {
		DeleteMyRecordStoryAPI api = new DeleteMyRecordStoryAPI(story.getId());
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null && response.getStatus()) {
					Message msg = Message.obtain();
					msg.obj = story;
					msg.what = DELETE_STORY_SUCESS;
					mHandler.sendMessage(msg);
					List<String> uploadList = TransferManager.getInstance(getActivity()).getUploadList();
					if (uploadList.contains(story.getId())) {
						uploadList.remove(story.getId());
					}
				} else {
					Context context = getActivity();
					if (context != null) {
						Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		BBStoryRestClient.execute(api);
	}
	
	/**
	 * Checks a story before resuming its upload. The name counts as empty when it is blank or
	 * starts with "Record_". The check fails when the name is empty, the category is empty, or
	 * audio, HTML and cover are all missing. For example, "Record_01" with a category set fails on
	 * the name and shows the picture-name message for type 2. If the check passes and resumeUpload
	 * starts the transfer, both status fields become 1, which progress treats as uploading.
	 */
	private void checkNameAndType(MyUploadStoryDTO myUpload) {
		boolean isNameEmpty =  TextUtils.isEmpty(myUpload.getName()) || myUpload.getName().startsWith("Record_");
		boolean isCategoryEmpty = TextUtils.isEmpty(myUpload.getCategoryId());
		// Audio counts as present if either the remote media URL or the local audio path is set.
		boolean isAudioEmpty = TextUtils.isEmpty(myUpload.getMediaUrl()) && TextUtils.isEmpty(myUpload.getToldLocalAdudioUrl());
		boolean isContentEmpty = TextUtils.isEmpty(myUpload.getHtml());
		boolean isCoverEmpty = TextUtils.isEmpty(myUpload.getToldLocalHealUrl());
		if (isNameEmpty || isCategoryEmpty || (isAudioEmpty && isContentEmpty && isCoverEmpty)) {
			if (myUpload.getMediaType() == 2) {
				String mes;
				if (isNameEmpty) {
					mes = this.getString(R.string.save_story_error_picture_name);
				} else if (isCategoryEmpty) {
					mes = this.getString(R.string.save_story_picture_error_nameorcategory);
				} else if (isContentEmpty && isCoverEmpty) {
					mes = this.getString(R.string.save_story_error_head_or_content);
				} else {
					mes = this.getString(R.string.encourage_faild);
				}
				Toast.makeText(getActivity(), mes, Toast.LENGTH_SHORT).show();
			} else if (myUpload.getMediaType() == 0) {
				Toast.makeText(getActivity(), R.string.save_story_error_nameorcategory, Toast.LENGTH_SHORT).show();
				String mes;
				if (isNameEmpty) {
					mes = this.getString(R.string.save_story_error_name);
				} else if (isCategoryEmpty) {
					mes = this.getString(R.string.save_story_error_category);
				} else if (isAudioEmpty && isContentEmpty) {
					mes = this.getString(R.string.save_story_error);
				} else {
					mes = this.getString(R.string.encourage_faild);
				}
				Toast.makeText(getActivity(), mes, Toast.LENGTH_SHORT).show();
			} else if (myUpload.getMediaType() == 1) {
				Toast.makeText(getActivity(), R.string.save_story_error_nameorcategory, Toast.LENGTH_SHORT).show();
			} 
		} else {
			boolean isStart = TransferManager.getInstance(getActivity()).resumeUpload(myUpload.getId());
			if (isStart) {
				myUpload.setStatus(1);
				myUpload.setToldStatus(1);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Compares every recommended row with every fetched story by id and copies a non-null picture
	 * URL onto each match, so the stored row keeps it. The list is changed in place and the same
	 * list is returned.
	 */
	private List<CategoryStoryResponseDTO> updateRecommend(List<CategoryStoryResponseDTO> dtos) {
		RecommendedDBService dbRecommend = new RecommendedDBService(getActivity());
		List<TurnCategoryStoryDTO> reCommendList = dbRecommend.queryRecommendedStorys(ILoginService.getIntance().getLastUserId());
		if (dtos != null && reCommendList != null && reCommendList.size() > 0) {
			for (TurnCategoryStoryDTO dto : reCommendList) {
				for (CategoryStoryResponseDTO story : dtos) {
					if (story.getId().equals(dto.getRecommendDto().getId())) {
						if (dto.getRecommendDto().getPicTrueUrl() != null) {
							story.setPicTrueUrl(dto.getRecommendDto().getPicTrueUrl());
						}
					}
				}
			}
		}
		return dtos;
	}

}
