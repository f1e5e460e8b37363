/*
 * Shows a category's stories in a pull-to-refresh list with an ad carousel on top, and routes taps
 * to playback, praise, collect and download. Story rows always come from the local database. A
 * network fetch writes its page into that database and then reloads from it, so the list reflects
 * the stored rows. The same list objects are handed to the adapter once and then refilled in
 * place. Ads fetched with the first page are saved under the id from getOperateId and merged into
 * the carousel list before the adapter is notified.
 */
package com.ixririo.category.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.jh.util.GsonUtil;
import com.ixririo.category.adapter.CategoryStoryViewAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.category.view.carousel.CarouselData.CarouselDataType;
import com.ixririo.publiccomponent.ad.controller.ADManager;
import com.ixririo.publiccomponent.ad.controller.ADSpUtil;
import com.ixririo.publiccomponent.ad.controller.ADsArrangementManager;
import com.ixririo.publiccomponent.ad.controller.ITurnADsLoad;
import com.ixririo.publiccomponent.ad.net.LoadADsTask;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.netapi.GetStoryListAPI;
import com.ixririo.publiccomponent.netapi.GetStoryListAPI.GetStoryListResponse;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.netbase.BasicResponse.APIFinishCallback;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.control.PayManager.PayVerify;
import com.ixririo.publiccomponent.push.MVPMessageManager;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.refreshable.NetValidDialog.NetValid;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase.Mode;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils.StoryActionCallback;
import com.ixririo.publiccomponent.util.StoryOperateUtils.StoryOperateType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.StoryUtil.MediaType;
import com.ixririo.publiccomponent.util.StoryUtil.StorySortID;
import com.pelmedor.audioplayinterface.constants.MVPAudioPlayConstants;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.audioplayinterface.interfaces.IStartAudioPlay;
import com.pelmedor.categoryinterface.interfaces.ICategoryStoryView;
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
 * List view for one category, built on ICategoryStoryView; the host supplies the category and
 * parent ids and calls getCategoryStorysFromLocal or getCategoryStorysFromNet to fill it.
 */
public class CategoryStoryView extends ICategoryStoryView {

	private Activity mContext;
	
	private String categoryId;
	
	private String parentCategoryId;
	
	private RefreshableListView refreshListView;
	
	/**
	 * Backing list for the adapter's story rows; cleared and refilled rather than reassigned, so
	 * the adapter keeps the same list.
	 */
	private List<MediaDTO> mStorys;
	
	/**
	 * Working list of carousel entries: ad entries first, followed by the entries of
	 * recommendData.
	 */
	private List<CarouselData> adsData;
	
	private CategoryStoryViewAdapter mAdapter;
	
	private List<CarouselData> recommendData;
	
	/**
	 * List the adapter draws the carousel from; only notifyAdsDataChanged changes it.
	 */
	private List<CarouselData> carouselDatas;
	
	private DownloadDataObserver downLoadData;
	
	private CategoryStorysDBService categoryDb;
	
	private IImageTextShow imageTextShow;
	
	private IAudioPlayControl audioPlayControl;
	
	private IStartAudioPlay startAudioPlay;
	
	private IVideoPlayControl videoPlayControl;
	
	private IStartVideoPlayActivity startVideoPlayActivity;
	
