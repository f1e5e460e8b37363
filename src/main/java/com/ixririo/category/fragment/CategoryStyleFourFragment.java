/*
 * Shows the categories in the style-four list layout, using the base class for loading and its
 * callbacks for display. onCreateView creates the adapter on this fragment's own lists, shows the
 * local data, then fetches from the server when the refresh manager reports stale data and a
 * network is present. A pull-down triggers a refresh-mode server load and an ad request. The
 * callbacks copy each base list into the adapter's lists before notifying it.
 */
package com.ixririo.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.category.adapter.CategoryStyleFourAdapter;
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
 * Only pull-down refreshing is enabled, so the pull-up callback does nothing.
 */
public class CategoryStyleFourFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private RefreshableListView mCategoryListView;
	private CategoryStyleFourAdapter mCategoryAdapter;
	/**
	 * Adapter-owned copies, kept separate from the base class lists that get cleared during loads.
	 */
	private List<MediaCategoryDTO> mCategorys;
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
		View storeView = inflater.inflate(R.layout.categorystylefourlayout,null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView = (RefreshableListView) storeView.findViewById(R.id.list_category_four);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// The adapter must exist before loadCategoryFromLocal, because that call can notify it
		// straight away.
		mCategoryAdapter = new CategoryStyleFourAdapter(carouselDatas,mCategorys,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		
		loadCategoryFromLocal();
		boolean isNeedRefresh=false;
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// Server data is fetched here only if the cache is stale and a network is present;
		// otherwise only local data is shown.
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
		// True keeps the locally stored open state of encrypted categories. A successful reply
		// also requests ads again from within the base class.
		loadCategoryFromService(true);
		getAdvertiseFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> category) {
		// The incoming list is the base class's own list, so its contents are copied into the
		// adapter's list.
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
			// The list view exists only after onCreateView, and a base load may report its state
			// before that or after the view is gone.
			if(mCategoryListView!=null)
				mCategoryListView.setRefreshing();
		}else{
			if(mCategoryListView!=null)
				mCategoryListView.onRefreshComplete();
		}
	}

}
