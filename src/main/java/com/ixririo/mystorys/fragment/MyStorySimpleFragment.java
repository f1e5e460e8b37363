/*
 * Lists the current user's stories that are still waiting to upload, read from the local
 * speak-story database, and lets the user pause or resume an upload, open a story in an audio,
 * video or image-text viewer, or delete it from a long-press menu. Every reload goes through
 * initCacheData, which refills the list and id map that the adapter also holds. Reloads are
 * triggered on view creation, by adapter callbacks, by the database observer through the handler,
 * and on resume after a pause. The observer is registered in onCreateView and must be unregistered
 * in onDestroyView.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.mystorys.adapter.MyStorySimpleAdapter;
import com.ixririo.mystorys.view.StoryOperateDialog;
import com.ixririo.publiccomponent.db.BBSDatabase;
import com.ixririo.publiccomponent.db.ImageDBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.filetransfer.TransferManager;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.MediaOperateType;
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
 * 简易版的我的故事列表
 * 
 */

public class MyStorySimpleFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> ,AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{

	private RefreshableListView mListViewControl;
	private ListView mListView;
	private TextView mEmtpyView;
	
	/**
	 * Passed to the adapter's constructor, so clearing or refilling this list changes what the
	 * adapter shows without handing it a new list.
	 */
	private List<MyUploadStoryDTO> mUploadList;
	/**
	 * Keyed by story id and also given to the adapter; it is never cleared, so ids from earlier
	 * loads stay in it.
	 */
	private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;
	private MyStorySimpleAdapter mAdapter;
	/**
	 * Static, so the flag is shared by every instance of this fragment. onPause sets it and
	 * initCacheData clears it, so onResume reloads only after a pause.
	 */
	private static boolean reFreshing = true ;

	/**
	 * The only message code MyHandler acts on.
	 */
	private static final int PLAYLISTUPDATE = 7;
	private Handler mHandler;
	private MySpeakStorysDBService dbSpeak;
	private ImageDBService dbImage;
	private MyUploadStoryDTO myOperateStory;
	private StoryOperateDialog mStoryDialog;
	private IImageTextShow imageTextShow;
	private IAudioPlayControl audioPlayControl;
	private IStartAudioPlay startAudioPlay;
	private IVideoPlayControl videoPlayControl;
	private IStartVideoPlayActivity startVideoPlayActivity;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbSpeak = new MySpeakStorysDBService(getActivity());
		dbImage = new ImageDBService(getActivity());
		// A no-argument Handler binds to the looper of the thread running onCreate, so
		// observer-triggered reloads run on that thread.
		mHandler = new MyHandler();
		mUploadList = new ArrayList<MyUploadStoryDTO>();
		mUploadHashMaps = new HashMap<String, MyUploadStoryDTO>();
		forceRefresh();
		

