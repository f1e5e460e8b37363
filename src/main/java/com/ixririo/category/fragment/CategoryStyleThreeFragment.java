/*
 * Shows a pull-to-refresh list of categories with a carousel through a CategoryStyleThreeAdapter.
 * onCreate creates the category and carousel lists, and onCreateView wraps them in the adapter.
 * onCreateView then runs the local load and, if the cache is stale and a network exists, a service
 * load. Base-class callbacks refill the lists in place and call notifyDataSetChanged. A pull-down
 * reloads the categories and the advertisements, and refreshListViewStateChange shows or hides the
 * refreshing header.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.category.adapter.CategoryStyleThreeAdapter;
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

public class CategoryStyleThreeFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private RefreshableListView mCategoryListView;
	private List<MediaCategoryDTO> mCategorys;
	private List<CarouselData> carouselDatas;
	/**
	 * Created in onCreateView; the notify methods use it and assume it is set.
	 */
	private CategoryStyleThreeAdapter mCategoryAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so these lists exist when the adapter is built; they
		// are never reassigned.
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View storeView = inflater.inflate(R.layout.categroystylethreelayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView = (RefreshableListView)storeView.findViewById(R.id.list_category_three);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// Built before loadCategoryFromLocal so that both notify methods, which call
		// mCategoryAdapter, have an adapter to update.
		mCategoryAdapter = new CategoryStyleThreeAdapter(carouselDatas,mCategorys,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		loadCategoryFromLocal();
		boolean isNeedRefresh;
		// For a null or "" categoryId the top-level check decides; otherwise the check is made for
		// that single id.
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// The remote load needs both a stale cache and a network; if either is missing, only the
		// local data is shown.
		if(isNeedRefresh&&NetworkUtils.isNetworkAvaliable(getActivity())){
			loadCategoryFromService(false);
		}
		return storeView;
	}
	

	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}



	@Override
	public void onResume()
	{
		super.onResume();
	}



	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> jhMediaCategoryDtos)
	{
		mCategorys.clear();
		mCategorys.addAll(jhMediaCategoryDtos);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselDtos, List<RecommendStoryDTO> remmends)
	{
		// Refilling keeps the same list object; a null carouselDtos makes addAll throw
		// NullPointerException.
		carouselDatas.clear();
		carouselDatas.addAll(carouselDtos);
		// The same list is handed back through setCarouselDatas before the redraw, so the
		// adapter's carousel list is replaced by it.
		mCategoryAdapter.setCarouselDatas(carouselDatas);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean isRefresh)
	{
		// true shows the refreshing header, false ends it; before onCreateView the field is null
		// and nothing happens.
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

	/** 
	 * @param refreshView 
	 * @see com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.ixririo.publiccomponent.refreshable.PullToRefreshBase)
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// A pull-down passes true, while the first load passes false, and it also requests the
		// advertisements.
		loadCategoryFromService(true);
		getAdvertiseFromService();
		
	}

	/** 
	 * @param refreshView 
	 * @see com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2#onPullUpToRefresh(com.ixririo.publiccomponent.refreshable.PullToRefreshBase)
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		
	}


}
