/*
 * Story search screen. It shows hot keywords fetched from the server in pages, and when one is
 * tapped or typed text is submitted, it runs a paged story query. Each returned page is written to
 * the local search table, and the visible list is rebuilt from that table. Pull-down reruns the
 * current key from the start, and pull-up asks for the page after the last shown id. mSearching
 * blocks overlapping queries, and mCurrentKey lets a late reply for an older key be dropped. Row
 * actions hand play, like, favorite and download to pay, operate and player components that
 * onCreate looks up through ImplerControl.
 */
package com.ixririo.category.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.search.view.SearchFragmentView;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.category.adapter.SearchResultAdapter;
import com.ixririo.category.entity.QueryConditionDTO;
import com.ixririo.category.netapi.GetHotKeywordsAPI;
import com.ixririo.category.netapi.QueryStoriesAPI;
import com.ixririo.category.view.colorcard.ColorCardData;
import com.ixririo.category.view.colorcard.ColorCardView;
import com.ixririo.publiccomponent.activity.MVPBaseActivity;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.db.SearchDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.SRStoryResponseDTO;
import com.ixririo.publiccomponent.entity.SearchResultStoryDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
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
 * Registers itself as the list's pull listener and as the click listener for the top bar and the
 * hot-key refresh button, so paging and navigation all arrive through the overrides below.
 */
public class SearchActivity extends MVPBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {
	SearchFragmentView mSearchView;
	private ColorCardView mHotKeyListView;
	private SearchDBService dbService;
	private List<ColorCardData> mSearchKeys;
	private RefreshableListView mSearchReusltView;
	private SearchResultAdapter mResultAdapter;
	/**
	 * The adapter is built with this exact list instance, so it is only ever cleared and refilled
	 * in place; reassigning it would leave the adapter showing a stale list.
	 */
	private List<SearchResultStoryDTO> mResultStory;
	/**
	 * Page size for hot keywords. A reply shorter than this is taken to be the last page.
	 */
	private static final int DEFAULT_COUNT = 50;
	
	/**
	 * True while a story query is in flight. startSearchByHotKey ignores new calls until the reply
	 * callback sets it back to false.
	 */
	private boolean mSearching;
    private int mCurrentIndex;
    /**
     * Key of the latest search. Replies whose key differs from it are discarded, and the pull
     * handlers reuse it.
     */
    private String mCurrentKey;
    /**
     * Number of stories asked for per query page.
     */
    private static final int RESULT_COUNT = 50;
	private Button mRefreshButton;
	/**
	 * Index of the hot-keyword page. It stays within 0..4, or is -1 after a short page so that the
	 * next refresh increments it back to 0.
	 */
	private int pageCount;
    private View mEmptyView;
    private TextView errorTextView;
    private ImageView errorImageView;
    private View mHotKeyView;
    
    public static final String SORT_METHOD = "sortMethod";
    
    public static final int[] SORT_BYS = {StoryUtil.StorySortID.defaultOrder.value(), StoryUtil.StorySortID.overall.value(), StoryUtil.StorySortID.dowloadedcount.value(), StoryUtil.StorySortID.praisedcount.value(), StoryUtil.StorySortID.listenedcount.value(),
            StoryUtil.StorySortID.submittime.value(), StoryUtil.StorySortID.name.value(), StoryUtil.StorySortID.collectedcount.value()};
    /** 图文显示接口 */
    private IImageTextShow imageTextShow;

    /** 音频播放接口 */
    private IAudioPlayControl audioPlayControl;
    private IStartAudioPlay startAudioPlay;
    