		// Each player service is looked up once here and may be null; onItemClick checks for null
		// before every use.
		imageTextShow = (IImageTextShow) ImplerControl.getInstance().getImpl(MVPImageTextShowConstants.MVPImageTextShow, "IImageTextShow", null);
        audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IAudioPlayControl", null);
        startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
        videoPlayControl = (IVideoPlayControl)ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IVideoPlayControl", null);
        startVideoPlayActivity = (IStartVideoPlayActivity)ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);

	}

	private BBSDatabase.DBObserver mPlaylistObserver = new BBSDatabase.DBObserver(){
		public void onChange(){
			// Posts a message instead of reloading directly, so the list and adapter are touched
			// only from the handler's thread.
			mHandler.sendEmptyMessage(PLAYLISTUPDATE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_story, null);
		mListViewControl = (RefreshableListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();

		// Pull gestures are disabled, so the two empty refresh callbacks below do nothing.
		mListViewControl.setMode(PullToRefreshBase.Mode.DISABLED);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);

		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		mEmtpyView.setText(R.string.talk_story_empty);
		// The ListView shows this text itself whenever the adapter has no rows.
		mListView.setEmptyView(mEmtpyView);

		mAdapter = new MyStorySimpleAdapter(getActivity(), mUploadList,mUploadHashMaps);
		mAdapter.setClickDeal(new MyStorySimpleAdapter.ClickDeal() {
			
			@Override
			public void uploadSucess(String storyId) {
				
				Log.i("JHUpload", "666666666666") ;
				initCacheData() ;
				
			}

			@Override
			public void refresh() {
				initCacheData();
			}

			@Override
			public void progress(MyUploadStoryDTO myUpload) {
				/**
				 * 如果自己在上传 就会暂停
				 */
				if (myUpload.getToldStatus() == 1) {// 正在上传
					TransferManager.getInstance(getActivity()).pauseUpload(myUpload.getId());
					myUpload.setStatus(2);
					myUpload.setToldStatus(2);
					mAdapter.notifyDataSetChanged();
				} else {
					// The row is updated only when resumeUpload reports that the upload started;
					// otherwise it keeps showing paused.
					boolean isStart = TransferManager.getInstance(getActivity()).resumeUpload(myUpload.getId());
					if (isStart) {
						myUpload.setStatus(1);
						myUpload.setToldStatus(1);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

		});

		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		// Must run after mListView and mAdapter are assigned, because initCacheData uses both.
		initCacheData();
		BBSDatabase.registPlayListObserve(mPlaylistObserver);

		return view;
	}

	private void initCacheData() {
		// 如果本地有正在上传的 显示上传的条目
		Log.i("JHUpload", "77777777777") ;
		reFreshing = false;
		// Cleared first so the list holds only the rows of this query.
		mUploadList.clear();
		String userId = ILoginService.getIntance().getLastUserId();
		if (TextUtils.isEmpty(userId)) {
			userId = ILoginService.getIntance().getLastUserId();
		} 
		
		List<MyUploadStoryDTO> unDtos = dbSpeak.queryUnUploadSpeakStorys(userId);

		if (unDtos != null && unDtos.size() > 0) {
			mUploadList.addAll(unDtos);
		}

		// When the query is empty, visibility and image caching are skipped and the empty view
		// takes over.
		if (mUploadList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			if(unDtos != null && unDtos.size() > 0){
				HashMap<String, byte[]> map= dbImage.getImageCache(unDtos);
				mAdapter.setLocalImageBytes(map);
			}
			for (MyUploadStoryDTO dto : mUploadList) {
				// Removing before putting gives the same result as a plain put: the latest DTO
				// replaces the old one for that id.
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

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are skipped. With one header, position 3 maps to list index 2.
		if (position >= mListView.getHeaderViewsCount()) {
			int tempPosition = position - mListView.getHeaderViewsCount();
			MyUploadStoryDTO dto = mUploadList.get(tempPosition);
			// The viewer gets the database's uploaded-story record for this id, not the list DTO.
			MediaDTO mediaDTO=dbSpeak.queryUploadedSpeakStorys(ILoginService.getIntance().getLastUserId(), dto.getId());
			// 0 音频, 1 视频, 2 图文
			if (dto.getMediaType()==0){
				if (audioPlayControl!=null&&startAudioPlay!=null){
					// Each branch marks the media as noOperate before handing it to the viewer. It
					// does nothing if the matching service was not found.
					mediaDTO.setOperateType(MediaOperateType.noOperate);
					audioPlayControl.setCurrentPlayMedia(mediaDTO);
					startAudioPlay.startAudioPlayActivity(getActivity());
				}
			} else if (dto.getMediaType()==1){
				if (videoPlayControl!=null&&startVideoPlayActivity!=null){
					mediaDTO.setOperateType(MediaOperateType.noOperate);
					startVideoPlayActivity.startVideoPlayActivity(getActivity(), mediaDTO,VideoPlayMode.SIMPLE);
				}
			} else if (dto.getMediaType()==2){
				if (imageTextShow!=null){
					mediaDTO.setOperateType(MediaOperateType.noOperate);
					imageTextShow.startImageTextShowActivity(getActivity(), mediaDTO) ;
				}
			} else {
				// Any media type other than 0, 1 or 2 only shows a toast.
				Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	@Override
	public void onResume() {
		if (reFreshing) {
			// Reloads before super.onResume, but only after a pause has set the flag.
			initCacheData();
		}
		super.onResume();
	}

	public void onPause() {
		reFreshing = true;
		super.onPause();
	};

	@Override
	public void onDestroyView() {
		BBSDatabase.unregistPlayListObserve(mPlaylistObserver);
		// Drops queued reload messages so none runs after the view is gone.
		mHandler.removeMessages(PLAYLISTUPDATE);
		mAdapter.cancelListener();
		super.onDestroyView();
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mAdapter stays null until onCreateView, so messages that arrive earlier are ignored.
			if (mAdapter != null) {
				switch (msg.what) {
				case PLAYLISTUPDATE:
					initCacheData();
					break;

				default:
					break;
				}
			}
		}

	}

	private void notifyDataSetChanged() {
		// Skips adapter updates once the fragment is no longer attached to an activity.
		if (isAdded()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Acts on myOperateStory, which the last long-press set.
				deleteMyStory();
			}
		});
		builder.show();
	}

	private void deleteMyStory() {
		String userId = ILoginService.getIntance().getLastUserId();
		MyUploadStoryDTO unUpLoadDto = dbSpeak.queryUnUploadSpeakStory(userId,
				myOperateStory.getId());
		// A story the database still holds as not uploaded also has its transfer cancelled and its
		// row deleted. Otherwise it is only removed from the list.
		if (unUpLoadDto != null) {
			mUploadList.remove(myOperateStory);
			notifyDataSetChanged();
			TransferManager.getInstance(getActivity()).cancelUpload(
					myOperateStory.getId());
			dbSpeak.deleteUnUploadSpeakStory(
					ILoginService.getIntance().getLastUserId(),
					myOperateStory.getToldID());
		} else {
			mUploadList.remove(myOperateStory);
			notifyDataSetChanged();
		}
		// Either way, the playlist fragment is told to refresh its local data.
		MyPlayListFragment.forceRefreshLocal();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		// Returning false for header or out-of-range positions leaves the long-press unconsumed.
		if (position < mListView.getHeaderViewsCount()) {
			return false;
		}

		position = position - mListView.getHeaderViewsCount();
		if (position > (mUploadList.size() - 1)) {
			return false;
		}
		myOperateStory = mUploadList.get(position);
		// Statuses 1 to 6 pause the transfer before the menu opens.
		if (myOperateStory.getStatus() > 0
				&& myOperateStory.getStatus() < 7) {
			TransferManager.getInstance(getActivity()).pauseUpload(myOperateStory.getToldID());
			
		}

		// The menu dialog is built once and reused. Only its delete button is fixed on here.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			mStoryDialog.controlEditButtonShow(false);
			mStoryDialog.controlAddToButtonShow(false);
			mStoryDialog.controlDeleteButtonShow(true);
			mStoryDialog.controlShareButtonShow(false);
			mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

				@Override
				public void share() {

				}

				@Override
				public void edit() {

				}

				@Override
				public void delete() {
					// Opens the confirmation dialog, then closes the menu. Deletion happens only
					// if the user confirms.
					showDeleteDialog();
					mStoryDialog.dismiss();
				}

				@Override
				public void cancle() {
					mStoryDialog.cancel();
				}

				@Override
				public void addTo() {

				}
			});
		}
		Window window = mStoryDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		// Set on every long-press, overriding the setup above: local stories hide the add-to
		// button and others show it.
		if (myOperateStory.isLocal()) {
			mStoryDialog.controlAddToButtonShow(false);
		} else {
			mStoryDialog.controlAddToButtonShow(true);
		}
		mStoryDialog.show();

		return true;
	}
	
	
	public static void forceRefresh() {

	}
	
}
