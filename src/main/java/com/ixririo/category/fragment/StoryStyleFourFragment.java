/*
 * Shows a pull-to-refresh list of stories with an ads carousel, and handles play, praise, collect
 * and download clicks coming from StoryStyleFourAdapter. Taps on a row come through the ListView's
 * OnItemClickListener, which turns the row position into an index in mStorys. The story and ad
 * lists are made in onCreate and shared with the adapter by reference; the notify methods refill
 * them in place and redraw. Local data loads at view creation and on each resume, and
 * getStorysFromServices runs on pull down (false) or pull up (true). Actions send a request
 * through StoryOperateUtils, change counts locally, and actionFinish redraws when a request
 * succeeds.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixririo.category.adapter.StoryStyleFourAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class StoryStyleFourFragment extends StoryBaseFragment 
	implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener, StoryOperateUtils.StoryActionCallback{

	//图说接口返回数据
	private List<MediaDTO> mStorys;
	//广告位信息
	private List<CarouselData> carouselDatas;
	
	private StoryStyleFourAdapter mAdapter;
	private RefreshableListView refreshListView;
	/**
	 * Shared observer from getInst; it is only passed to the adapter here and is not reloaded
	 * after a download.
	 */
	private DownloadDataObserver downLoadData;
	
	public StoryStyleFourFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once and shared with the adapter, so the notify methods refill them rather than
		// replacing them.
		mStorys = new ArrayList<MediaDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		downLoadData=DownloadDataObserver.getInst(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.storystylefourlayout, null);
		refreshListView = (RefreshableListView) view.findViewById(R.id.storystylefour_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);
		
		ListView listView = refreshListView.getRefreshableView();
		// Depends on the lists and observer from onCreate.
		mAdapter = new StoryStyleFourAdapter(this.getActivity(), mStorys,carouselDatas,downLoadData);
		// Only five callbacks are set; row taps go through onItemClick instead.
		mAdapter.setClickDeal(new StoryStyleFourAdapter.ClickDeal() {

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
		// This fragment is the row click listener, handled in onItemClick.
		listView.setOnItemClickListener(this);
		
		getStorysFromLocal();	
		// Local data loads first in both modes; only non-play-list mode enables pulling and may
		// fetch from the server.
		if(isPlayList) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			if(isNeedRefresh()){
				getStorysFromServices(false);
			}
		}
		
		return view;
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down passes false, like the first fetch; pull up passes true.
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getStorysFromServices(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with one header view and the ads row shown, position 2 gives 2 - 1 - 1 = 0, the
		// first story, while position 1 gives -1.
		int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		// When ads are shown they take one row ahead of the stories.
		if(mAdapter.showTurnADs()){
			myPosition--;
		}
		// A click on the header or the ads row gives a negative index and is ignored.
		if(myPosition < 0){
			return;
		}
		MediaDTO s = mStorys.get(myPosition);
		itemClickDeal(s);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads local data on each resume; mAdapter exists only after onCreateView, hence the
		// null check.
		getStorysFromLocal();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void notifyStoryDataChanged(List<MediaDTO> dtos) {
		// Clearing first means a null or empty list leaves no stories.
		mStorys.clear();
		if(dtos != null && dtos.size() > 0){
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		carouselDatas.clear();
		// dtos must not be null; there is no check here.
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		// true starts the refresh indicator, false ends it; the null check covers calls made
		// before the view exists.
		if(start){
			if(refreshListView != null){
				refreshListView.setRefreshing();
			}
		}else{
			if(refreshListView != null){
				refreshListView.onRefreshComplete();
			}
		}
	}
	
	private void playStory(MediaDTO story){
		// Play and a row tap lead to the same itemClickDeal.
		itemClickDeal(story);
	}
	
	private void praiseStory(MediaDTO story) {
		// Without a network only a toast is shown.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// The request is sent with the state from before the click. The count then rises
			// locally by one, whatever the result turns out to be; an already praised story is
			// left as it is, since likedStory sends nothing for it.
			boolean praised = story.isHasPraised();
			StoryOperateUtils.likedStory(getActivity(), story.getId(),
					praised, story.getPraiseCount(), this);
			if (!praised) {
				story.setHasPraised(true);
				story.setPraiseCount(story.getPraiseCount() + 1);
				story.setLikeStr(StoryUtil.getPraiseCountStr(story
						.getPraiseCount()));
			}
			// Redraws even if the story was already praised and nothing changed.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void collectStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// This mirrors praise. The local collect count goes up before the server confirms,
			// unless the story was already collected.
			boolean collected = story.isHasCollected();
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(),
					collected, story.getCollectCount(), this);
			if (!collected) {
				story.setHasCollected(true);
				// Example: not collected with count 2, the request gets false and 2, then the
				// story shows collected with count 3.
				story.setCollectCount(story.getCollectCount() + 1);
				story.setCollectStr(StoryUtil.getCollectCountStr(story
						.getCollectCount()));
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void downloadtory(final MediaDTO story) {
		NetValidDialog
				.netValid(getActivity(), "download_story",
						new NetValidDialog.NetValid() {
							@Override
							public void netValid(String transfer,
									boolean successed) {
								if ("download_story"
										.equals(transfer) && successed) {
									DownloadStoryDTO dto = new DownloadStoryDTO();
									dto.setId(story.getId());
									dto.setMediaType(story.getMediaType());
									dto.setMediaUrl(story.getMediaUrl());

									StoryOperateUtils
											.downloadStory(
													getActivity(),
													dto,
													story.getDownloadCount(),
													StoryStyleFourFragment.this);
									// Each validated download adds one, with no flag to stop
									// repeats: 7 is sent, then 8 is shown.
									story.setDownloadCount(story
											.getDownloadCount() + 1);
									story.setDowloadStr(StoryUtil
											.getDownloadCountStr(story
													.getDownloadCount()));
									// Unlike StoryStyleFiveFragment, the download observer is not
									// reloaded before this redraw.
									mAdapter.notifyDataSetChanged();
								}
							}

						});
	}
	
	private void showBigPhoto(MediaDTO story) {
	}
	
	@Override
	public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
		// On failure nothing is redrawn and the local count changes stay.
		if (successed) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