    /** 视频播放接口 */
    private IVideoPlayControl videoPlayControl;
    private IStartVideoPlayActivity startVideoPlayActivity;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Keeps the keyboard closed when the screen opens. toggleInputMethod hides it again after
		// each search.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must be created before initView and initData, because initData clears the stored results
		// through it straight away and the delete listener uses it later.
		dbService = new SearchDBService(this);
		initView();
		initData();
		// Each of these lookups is checked against null where it is used, so a missing
		// implementation just makes that media type do nothing.
		imageTextShow = (IImageTextShow)ImplerControl.getInstance().getImpl(MVPImageTextShowConstants.MVPImageTextShow,"IImageTextShow", null);
        audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay,
                "IAudioPlayControl", null);
        startAudioPlay = (IStartAudioPlay)ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
        videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay,"IVideoPlayControl", null);
        startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);        
	}
	
	private void initView() {
		findViewById(R.id.topnav_left_area).setOnClickListener(this);
		findViewById(R.id.topnav_right_area).setOnClickListener(this);
		findViewById(R.id.topnav_center_area).setOnClickListener(this);
        TextView  tv = (TextView)findViewById(R.id.topnav_center_area_txt);
        tv.setText(R.string.story_search);
		mSearchKeys = new ArrayList<ColorCardData>();
		mHotKeyView = findViewById(R.id.hot_key2);
		mHotKeyListView = (ColorCardView) findViewById(R.id.list_hot_key2);
		// Hot keys are shown fully, without an expand control.
		mHotKeyListView.setHasExpandFunction(false);
		mHotKeyListView.setItemClickListener(new ColorCardView.IItemClickListener() {
			
			@Override
			public void refresh() {
				
			}

			@Override
			public void onItemClickListener(int pos) {
				// Clears mSearching before searching so that the tap is not ignored by the
				// in-flight guard in startSearchByHotKey.
				mCurrentKey = mSearchKeys.get(pos).getName();
				mSearchView.setText(mCurrentKey);
				mSearching = false;
				// Switches to the result list and hides the hot-key panel before the query starts.
				updatePage(false);
				startSearchByHotKey(mSearchKeys.get(pos).getName(), false);
				toggleInputMethod();
			}
		});
		mSearchView = (SearchFragmentView) findViewById(R.id.search2);
		mSearchView.setSearchListener(new SearchEditTextView.treatResultCallBack() {
			
			@Override
			public void treatResult(String stuff) {
				
				// Text made only of whitespace is rejected, but otherwise the untrimmed text
				// becomes the search key.
				if (TextUtils.isEmpty(stuff) || TextUtils.isEmpty(stuff.trim())) {
					Toast.makeText(SearchActivity.this, R.string.empty_key, Toast.LENGTH_SHORT).show();
				} else {
					mCurrentKey = stuff;
					updatePage(false);
					startSearchByHotKey(stuff, false);
					toggleInputMethod();
				}
			}
		});
		mSearchView.setDeleteTextListener(new SearchFragmentView.DeleteTextListener() {
			@Override
			public void deleteContent() {
				// Clearing the search text wipes the stored results and the list and returns to
				// the hot-key panel. Hot keys are refetched only if none were loaded before.
				dbService.clearSearchResultStorys();
				mResultStory.clear();
				mResultAdapter.notifyDataSetChanged();
				updatePage(true);
				if(mSearchKeys == null || mSearchKeys.size() <= 0){
					getHotKeysFromService(false);
				}
			}
		});
		mSearchView.setSoundSearchImage(R.drawable.icon_voice_search);
		
		mResultStory = new ArrayList<SearchResultStoryDTO>();
		mSearchReusltView = (RefreshableListView) findViewById(R.id.list_search_result2);
		ListView listview = mSearchReusltView.getRefreshableView();
		// BOTH enables pull-down and pull-up, which map to onPullDownToRefresh (restart) and
		// onPullUpToRefresh (next page).
		mSearchReusltView.setMode(PullToRefreshBase.Mode.BOTH);
		mSearchReusltView.setOnRefreshListener(this);
		mSearchReusltView.setShowIndicator(false);
		mResultAdapter = new SearchResultAdapter(this, mResultStory);
		mResultAdapter.setClickDeal(new SearchResultAdapter.ClickDeal() {
			
			@Override
			public void startPlay(final SearchResultStoryDTO dto) {
				
				// storyPlayDeal calls sucess() once playback is allowed. The branch then picks a
				// player by media type: 0 is audio, 1 is video, 2 is image-text, and anything else
				// shows "not supported".
				PayManager.getInstance().storyPlayDeal(SearchActivity.this, dto.getCategoryId(), dto.getName(), dto
						.getCoverUrl(), dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {
							@Override
							public void sucess() {
								if (dto.getMediaType() == 0) {
									// 播放音频
									CategoryStorysDBService db = new CategoryStorysDBService(SearchActivity.this);
									String lastUserId = ILoginService.getIntance().getLastUserId();
									// The playlist is the stored stories of the same category for
									// the last user, in default order. That sort id is passed as a
									// string built by concatenation.
									List<MediaDTO> media = db.queryCategoryStorys(lastUserId, dto.getCategoryId(), ""
											+ StoryUtil.StorySortID.defaultOrder.value(), dto.getMediaType());

									if (audioPlayControl != null && startAudioPlay != null) {
										// 设置播放资源
										audioPlayControl.setPlayMedias(media);
										// 设置开始播放的媒资
										audioPlayControl.setCurrentPlayMedia(dto);
										startAudioPlay.startAudioPlayActivity(SearchActivity.this);
									}
								} else if (dto.getMediaType() == 1) {
									// 播放
									CategoryStorysDBService db = new CategoryStorysDBService(SearchActivity.this);
									String lastUserId = ILoginService.getIntance().getLastUserId();
									List<MediaDTO> media = db.queryCategoryStorys(lastUserId, dto.getCategoryId(), ""
											+ StoryUtil.StorySortID.defaultOrder.value(), dto.getMediaType());
									if (videoPlayControl != null && startVideoPlayActivity != null) {
										// 设置播放资源
										videoPlayControl.setPlayMedias(media);
										startVideoPlayActivity.startVideoPlayActivity(SearchActivity.this, dto,
												VideoPlayMode.COMBINE);
									}
								} else if (dto.getMediaType() == 2) {
									if (imageTextShow != null) {
										imageTextShow.startImageTextShowActivity(SearchActivity.this, dto);
									}
								} else {
									Toast.makeText(SearchActivity.this, R.string.not_support, Toast.LENGTH_SHORT).show();
								}
							}
						}, false);
			}
			
			@Override
			public void picture(SearchResultStoryDTO dto) {
			}
			
			@Override
			public void liked(SearchResultStoryDTO dto) {
				// The helper receives the state from before the change, and the row is then
				// updated locally without waiting for it. For example, 9 praises becomes 10, and
				// the label is rebuilt from 10.
				StoryOperateUtils.likedStory(SearchActivity.this, dto.getId(), dto.isHasPraised(), dto.getPraiseCount(), mResultAdapter);
                dto.setHasPraised(true);
                dto.setPraiseCount(dto.getPraiseCount() + 1);
                dto.setLikeStr(StoryUtil.getPraiseCountStr(dto.getPraiseCount()));
                mResultAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void favorite(SearchResultStoryDTO dto) {
				// Same pattern as liked: the pre-change state goes to the helper, then the local
				// count is bumped by one and its label refreshed.
				StoryOperateUtils.favoriteStory(SearchActivity.this, dto.getId(), dto.isHasCollected(), dto.getCollectCount(), mResultAdapter);
                dto.setHasCollected(true);
                dto.setCollectCount(dto.getCollectCount() + 1);
                dto.setCollectStr(StoryUtil.getCollectCountStr(dto.getCollectCount()));
                mResultAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void download(final SearchResultStoryDTO dto) {
				// The callback acts only when it comes back with the same "download_story" key and
				// a true state. Any other answer leaves the row unchanged.
				NetValidDialog.netValid(SearchActivity.this, "download_story", new NetValidDialog.NetValid() {
					@Override
					public void netValid(String key, boolean state) {
						if ("download_story".equals(key) && state) {
						    DownloadStoryDTO downdto = new DownloadStoryDTO();
						    downdto.setId(dto.getId());
						    downdto.setMediaType(dto.getMediaType());
						    downdto.setMediaUrl(dto.getMediaUrl());
						    StoryOperateUtils.downloadStory(SearchActivity.this, downdto, dto.getDownloadCount(), mResultAdapter);
                            dto.setDownloadCount(dto.getDownloadCount() + 1);
                            dto.setDowloadStr(StoryUtil.getDownloadCountStr(dto.getDownloadCount()));
                            // Reloads the download observer's data from the database after the new
                            // download is queued.
                            DownloadDataObserver.getInst(SearchActivity.this).loadDBdata();
                            mResultAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
        listview.setAdapter(mResultAdapter);
        mRefreshButton = (Button) findViewById(R.id.refresh2);
        mRefreshButton.setOnClickListener(this);
        // Inflated without a parent and attached only when showEmptyView needs it.
        mEmptyView = LayoutInflater.from(this).inflate(R.layout.search_noresult, null);
    }

    /**
     * Runs from onCreate and again on every onResume, so each resume empties the stored search
     * table and reloads the first hot-key page. The in-memory result list is not cleared here.
     */
    private void initData() {
        toggleInputMethod();
        mSearching = false;
        dbService.clearSearchResultStorys();
        getHotKeysFromService(false);
    }

    /**
     * Rebuilds the visible list from the rows stored for this key. It clears first, so a key with
     * no stored rows leaves the list empty.
     */
    private void getLocalStorys(String key) {
        mResultStory.clear();
        List<SearchResultStoryDTO> stories = dbService.getSearchResultStorys(key);
        if (stories != null && stories.size() > 0) {
            mResultStory.addAll(stories);
        }
    }

    /**
     * When change is false, loads the first page. When change is true, it moves to the next page
     * and wraps after 5. Trace: pageCount 3 goes to 4 with offset 200; the next call goes to 5,
     * which resets to 0 with offset 0.
     */
    private void getHotKeysFromService(final boolean change) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            showToast(R.string.errcode_network_unavailable);
        } else {
            // Disables the refresh button while the request runs. The callback re-enables it on
            // every outcome.
            updateButton(true);
            if (change) {
                pageCount++;
            } else {
                pageCount = 0;
            }
            if (pageCount >= 5) {
                pageCount = 0;
            }
            GetHotKeywordsAPI api = new GetHotKeywordsAPI(pageCount * DEFAULT_COUNT, DEFAULT_COUNT, AppSystem.getInstance ().getAppId());

            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse resp1, String errorMsg) {
                    updateButton(false);
                    if (resp1 != null) {
                        GetHotKeywordsAPI.GetHotKeywordsResponse resp = (GetHotKeywordsAPI.GetHotKeywordsResponse) resp1;
                        // An empty page keeps the current cards and only shows a toast that
                        // depends on whether this was a next-page request.
                        if (resp.getHotKeywords().size() == 0) {
                            if (change) {
                                showToast(R.string.toast_no_more);
                            } else {
                                showToast(R.string.toast_no_hotkeys);
                            }
                        } else {
                            if (resp.getHotKeywords().size() < DEFAULT_COUNT) {
                                // Setting -1 after a short page, e.g. 30 keys against a size of
                                // 50, makes the next refresh increment to 0 and start over.
                                pageCount = -1;
                            }
                            // Cards are replaced, not appended, so only one page of hot keys is
                            // shown at a time.
                            mSearchKeys.clear();
                            List<String> hotkeys = resp.getHotKeywords();
                            if (hotkeys != null && hotkeys.size() > 0) {
                                for (String key : hotkeys) {
                                    ColorCardData data = new ColorCardData();
                                    data.setId(key);
                                    data.setName(key);
                                    mSearchKeys.add(data);
                                }
                            }
                            mHotKeyListView.setData(mSearchKeys);
                        }
                    } else {
                        // With no response, an empty message or the literal text "null" falls back
                        // to the "no more" toast.
                        if (TextUtils.isEmpty(errorMsg) || errorMsg.equals("null")) {
                            showToast(R.string.toast_no_more);
                        } else {
                            showToast(errorMsg);
                        }
                    }
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * loadMore false restarts the query for hotkey. loadMore true continues after the last shown
     * story. Calls made while a query is in flight are ignored.
     */
    private void startSearchByHotKey(final String hotkey, final boolean loadMore) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!mSearching) {
            mSearching = true;

            if (!loadMore) {
                mCurrentKey = hotkey;
                // Shows the pull spinner, and the empty call to showEmptyView removes any old
                // empty view.
                mSearchReusltView.setRefreshing();
                showEmptyView("");
            }

            QueryConditionDTO dto = new QueryConditionDTO();
            List<String> keys = new ArrayList<String>();
            keys.add(hotkey);
            dto.setKeyWords(keys);
            dto.setAppId(AppSystem.getInstance().getAppId());
            dto.setCount(RESULT_COUNT);
            dto.setSortBy("4");
            // The id of the last shown story becomes the cursor for the next page. With an empty
            // list, no lastId is set.
            if (loadMore && mResultStory.size() > 0) {
                dto.setLastId(mResultStory.get(mResultStory.size() - 1).getId());
            }
            QueryStoriesAPI api = new QueryStoriesAPI(dto);

            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse resp, String err_msg) {
                	// The refresh indicator is stopped on every reply, including ones that are
                	// then discarded.
                	mSearchReusltView.onRefreshComplete();
                    final Activity activity = SearchActivity.this;
                    // Drops the reply if the screen is finishing or the user has searched another
                    // key since this request was sent.
                    if (activity == null || activity.isFinishing() || !mCurrentKey.equals(hotkey)) {
                        mSearching = false;
                        return;
                    }
                    if (resp != null && resp.getStatus()) {
                        // A fresh search empties the stored table before the new page is inserted;
                        // a next page is added to it. The list is then rebuilt from what was
                        // stored for this key.
                        if (!loadMore) {
                            // A fresh search empties the stored table before inserting, so old
                            // keys' rows never mix into the new list.
                            dbService.clearSearchResultStorys();
                            mResultStory.clear();
                        }
                        QueryStoriesAPI.QueryStoryResponse response = (QueryStoriesAPI.QueryStoryResponse) resp;
                        List<SRStoryResponseDTO> videoList = response.getQueryStoriesList();
                        if (videoList != null && videoList.size() > 0) {
                        	// Stores the page under the last user id and the key, refreshes the
                        	// pay cache, then rebuilds the list from storage.
                        	dbService.insertSearchResultStorys(ILoginService.getIntance().getLastUserId(), hotkey,
									videoList);
                        	PayManager.getInstance().refreshCache();
                        	getLocalStorys(hotkey);
                        } else {
                            // An empty page with nothing shown gives the "no results" empty view.
                            // If rows are already shown, it only gives a "no more" toast.
                            if (mResultStory.size() == 0) {
                                showEmptyView(getString(R.string.search_result_empty));
                            } else if (mResultStory.size() != 0) {
                                showToast(R.string.toast_no_more);
                            }
                        }
                        mResultAdapter.notifyDataSetChanged();
                    } else {
                        // On failure, the server's message is preferred over the default "no
                        // results" text, and it is shown both in the empty view and as a toast.
                        String showMsg = getString(R.string.search_result_empty);
                        if (!TextUtils.isEmpty(err_msg)) {
                            showMsg = err_msg;
                        }
                        showEmptyView(showMsg);
                        Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
                    }
                    // The guard is released only after the reply has been fully handled.
                    mSearching = false;
                }
            });
			BBStoryRestClient.execute(api);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns initData, which clears stored results and reloads the hot keys on every return to
        // this screen.
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

	@Override
	public void onClick(View v) {
		// The left area goes back, the refresh button loads the next hot-key page, and the right
		// area does nothing.
		if (v.getId() == R.id.topnav_left_area) {
			onBackPressed();
		} else if(v.getId() == R.id.refresh2) {
			getHotKeysFromService(true);
		} else if(v.getId() == R.id.topnav_right_area) {
		}
	}

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
    	// Restarts the current key from its first page.
    	startSearchByHotKey(mCurrentKey, false);
    }
    
    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
    	// Fetches the page after the last shown story for the current key.
    	startSearchByHotKey(mCurrentKey, true);
    }
    
    /**
     * true shows the hot-key panel, hides the list and clears the text. false shows the list and
     * stops its spinner only when no query is running, so a running query keeps its indicator.
     */
    private void updatePage(boolean showKey) {
    	if (showKey) {
            mSearchReusltView.setVisibility(View.GONE);
            mSearchReusltView.onRefreshComplete();
            mSearchView.setText("");
            mHotKeyView.setVisibility(View.VISIBLE);
        } else {
	    	mSearchReusltView.setVisibility(View.VISIBLE);
	    	if (!mSearching) {
	    	    mSearchReusltView.onRefreshComplete();
	    	}
	    	mHotKeyView.setVisibility(View.GONE);
    	}
    }
    
    private void showEmptyView(String message) {
        // An empty message, or a list that already has rows, removes the empty view.
        // startSearchByHotKey relies on this by passing "".
        if (TextUtils.isEmpty(message) || mResultStory.size() > 0) {
            mSearchReusltView.setEmptyView(null);
        } else {
            // The error text and image are looked up once from the inflated view and then reused.
            if (errorTextView == null)
                errorTextView = (TextView) mEmptyView.findViewById(R.id.error_text);
            if (errorImageView == null)
                errorImageView = (ImageView) mEmptyView.findViewById(R.id.error_image);
            // While refreshing, the text and image are hidden so that only the spinner is seen
            // over the empty area.
            if (mSearchReusltView.isRefreshing()) {
                errorTextView.setVisibility(View.INVISIBLE);
                errorImageView.setVisibility(View.INVISIBLE);
            } else {
                errorTextView.setText(message);
                errorTextView.setVisibility(View.VISIBLE);
                errorImageView.setVisibility(View.VISIBLE);
            }
            mSearchReusltView.setEmptyView(mEmptyView);
        }
    }
    
    /**
     * Only hides the keyboard for the search view's window; it never shows it.
     */
    private void toggleInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * true disables the button and shows the loading label; false re-enables it and shows the
     * refresh label.
     */
    private void updateButton(boolean updating) {
    	if(updating) {
    		mRefreshButton.setEnabled(false);
    		mRefreshButton.setText(R.string.load_hot_key);
    	} else {
    		mRefreshButton.setEnabled(true);
    		mRefreshButton.setText(R.string.refresh_hot_key);
    	}
    }
    
    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

}
