/*
 * Shows a pull-to-refresh list of stories with an ads carousel, where the only action is a tap on
 * a row, which opens the story through itemClickDeal. The story and ad lists made in onCreate are
 * shared with StoryStyleOneAdapter by reference and refilled in place by the notify methods. Local
 * data loads once at view creation; on resume, and when pulled in either direction,
 * getStorysFromServices runs.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixririo.category.adapter.StoryStyleOneAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class StoryStyleOneFragment extends StoryBaseFragment
		implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{

	private List<MediaDTO> mStorys;
	//广告位信息
	private List<CarouselData> carouselDatas;
	private StoryStyleOneAdapter mAdapter;
	private RefreshableListView refreshListView;

	public StoryStyleOneFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStorys = new ArrayList<MediaDTO>();
		// These instances go to the adapter, so they must not be replaced later.
		carouselDatas = new ArrayList<CarouselData>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.storystyleonelayout, null);
		refreshListView = (RefreshableListView) view.findViewById(R.id.list_newest);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);
		
		ListView listView = refreshListView.getRefreshableView();
		mAdapter = new StoryStyleOneAdapter(this.getActivity(), mStorys,carouselDatas);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		// Both modes load local data first; only non-play-list mode enables pulling and may fetch
		// at once.
		if(isPlayList) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			getStorysFromLocal();
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			getStorysFromLocal();
			if(isNeedRefresh()){
				getStorysFromServices(false);
			}
			
		}
		return view;
	}
	
	
	@Override
	public void onResume() {
		// Runs before super.onResume and does not reload local data; when isNeedRefresh() is true
		// both here and in onCreateView, two fetches start on first display.
		if(isNeedRefresh()){
			getStorysFromServices(false);
		}
		super.onResume();
	}
	
	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		getStorysFromServices(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: one header view and ads shown, position 3 gives 3 - 1 - 1 = 1, the second
		// story; the header or ads row gives a negative index and returns.
		int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		if(mAdapter.showTurnADs()){
			myPosition--;
		}
		if(myPosition < 0){
			return;
		}
		MediaDTO s = mStorys.get(myPosition);
		itemClickDeal(s);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void notifyStoryDataChanged(List<MediaDTO> dtos) {
		// Cleared first, so null or empty input leaves the list empty.
		mStorys.clear();
		if(dtos != null && dtos.size() > 0){
			mStorys.addAll(dtos);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		carouselDatas.clear();
		// dtos must not be null; there is no check.
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		// true shows the refresh indicator, false ends it; the null checks cover calls made before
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
}
