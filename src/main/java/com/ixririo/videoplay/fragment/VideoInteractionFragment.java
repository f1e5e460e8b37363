/*
 * Drives the interaction panel under the video player: four tabs for picking an episode, reading
 * the introduction, comments and choosing episodes to cache, plus collect, praise and share
 * buttons. The current story is read from the attached VideoActivity each time it is needed, and
 * onViewCreated reads its id with no null check, so the activity must be attached and must supply
 * a story before the view is built. In portrait a RadioGroup at the top selects the tab. In
 * landscape a column of CheckBoxes on the right toggles the content area, and a delayed handler
 * message hides it again. Button states are recomputed on several paths, and setAuthorStatus runs
 * last so that payment rights have the final say.
 */
package com.ixririo.videoplay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.share.ShareView;
import com.jh.dialog.IDialog;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.LogUtil;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.comment.entity.CollectShareInfoTask;
import com.ixririo.publiccomponent.comment.entity.ShareInfoDTO;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.Constants;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.video.Logger;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.publiccomponent.view.ShareDialog;
import com.ixririo.videoplay.activity.VideoActivity;
import com.ixririo.videoplay.controller.VideoPlayController;
import com.ixririo.videoplay.entity.VideoDownloadDTO;
import com.ixririo.videoplay.net.GetVideoDownLoadUrlAPI;
import com.ixririo.videoplay.util.ThemeUtil;
import com.ixririo.videoplay.widget.VideoCommentModule;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class VideoInteractionFragment extends Fragment implements
		View.OnClickListener, StoryOperateUtils.StoryActionCallback {

	/**
	 * Literal text that a story may carry as its html; updateContentView treats it the same as an
	 * empty introduction.
	 */
	private static final String NULL = "null";

	/**
	 * Stories whose id starts with this prefix count as unpublished in updateReviewRegion,
	 * whatever their status or the user's permission.
	 */
	private static final String ID_PREFIX = "ITOLD_";

	/**
	 * Column counts for the episode and cache grids in portrait and in landscape, applied by
	 * updateStyle.
	 */
	private static final int GRID_COLUMNS = 6;
	private static final int GRID_COLUMNS_LAND = 4;

	/**
	 * Index of the visible tab, 0 to 3, shared by the top RadioGroup and the right CheckBox
	 * column; it indexes mTopMenuIds and mRightMenuIds, so it must stay below their length of 4.
	 */
	private int mCurrentIndex = 0;

	/**
	 * Tab positions; each one equals the position of its button in both id arrays.
	 */
	private static final int INDEX_SELECT = 0;
	private static final int INDEX_INTRODUCE = 1;
	private static final int INDEX_COMMENT = 2;
	private static final int INDEX_CACHE = 3;

	/**
	 * MSG_DELAY (500 ms) delays the refresh after a collect, praise or download succeeds;
	 * MSG_HIDE_DELAY (5000 ms) is how long the landscape view stays before MSG_HIDE_MENU hides it.
	 */
	private static final int MSG_ACTION_FINISH = 0;
	private static final int MSG_UPDATE_VIEWS = 1;
	private static final int MSG_DELAY = 500;
	private static final int MSG_HIDE_MENU = 2;
	private static final int MSG_HIDE_DELAY = 5000;

	/**
	 * True only when updateSeries received more than one story id; it controls whether the episode
	 * tab, its right-menu entry and the divider are shown.
	 */
	private boolean isSeries = false;

	private LayoutInflater mLayoutInflater;
	private VideoActivity mVideoActivity;

	/**
	 * WebView that shows the introduction html built in updateContentView.
	 */
	private WebView webLyric;

	/**
	 * The whole fragment view, which updateContent hides and shows in landscape.
	 */
	private View rootView;

	private RadioGroup mMenuTop;

	/**
	 * A plain LinearLayout of CheckBoxes, so nothing enforces a single checked item;
	 * updateRadioGroup and clearLandChecked set each box by hand.
	 */
	private LinearLayout mMenuRight;

	private View mSelectDivider;

	/**
	 * Holds all four tab panels; in landscape it is visible only while a right-menu item is open.
	 */
	private ViewGroup mContent;

	private LinearLayout mSelectContent;

	private GridView mSelectGrid;

	private LinearLayout mIntroduceContent;

	private LinearLayout mCommentContent;

	private VideoCommentModule mCommentModule;

	/**
	 * Row of collect, praise and share buttons, shown only in portrait on the episode or
	 * introduction tab.
	 */
	private LinearLayout mInteractionContent;

	private LinearLayout mCacheContent;

	private GridView mCacheGrid;

	/**
	 * Starts caching of the chosen episodes; its enabled state is set by MSG_UPDATE_VIEWS and then
	 * by setAuthorStatus.
	 */
	private View mDownloadButton;

	private MySelectAdapter mSelectAdapter;
	private MyCacheAdapter mCacheAdapter;

	private Button mCollectView;
	private Button mPraiseView;
	private Button mShareView;

	/**
	 * Created lazily by the share-count callback the first time it runs.
	 */
	private StoryDBService sDBService;

	/**
	 * Created on the first share and reused for later shares.
	 */
	private ShareDialog shareDialog;
	/**
	 * Loading dialog injected through setDialog; while it is null, no loading indicator appears
	 * during the download url request.
	 */
	private IDialog mDialog;

	/**
	 * Reports which story ids are already downloaded; MyCacheAdapter.setData uses it to mark
	 * cached positions.
	 */
	private DownloadDataObserver downLoadData;

	/**
	 * Share readiness flags: the first becomes 1 once the cover image is local or not needed, the
	 * second once the share content is set. showShareDialog opens the dialog only when both are 1
	 * and then resets both to 0.
	 */
	private int loadImgStatus = 0;
	private int loadShortUrlStatus = 0;

	/**
	 * Top RadioButton ids, ordered by tab index.
	 */
	private final int[] mTopMenuIds = { R.id.rb_top_0, R.id.rb_top_1,
			R.id.rb_top_2, R.id.rb_top_3 };

	/**
	 * Right CheckBox ids in the same order, so one index picks the same tab in either orientation.
	 */
	private final int[] mRightMenuIds = { R.id.rb_right_0, R.id.rb_right_1,
			R.id.rb_right_2, R.id.rb_right_3 };

	/**
	 * Set when the user opens the closed landscape panel from the right menu; while it is true,
	 * updateContent(false) does not hide the fragment. updateContent(true) and
	 * checkControllerInsistent clear it.
	 */
	private boolean insistent = false;

	/**
	 * Main-thread handler for the three message codes; MSG_ACTION_FINISH refreshes counts and
	 * button states, MSG_UPDATE_VIEWS refreshes the download button and MSG_HIDE_MENU hides the
	 * landscape view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ACTION_FINISH) {
				updateNumView();
				updateReviewRegion();
			} else if (msg.what == MSG_UPDATE_VIEWS) {
				boolean isEnable = false;
				if(mCacheAdapter != null) {
					// The download button may be enabled only when at least one episode is chosen,
					// and an intent extra comFrom of 2 turns it off.
					isEnable = mCacheAdapter.getChoosed().size() > 0 ? true : false;
				}
				if(getActivity().getIntent().getIntExtra("comFrom", 0) == 2) {
					mDownloadButton.setEnabled(false);
				}else {
					mDownloadButton.setEnabled(isEnable);
				}
			} else if (msg.what == MSG_HIDE_MENU) {
				updateContent(false);
			}
			// Runs for every message code. It sets the download button from payment rights, so it
			// can override the enabled state chosen above.
			setAuthorStatus();
		}
	};

	/**
	 * Forwards top-menu changes to onCheckedChange; clicks on the right menu reach the same method
	 * through onClick.
	 */
	private RadioGroup.OnCheckedChangeListener mCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			onCheckedChange(group, checkedId);
		}
	};

	/**
	 * Shared path for both menus. A checkedId of -1, which a RadioGroup reports when it is
	 * cleared, is ignored; otherwise the index is updated, and panels and checks are redrawn only
	 * if it changed.
	 */
	private void onCheckedChange(ViewGroup group, int checkedId) {
		Logger.d("Mira", "checkedId: " + checkedId);
		if (checkedId != -1) {
			boolean isChanged = updateCurrentIndex(group, checkedId);
			if (isChanged) {
				updateCurrentView();
				updateRadioGroup();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept only if it is a VideoActivity; the rest of the fragment
		// dereferences mVideoActivity, so any other host leaves it null.
		if (activity instanceof VideoActivity) {
			mVideoActivity = (VideoActivity) activity;
		}

		mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The observer is fetched once and kept across re-attachments.
		if (downLoadData == null) {
			downLoadData = DownloadDataObserver.getInst(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the layout's root is inflated without layout params taken from
		// the container.
		return inflater.inflate(R.layout.fragment_video_interaction, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Looks up every view, creates both adapters and the comment module, and wires the click
		// listeners, then draws the panels for the current index.
		rootView = view;
		mMenuTop = (RadioGroup) view.findViewById(R.id.rg_menu_top);
		mMenuRight = (LinearLayout) view.findViewById(R.id.rg_menu_right);
		mContent = (ViewGroup) view.findViewById(R.id.fl_container_content);

		mSelectDivider = view.findViewById(R.id.rb_top_0_divider);

		mSelectContent = (LinearLayout) view.findViewById(R.id.ll_content_0);
		mSelectGrid = (GridView) view.findViewById(R.id.ll_content_0_grid);
		mSelectAdapter = new MySelectAdapter();
		mSelectGrid.setAdapter(mSelectAdapter);

		mIntroduceContent = (LinearLayout) view
				.findViewById(R.id.ll_content_1);
		TextView mErrorText = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.error_text, null);
		// A WebView kept from an earlier view has its child views removed before the field is
		// reassigned.
		if (webLyric != null) {
			webLyric.removeAllViews();
		}
		webLyric = (WebView) view.findViewById(R.id.web_player_lyric);
		// The introduction is rendered as UTF-8 in a single column on a transparent background,
		// with the error text view added inside to fill the WebView.
		webLyric.getSettings().setDefaultTextEncodingName("utf-8");
		webLyric.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webLyric.getSettings()
				.setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		int colorTransparent = getResources().getColor(
				android.R.color.transparent);
		webLyric.setBackgroundColor(colorTransparent);
		webLyric.addView(mErrorText, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mCommentContent = (LinearLayout) view.findViewById(R.id.ll_content_2);

		// The module starts with the current story id; updateContentView later moves it to a new
		// story with setStoryId.
		mCommentModule = new VideoCommentModule(mVideoActivity, getStory()
				.getId(), mCommentContent);

		mCacheContent = (LinearLayout) view.findViewById(R.id.ll_content_3);
		mCacheGrid = (GridView) view.findViewById(R.id.ll_content_3_grid);
		mCacheAdapter = new MyCacheAdapter();
		mCacheGrid.setAdapter(mCacheAdapter);

		mDownloadButton = view.findViewById(R.id.bt_download);
		mDownloadButton.setOnClickListener(this);

		mInteractionContent = (LinearLayout) view
				.findViewById(R.id.ll_interaction_button);
		mCollectView = (Button) view.findViewById(R.id.bt_collect);
		mPraiseView = (Button) view.findViewById(R.id.bt_praise);
		mShareView = (Button) view.findViewById(R.id.bt_share);

		mCollectView.setOnClickListener(this);
		mPraiseView.setOnClickListener(this);
		mShareView.setOnClickListener(this);

		mMenuTop.setOnCheckedChangeListener(mCheckChangeListener);
		// Right-menu items are plain CheckBoxes, so their clicks go through onClick instead of a
		// group listener.
		for (int i = 0; i < mRightMenuIds.length; i++) {
			int menuId = mRightMenuIds[i];
			View mRightMenu = view.findViewById(menuId);
			mRightMenu.setOnClickListener(this);
		}

		// First draw uses the default index 0; updateSeries later resets the index and draws
		// again.
		updateCurrentView();
		updateRadioGroup();
		setAuthorStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes labels, button states and the introduction from the activity's current story
		// on every resume.
		updateNumView();
		updateReviewRegion();
		updateContentView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The module is null until the first onViewCreated, so start and stop are forwarded only
		// after that.
		if (mCommentModule != null) {
			mCommentModule.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mCommentModule != null) {
			mCommentModule.onStop();
		}
	}

	/**
	 * Dispatches every button of the fragment by its view id.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bt_collect) {
			if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
				Toast.makeText(getActivity(),
						getString(R.string.errcode_network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else {
				if (getStory() != null) {
					// The request gets the old flag and count, and the local story is then changed
					// at once: a collect count of 7 shows 8 and the button disables. actionFinish
					// refreshes the views again 500 ms after a success.
					StoryOperateUtils.favoriteStory(getActivity(), getStory()
							.getId(), getStory().isHasCollected(), getStory()
							.getCollectCount(), this);
					getStory().setHasCollected(true);
					getStory().setCollectCount(getStory().getCollectCount() + 1);
					updateReviewRegion();
				}
			}
		} else if (viewId == R.id.bt_praise) {
			if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
				Toast.makeText(getActivity(),
						getString(R.string.errcode_network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else {
				if (getStory() != null) {
					// Same flow as collect, using the praise flag and count.
					StoryOperateUtils.likedStory(getActivity(), getStory()
							.getId(), getStory().isHasPraised(), getStory()
							.getPraiseCount(), this);
					getStory().setHasPraised(true);
					getStory().setPraiseCount(getStory().getPraiseCount() + 1);
					updateReviewRegion();
				}
			}
		} else if (viewId == R.id.bt_share) {
			shareStory();
		} else if (viewId == R.id.bt_download) {
			// Converts the chosen grid positions into story ids before caching.
			HashSet<String> ids = mCacheAdapter.getChoosedIds();
			beginCache(ids);
		} else if (viewId == R.id.rb_right_0 || viewId == R.id.rb_right_1
				|| viewId == R.id.rb_right_2 || viewId == R.id.rb_right_3) {
			CheckBox cb = (CheckBox) v;
			// A box that has just become checked selects its tab. Unchecking it instead shows the
			// fragment, collapses the panel in landscape and restarts the 5000 ms timer, after
			// which MSG_HIDE_MENU hides the fragment unless insistent is set.
			if (cb.isChecked()) {
				onCheckedChange(mMenuRight, cb.getId());
			} else {
				updateContent(true);
				mHandler.removeMessages(MSG_HIDE_MENU);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, MSG_HIDE_DELAY);
			}
		}
	}

	/**
	 * An empty selection does nothing. With no network the choice is cleared, and the download
	 * button is refreshed so it turns off.
	 */
	private void beginCache(HashSet<String> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		}
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Utils.showToast(getActivity(),
					R.string.errcode_network_unavailable);
			restoreCacheViews();
			return;
		}
		startDownload(ids);
	}

	/**
	 * Proceeds only when NetValidDialog answers with the transfer tag download_story and success.
	 * It then requests download urls for the chosen ids at the activity's current definition and
	 * queues one download for each returned item.
	 */
	private void startDownload(final HashSet<String> ids) {
		NetValidDialog.netValid(getActivity(),
				"download_story", new NetValidDialog.NetValid() {
					@Override
					public void netValid(String transfer, boolean successed) {
						if ("download_story"
								.equals(transfer)
								&& successed) {
							if (mDialog != null) {
								mDialog.showLoading("正在处理");
							}
							GetVideoDownLoadUrlAPI api = new GetVideoDownLoadUrlAPI(
									ids.toArray(new String[ids.size()]),
									mVideoActivity.getDefinition());
							BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
								@Override
								public void onRemoteApiFinish(
										BasicResponse response,
										String displayErrMessage) {
									// The response can arrive after the activity is finishing or
									// the fragment has been detached; it is then dropped without
									// touching any view.
									if (mVideoActivity.isFinishing()
											|| isDetached()) {
										return;
									}
									if (mDialog != null) {
										mDialog.hideLoading();
									}
									// A null response or an empty list shows a failure toast and
									// clears the selection.
									if (response == null) {
										Utils.showToast(getActivity(),
												R.string.video_download_faild);
										restoreCacheViews();
										return;
									}
									GetVideoDownLoadUrlAPI.GetVideoDownLoadUrlResponse mResponse = (GetVideoDownLoadUrlAPI.GetVideoDownLoadUrlResponse) response;
									List<VideoDownloadDTO> mList = mResponse
											.getList();
									if (mList == null || mList.size() == 0) {
										Utils.showToast(getActivity(),
												R.string.video_download_faild);
										restoreCacheViews();
										return;
									}
									// Each item becomes a video story, but only its id, media type
									// and url are copied into the queued DownloadStoryDTO; this
									// fragment receives actionFinish for each one.
									for (VideoDownloadDTO dto : mList) {
										StoryExpandDTO story = new StoryExpandDTO();
										story.setId(dto.getStoryId());
										story.setName(dto.getStoryName());
										story.setMediaUrl(dto.getVideoUrl());
										story.setCreatorNickName(dto.getCreatorNickName());
										story.setCoverUrl(dto.getCoverUrl());
										story.setMediaType(StoryUtil.MediaType.video.value());
										Logger.td("download: " + dto.toString());
										
										DownloadStoryDTO ddto = new DownloadStoryDTO();
										ddto.setId(story.getId());
										ddto.setMediaType(story.getMediaType());
										ddto.setMediaUrl(story.getMediaUrl());
										
										StoryOperateUtils
												.downloadVideoStory(
														getActivity(), ddto,								
														VideoInteractionFragment.this);
									}
									Utils.showToast(getActivity(),
											R.string.added_load_list);
									// Chosen positions are added to the cached set before the
									// selection is cleared, so the grid shows them as cached as
									// soon as the downloads are queued.
									mCacheAdapter.getCached().addAll(
											mCacheAdapter.getChoosed());
									restoreCacheViews();
								}
							};
							// The response handler is built around the api and its callback and is
							// not stored; execute then sends the request.
							new BBStoryHttpResponseHandler(api, callback);
							BBStoryRestClient.execute(api);
						}
					}
				});
	}

	/**
	 * Clears the chosen set, posts MSG_UPDATE_VIEWS so the download button is recomputed from an
	 * empty selection, and redraws the grid.
	 */
	private void restoreCacheViews() {
		mCacheAdapter.clearChoosed();
		mHandler.sendEmptyMessage(MSG_UPDATE_VIEWS);
		mCacheAdapter.notifyDataSetChanged();
	}

	@Override
	public void actionFinish(boolean successed,
			StoryOperateUtils.StoryOperateType operateType) {
		// Only successes refresh. Removing any pending message first folds several quick successes
		// into one refresh 500 ms after the last.
		if (successed) {
			mHandler.removeMessages(MSG_ACTION_FINISH);
			mHandler.sendEmptyMessageDelayed(MSG_ACTION_FINISH, MSG_DELAY);
		}
	}

	/**
	 * Grid of numbered episode buttons: position i shows i+1 and maps to the story id at
	 * mList.get(i). mSelected marks the highlighted position, -1 for none.
	 */
	class MySelectAdapter extends MVPBaseAdapter {

		private List<String> mList = new ArrayList<String>();
		private Integer mSelected = -1;

		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set in getView holds the position, and out-of-range taps are ignored.
				// Tapping the third button gives position 2, plays that id through the activity,
				// toasts "3  id:" followed by the id and highlights it.
				Integer position = (Integer) v.getTag();
				if (position < 0 || position > mList.size() - 1) {
					return;
				}
				mSelected = position;
				mVideoActivity.playSeries(mList.get(mSelected));
				Utils.showToast(getActivity(),
						position + 1 + "  id:" + mList.get(position),
						2);
				notifyDataSetChanged();
			}
		};

		/**
		 * Copies the ids into the adapter's own list; mSelected is not reset here, and
		 * updateSeries calls selectItem afterwards.
		 */
		public void setData(List<String> mList) {
			this.mList.clear();
			this.mList.addAll(mList);
			notifyDataSetChanged();
		}

		/**
		 * Linear search for the id: the first match wins if ids repeat, and an unknown or null id
		 * leaves nothing highlighted (-1).
		 */
		public void selectItem(String id) {
			mSelected = -1;
			for (int i = 0; i < mList.size(); i++) {
				if (TextUtils.equals(id, mList.get(i))) {
					mSelected = i;
					break;
				}
			}
			notifyDataSetChanged();
		}

		public List<String> getData() {
			return mList;
		}

		/**
		 * A recycled convertView is reused as the Button; the tag and listener are set again on
		 * every bind, so a recycled button reports its new position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button mButton;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mButton = (Button) mInflater.inflate(
						R.layout.view_video_select_item, null);
			} else {
				mButton = (Button) convertView;
			}
			Integer value = position + 1;
			mButton.setText(String.valueOf(value));
			mButton.setTag(position);
			mButton.setOnClickListener(mClickListener);

			boolean isChoosed = false;
			// The Integer field is unboxed for the comparison, so -1 never matches a real
			// position.
			if (mSelected == position) {
				isChoosed = true;
			}

			if (isChoosed) {
				mButton.setTextColor(getResources().getColor(
						ThemeUtil.getInstance().getColorResId(getActivity(),
								"bt_video_color")));
				mButton.setBackgroundResource(R.drawable.bt_video_num_pressed);
				mButton.setSelected(true);
			} else {
				mButton.setTextColor(getResources().getColorStateList(
						ThemeUtil.getInstance().getColorResId(getActivity(),
								"bt_video_selector")));
				mButton.setBackgroundResource(ThemeUtil.getInstance()
						.getDrawableResId(getActivity(),
								"bt_video_num_selector"));
				mButton.setSelected(false);
			}
			return mButton;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	}

	/**
	 * Grid for choosing episodes to cache. mList holds the story ids, mCached the positions
	 * already downloaded or queued, and mChooses the positions picked but not yet requested; all
	 * three are keyed by the same positions.
	 */
	class MyCacheAdapter extends MVPBaseAdapter {

		private List<String> mList = new ArrayList<String>();
		private HashSet<Integer> mCached = new HashSet<Integer>();
		private HashSet<Integer> mChooses = new HashSet<Integer>();

		/**
		 * Resets both sets and then marks each position whose id downLoadData reports as
		 * downloaded: ids [a, b, c] with only b downloaded give cached {1}.
		 */
		public void setData(List<String> mList) {
			this.mList.clear();
			getCached().clear();
			mChooses.clear();
			this.mList.addAll(mList);
			for (int i = 0; i < mList.size(); i++) {
				boolean isDownLoad = downLoadData.isDownLoad(mList.get(i));
				if (isDownLoad) {
					getCached().add(i);
				}
			}
			notifyDataSetChanged();
		}

		public List<String> getData() {
			return mList;
		}

		/**
		 * Marks one id as cached by its position. An empty id does nothing; an id not in the list
		 * only triggers a redraw.
		 */
		public void addCachedData(String mCachedId) {
			if (!TextUtils.isEmpty(mCachedId)) {
				int indexOf = mList.indexOf(mCachedId);
				if (indexOf != -1) {
					getCached().add(indexOf);
				}
				notifyDataSetChanged();
			}
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				Utils.showToast(getActivity(),
						position + 1 + " id:" + mList.get(position),
						2);
				// Cached positions only show a toast. Otherwise the tap toggles the position in
				// mChooses, because remove returns false when it is absent and the position is
				// then added, and MSG_UPDATE_VIEWS is posted so the download button follows the
				// selection.
				if (getCached().contains(position)) { // 判断是否缓存
					Utils.showToast(getActivity(), R.string.video_hasbeen_cached);
				} else { // 添加选中效果
					if (position >= 0 && position <= mList.size() - 1) {
						boolean isRemove = mChooses.remove(position);
						if (!isRemove) {
							mChooses.add(position);
						}
						mHandler.sendEmptyMessage(MSG_UPDATE_VIEWS);
					}
					notifyDataSetChanged();
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button mButton;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mButton = (Button) mInflater.inflate(
						R.layout.view_video_select_item, null);
			} else {
				mButton = (Button) convertView;
			}
			Integer value = position + 1;
			mButton.setText(String.valueOf(value));
			mButton.setTag(position);
			mButton.setOnClickListener(mClickListener);

			// Cached beats chosen: a cached position uses the checked drawable and is never drawn
			// as selected.
			boolean isCached = getCached().contains(position);
			boolean isChoosed = mChooses.contains(position);
			if (isCached) {
				// 是否选中并缓存
				mButton.setTextColor(getResources().getColorStateList(
						ThemeUtil.getInstance().getColorResId(getActivity(),
								"bt_video_selector")));
				mButton.setBackgroundResource(ThemeUtil.getInstance()
						.getDrawableResId(getActivity(),
								"bt_video_num_checked"));
				mButton.setSelected(false);
			} else if (isChoosed) {
				mButton.setTextColor(getResources().getColor(
						ThemeUtil.getInstance().getColorResId(getActivity(),
								"bt_video_color")));
				mButton.setBackgroundResource(R.drawable.bt_video_num_pressed);
				mButton.setSelected(true);
			} else {
				mButton.setTextColor(getResources().getColorStateList(
						ThemeUtil.getInstance().getColorResId(getActivity(),
								"bt_video_selector")));
				mButton.setBackgroundResource(ThemeUtil.getInstance()
						.getDrawableResId(getActivity(),
								"bt_video_num_selector"));
				mButton.setSelected(false);
			}
			return mButton;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns the live set, not a copy, so callers see and can change the adapter's selection.
		 */
		public HashSet<Integer> getChoosed() {
			return mChooses;
		}

		/**
		 * Maps chosen positions back to ids. Positions are range-checked when added and cleared by
		 * setData, and repeated ids collapse into one entry.
		 */
		public HashSet<String> getChoosedIds() {
			HashSet<String> hashSet = new HashSet<String>();
			if (mChooses.size() > 0) {
				for (Integer position : mChooses) {
					hashSet.add(mList.get(position));
				}
			}

			return hashSet;
		}

		public void clearChoosed() {
			mChooses.clear();
		}

		public HashSet<Integer> getCached() {
			return mCached;
		}

		/**
		 * Replaces the set object; later getCached calls return the new one.
		 */
		public void setCached(HashSet<Integer> mCached) {
			this.mCached = mCached;
		}
	}

	/**
	 * Every call reads the activity's current story anew, so the fragment keeps no copy of it.
	 */
	public MediaDTO getStory() {
		return mVideoActivity.getStory();
	}

	/**
	 * Lays the panel out for the current orientation. Landscape hides the top menu, shows the
	 * right column unless an ad is playing, collapses the panel, hides the comment send view and
	 * uses 4 grid columns. Portrait checks the top button for mCurrentIndex, shows the panel and
	 * the send view and uses 6 columns; updateCurrentView runs last because button-row visibility
	 * depends on orientation.
	 */
	public void updateStyle() {
		boolean isLand = isLandscape();
		mMenuTop.setVisibility(isLand ? View.GONE : View.VISIBLE);

		// 广告正在播放状态
		if (mVideoActivity.isAdPlaying()) {
			mMenuRight.setVisibility(View.GONE);
		} else {
			mMenuRight.setVisibility(isLand ? View.VISIBLE : View.GONE);
		}

		int color = isLand ? R.color.menu_content_bg_land : R.color.menu_content_bg;
		int bgColor = getResources().getColor(color);
		mContent.setBackgroundColor(bgColor);
		if (isLand) {
			clearLandChecked();
			mCommentModule.setSendViewVisible(false);
			mSelectGrid.setNumColumns(GRID_COLUMNS_LAND);
			mCacheGrid.setNumColumns(GRID_COLUMNS_LAND);
		} else {
			RadioButton rButon = (RadioButton) mMenuTop
					.findViewById(mTopMenuIds[mCurrentIndex]);
			rButon.setChecked(true);
			mContent.setVisibility(View.VISIBLE);
			mCommentModule.setSendViewVisible(true);
			mSelectGrid.setNumColumns(GRID_COLUMNS);
			mCacheGrid.setNumColumns(GRID_COLUMNS);
		}
		updateCurrentView();
	}

	/**
	 * Unchecks every right item and hides the panel, leaving only the menu column visible, and not
	 * even that while an ad plays.
	 */
	private void clearLandChecked() {
		for (int i = 0; i < mRightMenuIds.length; i++) {
			CheckBox mCb = (CheckBox) findViewById(mRightMenuIds[i]);
			mCb.setChecked(false);
		}
		if (!mVideoActivity.isAdPlaying()) {
			mMenuRight.setVisibility(View.VISIBLE);
		}
		mContent.setVisibility(View.GONE);
	}

	private boolean isLandscape() {
		return mVideoActivity.isLandscape();
	}

	public void updateContent(boolean isShown) {
		// Any pending auto-hide is cancelled first. true shows the fragment, clears insistent and
		// in landscape collapses the panel; false hides the whole fragment, but only in landscape
		// and only while insistent is false.
		mHandler.removeMessages(MSG_HIDE_MENU);
		if (isShown) {
			insistent = false;
			rootView.setVisibility(View.VISIBLE);
			if (isLandscape()) {
				clearLandChecked();
			}
		} else {
			if (isLandscape() && !insistent) {
				rootView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps a checked id to a tab index and reports whether it changed; unknown ids return false.
	 * From the right column it also opens the panel: with the panel closed at index 1 and
	 * insistent false, tapping rb_right_2 sets insistent, hides the activity's media controller,
	 * shows the panel, sets index 2 and returns true.
	 */
	private boolean updateCurrentIndex(ViewGroup group, int checkedId) {
		boolean changed = false;
		if (group.getId() == R.id.rg_menu_top) {
			for (int i = 0; i < mTopMenuIds.length; i++) {
				if (checkedId == mTopMenuIds[i]) {
					if (mCurrentIndex == i) {
						return changed;
					}
					mCurrentIndex = i;
					return true;
				}
			}
		} else if (group.getId() == R.id.rg_menu_right) {
			for (int i = 0; i < mRightMenuIds.length; i++) {
				if (checkedId == mRightMenuIds[i]) {
					if (!insistent && mContent.getVisibility() != View.VISIBLE) {
						insistent = true;
						mVideoActivity.hideMediaController();
					}
					mContent.setVisibility(View.VISIBLE);
					if (mCurrentIndex != i) {
						mCurrentIndex = i;
						changed = true;
					}
					return changed;
				}
			}
		}
		return changed;
	}

	/**
	 * Shows only the panel for mCurrentIndex. The button row is visible only in portrait on tab 0
	 * or 1, so portrait on the comment tab (2) hides it.
	 */
	private void updateCurrentView() {
		mSelectContent.setVisibility(mCurrentIndex == INDEX_SELECT ? View.VISIBLE
				: View.GONE);
		mIntroduceContent
				.setVisibility(mCurrentIndex == INDEX_INTRODUCE ? View.VISIBLE
						: View.GONE);
		mCommentContent
				.setVisibility(mCurrentIndex == INDEX_COMMENT ? View.VISIBLE
						: View.GONE);
		mCacheContent.setVisibility(mCurrentIndex == INDEX_CACHE ? View.VISIBLE
				: View.GONE);
		mInteractionContent
				.setVisibility(!isLandscape()
						&& (mCurrentIndex == INDEX_SELECT || mCurrentIndex == INDEX_INTRODUCE) ? View.VISIBLE
						: View.GONE);
		setAuthorStatus();
	}

	/**
	 * When there is no series, the episode entries and the divider are hidden. The top radio for
	 * the index is checked, and every right box is set to whether it matches the index, since no
	 * group keeps a single box checked.
	 */
	private void updateRadioGroup() {
		((RadioButton) findViewById(mTopMenuIds[INDEX_SELECT]))
				.setVisibility(isSeries ? View.VISIBLE : View.GONE);
		((CheckBox) findViewById(mRightMenuIds[INDEX_SELECT]))
				.setVisibility(isSeries ? View.VISIBLE : View.GONE);
		mSelectDivider.setVisibility(isSeries ? View.VISIBLE : View.GONE);

		RadioButton mRadioButtonTop = (RadioButton) findViewById(mTopMenuIds[mCurrentIndex]);
		mRadioButtonTop.setChecked(true);
		for (int i = 0; i < mRightMenuIds.length; i++) {
			CheckBox mRadioButtonRight = (CheckBox) findViewById(mRightMenuIds[i]);
			mRadioButtonRight.setChecked(mCurrentIndex == i);
		}
	}

	public void updateContentView() {
		MediaDTO mStory = getStory();
		if (mStory != null) {
			String id = mStory.getId();
			mSelectAdapter.selectItem(id);
			String html = mStory.getHtml();
			// Wraps the story html in a black-font div, or uses a fixed no-introduction message
			// when the html is empty or the literal "null", and loads it with no base URL; the
			// episode highlight and the comment module also move to this story's id.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div style=\"wordbreak:breakall\"><font color=\"black\">");
			if (!TextUtils.isEmpty(html) && !NULL.equals(html)) {
				buffer.append(html);
			} else {
				buffer.append("暂无剧情介绍");
			}
			buffer.append("</font></div>");
			webLyric.loadDataWithBaseURL(null, buffer.toString(), "text/html",
					"UTF-8", null);
			mCommentModule.setStoryId(mStory.getId());
		}
	}

	public void updateNumView() {
		MediaDTO mStory = getStory();
		// A non-null mCollectView means the views exist. Each label is its caption, a space, and
		// the count formatted by StoryUtil.
		if (mStory != null && mCollectView != null) {
			mCollectView.setText(mCollectView.getContext().getString(R.string.news_favourite) + " " + StoryUtil.getCollectCountStr(mStory
					.getCollectCount()));
			mPraiseView.setText(mPraiseView.getContext().getString(R.string.str_praise) + " " + StoryUtil.getPraiseCountStr(mStory
					.getPraiseCount()));
			mShareView.setText(mShareView.getContext().getString(R.string.web_share) + " " + StoryUtil.getShareCountStr(mStory
					.getShareCount()));
		}
	}

	public void updateReviewRegion() {
		MediaDTO mStory = getStory();
		if (mStory != null && mCollectView != null && getActivity() != null) {
			// With comFrom 2, all three buttons are disabled and marked selected, and the rest of
			// this method is skipped.
			if(getActivity().getIntent().getIntExtra("comFrom", 0) == 2) {
				shieldStoryOperateStatus(false);
			}else {
				UserInfo info = UserManager.getInstance().getUserInfo();
				
				
				// 控制控件状态
				boolean isPublish = true;
				// Published unless the id has the prefix, and even then only when status is 1 or
				// the user has media-create permission: status 0 with no permission counts as
				// unpublished.
				if (mStory.getId().startsWith(ID_PREFIX)) {
					isPublish = false;
				} else {
					if (mStory.getStatus() == 1 || (info != null && info.ismMVPCreateMediaPermission())) {
						isPublish = true;
					} else {
						isPublish = false;
					}
				}
				// Unpublished marks all three buttons selected and leaves their enabled state as
				// it was. Published makes collect and praise show selected and disabled once the
				// user has done them.
				if (!isPublish) {
					initStoryOperateStatus(false);
				} else {
					initStoryOperateStatus(true);
					mCollectView.setSelected(mStory.isHasCollected());
					mPraiseView.setSelected(mStory.isHasPraised());
					mCollectView.setEnabled(!mStory.isHasCollected());
					mPraiseView.setEnabled(!mStory.isHasPraised());
				}
				
				CategoryEncryptedDialog.CategoryEncryptedStatus categoryEncryptedStatus = CategoryEncryptedDialog.getInstance(getActivity()).getCategoryEncryptedStatus(mStory.getCategoryId());
				// An open encrypted category marks share as selected; other states leave it
				// unchanged.
				if (categoryEncryptedStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
					mShareView.setSelected(true);
				}
				updateNumView();
				setAuthorStatus();
			}

		}
	}
	
	//付费相关
	private void setAuthorStatus() {
		// Without operate rights, download, the cache panel, collect and praise are disabled; with
		// them only download is enabled, and the others keep their earlier state. Without share
		// rights share is disabled; with them share is left unchanged.
		boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(getStory().getCategoryId(), getStory().getId());
		if (!hasOperateAuthor) {
			mDownloadButton.setEnabled(false );
			mCacheContent.setEnabled(false);
			mCollectView.setEnabled(false);
			mPraiseView.setEnabled(false);
		}else{
			mDownloadButton.setEnabled(true );
		}
		boolean hasShareAuthor = PayManager.getInstance().hasShareAuthor(getStory().getId());
		if (!hasShareAuthor) {
			mShareView.setEnabled(false);
		}
	}

	private void shieldStoryOperateStatus(boolean enable) {
		// Selected and enabled are set opposite to each other: false makes all three buttons
		// selected and disabled.
		mCollectView.setSelected(!enable);
		mPraiseView.setSelected(!enable);
		mShareView.setSelected(!enable);
		mCollectView.setEnabled(enable);
		mPraiseView.setEnabled(enable);
		mShareView.setEnabled(enable);
	}
	
	private void initStoryOperateStatus(boolean enable){
		// Only the selected look changes; enabled is left to the caller.
		mCollectView.setSelected(!enable);
		mPraiseView.setSelected(!enable);
		mShareView.setSelected(!enable);
	}

	private View findViewById(int id) {
		// Searches the fragment's own view, which exists only between onCreateView and
		// onDestroyView; getView returns null outside that window.
		return getView().findViewById(id);
	}

	public boolean checkControllerInsistent() {
		boolean result = false;
		// When the landscape panel was opened from the right menu, clears insistent, hides the
		// fragment and returns true; otherwise nothing changes and it returns false.
		if (insistent && isLandscape()) {
			insistent = false;
			updateContent(false);
			result = true;
		}
		return result;
	}

	/**
	 * Both the progress dialog and the image listener are created once and reused by later shares.
	 */
	private ProgressDialog progressDialog;
	private DownloadListener picDownloadListener;
	/**
	 * Sharing waits for two things before the dialog opens: the cover thumbnail on local storage,
	 * and the share content set by dealShare. Each path sets its flag and calls showShareDialog,
	 * so whichever finishes second opens the dialog; the image path may finish later, from the
	 * download callback.
	 */
	private void shareStory() {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (shareDialog == null) {

			shareDialog = new ShareDialog(getActivity());
		}
		if (!shareDialog.checkSupportShare()) {
			BaseToast.getInstance(getActivity(),
					getString(R.string.share_local_not_support)).show();
			return;
		}
		
		
		final MediaDTO mStory = getStory();
		if (mStory == null) {
			LogUtil.newInstance(getActivity()).info(getString(R.string.share_error));
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.share_info_get));
		} 
		progressDialog.show();

		String shareImageUrl = null;
		if (mStory.getCoverUrl() != null) {
			shareImageUrl = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), FileServicerType.mvpPic);
		}
		// 图片本地缓存
		if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")) {
			String mImageFile = FileCache.getInstance(getActivity()).getLocalFileAbsoluteName(shareImageUrl, FileCache.FileEnum.IMAGE);
			File imagefile = new File(mImageFile);
			if (imagefile == null || !imagefile.exists() || imagefile.length() <= 0) {
				if (picDownloadListener == null) {
					picDownloadListener = new DownloadListener() {
						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void success(String srcUrl, String saveLocation) {
							loadImgStatus = 1;
							showShareDialog(progressDialog, shareDialog);
						}

						@Override
						public void failed(String srcUrl, Exception e) {
							// A failed download is handled as a success with no file, so sharing
							// goes on without a local image.
							success(srcUrl, null);
						}
					};
				}
				DownloadService.getInstance().executeDownloadTask(shareImageUrl, mImageFile, picDownloadListener);
			}else{
				loadImgStatus = 1;
				showShareDialog(progressDialog, shareDialog);
			}
		}else{
			loadImgStatus = 1;
			showShareDialog(progressDialog, shareDialog);
		}
		
		// The share link is the story page url with the story id and app id as query parameters;
		// one package name uses a fixed host, all others Constants.HTTP_BASE.
		String appid = AppSystem.getInstance().getAppId();
		final String storyId = mStory.getId();
		StringBuilder sb = new StringBuilder();
		if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
			sb.append("http://").append("share-host.example//").append("Story/GetShared?svid=").append(storyId).append("&appId=").append(appid);
		}else
			sb.append(Constants.HTTP_BASE).append("/Story/GetShared?svid=").append(storyId).append("&appId=").append(appid);
		final String longUrl = sb.toString();
		dealShare(mStory, longUrl, storyId);
		// Once the dialog has a short url, the share text is rebuilt around it instead of the long
		// url.
		shareDialog.setGetShortUrlContent(new IshareView.IShareShortUrlContent() {
			
			@Override
			public String getShareShortUrlContent(final String shortUrl, String imageUrl,
					String shareTitle, String shareContent,
					String shareMessage, String shareAppName ,int shareId) {
				System.out.println("--shorturlbbs:"+shortUrl);
					StringBuffer buffer = orgShareContent(shortUrl, shareTitle, shareAppName);
					return buffer.toString();
			}
		});
	}

	/**
	 * Sets the link, title, text, thumbnail and app name on the dialog; a null url becomes empty.
	 * A successful share is recorded and closes the dialog, a failure only closes it, and a cancel
	 * does nothing; the content flag is then set.
	 */
	private void dealShare(MediaDTO mStory, String shortUrl, final String storyId) {
		if (mStory.getId().equals(storyId)) {
			String sUrl = shortUrl;
			if(sUrl == null){
				sUrl = "";
			}
			final String shareWebPageUrl = sUrl;
			String shareTitle = mStory.getName();
			String shareImageUrl = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), FileServicerType.mvpPic);
			String shareAppname = getResources().getString(R.string.app_name);
			
			StringBuffer buffer = orgShareContent(shareWebPageUrl, shareTitle, shareAppname);
			
			shareDialog.setShareContent(shareWebPageUrl, shareTitle, buffer.toString(), shareImageUrl, null, shareAppname, new ShareView.shareResult() {
				@Override
				public void success(String AppName) {
					collectShareInfo(AppName, shareWebPageUrl);
					dissmissShareDialog(shareDialog);
				}

				@Override
				public void faild() {
					dissmissShareDialog(shareDialog);
				}
				
				@Override
				public void cancle() {

				}
			});
			loadShortUrlStatus = 1;
			showShareDialog(progressDialog, shareDialog);
		}
	}
	/**
	 * Joins a fixed phrase, the app name between # marks, the title in 《》 and the url, with no
	 * separator before the url.
	 */
	private StringBuffer orgShareContent(String shareWebPageUrl,
			String shareTitle, String shareAppname) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("我正在用");
		buffer.append("#");
		buffer.append(shareAppname);
		buffer.append("#");
		buffer.append("播放《").append(shareTitle).append("》");
		buffer.append(",");
		buffer.append("你也试试吧。").append(shareWebPageUrl);
		return buffer;
	}

	/**
	 * Records the share with way 1 and the app id through a background task that also receives the
	 * current share count.
	 */
	private void collectShareInfo(String appName, String shareWebPageUrl) {
		final MediaDTO mStory = getStory();
		ShareInfoDTO shareInfo = new ShareInfoDTO();
		shareInfo.setDescription(appName);
		shareInfo.setLink(shareWebPageUrl);
		shareInfo.setStoryId(mStory.getId());
		shareInfo.setWay(1);
		shareInfo.setAppId(AppSystem.getInstance().getAppId());
		final CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(shareInfo, getActivity(), mStory.getShareCount());

		// The callback is created once and reused. It stores shareCount + 1 in the database and
		// adds one to the story's own count; when the ids match, the labels refresh, otherwise the
		// updated media goes to VideoPlayController.
		if (updateStoryShareCallBack == null) {
			updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {
				@Override
				public void notifyShareCount(String storyId, int shareCount) {
					if (sDBService == null) {
						sDBService = new StoryDBService(getActivity());
					}
					sDBService.updateStoryShareCount(storyId, shareCount + 1);
					if (mStory.getId().equals(storyId)) {
						mStory.setShareCount(mStory.getShareCount() + 1);
						updateNumView();
					} else {
						mStory.setShareCount(mStory.getShareCount() + 1);
						VideoPlayController.getInstance().updateMedia(mStory);
					}
				}
			};
		}
		collectShareInfoTask.setCallback(updateStoryShareCallBack);
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(collectShareInfoTask);
	}

	private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;

	private void showShareDialog(ProgressDialog progressDialog, Dialog shareDialog) {
		// Opens only when both flags are 1 and the progress dialog is still showing; the flags are
		// reset only on that path.
		if (loadImgStatus == 1 && loadShortUrlStatus == 1) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				loadImgStatus = 0;
				loadShortUrlStatus = 0;
				shareDialog.show();
			}
		}
	}

	private void dissmissShareDialog(ShareDialog shareDialog) {
		// Dismisses only a dialog that is showing.
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}
	
	public void updateSeries(List<String> storyIdList) {
		// More than one id makes this a series: both grids get the list and the episode tab opens.
		// Null, empty or single lists fall back to a one-item list of the current story and open
		// the introduction, so [a] gives isSeries false and index 1. All views then refresh, and
		// the playing episode is highlighted.
		if (storyIdList != null && storyIdList.size() > 1) {
			mSelectAdapter.setData(storyIdList);
			mCacheAdapter.setData(storyIdList);
			mCurrentIndex = INDEX_SELECT;
			isSeries = true;
		} else {
			MediaDTO story = mVideoActivity.getStory();
			if (story != null) {
				List<String> mList = Arrays.asList(new String[] { story.getId() });
				mSelectAdapter.setData(mList);
				mCacheAdapter.setData(mList);
			}
			mCurrentIndex = INDEX_INTRODUCE;
			isSeries = false;
		}
		updateCurrentView();
		updateRadioGroup();
		updateNumView();
		updateReviewRegion();
		setSelectedSeries();
	}
	

	private void setSelectedSeries() {
		MediaDTO mStory = getStory();
		if (mStory != null) {
			String id = mStory.getId();
			mSelectAdapter.selectItem(id);
		}
	}

	public IDialog getDialog() {
		return mDialog;
	}

	/**
	 * Injects the loading dialog that startDownload shows while it fetches download urls.
	 */
	public void setDialog(IDialog mDialog) {
		this.mDialog = mDialog;
	}


	
}
