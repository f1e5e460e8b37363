/*
 * Shows media stories in a pull-to-refresh list with an optional carousel row, and turns row
 * button taps into play, praise, collect and download actions. Story and carousel lists are
 * created in onCreate, shared with the adapter and refilled in place by the notify callbacks.
 * Stored stories load when the view is built and on every resume. The same play-list and
 * needs-refresh check then decides whether to fetch from the server; pulls also fetch. Action
 * handlers update a story's counts locally and redraw before the service reports back, and a
 * started download also reloads the download observer's data.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixririo.category.adapter.StoryStyleTwoAdapter;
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

/**
 * <模板2，列表展示形式>
 * 
 */
public class StoryStyleTwoFragment extends StoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		StoryOperateUtils.StoryActionCallback {

	/**
	 * Null until onCreateView runs, which is why refreshListViewStateChange checks it.
	 */
	private RefreshableListView refreshListView;

	private StoryStyleTwoAdapter mAdapter;

	/**
	 * Both lists are only cleared and refilled after onCreate, so the instances passed to the
	 * adapter stay current.
	 */
	private List<CarouselData> carouselDatas;
	private List<MediaDTO> mStorys;

	/**
	 * Download observer handed to the adapter and reloaded after each download request.
	 */
	private DownloadDataObserver downLoadData;

	@Override
	public void onCreate(Bundle savedInstanceStorye) {
		super.onCreate(savedInstanceStorye);
		mStorys = new ArrayList<MediaDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		downLoadData = DownloadDataObserver.getInst(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStorye) {

		View view = inflater.inflate(R.layout.storystyletwolayout, null);
		// No refresh mode is set here; it is chosen below once local stories have loaded.
		refreshListView = (RefreshableListView) view.findViewById(R.id.storystyletwo_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);

		ListView listView = refreshListView.getRefreshableView();

		mAdapter = new StoryStyleTwoAdapter(getActivity(), mStorys, carouselDatas, downLoadData, getComeFromPaySpecial());
		// Every row button reaches one of the private handlers with the story of its row.
		mAdapter.setClickDeal(new StoryStyleTwoAdapter.ClickDeal() {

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
		listView.setOnItemClickListener(this);
		getStorysFromLocal();
		// A play list shows only stored stories and cannot be pulled; otherwise the server is
		// asked only when isNeedRefresh agrees.
		if (isPlayList) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (isNeedRefresh()) {
				getStorysFromServices(false);
			}
		}
		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up passes true, while pull-down and the initial fetch pass false.
		getStorysFromServices(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views and, when shown, the carousel row come before the stories: with one header
		// and the carousel on, position 3 gives 3 - 1 - 1 = 1, the second story, while positions 0
		// and 1 give negative indexes and are ignored.
		int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (mAdapter.showTurnADs()) {
			myPosition--;
		}
		if (myPosition < 0) {
			return;
		}
		MediaDTO s = mStorys.get(myPosition);
		itemClickDeal(s);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads stored stories and redraws, then repeats the onCreateView check so a
		// non-play list that needs a refresh fetches again.
		getStorysFromLocal();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(!isPlayList && isNeedRefresh()){
			getStorysFromServices(false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void notifyStoryDataChanged(List<MediaDTO> dtos) {
		// Replaced in place; null or empty input leaves no rows but still redraws.
		mStorys.clear();
		if (dtos != null && dtos.size() > 0) {
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		// dtos must be non-null, since it is added without a check; the adapter is given the
		// refilled list before the redraw.
		carouselDatas.clear();
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		// True shows the refreshing state, false ends it.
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
	 * 播放
	 * 
	 * @param story
	 */
	private void playStory(MediaDTO story) {
		itemClickDeal(story);
	}

	/**
	 * 点赞
	 * 
	 * @param story
	 */
	private void praiseStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			// Duration 0 is Toast.LENGTH_SHORT; nothing changes while offline.
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), 0).show();
		} else {
			// The pre-tap flag and count are sent, then the story is updated at once: a count of 0
			// is sent as 0 and shown as 1.
			StoryOperateUtils.likedStory(getActivity(), story.getId(), story.isHasPraised(), story.getPraiseCount(), this);
			story.setHasPraised(true);
			story.setPraiseCount(story.getPraiseCount() + 1);
			story.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 收藏
	 * 
	 * @param story
	 */
	private void collectStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), 0).show();
		} else {
			// Same pattern as praise: the pre-tap collected flag and count are sent, then the
			// story is marked collected and its count raised by one.
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(), story.isHasCollected(), story.getCollectCount(), this);
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount() + 1);
			story.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下载
	 * 
	 * @param story
	 */
	private void downloadtory(final MediaDTO story) {
		// Only a callback carrying this same tag with enable set to true starts the download.
		NetValidDialog.netValid(getActivity(), "download_story", new NetValidDialog.NetValid() {

			@Override
			public void netValid(String transfer, boolean enable) {
				if ("download_story".equals(transfer) && enable) {
					DownloadStoryDTO dto = new DownloadStoryDTO();
					dto.setId(story.getId());
					dto.setMediaType(story.getMediaType());
					dto.setMediaUrl(story.getMediaUrl());
					StoryOperateUtils.downloadStory(getActivity(), dto, story.getDownloadCount(), StoryStyleTwoFragment.this);
					story.setDownloadCount(story.getDownloadCount() + 1);
					story.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
					// The observer reloads its stored data after downloadStory is called, so the
					// redraw below uses the reloaded data.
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
		// A failure skips the redraw, and counts raised on tap are kept.
		if(successed){
			mAdapter.notifyDataSetChanged();
		}
	}
}
