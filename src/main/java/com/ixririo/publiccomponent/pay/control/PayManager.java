/*
 * Process-wide singleton that caches which stories and categories carry a charge and whether they
 * were bought, in two maps keyed by id and loaded from SSChargeInfoDBService for the last user.
 * Playback and UI code query these maps for trial seconds, operation and share rights, and whether
 * a purchase prompt is needed. When a prompt is needed it builds a PayReqDTO, remembers the
 * context, and posts the request to its Handler. The handler stores the request for ChargeActivity
 * to read, then shows PayPromptDialog or sends the user to login. refreshCache reloads both maps
 * after local inserts from ChargeActivity and from the two id-list sync calls.
 */
package com.ixririo.publiccomponent.pay.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.activity.ChargeActivity;
import com.ixririo.publiccomponent.pay.db.MyPaySSIDBServices;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.pay.entity.PayReqDTO;
import com.ixririo.publiccomponent.pay.entity.PayStoryDTO;
import com.ixririo.publiccomponent.pay.net.GetAllChargedCategoryIdListAPI;
import com.ixririo.publiccomponent.pay.net.GetAllChargedStoryIdListAPI;
import com.ixririo.publiccomponent.pay.view.PayPromptDialog;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

public class PayManager 
{
	public static final String PAY_CONTROLLER_DTO_TAG = "PayController";
	
	/**
	 * Holds the context from the last showChargeDialog call. ShowDialog starts activities from it
	 * and casts it to Activity when the caller must be finished, so callers that can trigger
	 * finishing must pass an Activity.
	 */
	private Context context;
	private static PayManager manager;
	private HashMap<String, PayStoryDTO> paySpecialMap;
	/**
	 * A story that is absent from this map counts as free in every query below.
	 */
	private HashMap<String, PayStoryDTO> payStoryMap;
	private PayReqDTO reqDTO;
	/**
	 * An arg1 of 1 marks a request that came from a message flow. A message with a null obj is
	 * ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PayReqDTO dto = (PayReqDTO)msg.obj;
			if(dto != null)
				ShowDialog(dto,(msg.arg1==1?true:false));
		};
	};
	private PayManager(){
		getBuyInfoFromLocal();
	}

	/**
	 * Creates the single instance on the first call, and creating it also loads the cache from the
	 * database.
	 */
	public  static PayManager getInstance(){
		if(manager == null) manager = new PayManager();
		return manager;
	}
	/**
	 * Stores the dto first so ChargeActivity can read it through getReqDTO. Nothing is shown when
	 * no context has been recorded. A logged-in user gets the prompt: OK opens ChargeActivity with
	 * comeFrom set to 1 or 0, and cancel finishes the caller only if the dto asks for it. A
	 * logged-out user is sent to LoginActivity instead. In both cases a caller that came from a
	 * message is finished after the new screen starts.
	 */
	public  void ShowDialog(final PayReqDTO dto,final boolean isFromMessage){
		setReqDTO(dto);
		if(context != null){
			if (ILoginService.getIntance().isUserLogin()) {
			new PayPromptDialog(context, new PayPromptDialog.PayPromptDialogCallBack() {
				
				@Override
				public void onOk() {
					Intent intent = new Intent(context,ChargeActivity.class);
					intent.putExtra("comeFrom", isFromMessage?1:0);
					context.startActivity(intent);
					if(isFromMessage)
						((Activity)context).finish();
				}
				
				@Override
				public void onCancel() {
					if(dto.isNeedFinish()){
						((Activity)context).finish();
					}
					
				}
			}).showPayDialog(dto);
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
			if (isFromMessage){
				((Activity)context).finish();
			}
		}
		}
		
	}
	private void getBuyInfoFromLocal(){
		
		SSChargeInfoDBService db = new SSChargeInfoDBService(AppSystem.getInstance().getContext());
		// Both maps come from the same service and are split by the flag: false gives the stories,
		// true gives the categories.
		payStoryMap = db.getAllChargeInfos(ILoginService.getIntance().getLastUserId(), false);
		paySpecialMap = db.getAllChargeInfos(ILoginService.getIntance().getLastUserId(), true);
	}
	public void refreshCache(){
		getBuyInfoFromLocal();
	}

