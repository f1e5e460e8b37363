/*
 * List fragment that shows the base class's stories in a pull-to-refresh list and turns row
 * buttons into play, praise, collect and download actions. The base class loads the data and calls
 * notifyStoryDataChanged, which copies it into this fragment's own list behind the adapter.
 * Pulling down reloads the first page and pulling up loads the next. Praise, collect and download
 * raise the item's counters locally at once, and actionFinish redraws when the server call
 * succeeds.
 */
package com.ixririo.mystorys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixririo.mystorys.adapter.StoryStyleTwoAdapter;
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

public class StoryStyleTwoFragment extends StoryBaseFragment
		implements
			PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
			StoryOperateUtils.StoryActionCallback {
	private StoryStyleTwoAdapter mAdapter;
	private RefreshableListView refreshListView;
	/**
	 * Separate from the base class's list: it is refilled only through notifyStoryDataChanged, and
	 * it is what the adapter and item clicks read.
	 */
	private List<MediaDTO> mStorys;
	private DownloadDataObserver downLoadData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStorys = new ArrayList<MediaDTO>();
		// Shared download-state observer, passed to the adapter and reloaded after a download
		// starts.
		downLoadData = DownloadDataObserver.getInst(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_storystyletwolayout, null);
		refreshListView = (RefreshableListView) view
				.findViewById(R.id.storystyletwo_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);
		ListView listView = refreshListView.getRefreshableView();
		mAdapter = new StoryStyleTwoAdapter(getActivity(), mStorys, downLoadData);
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
		// Must run after the adapter is set, because loading calls notifyStoryDataChanged, which
		// notifies the adapter.
		getStorysFromLocal();
		// A play list cannot be pulled to refresh; other lists allow both directions and fetch the
		// first page at once when the cache asks for it.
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
		getStorysFromServices(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions include header views: with one header, a click at position 3 maps to index
		// 2.
		int myPosition = position
				- refreshListView.getRefreshableView().getHeaderViewsCount();
		MediaDTO s = mStorys.get(myPosition);
		itemClickDeal(s);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database on each resume; the server is asked again only for non-play
		// lists whose cache needs a refresh.
		getStorysFromLocal();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (!isPlayList && isNeedRefresh()) {
			getStorysFromServices(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void notifyStoryDataChanged(List<MediaDTO> dtos) {
		mStorys.clear();
		if (dtos != null && dtos.size() > 0) {
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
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

	private void playStory(MediaDTO story) {
		itemClickDeal(story);
	}

	private void praiseStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// The pre-click state and count go to the request before the local copy changes; the
			// item is then marked praised and its count shown one higher without waiting for the
			// reply.
			StoryOperateUtils.likedStory(getActivity(), story.getId(),
					story.isHasPraised(), story.getPraiseCount(), this);
			story.setHasPraised(true);
			story.setPraiseCount(story.getPraiseCount() + 1);
			story.setLikeStr(StoryUtil
					.getPraiseCountStr(story.getPraiseCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void collectStory(MediaDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(),
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// Same order as praise: the old values go to the request, then the local collect count
			// rises by one.
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(),
					story.isHasCollected(), story.getCollectCount(), this);
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount() + 1);
			story.setCollectStr(StoryUtil.getCollectCountStr(story
					.getCollectCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void downloadtory(final MediaDTO story) {
		NetValidDialog.netValid(getActivity(), "download_story",
				new NetValidDialog.NetValid() {
					public void netValid(String transfer, boolean successed) {
						// Acts only when the dialog reports success for this transfer tag.
						if ("download_story".equals(transfer) && successed) {
							DownloadStoryDTO dto = new DownloadStoryDTO();
							dto.setId(story.getId());
							dto.setMediaType(story.getMediaType());
							dto.setMediaUrl(story.getMediaUrl());
							StoryOperateUtils.downloadStory(getActivity(),
									dto, story.getDownloadCount(),
									StoryStyleTwoFragment.this);
							story.setDownloadCount(story.getDownloadCount() + 1);
							story.setDowloadStr(StoryUtil
									.getDownloadCountStr(story
											.getDownloadCount()));
							// Reloads the download records so the adapter can show the new
							// download state.
							downLoadData.loadDBdata();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void showBigPhoto(MediaDTO story) {}

	/**
	 * Only success redraws; on failure the locally raised counters stay as they are.
	 */
	@Override
	public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
		if (successed) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
