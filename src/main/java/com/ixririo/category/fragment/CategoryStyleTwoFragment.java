/*
 * Shows a pull-to-refresh category list with a carousel and recommended stories through a
 * CategoryStyleTwoAdapter. Three lists are created in onCreate, passed to the adapter in
 * onCreateView, then filled by the local load and, when the cache is stale and a network is
 * present, by a service load. The notify callbacks clear and refill these lists in place, then
 * call the adapter's refreshCategorys or refreshCarouselDatas. Carousel entries are kept only when
 * they hold an advertisement. A pull-down reloads categories and ads together.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.category.adapter.CategoryStyleTwoAdapter;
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

public class CategoryStyleTwoFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private RefreshableListView mCategoryListView;
	private List<MediaCategoryDTO> mCategorys;
	private List<CarouselData> carouselDatas;
	/**
	 * Holds the recommended stories from the ads callback; the instance passed to the adapter is
	 * never replaced.
	 */
	private List<RecommendStoryDTO> mRemmends;
	private CategoryStyleTwoAdapter mCategoryAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		mRemmends = new ArrayList<RecommendStoryDTO>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View storeView = inflater.inflate(R.layout.categorystyletwolayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView = (RefreshableListView)storeView.findViewById(R.id.list_category_two);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// Created ahead of loadCategoryFromLocal because the notify methods use mCategoryAdapter
		// without a null check.
		mCategoryAdapter = new CategoryStyleTwoAdapter(carouselDatas,mCategorys,mRemmends,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		loadCategoryFromLocal();
		boolean isNeedRefresh;
		// null and "" both count as empty here and select the top-level cache check; any other id
		// uses the per-category check for that id.
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// The service is called only when both hold; otherwise the first view shows only the local
		// data.
		if(isNeedRefresh&&NetworkUtils.isNetworkAvaliable(getActivity()))
		{
			loadCategoryFromService(false);
		}
		return storeView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Description:
	 *   下拉刷新会重载所有分类信息
	 *   
	 * @param refreshView
	 * @see com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.ixririo.publiccomponent.refreshable.PullToRefreshBase)
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Unlike the initial call in onCreateView, which passes false and skips ads, this passes
		// true and also asks for the advertisements.
		loadCategoryFromService(true);
		getAdvertiseFromService();
	}
	
	/**
	 * Description: 不支持上拉加载更多
	 * 
	 * @param refreshView
	 * @see com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2#onPullUpToRefresh(com.ixririo.publiccomponent.refreshable.PullToRefreshBase)
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> jhMediaCategoryDtos)
	{
		mCategorys.clear();
		mCategorys.addAll(jhMediaCategoryDtos);
		// The adapter is told through refreshCategorys, not notifyDataSetChanged; a null argument
		// would already have failed in addAll.
		mCategoryAdapter.refreshCategorys();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselDtos, List<RecommendStoryDTO> remmends)
	{
		carouselDatas.clear();
		// keep only carousel entries that carry an advertisement
		if(carouselDtos != null && carouselDtos.size() > 0){
			for(CarouselData dto : carouselDtos){
				if(dto.getAdvertiseDto() != null){
					carouselDatas.add(dto);
				}
			}
		}
		// The stories are taken as given; remmends must be non-null, because addAll throws
		// NullPointerException on null.
		mRemmends.clear();
		mRemmends.addAll(remmends);
		mCategoryAdapter.refreshCarouselDatas();
	}

	@Override
	public void refreshListViewStateChange(boolean isRefresh)
	{
		// mCategoryListView is null until onCreateView, so a state change that arrives earlier is
		// ignored; true shows the refreshing header and false completes it.
		if(isRefresh)
		{
			if(mCategoryListView != null)
			{
				mCategoryListView.setRefreshing();
			}
		}
		else
		{		
			if(mCategoryListView != null)
			{
				mCategoryListView.onRefreshComplete();
			}
		}
	}

}
