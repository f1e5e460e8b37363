/*
 * Shows a pull-to-refresh list of stories with an ads carousel, and turns the adapter's click
 * callbacks into play, praise, collect and download actions. The story and ad lists are made in
 * onCreate and handed to StoryStyleFiveAdapter by reference, so the notify methods refill those
 * same lists in place and then redraw. Loading comes from StoryBaseFragment: getStorysFromLocal at
 * view creation and on every resume, and getStorysFromServices on pull down (false) or pull up
 * (true). Praise, collect and download send a request through StoryOperateUtils and then change
 * the story's counts locally; actionFinish redraws the list when a request succeeds.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixririo.category.adapter.StoryStyleFiveAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.refreshable.NetValidDialog;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CategoryStyleManage;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class StoryStyleFiveFragment extends StoryBaseFragment
		implements PullToRefreshBase.OnRefreshListener2<ListView>, StoryOperateUtils.StoryActionCallback{

	//图说接口返回数据
	private List<MediaDTO> mStorys;
	//广告位信息
	private List<CarouselData> carouselDatas;
	private StoryStyleFiveAdapter mAdapter;
	private RefreshableListView refreshListView;
	/**
	 * Shared observer from getInst; it goes to the adapter and is reloaded after each download.
	 */
	private DownloadDataObserver downLoadData;
	
	public StoryStyleFiveFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These instances are given to the adapter in onCreateView, so they must stay the same
		// objects; the notify methods clear and refill them rather than replacing them.
		mStorys = new ArrayList<MediaDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		downLoadData=DownloadDataObserver.getInst(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.storystylefivelayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(view);
		
		refreshListView = (RefreshableListView) view.findViewById(R.id.storystylefive_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);
		
		ListView listView = refreshListView.getRefreshableView();
		// Needs the lists and observer from onCreate, so onCreate must have run first.
		mAdapter = new StoryStyleFiveAdapter(this.getActivity(), mStorys,carouselDatas,downLoadData);
		// Play and itemClick both end in itemClickDeal; showBigPhoto has an empty body.
		mAdapter.setClickDeal(new StoryStyleFiveAdapter.ClickDeal() {
			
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
			
			@Override
			public void itemClick(MediaDTO story) {
				itemClickDeal(story);
			}
		});
		// IsNewest() is read once here, so a later change is not passed to the adapter.
		mAdapter.setIsNewest(IsNewest());
		listView.setAdapter(mAdapter);
		
		// Local data fills the list first in both modes, so it has content before any server
		// reply.
		getStorysFromLocal();
		// In play-list mode pulling is disabled and no server fetch starts; otherwise both pull
		// directions work and a first fetch runs only when isNeedRefresh() is true.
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
		// Pull down passes false, the same value as the first fetch in onCreateView; pull up
		// passes true.
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getStorysFromServices(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads local data on each resume so that changes made on other screens show up;
		// mAdapter is set only in onCreateView, hence the null check.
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
		// Cleared first, so a null or empty list leaves no stories: null gives an empty list and
		// an empty screen.
		mStorys.clear();
		if(dtos != null && dtos.size() > 0){
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		carouselDatas.clear();
		// dtos must not be null; unlike notifyStoryDataChanged there is no check here.
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		// true shows the refresh indicator, false ends it; the null check covers calls made before
		// onCreateView.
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
	
	/**
	 * Play has no separate action and does the same as a tap on the item.
	 */
	private void playStory(MediaDTO story){
		itemClickDeal(story);
	}
	
	private void praiseStory(MediaDTO story) {
		// Without a network only a toast is shown and the story is left unchanged.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			StoryOperateUtils.likedStory(getActivity(), story.getId(),
					story.isHasPraised(), story.getPraiseCount(), this);
			// A story that was already praised is left as it is, since likedStory sends nothing
			// for it.
			if (!story.isHasPraised()) {
				// Example: not yet praised with count 5, the request gets false and 5, then the
				// story becomes praised with count 6 and a label from getPraiseCountStr(6).
				story.setHasPraised(true);
				story.setPraiseCount(story.getPraiseCount() + 1);
				story.setLikeStr(StoryUtil.getPraiseCountStr(story
						.getPraiseCount()));
			}
			// Redraws even when nothing changed locally.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void collectStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// This follows the same order as praise: the request gets the old state and count,
			// then the local count goes up by one, unless the story was already collected.
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(),
					story.isHasCollected(), story.getCollectCount(), this);
			if (!story.isHasCollected()) {
				story.setHasCollected(true);
				// Example: count 0 and not collected gives a request with false and 0, then
				// collected with count 1.
				story.setCollectCount(story.getCollectCount() + 1);
				story.setCollectStr(StoryUtil.getCollectCountStr(story
						.getCollectCount()));
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void downloadtory(final MediaDTO story) {
		// The download runs only from the dialog callback, and only when it returns the same
		// "download_story" tag with successed true.
		NetValidDialog.netValid(getActivity(),
				"download_story", new NetValidDialog.NetValid() {
					@Override
					public void netValid(String transfer, boolean successed) {
						if ("download_story".equals(transfer)
								&& successed) {
							// The DTO carries only id, media type and URL.
							DownloadStoryDTO dto = new DownloadStoryDTO();
							dto.setId(story.getId());
							dto.setMediaType(story.getMediaType());
							dto.setMediaUrl(story.getMediaUrl());
							StoryOperateUtils.downloadStory(getActivity(),
									dto,
									story.getDownloadCount(),
									StoryStyleFiveFragment.this);
							// No flag stops repeats, so each validated download adds one: count 3
							// sends 3 and becomes 4.
							story.setDownloadCount(story.getDownloadCount() + 1);
							story.setDowloadStr(StoryUtil.getDownloadCountStr(story
									.getDownloadCount()));
							// Reloads the shared observer's data before the redraw, so the
							// adapter, which holds the same observer, sees the new data.
							downLoadData.loadDBdata();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	private void showBigPhoto(MediaDTO story) {
	}
	
	@Override
	public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
		// On failure nothing is redrawn, and the counts already changed locally stay as they are.
		if (successed) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
