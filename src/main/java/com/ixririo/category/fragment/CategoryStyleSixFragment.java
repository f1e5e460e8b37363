/*
 * Shows a pull-to-refresh category list with a carousel and recommended stories through a
 * CategoryStyleSixAdapter. onCreate creates three lists, and onCreateView passes them to the
 * adapter. onCreateView then runs the local load, and also calls the service when the cache is
 * stale and a network is available. The notify callbacks refill those lists in place and call the
 * adapter's refreshCategorys or refreshCarouselDatas instead of notifyDataSetChanged. Carousel
 * entries without an advertisement are dropped on the way in. onResume asks the adapter to refresh
 * its categories each time the fragment returns.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.category.adapter.CategoryStyleSixAdapter;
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

public class CategoryStyleSixFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private RefreshableListView mCategoryListView;
	private List<MediaCategoryDTO> mCategorys;
	private List<CarouselData> carouselDatas;
	/**
	 * Recommended stories that arrive with the ads callback; like the other lists, they are
	 * cleared and refilled but never replaced.
	 */
	private List<RecommendStoryDTO> mRemmends;
	private CategoryStyleSixAdapter mCategoryAdapter;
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
		View storeView = inflater.inflate(R.layout.categorystylesixlayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView = (RefreshableListView)storeView.findViewById(R.id.list_category_six);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// The adapter must exist before loadCategoryFromLocal, since the notify methods it may
		// lead to call mCategoryAdapter directly.
		mCategoryAdapter = new CategoryStyleSixAdapter(carouselDatas,mCategorys,mRemmends,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		loadCategoryFromLocal();
		boolean isNeedRefresh;
		// An empty or null categoryId selects the top-level cache check; any other id is checked
		// on its own, so each subcategory has its own staleness.
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// Both conditions must hold; with no network, or fresh cache, no service call is made here
		// and the local data stands.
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
		// Passes true where the initial load passes false, and adds an advertisement request that
		// the initial load does not make.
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
		// The adapter is redrawn through refreshCategorys rather than notifyDataSetChanged.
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
		// Stories are copied without filtering; remmends must not be null, since addAll throws
		// NullPointerException on null.
		mRemmends.clear();
		mRemmends.addAll(remmends);
		mCategoryAdapter.refreshCarouselDatas();
	}

	@Override
	public void refreshListViewStateChange(boolean isRefresh)
	{
		// mCategoryListView stays null until onCreateView, so these calls are skipped if the state
		// changes before the view is built.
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


	@Override
	public void onResume()
	{
		super.onResume();
		// onResume runs after onCreateView, so mCategoryAdapter is already set here.
		mCategoryAdapter.refreshCategorys();
	}
}
