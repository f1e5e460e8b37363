/*
 * Shows a pull-to-refresh list of categories with a carousel through a CategoryStyleSevenAdapter.
 * onCreate creates the two data lists, and onCreateView builds the view and adapter around them.
 * It then runs the local load, and calls the service too when the cache check says the data is
 * stale and a network is present. The base class's notify callbacks later clear and refill those
 * same list objects in place and redraw the adapter. refreshListViewStateChange shows or hides the
 * pull-down refreshing header.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.category.adapter.CategoryStyleSevenAdapter;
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

public class CategoryStyleSevenFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**
	 * Assigned only in onCreateView, so it is null before then; refreshListViewStateChange checks
	 * for that.
	 */
	private RefreshableListView mCategoryListView;
	private List<MediaCategoryDTO> mCategorys;
	private List<CarouselData> carouselDatas;
	private CategoryStyleSevenAdapter mCategoryAdapter;
	/**
	 * The lists are created here because Android runs onCreate before onCreateView, which hands
	 * them to the adapter; afterwards they are only cleared and refilled, never reassigned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View storeView = inflater.inflate(R.layout.categorystyleonelayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView = (RefreshableListView)storeView.findViewById(R.id.list_category);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// The adapter is created before loadCategoryFromLocal because both notify methods
		// dereference mCategoryAdapter, so it must exist before any data callback can arrive.
		mCategoryAdapter = new CategoryStyleSevenAdapter(carouselDatas,mCategorys,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		loadCategoryFromLocal();
		boolean isNeedRefresh;
		// TextUtils.isEmpty is true for both null and "", so a fragment without a categoryId uses
		// the top-level cache check, while one with an id, say "12", asks the per-category check
		// for "12".
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// The service is called only when the cache is stale and a network exists; otherwise the
		// list holds only what the local load supplied.
		if(isNeedRefresh&&NetworkUtils.isNetworkAvaliable(getActivity())){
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
		// The first load in onCreateView passes false and fetches no ads, but a pull-down passes
		// true and also requests the advertisements.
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
		// Clearing and refilling keeps the same list instance that was given to the adapter; a
		// null argument makes addAll throw NullPointerException.
		mCategorys.clear();
		mCategorys.addAll(jhMediaCategoryDtos);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselDtos, List<RecommendStoryDTO> remmends)
	{
		carouselDatas.clear();
		carouselDatas.addAll(carouselDtos);
		mCategoryAdapter.setCarouselDatas(carouselDatas);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean isRefresh)
	{
		// true starts the refreshing header and false ends it; both branches do nothing before the
		// view exists.
		if(isRefresh){
			if(mCategoryListView != null){
				mCategoryListView.setRefreshing();
			}
		}else{		
			if(mCategoryListView != null){
				mCategoryListView.onRefreshComplete();
			}
		}
	}

}
