/*
 * Shows a category list and a carousel of recommended stories and ads, loading first from local
 * storage and then from the server, and passes each result to subclasses through three abstract
 * callbacks. onCreate must run before any load method, because it creates the lists and database
 * services those methods use. A successful server reply replaces the stored categories. At the top
 * level, where categoryId is null or empty, it also replaces the recommended stories, the
 * encrypted-category list and the auth list, then reloads the ads. The carousel is rebuilt from
 * recommendData and adsData, which are filled by separate load paths, so each source can change on
 * its own.
 */
package com.ixririo.category.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.ixririo.category.entity.CategoryDTONew;
import com.ixririo.category.netapi.GetCategoriesAPINew;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.ad.controller.ADManager;
import com.ixririo.publiccomponent.ad.controller.ADSpUtil;
import com.ixririo.publiccomponent.ad.controller.ADsArrangementManager;
import com.ixririo.publiccomponent.ad.controller.ITurnADsLoad;
import com.ixririo.publiccomponent.ad.model.TurnCategoryStoryDTO;
import com.ixririo.publiccomponent.ad.net.LoadADsTask;
import com.ixririo.publiccomponent.db.AuthCategoryDBService;
import com.ixririo.publiccomponent.db.CategoryDBService;
import com.ixririo.publiccomponent.db.EncryptedCategoryDBService;
import com.ixririo.publiccomponent.db.RecommendedDBService;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryResponseDTO;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.rightsmanage.EncryptedCategoryDTO;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for the category screens; subclasses supply the view and receive the data through the
 * abstract notify and refresh-state methods.
 */
public abstract class CategoryBaseFragment extends BaseCollectFragment{

	/**
	 * Null means top level: it selects the app id as the category storage key. Null or empty also
	 * turns on the recommended, encrypted and auth handling.
	 */
	protected String categoryId=null;
	/**
	 * Shared by the local and server loads and passed directly to notifyCategoryDataChanged, so
	 * receivers must copy it rather than keep it.
	 */
	private List<MediaCategoryDTO> mCategory;
	private RecommendedDBService dbRecommend;
	private CategoryDBService dbCategory;
	/**
	 * Combined carousel list, rebuilt from recommendData followed by adsData on every
	 * organzeCarouselDatas call.
	 */
	private List<CarouselData> carouselData;
	private List<CarouselData> recommendData;
	private List<CarouselData> adsData;
	/**
	 * Holds the same stories as recommendData, in the same order, and is handed to subclasses
	 * alongside the carousel.
	 */
	private List<RecommendStoryDTO> storyDtos;
	protected List<EncryptedCategoryDTO> encCategory;
	private EncryptedCategoryDBService dbEncCategory;
	private AuthCategoryDBService dbAuthCategory;

	/**
	 * Creates all lists and database services with the hosting activity; every load method depends
	 * on these being non-null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategory = new ArrayList<MediaCategoryDTO>();
		dbRecommend= new RecommendedDBService(getActivity());
		dbCategory = new CategoryDBService(getActivity());
		carouselData = new ArrayList<CarouselData>();
		recommendData = new ArrayList<CarouselData>();
		adsData = new ArrayList<CarouselData>();
		storyDtos= new ArrayList<RecommendStoryDTO>();
		encCategory = new ArrayList<EncryptedCategoryDTO>();
		dbEncCategory = new EncryptedCategoryDBService(getActivity());
		dbAuthCategory = new AuthCategoryDBService(getActivity());
	}

	/**
	 * Returns no view; concrete subclasses override this to inflate their layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	public void setCategoryId(String categoryId){
		this.categoryId = categoryId;
	}
	/**
	 * Uses the locally stored categories for the last user. If nothing is stored, it notifies no
	 * one, so the screen keeps its current contents.
	 */
	public void loadCategoryFromLocal(){
		String cId = categoryId;
		if(categoryId==null){
			cId = AppSystem.getInstance().getAppId();
		}
		List<MediaCategoryDTO> cateList = dbCategory.getCategorys(ILoginService.getIntance().getLastUserId(),cId, false);
		if(cateList!=null&&cateList.size()>0){
			if(TextUtils.isEmpty(categoryId)){
				loadRecommendStorys();
			}
			// Runs after loadRecommendStorys because getAdvertiseFromLocal rebuilds the carousel,
			// which then includes the recommendations just loaded.
			getAdvertiseFromLocal();
			mCategory.clear();
			mCategory.addAll(cateList);
			notifyCategoryDataChanged(mCategory);
		}
	}
	
	/**
	 * Rebuilds both recommendation lists from the database without notifying anyone. A later
	 * organzeCarouselDatas call is what shows the result.
	 */
	private void loadRecommendStorys(){
		recommendData.clear();
		storyDtos.clear();
		// At the top level getOperateId returns the bare user id, which is the same key
		// insertRecommendStorys uses in the server path.
		List<TurnCategoryStoryDTO> dtos = dbRecommend.queryRecommendedStorys(getOperateId());
		if(dtos!=null&&dtos.size()>0){
			for(TurnCategoryStoryDTO story:dtos){
				RecommendStoryDTO dto = story.getRecommendDto();
				CarouselData data = new CarouselData();
				data.setDataType(CarouselData.CarouselDataType.recommendStory);
				data.setStoryDto(dto);
				recommendData.add(data);
				storyDtos.add(dto);
			}
		}
	}
	
