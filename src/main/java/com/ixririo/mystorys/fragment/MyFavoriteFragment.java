/*
 * Shows the logged-in user's collected stories in a pull-to-refresh list that is filled from a
 * local database cache and updated from a server API. The view is first built from the cache, and
 * a server fetch runs when CacheRefreshManager asks for one or when the user pulls. Server results
 * are written to the database and then read back into the list. A tap passes through PayManager
 * and then opens the audio, video or image-text player for the item. A long press opens an
 * operation dialog to delete the story on the server or add it to another playlist.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixririo.mystorys.adapter.MyCollectStoryAdapter;
import com.ixririo.mystorys.netapi.DeleteMyCollectStoryAPI;
import com.ixririo.mystorys.view.StoryMoveDialog;
import com.ixririo.mystorys.view.StoryOperateDialog;
import com.ixririo.publiccomponent.db.MyCollectStorysDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netapi.GetReviewedStoriesAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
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
import java.util.List;

/**
 * Description: [我收藏的故事列表Fragment]
 * 
 */
public class MyFavoriteFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "MyFavoriteFragment";

	private RefreshableListView mListViewControl;
	private ListView mListView;
	/**
	 * Backing list shared with mAdapter; it is refilled in place with clear/addAll so the adapter
	 * keeps the same reference.
	 */
	private List<MediaDTO> mStoryList;
	private MyCollectStoryAdapter mAdapter;
	private MyCollectStorysDBService db;
	private StoryOperateDialog mStoryDialog;
	private StoryMoveDialog moveDialog;
	/**
	 * Story chosen by the last long press; the delete and add-to callbacks act on it, not on the
	 * row that was first pressed.
	 */
	private MediaDTO myOperateStory;
	/**
	 * Static, so one flag is shared by every instance: onPause sets it and initCacheFavoriteStory
	 * clears it, so each resume after a pause reloads the cache.
	 */
	private static boolean reFreshing = true;
	private TextView mEmtpyView;

	/**
	 * Player entry points come from ImplerControl; onItemClick checks each one for null before
	 * using it.
	 */
	private IImageTextShow imageTextShow;
	private IAudioPlayControl audioPlayControl;
	private IStartAudioPlay startAudioPlay;
	private IVideoPlayControl videoPlayControl;
	private IStartVideoPlayActivity startVideoPlayActivity;

	private String mPlaylistId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.getInst().logD(TAG, "onCreate");
		mStoryList = new ArrayList<MediaDTO>();
		mPlaylistId = getActivity().getIntent().getStringExtra(
				"playlistId");
		// These lookups need getActivity() to be non-null, which holds in onCreate once the
		// fragment is attached.
		imageTextShow = (IImageTextShow) ImplerControl.getInstance().getImpl(
				MVPImageTextShowConstants.MVPImageTextShow,
				"IImageTextShow", null);

		audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance()
				.getImpl(MVPAudioPlayConstants.MVPAudioPlay,
						"IAudioPlayControl", null);
		startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(
				MVPAudioPlayConstants.MVPAudioPlay,
				"IStartAudioPlay", null);

		videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance()
				.getImpl(MVPVideoPlayConstants.MVPVideoPlay,
						"IVideoPlayControl", null);
		startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl
				.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay,
						"IStartVideoPlayActivity", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.getInst().logD(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my_favorite, null);

		mListViewControl = (RefreshableListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		// BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mAdapter = new MyCollectStoryAdapter(getActivity(), mStoryList);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);

		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		// The empty view appears only while the adapter has no rows.
		mListView.setEmptyView(mEmtpyView);

		// Cached rows are shown at once; the network is contacted here only if the refresh manager
		// reports the cache as stale.
		initCacheFavoriteStory();

		if (CacheRefreshManager.getInstance().needRefresh_MyCollectStorys()) {
			getDataFromService(0);
		}
		return view;
	}

	/**
	 * Reads every media type for the last user id. An empty or null result leaves the current rows
	 * unchanged, so rows stay visible even when the database holds none for this user.
	 */
	private void initCacheFavoriteStory() {
		reFreshing = false;
		db = new MyCollectStorysDBService(getActivity());
		List<MediaDTO> list = db.queryMyCollectStorys(ILoginService
				.getIntance().getLastUserId(), StoryUtil.MediaType.all);
		if (list != null && list.size() > 0) {
			mStoryList.clear();
			mStoryList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * type 0 reloads the first page, 1 anchors on the first item's id and 2 on the last item's id.
	 * With 20 rows loaded, a pull-up sends row 19's id, and the server is asked for 20 more. With
	 * an empty list the anchor stays null for any type.
	 */
	private void getDataFromService(final int type) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			// Ends the pull gesture so the indicator does not keep spinning when no request is
			// sent.
			mListViewControl.onRefreshComplete();
		} else {
			// The cache is marked refreshed before the request finishes, so a failed request does
			// not bring a new fetch on the next onCreateView.
			CacheRefreshManager.getInstance().refresh_MyCollectStorys();
			mListViewControl.setRefreshing();
			String storyId = null;
			if (mStoryList != null && mStoryList.size() > 0) {
				if (type == 1) {
					storyId = mStoryList.get(0).getId();
				} else if (type == 2) {
					storyId = mStoryList.get(mStoryList.size() - 1).getId();
				}
			}
			// Captured once so the stored rows go under the user who made the request.
			final String userId = ILoginService.getIntance().getLastUserId();
			GetReviewedStoriesAPI getCollectStoryAPI = new GetReviewedStoriesAPI(
					AppSystem.getInstance().getAppId(), 20, ILoginService
							.getIntance().getLastUserId(), 3, storyId);
			new BBStoryHttpResponseHandler(
					getCollectStoryAPI, new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(
								BasicResponse responseEntity,
								String displayErrMessage) {
							GetReviewedStoriesAPI.GetReviewedStoriesResponse myResponse = (GetReviewedStoriesAPI.GetReviewedStoriesResponse) responseEntity;
							if (myResponse != null && myResponse.getStatus()) {
								List<CategoryStoryResponseDTO> stories = myResponse
										.getStoryList();
								if (stories != null && stories.size() > 0) {
									// Only a first-page reload wipes the user's cache; paged
									// results are added to it. The wipe happens only when the
									// response has stories, so a failed or empty reply keeps the
									// old cache.
									if (type == 0) {
										db.deleteMyCollectStorys(userId);
									}
									db.insertMyCollectStorys(userId, stories);
									// Rebuilds the list from the database, so row order follows
									// the database query rather than the response order.
									initCacheFavoriteStory();
								}
							}
							// Runs on success and failure alike, so the pull indicator always
							// stops.
							mListViewControl.onRefreshComplete();
						}
					});
			BBStoryRestClient.execute(getCollectStoryAPI);
		}
	}

	@Override
	public void onPause() {
		// Flags the cache for reload because favorites may change while this screen is hidden.
		reFreshing = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (reFreshing) {
			initCacheFavoriteStory();
		}
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up always asks for the page after the last loaded row.
		getDataFromService(2);
	}

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	/**
	 * Positions count list headers. With one header, position 3 maps to mStoryList index 2, and a
	 * tap on the header itself does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < mListView.getHeaderViewsCount()) {
			return;
		}
		int myPosition = position - mListView.getHeaderViewsCount();
		final MediaDTO dto = mStoryList.get(myPosition);
		if (dto != null) {
			// PayManager decides whether playback may start; sucess runs only when it allows it.
			PayManager.getInstance().storyPlayDeal(getActivity(),
					dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),
					dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {

						@Override
						public void sucess() {
							if (dto.getMediaType() == 0) {
								// The audio playlist is read again from the database, limited to
								// audio favorites, and the tapped item is set as the current
								// track.
								List<MediaDTO> list = db
										.queryMyCollectStorys(ILoginService
												.getIntance().getLastUserId(),
												StoryUtil.MediaType.audio);
								if (null != audioPlayControl
										&& null != startAudioPlay) {
									audioPlayControl.setPlayMedias(list);
									audioPlayControl.setCurrentPlayMedia(dto);
									startAudioPlay
											.startAudioPlayActivity(getActivity());
								}
							} else if (dto.getMediaType() == 1) {
								// Video uses the same approach with video favorites and COMBINE
								// mode; the tapped item is passed to the activity rather than set
								// on the controller.
								List<MediaDTO> list = db
										.queryMyCollectStorys(ILoginService
												.getIntance().getLastUserId(),
												StoryUtil.MediaType.video);
								if (null != videoPlayControl
										&& null != startVideoPlayActivity) {
									videoPlayControl.setPlayMedias(list);
									startVideoPlayActivity
											.startVideoPlayActivity(
													getActivity(), dto,
													VideoPlayMode.COMBINE);
								}
							} else if (dto.getMediaType() == 2) {
								if (null != imageTextShow) {
									imageTextShow
											.startImageTextShowActivity(
													getActivity(), dto);
								}
							} else {
								Toast.makeText(getActivity(),
										R.string.not_support, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, false);
		}
	}

	/**
	 * Returns true so the press is consumed and no item click follows; header rows return false.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position < mListView.getHeaderViewsCount()) {
			return false;
		}
		int myPosition = position - mListView.getHeaderViewsCount();
		myOperateStory = mStoryList.get(myPosition);
		// The dialog and its callbacks are created once and reused; the callbacks read
		// myOperateStory only when a button is pressed.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			mStoryDialog
					.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

						@Override
						public void share() {

						}

						@Override
						public void edit() {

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
							// 添加到其他歌单
							AddToOtherPlayList();
							mStoryDialog.dismiss();
						}
					});

		}

		// Window gravity and animation are set before every show so the dialog slides in from the
		// bottom.
		Window window = mStoryDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		mStoryDialog.show();
		return true;
	}

	/**
	 * The move dialog is reused; the full stored record for the selected story is loaded from the
	 * database for the current user and pushed in before forseRefresh and show.
	 */
	private void AddToOtherPlayList() {
		if (moveDialog == null) {
			moveDialog = new StoryMoveDialog(getActivity());
		}
		CategoryStoryResponseDTO categoryStoryResponseDTO = db
				.queryMyCollectStory(ILoginService.getIntance().getLastUserId(),
						myOperateStory.getId());
		moveDialog.setStoryExpandDTO(categoryStoryResponseDTO);
		moveDialog.forseRefresh();
		moveDialog.show();
	}

	/**
	 * A confirmation step; only the positive button leads to the server delete, and cancel just
	 * closes the dialog.
	 */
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
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMyStory();
					}
				});
		builder.show();
	}

	private void deleteMyStory() {
		deleteStoryFromServer(myOperateStory);
	}

	/**
	 * The server is called first; the list and database change only after the server reports
	 * success, through myHandler.
	 */
	private void deleteStoryFromServer(final MediaDTO story) {
		DeleteMyCollectStoryAPI api = new DeleteMyCollectStoryAPI(story.getId());
		new BBStoryHttpResponseHandler(
				api, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(
							BasicResponse responseEntity,
							String displayErrMessage) {
						if (responseEntity != null
								&& responseEntity.getStatus()) {
							// The update goes through myHandler's queue instead of editing the
							// list inside the network callback.
							Message msg = Message.obtain();
							msg.obj = story;
							msg.what = 100;
							myHandler.sendMessage(msg);
						} else {
							// getActivity() is null once the fragment is detached, and then the
							// error toast is skipped.
							Context context = getActivity();
							if (context != null) {
								Toast.makeText(context, displayErrMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		BBStoryRestClient.execute(api);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * that is where handleMessage runs.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 100 is the delete-succeeded signal sent by deleteStoryFromServer, with the
			// removed list entry.
			if (msg.what == 100) {
				MediaDTO story = (MediaDTO) msg.obj;
				// remove(Object) drops the first element equal to story; story is the very object
				// taken from mStoryList, so it matches that row.
				mStoryList.remove(story);
				mAdapter.notifyDataSetChanged();

				String userId = ILoginService.getIntance().getLastUserId();
				// Drops the cached row so a later cache reload does not bring the story back.
				db.deleteMyCollectStory(userId, story.getId());

				// Clears the collected flag on the removed object in case other code still holds a
				// reference to it.
				story.setHasCollected(false);
				Context context = getActivity();
				if (context != null) {
					Toast.makeText(context, R.string.delete_success,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
