/*
 * Same behaviour as the style-four screen, but uses the style-one layout, list id and adapter. It
 * loads local categories first and then fetches from the server when the cache is stale and a
 * network is available. A pull-down reloads categories in refresh mode and requests ads. The
 * callbacks copy the base class lists into this fragment's adapter lists.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.category.adapter.CategoryStyleOneAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.CategoryStyleManage;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only pull-down refresh is set up, so pull-up has no effect.
 */
public class CategoryStyleOneFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private RefreshableListView mCategoryListView;
	private CategoryStyleOneAdapter mCategoryAdapter;
	private List<MediaCategoryDTO> mCategorys;
	/**
	 * These are the lists the adapter reads. They are refilled by copying, never shared with the
	 * base class.
	 */
	private List<CarouselData> carouselDatas;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View storeView = inflater.inflate(R.layout.categorystyleonelayout,null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView = (RefreshableListView) storeView.findViewById(R.id.list_category);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// The adapter is set up before the local load because that load may notify the adapter at
		// once.
		mCategoryAdapter = new CategoryStyleOneAdapter(carouselDatas,mCategorys,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		loadCategoryFromLocal();
		boolean isNeedRefresh=false;
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// Without a stale cache or without a network, the screen shows only the locally stored
		// data.
		if(isNeedRefresh&&NetworkUtils.isNetworkAvaliable(getActivity())){
			loadCategoryFromService(false);
		}
		return storeView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A true argument carries over the local open state of encrypted categories. A successful
		// load also fetches ads itself.
		loadCategoryFromService(true);
		getAdvertiseFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> category) {
		// The category list is copied because the base class clears and refills its own list.
		mCategorys.clear();
		mCategorys.addAll(category);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> dtos,List<RecommendStoryDTO> remmends) {
		carouselDatas.clear();
		carouselDatas.addAll(dtos);
		mCategoryAdapter.setCarouselDatas(carouselDatas);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean startRef) {
		if(startRef){
			// Guarded because the base class can report refresh state while no list view exists.
			if(mCategoryListView!=null)
			mCategoryListView.setRefreshing();
		}else{
			if(mCategoryListView!=null)
			mCategoryListView.onRefreshComplete();
		}
	}

}