	/**
	 * When offline it shows a toast, re-sends the current categories and ends the refresh
	 * indicator. When online it starts the indicator, drops the cached ads for this key, marks the
	 * cache refreshed and sends the request asynchronously.
	 */
	public void loadCategoryFromService(final boolean isRefresh){
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					   Toast.LENGTH_SHORT).show();	
			notifyCategoryDataChanged(mCategory);
			refreshListViewStateChange(false);			
		} else{
			this.refreshListViewStateChange(true);
			// After this, getAdvertiseFromLocal finds no ads for this key until LoadADsSuccess
			// commits fresh data.
			ADSpUtil.getInstance(getActivity()).clearADDataWithId(getOperateId());
			GetCategoriesAPINew api;
			if(TextUtils.isEmpty(categoryId)){
				// Called before the request is sent, so the refresh is recorded even if the
				// request later fails.
				CacheRefreshManager.getInstance().refresh_Category();
				api= new GetCategoriesAPINew(AppSystem.getInstance().getAppId());
			}else{
				CacheRefreshManager.getInstance().refresh_SecondCategory(categoryId);
				api= new GetCategoriesAPINew(AppSystem.getInstance().getAppId(),categoryId);
			}
			BasicResponse.APIFinishCallback apiFinishCallback = new  BasicResponse.APIFinishCallback(){
				@Override
				public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
					// Only a non-null response with a true status is treated as success. Every
					// path reaches refreshListViewStateChange(false) at the end.
					if(response!=null&&response.getStatus()){
						GetCategoriesAPINew.GetCategoriesResponse resp = (GetCategoriesAPINew.GetCategoriesResponse) response;
						CategoryDTONew dto = resp.getDto();
						if(dto!=null){
							List<MediaCategoryDTO> list = dto.getCategoryList();
							List<RecommendStoryResponseDTO> recDtos = dto.getRecommendedStoryList();
							List<EncryptedCategoryDTO> encrypteds = dto.getEncryptedCategoryDir();
							List<String> authList = dto.getCategoryIdListNotForUser();
							// The lists are cleared before refilling so that repeated replies do
							// not build up duplicates.
							mCategory.clear();
							recommendData.clear();
							storyDtos.clear();
							encCategory.clear();
							String cId= categoryId;
							if(categoryId==null){
								cId= AppSystem.getInstance().getAppId();
							}
							// The stored categories for this user and key are deleted even when
							// the reply's list is null or empty. In that case an empty list is
							// saved and shown.
							dbCategory.deleteCategory(ILoginService.getIntance().getLastUserId(),cId);
							if(list!=null&&list.size()>0){
								// only categories that contain stories are kept
								for(MediaCategoryDTO category:list){
									// For example, categories with story counts 3, 0 and 5 leave
									// two entries, and only those two are inserted into the
									// database.
									if(category.getStoryCount()!=0){
										mCategory.add(category);
									}
								}
								dbCategory.insertCategorys(mCategory,ILoginService.getIntance().getLastUserId(),cId);
							}
							if(TextUtils.isEmpty(categoryId)){
								dbRecommend.delRecommendStorys(ILoginService.getIntance().getLastUserId());
								if(recDtos!=null&&recDtos.size()>0){
									dbRecommend.insertRecommendStorys(ILoginService.getIntance().getLastUserId(),recDtos);
									loadRecommendStorys();
								}
								// Only a pull-to-refresh carries the locally stored open state
								// over. On the first automatic load the server's values are stored
								// as sent.
								if(isRefresh){
									// keep the open state of encrypted categories already stored locally
									EncryptedCategoryDBService dbService = new EncryptedCategoryDBService(getActivity());
									HashMap<String,EncryptedCategoryDTO> encMap = dbService.getEncryptedCategorys(ILoginService.getIntance().getLastUserId());
									if(encMap!=null&&encrypteds!=null&&encrypteds.size()>0){
										for(EncryptedCategoryDTO eDto:encrypteds){
											// An entry whose key already exists locally keeps its
											// local isOpen value; new keys keep the server's
											// value.
											if(encMap.containsKey(eDto.getKey())){
												eDto.setIsOpen(encMap.get(eDto.getKey()).getIsOpen());
											}
										}
									}
								}
								// The old list is deleted, the new one inserted, and only then is
								// the dialog re-initialised, so it reads the new rows.
								dbEncCategory.deleteEncryptedCategorys();
								if(encrypteds!=null&&encrypteds.size()>0){
									dbEncCategory.insertEncryptedCategorys(encrypteds, ILoginService.getIntance().getLastUserId());
								}
								CategoryEncryptedDialog.getInstance(getActivity()).initEncryptedCategorys();
								// Same order as the encrypted list: delete, insert if present,
								// then re-initialise CategoryAuthManage.
								dbAuthCategory.deleteAuthCategorys();
								if(authList!=null&&authList.size()>0){
									dbAuthCategory.insertAuthCategorys(authList, ILoginService.getIntance().getLastUserId());;
								}
								CategoryAuthManage.getInstance(getActivity()).initAuthCategorys();
							}
							PayManager.getInstance().refreshCache();
							notifyCategoryDataChanged(mCategory);
							// Local ads are read first so the carousel appears at once; the server
							// ads then replace them when they arrive.
							getAdvertiseFromLocal();
							getAdvertiseFromService();
						}else{
							// A successful reply without a body re-sends the unchanged categories
							// so the view still refreshes.
							notifyCategoryDataChanged(mCategory);
						}
					} else{
						// The fragment may have been detached before the reply arrived, so
						// getActivity can return null and the toast is skipped.
						Context context = getActivity();
						if (context != null&&!TextUtils.isEmpty(displayErrMessage)) {
							Toast.makeText(context, displayErrMessage,
									   Toast.LENGTH_SHORT).show();	
			            }
					}
					refreshListViewStateChange(false);	
				}
			};
			// The handler is created with the api and the callback before execute is called; this
			// method keeps no reference to it.
			new BBStoryHttpResponseHandler(api, apiFinishCallback);
			BBStoryRestClient.execute(api);
		
		}
	}
	

	/**
	 * Parses the cached ad JSON for this key into advertise carousel items. Blank or
	 * unparsable-to-empty data leaves adsData empty, and the carousel is rebuilt either way, so
	 * recommendations still appear.
	 */
	private void getAdvertiseFromLocal() {
		adsData.clear();
		List<CarouselData> datas = new ArrayList<CarouselData>();
		String json = ADSpUtil.getInstance(getActivity()).getADDataWithStoryId(getOperateId());
		if(!TextUtils.isEmpty(json)){
			List<AdvertiseResponseDTO> adslist  = GsonUtil.parseList(json, AdvertiseResponseDTO.class);
			if(adslist!=null&&adslist.size()>0){
				for(AdvertiseResponseDTO dto:adslist){
					CarouselData data = new CarouselData();
					data.setDataType(CarouselData.CarouselDataType.advertise);
					data.setAdvertiseDto(dto);
					datas.add(data);
				}
			}
		}
		if(datas!=null&&datas.size()>0){
			adsData.addAll(datas);
		}
		organzeCarouselDatas();
	}
	/**
	 * Requests ads asynchronously. On failure nothing changes, so the current ads stay on screen.
	 */
	public void getAdvertiseFromService() {
		LoadADsTask task = new LoadADsTask();
		task.setTurnADsLoad(new ITurnADsLoad() {
			@Override
			public void LoadADsSuccess(final String resJson) {
				// If the fragment is detached there is no activity to post to, and the result is
				// dropped.
				final Activity activity = getActivity();
				if(activity==null){
					return;
				}
				// The callback may arrive off the main thread, and adsData feeds adapter updates,
				// so the work is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The raw reply is stored under this screen's key, but the displayed ads
						// come from ADsArrangementManager rather than from resJson.
						ADSpUtil.getInstance(activity).commitADData(getOperateId(), resJson);
						List<AdvertiseResponseDTO> dtos = ADsArrangementManager.getInstance().getTurnADs();
						adsData.clear();
						if(dtos!=null&&dtos.size()>0){
							for(AdvertiseResponseDTO aDto:dtos){
								CarouselData data = new CarouselData();
								data.setDataType(CarouselData.CarouselDataType.advertise);
								data.setAdvertiseDto(aDto);
								adsData.add(data);
							}
						}
						organzeCarouselDatas();
					}
				});
			}
			
			@Override
			public void LoadADsFailed() {
			}
		});
		ADManager.getInstance(getActivity()).execLoadADsTask(task);
	}
	
	// cache key: the user id, prefixed with the category id for sub-categories other than "newest"
	private String getOperateId(){
		String id=ILoginService.getIntance().getLastUserId();
		// Example: categoryId "12" with user "u1" gives "12_u1". A categoryId of null, "" or
		// "newest" gives "u1".
		if(!TextUtils.isEmpty(categoryId)&&
				!categoryId.equals("newest")){
			id = categoryId+"_"+id;
		}
		return id;
	}
	// recommended stories come first, followed by advertisements
	private void organzeCarouselDatas(){
		carouselData.clear();
		carouselData.addAll(recommendData);
		carouselData.addAll(adsData);
		// The lists passed here are reused and cleared on the next rebuild, so receivers must copy
		// them.
		notifyAdsAndRecommendDataChanged(carouselData,storyDtos);
		
	}
	/**
	 * Receives the combined carousel list and the recommended stories. The lists belong to the
	 * base class and are reused later.
	 */
	public abstract void notifyAdsAndRecommendDataChanged(List<CarouselData> dtos,List<RecommendStoryDTO> remmends);
	public abstract void notifyCategoryDataChanged(List<MediaCategoryDTO> category) ;
	/**
	 * Called with true when a server request starts, and with false when it finishes or when the
	 * network is unavailable.
	 */
	public abstract void refreshListViewStateChange(boolean startRef);
	
}