	/**
	 * Returns the category's RMB price string, or null when the category is not cached.
	 */
	public  String getSpecialBuyInfo(String specialId){
		return (paySpecialMap != null && paySpecialMap.containsKey(specialId))?
				paySpecialMap.get(specialId).getCostRMBStr():null;
	}
	/**
	 * 获取故事价格
	 * @param categoryId
	 * @param storyId
	 * @return -2 已购买电台，-1 未购买电台，空串为非收费故事，否则为故事单价
	 */
	public String getStoryBuyInfo(String categoryId,String storyId){
		String ret = "";
		// A cached category takes precedence over the story's own price, and the story's own
		// bought state is never checked here. For example, with the category cached and unbought
		// the result is -1 whatever the story's price.
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){
			if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)){
				if(!paySpecialMap.get(categoryId).isBuy())
					ret = "-1";
				else
					ret = "-2";
			}else
				ret = payStoryMap.get(storyId).getCostRMBStr();
		}
		return ret;
	}
	
	public void storyPlayDeal(Context context,String categoryId,
			String name,String fileIconUrl,
			String fileMp3Id,int serviceResId,
			PayVerify verify,boolean isFromMessage){
		// Convenience overload that passes isNeedFinish as false.
		storyPlayDeal(context, categoryId, name, fileIconUrl, fileMp3Id, serviceResId, false, verify, isFromMessage);
	}
	/**
	 * 获取当前故事购买状态，并作出业务
	 * @param categoryId
	 * @param fileMp3Id
	 */
	public  void storyPlayDeal(Context context,
			String categoryId,
			String name,
			String fileIconUrl,
			String fileMp3Id,
			int serviceResId,
			boolean isNeedFinish,
			final PayVerify verify,boolean isFromMessage){
		
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// Users with the media-creation permission, and cases where no user info is loaded, skip
		// every check and go straight to verify.sucess().
		if(userInfo != null && !userInfo.ismMVPCreateMediaPermission()){
			if(payStoryMap != null && payStoryMap.containsKey(fileMp3Id)){
				// When the story's category is cached, the category decides. An unbought category
				// leads to a category purchase prompt priced from the category's gold, and a
				// bought one falls through to success.
				if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)){
					if(!paySpecialMap.get(categoryId).isBuy()){
						
						PayReqDTO dto = new PayReqDTO();
						dto.setFileGold(paySpecialMap.get(categoryId).getCostGold());
						dto.setFileName(name);
						// The price in yuan is gold divided by 1000; for example, 2500 gold gives
						// 2.5.
						dto.setFilePrice(paySpecialMap.get(categoryId).getCostGold()/1000.0);
						dto.setIconUrl(fileIconUrl);
						dto.setId(categoryId);
						dto.setSpecial(true);
						dto.setNeedFinish(isNeedFinish);
						showChargeDialog(context,dto,isFromMessage);
						// Returning here means verify.sucess() is not called when a prompt is
						// shown.
						return;
					}
				}else{
					// Without a cached category, an unbought story prompts only when serviceResId
					// is 2 or the story has zero free seconds. Otherwise verify.sucess() runs, and
					// getFreeSecondes gives the trial length.
					if(!payStoryMap.get(fileMp3Id).isBuy()
							&& (serviceResId ==2
							|| payStoryMap.get(fileMp3Id).getFreeSeconds()==0)){//媒体类型为2或没有试听时长
						PayReqDTO dto = new PayReqDTO();
						dto.setFileGold(payStoryMap.get(fileMp3Id).getCostGold());
						dto.setFileName(name);
						dto.setFilePrice(payStoryMap.get(fileMp3Id).getCostGold()/1000.0);
						dto.setIconUrl(fileIconUrl);
						dto.setId(fileMp3Id);
						dto.setSpecial(false);
						dto.setNeedFinish(isNeedFinish);
						showChargeDialog(context,dto,isFromMessage);
						return;
					}
				}
			}
		}
		verify.sucess();
	}
	
	/**
	 * Follows the same decision tree as storyPlayDeal, but without the user-permission check and
	 * without the media-type and free-seconds condition. Any unbought cached category, or an
	 * unbought story without a cached category, leads to a prompt; in every other case nothing
	 * happens.
	 */
	public  void showPayDialog(Context context,String fileMp3Id,String categoryId,String name,String fileIconUrl,boolean isNeedFinish,boolean isFromMessage){
		
		PayReqDTO dto = null;
		
		if(payStoryMap != null && payStoryMap.containsKey(fileMp3Id)){
			if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)){
				if(!paySpecialMap.get(categoryId).isBuy()){
					dto = new PayReqDTO();
					dto.setFileName(name);
					dto.setIconUrl(fileIconUrl);
					dto.setFileGold(paySpecialMap.get(categoryId).getCostGold());
					dto.setFilePrice(paySpecialMap.get(categoryId).getCostGold()/1000.0);
					dto.setId(categoryId);
					dto.setNeedFinish(isNeedFinish);
					dto.setSpecial(true);
				}
			}else if(!payStoryMap.get(fileMp3Id).isBuy()){
				dto = new PayReqDTO();
				dto.setFileName(name);
				dto.setIconUrl(fileIconUrl);
				dto.setFileGold(payStoryMap.get(fileMp3Id).getCostGold());
				dto.setFilePrice(payStoryMap.get(fileMp3Id).getCostGold()/1000.0);
				dto.setId(fileMp3Id);
				dto.setNeedFinish(isNeedFinish);
				dto.setSpecial(false);
			}
		}

		if(dto !=null)
			showChargeDialog(context,dto,isFromMessage);
		
	}

	/**
	 * Returns -1 for a privileged user, an uncached story, or a bought item. Returns 0 when the
	 * story's category is cached and unbought. Otherwise, for an unbought story with no cached
	 * category, returns that story's free seconds cast to int.
	 */
	public  int getFreeSecondes(String categoryId,String storyId){
		 
		int ret = -1;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if(userInfo != null && !userInfo.ismMVPCreateMediaPermission()){
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){
			if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)){
				if(!paySpecialMap.get(categoryId).isBuy())
					ret = 0;
			}else{
				if(!payStoryMap.get(storyId).isBuy())
					ret = (int) payStoryMap.get(storyId).getFreeSeconds();
			}
		}}
		
		return ret;
		
	}
	
	/**
	 * Returns false only for a non-privileged user whose story is cached and is unbought at the
	 * deciding level: the category when it is cached, otherwise the story itself.
	 */
	public  boolean hasOperateAuthor(String categoryId,String storyId){
		boolean hasAuthor = true;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if(userInfo != null && !userInfo.ismMVPCreateMediaPermission()){
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){
			if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)){
				if(!paySpecialMap.get(categoryId).isBuy())
					hasAuthor = false;
			}else{
				if(!payStoryMap.get(storyId).isBuy()){
					hasAuthor = false;}
			}
		}}
		return hasAuthor;
		
	}
	
	public boolean hasShareAuthor(String id){

		// Sharing is allowed only for ids that are absent from the story charge map, whether or
		// not the story was bought. A null map allows every id.
		return (payStoryMap == null || !payStoryMap.containsKey(id));
	}
	
	/**
	 * Records the context, then hands the request to the handler. The dialog therefore appears on
	 * the looper of the thread that first created the manager, not inside this call.
	 */
	private void showChargeDialog(Context context, PayReqDTO dto, boolean isFromMessage) {
		this.context = context;
        Message msg = Message.obtain();
        msg.obj = dto;
        msg.arg1 = isFromMessage?1:0;//0不是发的消息
        handler.sendMessage(msg);
	}
	
	
	public PayReqDTO getReqDTO()
	{
		return reqDTO;
	}
	private void setReqDTO(PayReqDTO reqDTO)
	{
		this.reqDTO = reqDTO;
	}
	// 下面是处理接口
	/**
	 * 获取所有已购买专辑ID列表
	 */
	public  void getAllChargedCategoryIdList(){
		

			// Does nothing when offline or when there is no current user id. On a successful reply
			// with ids, they are saved for the last user. refreshCache runs after every callback,
			// including failures.
			if(NetworkUtils.isNetworkAvaliable(AppSystem.getInstance().getContext())){
				
				if(!TextUtils.isEmpty(ContextDTO.getCurrentUserId())){
					GetAllChargedCategoryIdListAPI api = new GetAllChargedCategoryIdListAPI();
					
					BBStoryHttpResponseHandler httpResHandler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback()
					{	@Override
						public void onRemoteApiFinish(BasicResponse resObj, String errMessage)
						{
							if(resObj!=null && resObj.getStatus()){
								GetAllChargedCategoryIdListAPI.AllChargedCategoryIdsResponse response = (GetAllChargedCategoryIdListAPI.AllChargedCategoryIdsResponse)resObj;
								List<String> ids = response.getChargedCategoryIds();
								if(ids !=null && ids.size() >0){
									MyPaySSIDBServices ssIdServices =new MyPaySSIDBServices(AppSystem.getInstance().getContext());
									ssIdServices.inserSpecailIds(ILoginService.getIntance().getLastUserId(), ids);
								}
							}
							refreshCache();
						}
					});
					BBStoryRestClient.execute(api);
				}
			}
	}
	/**
	 * 获取所有已购买故事ID列表
	 */
	public  void GetAllChargedStoryIdList(){
		
		
		// Same guards as the category sync. Here refreshCache runs only after a non-empty id list
		// has been saved.
		if(NetworkUtils.isNetworkAvaliable(AppSystem.getInstance().getContext())){
			
			if(!TextUtils.isEmpty(ContextDTO.getCurrentUserId())){
				GetAllChargedStoryIdListAPI api = new GetAllChargedStoryIdListAPI();
				
				BBStoryHttpResponseHandler httpResHandler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback()
				{	@Override
					public void onRemoteApiFinish(BasicResponse resObj, String errMessage)
					{
						if(resObj!=null && resObj.getStatus()){
							GetAllChargedStoryIdListAPI.AllChargedStoryIdsResponse response = (GetAllChargedStoryIdListAPI.AllChargedStoryIdsResponse)resObj;
							List<String> ids = response.getChargedStoryIds();
							if(ids !=null && ids.size() >0){
								MyPaySSIDBServices ssIdServices =new MyPaySSIDBServices(AppSystem.getInstance().getContext());
								ssIdServices.inserStoryIds(ILoginService.getIntance().getLastUserId(), ids);
								refreshCache();
							}
						}
						
					}
				});
				BBStoryRestClient.execute(api);
			}
		}
	}
	
	public interface PayResaultCallBack{
		void onFail();
		void onSuccess();
	}
	/**
	 * Run by storyPlayDeal when playback may go ahead without a purchase prompt.
	 */
	public interface PayVerify{
		void sucess();
	}
}