	/**
	 * The category id set here is used for database queries, network requests and the ad cache
	 * key.
	 */
	public CategoryStoryView(Activity context, String categoryId, String parentCategoryId) {
		super(context);
		mContext = context;
		this.categoryId = categoryId;
		this.parentCategoryId = parentCategoryId;
		// The lists must exist before initView, because the adapter is built with mStorys and
		// carouselDatas.
		mStorys = new ArrayList<MediaDTO>();
		adsData = new ArrayList<CarouselData>();
		
		recommendData = new ArrayList<CarouselData>();
		carouselDatas = new ArrayList<CarouselData>();
		
		downLoadData = DownloadDataObserver.getInst(context);
		
		categoryDb = new CategoryStorysDBService(context);
		
		// Each player implementation comes from ImplerControl and is checked for null before use
		// in itemClickDeal.
		imageTextShow = (IImageTextShow) ImplerControl.getInstance().getImpl(
				MVPImageTextShowConstants.MVPImageTextShow, "IImageTextShow", null);
		
	    audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(
				MVPAudioPlayConstants.MVPAudioPlay, "IAudioPlayControl", null);
	    
	    startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(
				MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
	    
	    videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance().getImpl(
				MVPVideoPlayConstants.MVPVideoPlay, "IVideoPlayControl", null);
	    
	    startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(
				MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);
		// Builds the layout last, once every field the adapter and its callbacks read has been
		// set.
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.storystyletwolayout, null);
		refreshListView = (RefreshableListView) view.findViewById(R.id.storystyletwo_refresh);
		// Pull-down reloads the first page and also triggers the header's own refresh when a
		// callback is set; pull-up requests the next page.
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCategoryStorysFromNet(false);
				if(headRefreshCallBack!=null){
					headRefreshCallBack.refresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCategoryStorysFromNet(true);
			}
		});
		// BOTH enables both pull directions handled by the listener above.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setShowIndicator(false);
		
		ListView listView = refreshListView.getRefreshableView();
		// The adapter gets the same list objects that later methods clear and refill.
		mAdapter = new CategoryStoryViewAdapter(mContext, mStorys, carouselDatas, downLoadData, 0);
		mAdapter.setClickDeal(new CategoryStoryViewAdapter.ClickDeal() {

			@Override
			public void showBigPhotoClickListener(MediaDTO story) {
				showBigPhoto(story);
			}

			@Override
			public void onPraiseClickListener(MediaDTO story) {
				praiseStory(story);
			}

			@Override
			public void onPlayClickListener(MediaDTO story) {
				playStory(story);
			}

			@Override
			public void onDowloadClickListener(MediaDTO story) {
				downloadtory(story);
			}

			@Override
			public void onCollectClickListener(MediaDTO story) {
				collectStory(story);
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps a list position to an index in mStorys by dropping header rows, and one
				// more row when the ad carousel is shown. Example: one header, carousel shown,
				// tapped position 2 gives 2 - 1 - 1 = 0, the first story; a tap on the header or
				// carousel gives a negative index and is ignored.
				int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
				if (mAdapter.showTurnADs()) {
					myPosition --;
				}
				if (myPosition < 0) {
					return;
				}
				MediaDTO story = mStorys.get(myPosition);
				itemClickDeal(story);
			}});
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		addView(view);
	}

	/**
	 * 播放故事
	 * @param story
	 */
	private void playStory(MediaDTO story) {
		itemClickDeal(story);
	}

	/**
	 * 点赞故事
	 * @param story
	 */
	private void praiseStory(MediaDTO story) {
		// Updates the row as praised and adds one to its count right away; likedStory gets the
		// values from before this change.
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			StoryOperateUtils.likedStory(mContext, story.getId(), story.isHasPraised(), story.getPraiseCount(), actionCallback);
			story.setHasPraised(true);
			story.setPraiseCount(story.getPraiseCount() + 1);
			story.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 收藏故事
	 * @param story
	 */
	private void collectStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, mContext.getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// Same pattern as praiseStory: the request gets the old state, then the row is marked
			// collected and its count and label are raised by one.
			StoryOperateUtils.favoriteStory(mContext, story.getId(), story.isHasCollected(), story.getCollectCount(), actionCallback);
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount() + 1);
			story.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下载故事
	 * @param story
	 */
	private void downloadtory(final MediaDTO story) {
		// Runs only when the network check dialog reports success for the "download_story" tag;
		// any other tag or a failed check does nothing.
		NetValidDialog.netValid(mContext, "download_story", new NetValid() {
			
			@Override
			public void netValid(String transfer, boolean successed) {
				if ("download_story".equals(transfer) && successed) {
					DownloadStoryDTO dto = new DownloadStoryDTO();
					dto.setId(story.getId());
					dto.setMediaType(story.getMediaType());
					dto.setMediaUrl(story.getMediaUrl());
					StoryOperateUtils.downloadStory(mContext, dto,story.getDownloadCount(), actionCallback);
					story.setDownloadCount(story.getDownloadCount() + 1);
					story.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
					// Reloads the download records so the adapter can show this story's download
					// state.
					downLoadData.loadDBdata();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 查看封面大图
	 */
	private void showBigPhoto(MediaDTO story) {
		
	}

	/**
	 * 操作结果回调
	 */
	private StoryActionCallback actionCallback = new StoryActionCallback() {

		// Called by StoryOperateUtils when a praise, collect or download request ends; it redraws
		// the list on success and leaves the local counts as set.
		@Override
		public void actionFinish(boolean successed, StoryOperateType operateType) {
			if (successed) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void getCategoryStorysFromNet(final boolean isLoadMore) {
		// Offline, it shows a toast and stops the refresh indicator without touching the list.
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			
			refreshListViewStateChange(false);
		} else {
			refreshListViewStateChange(true);
			// Clears the stored ad JSON for this user and category before any new ads are saved.
			ADSpUtil.getInstance(mContext).clearADDataWithId(getOperateId());
			
			
			List<String> strs = new ArrayList<String>();
			strs.add(categoryId);
			
			// A first-page load marks the category cache as refreshed and removes its new-message
			// flag. The local reload that ends the response calls this method again with false
			// while needRefresh_CategoryStorys or hasNewMessage report true for this category.
			if(!isLoadMore){
				CacheRefreshManager.getInstance().refresh_CategoryStorys("", categoryId);
				MVPMessageManager.getInstance().removeNewMessage(mContext, parentCategoryId, categoryId);
			}
			GetStoryListAPI api;
			boolean isAsc = true;
			String appId = AppSystem.getInstance().getAppId();
			// Paging is by cursor with 20 items per request: the next page starts after the id of
			// the last loaded story. If nothing is loaded yet, the cursor is "" and the request
			// matches a first-page load.
			if (isLoadMore) {
				String lastId = "";
				if (mStorys != null && mStorys.size() > 0) {
					lastId = mStorys.get(mStorys.size() - 1).getId();
				}
				api = new GetStoryListAPI(appId, StorySortID.defaultOrder.value(), isAsc, 20, lastId,
						strs, null);
			} else {
				api = new GetStoryListAPI(appId, StorySortID.defaultOrder.value(), isAsc, 20, "",
						strs, null);
			}

			new BBStoryHttpResponseHandler(api,
					new APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {
							refreshListViewStateChange(false);
							// 调用接口成功获取数据
							if (response != null && response.getStatus()) {
								GetStoryListResponse resp = (GetStoryListResponse) response;
								List<CategoryStoryResponseDTO> list = resp.getStoryList();
								if (list != null && list.size() > 0) {
									// On a first page the stored rows for this user, category and
									// sort order are deleted before the new page is inserted.
									// Later pages are appended to what is stored.
									if(!isLoadMore){
										categoryDb.deleteCategoryStorys(ILoginService.getIntance()
			        							.getLastUserId(), categoryId, "" + StorySortID.defaultOrder.value());
									}
									categoryDb.insertCategoryStorys(ILoginService.getIntance().getLastUserId(),
											categoryId, "" + StorySortID.defaultOrder.value(), list);
									PayManager.getInstance().refreshCache();
									// Ads are reloaded only with the first page, and only when
									// that page returned stories.
									if(!isLoadMore){
										
										getAdvertiseFromService();
									}
								}
							} else {// 失败
								if (!TextUtils.isEmpty(displayErrMessage)) {
									Toast.makeText(mContext,
											displayErrMessage, Toast.LENGTH_SHORT)
											.show();
								}
							}
							// 无论成功与否，都从本地获取缓存数据
							getCategoryStorysFromLocal();
						}
					});

			BBStoryRestClient.execute(api);// 执行接口调用
		}
	}


	/**
	 * Starts or stops the pull-to-refresh indicator; it does nothing before the list view exists.
	 */
	@SuppressWarnings("unchecked")
	public void refreshListViewStateChange(boolean start) {
		if (start) {
			if (refreshListView != null) {
				refreshListView.setRefreshing();
			}
		} else {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 获取本地操作缓存的id
	 * 
	 * @return
	 */
	private String getOperateId() {
		// Key for stored ad data, of the form category id, underscore, user id; with categoryId
		// "12" and user "u1" it gives "12_u1", and with an empty category id it is just the user
		// id.
		String id = ILoginService.getIntance().getLastUserId();
		if (!TextUtils.isEmpty(categoryId)) {
			id = categoryId + "_" + id;
		}
		return id;
	}

	/**
	 * Decides how a tapped story opens. A true auth status blocks it: logged-in users get a
	 * no-authority toast and others are sent to login. Otherwise the story passes the decryption
	 * dialog and then PayManager before it opens.
	 */
	public void itemClickDeal(final MediaDTO dto) {
		if (dto != null) {
			// The auth check uses the story's own category id, while the playlist queries below
			// use this view's categoryId.
			boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(
					dto.getCategoryId());
			if (isAuthStatus) {
				if (ILoginService.getIntance().isUserLogin()) {
					Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT)
							.show();
				} else {
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
			} else {
				CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext,
						dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
							@Override
							public void onOk() {
								PayManager.getInstance().storyPlayDeal(mContext,
										dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),
										dto.getId(), dto.getMediaType(), new PayVerify() {
											@Override
											public void sucess() {
												// Media type 0 opens the audio player with every
												// stored type-0 story of this category as the queue,
												// starting at the tapped one.
												if (dto.getMediaType() == 0) {
													CategoryStorysDBService dbService = new CategoryStorysDBService(
															mContext);
													List<MediaDTO> dtos = dbService
															.queryCategoryStorys(
																	ILoginService.getIntance()
																			.getLastUserId(),
																	categoryId,
																	""
																			+ StorySortID.defaultOrder
																					.value(),
																	dto.getMediaType());
													
													if (audioPlayControl!=null&&startAudioPlay!=null) {
														audioPlayControl.setPlayMedias(dtos);
														audioPlayControl.setCurrentPlayMedia(dto);
														startAudioPlay.startAudioPlayActivity(mContext);
													}
												} else if (dto.getMediaType() == 1) {
													CategoryStorysDBService dbService = new CategoryStorysDBService(
															mContext);
													List<MediaDTO> dtos = dbService
															.queryCategoryStorys(
																	ILoginService.getIntance()
																			.getLastUserId(),
																	categoryId,
																	""
																			+ StorySortID.defaultOrder
																					.value(),
																	dto.getMediaType());
													if (videoPlayControl!=null&&startVideoPlayActivity!=null) {
														videoPlayControl.setPlayMedias(dtos);
														startVideoPlayActivity.startVideoPlayActivity(mContext, dto, VideoPlayMode.COMBINE);
													}
												} else if (dto.getMediaType() == 2) {
													if (imageTextShow!=null) {
														imageTextShow.startImageTextShowActivity(mContext, dto);
													}
												} else {
													Toast.makeText(mContext, R.string.not_support,Toast.LENGTH_SHORT)
															.show();
												}
											}
										}, false);
							}

							@Override
							public void onError() {
							}
						});
			}
		}
	}
	@Override
	public void getCategoryStorysFromLocal() {
		// Reads every media type for the current user, this category and the default sort order.
		List<MediaDTO> dtos = categoryDb.queryCategoryStorys(ILoginService.getIntance()
				.getLastUserId(), categoryId, "" + StorySortID.defaultOrder.value(),
				MediaType.all.value());
		// Cleared before refilling, so an empty or null result leaves an empty list.
		mStorys.clear();
		if (dtos != null && dtos.size() > 0) {
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
		
		
		// 如果需要刷新或者有新消息，则去取网络数据
		if (CacheRefreshManager.getInstance().needRefresh_CategoryStorys(null,
				categoryId) || MVPMessageManager.getInstance().hasNewMessage(categoryId)) {
			getCategoryStorysFromNet(false);
		}
	}
	
	
	/**
	 * Rebuilds the carousel from the ad JSON stored under getOperateId. Each ad becomes an
	 * advertise entry, and recommendData entries are appended after them. With nothing stored,
	 * only the recommendData entries remain.
	 */
	public void getAdvertiseFromLocal() {
		adsData.clear();
		List<CarouselData> datas = new ArrayList<CarouselData>();
		String json = ADSpUtil.getInstance(mContext).getADDataWithStoryId(getOperateId());
		if (!TextUtils.isEmpty(json)) {
			List<com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO> adslist = GsonUtil
					.parseList(json,
							com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO.class);
			if (adslist != null && adslist.size() > 0) {
				for (com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO dto : adslist) {
					CarouselData data = new CarouselData();
					data.setDataType(CarouselDataType.advertise);
					data.setAdvertiseDto(dto);
					datas.add(data);
				}
			}
		}
		
		
		if (datas != null && datas.size() > 0) {
			adsData.addAll(datas);
		}
		adsData.addAll(recommendData);
		notifyAdsDataChanged(adsData);
	}
	
	/**
	 * Fetches carousel ads through ADManager; nothing changes when the load fails.
	 */
	private void getAdvertiseFromService() {
		LoadADsTask task = new LoadADsTask();
		task.setTurnADsLoad(new ITurnADsLoad() {

			@Override
			public void LoadADsSuccess(final String resJson) {
				// The result is handled on the UI thread because it changes lists the adapter
				// draws from.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Saves the raw response under the same key getAdvertiseFromLocal reads.
						// The carousel itself is built from ADsArrangementManager's turn ads, not
						// from resJson.
						ADSpUtil.getInstance(mContext).commitADData(getOperateId(), resJson);
						List<com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO> dtos = ADsArrangementManager
								.getInstance().getTurnADs();
						adsData.clear();
						if (dtos != null && dtos.size() > 0) {
							for (com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO aDto : dtos) {
								CarouselData data = new CarouselData();
								data.setDataType(CarouselDataType.advertise);
								data.setAdvertiseDto(aDto);
								adsData.add(data);
							}
						}
						adsData.addAll(recommendData);
						notifyAdsDataChanged(adsData);
					}
				});
			}

			@Override
			public void LoadADsFailed() {
				
			}
		});
		ADManager.getInstance(mContext).execLoadADsTask(task);
	}
	
    /**
     * Copies dtos into carouselDatas and redraws. dtos must not be carouselDatas itself, since the
     * clear would empty it before the copy.
     */
    public void notifyAdsDataChanged(List<CarouselData> dtos) {
    	carouselDatas.clear();
    	carouselDatas.addAll(dtos);
    	mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();		
	}

	@Override
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	@Override
	public void setParentActivity(Activity activity) {
		mContext = activity;
	}
	
}
