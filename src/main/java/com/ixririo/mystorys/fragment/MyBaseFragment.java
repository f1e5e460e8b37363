/*
 * Manages the last logged-in user's list of story playlists and keeps a local database copy in
 * step with a remote service. initCacheStoryTypes shows the list from local rows: it fills the
 * shared myStoryList and posts handler message 4 so the adapter redraws. A pull-down refresh
 * replaces the stored rows with the server's list. Create, rename and delete start from dialogs or
 * handler messages 2 and 3, change local rows and the server, and end by reloading from the
 * database. Subclasses must supply myStoryList, mAdapter and mListViewControl, because this class
 * reads them but never assigns them.
 */
package com.ixririo.mystorys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.mystorys.netapi.DeleteExtPlaylistAPI;
import com.ixririo.mystorys.netapi.GetExtPlaylistsAPI;
import com.ixririo.mystorys.netapi.UpdateExtPlaylistAPI;
import com.ixririo.mystorys.view.MyStoryTypeCreateDialog;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.db.MyCustomStorysDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyBaseFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener , View.OnClickListener{

	protected String errorMsg = null;

	/**
	 * Values 2, 3 and 4 are the same as the handler's cases 2, 3 and 4. The handler's switch uses
	 * literal numbers, so changing a value here does not change how a message is handled.
	 */
	protected final static int MSG_ERROR = 0x0001;

	protected final static int ITEM_NAME_UPDATE = 0x0002;

	protected final static int ITEM_NAME_DELETE = 0x0003;

	protected final static int ADAPTER_UPDATE_NOTIFY = 0x0004;

	/**
	 * 录音最小可用存储空间是100M
	 */
	protected long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;

	/**
	 * Holds the stored types followed by the four display rows appended in initCacheStoryTypes.
	 * The create and rename dialogs also use it for their duplicate-name checks.
	 */
	protected List<ExtPlayList> myStoryList;

	protected RefreshableListView mListViewControl;

	protected ListView mListView;

	protected TextView titleView;
	protected TextView recordTitleView;

	protected Handler mHandler;

	protected MVPBaseAdapter mAdapter;
	protected Activity mContext;

	/** 数据库操作 */
	protected MyDbService dbService;

	/**
	 * Static, so every instance shares it. onPause sets it and initCacheStoryTypes clears it, so
	 * onResume reloads from the database on the first show and after each pause.
	 */
	protected static boolean reFreshing = true;

	/**
	 * Set when a rename starts a refresh and cleared when a fetch succeeds. Nothing in this class
	 * reads it.
	 */
	protected boolean isUpdateStoryList;

	/** 创建故事列表Dialog */
	protected MyStoryTypeCreateDialog createTypeDialog;
	/** 更新故事类型 Dialog */
	protected MyStoryTypeCreateDialog updateTypeDialog;

	protected final static int REQ_CODE_DETAIL = 100;

	@Override
	public String getNavigationTag() {
		return "tag0_my";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// dbService is created first because the old-cache cleanup here and every later load
		// depend on it.
		dbService = new MyDbService(mContext);
		// 自动删除旧缓存
		dbService.deleteOldCache(ILoginService.getIntance().getLastUserId());
		StoryOperateUtils.synOffLinExtPlayLists();
		initMyHandle();
	}

	protected void initMyHandle(){
		// Built in onCreate with no looper argument, so it runs on the main thread. That is why
		// the dialog and adapter work below is safe to do inside it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mAdapter.notifyDataSetChanged();
					break;
				case 2:
					// Positions are one ahead of myStoryList, so list position 1 selects index 0.
					final int position = msg.getData().getInt("position");
					// The dialog and its listeners are built only once and then reused. Each
					// message only resets the edit text.
					if(updateTypeDialog == null){
						updateTypeDialog = new MyStoryTypeCreateDialog(mContext);
						updateTypeDialog.setDialogTitle(getString(R.string.update_extplaylist_title));
						updateTypeDialog.setDialogEditHit(getString(R.string.update_extplaylist_hint));
						updateTypeDialog.setCancleClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateTypeDialog.dismiss();
							}
						});
						updateTypeDialog.setOKClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty name is rejected. A new name whose trimmed form equals
								// the old name just closes the dialog. Any other name is first
								// checked for duplicates by an exact, untrimmed match and then
								// sent as a rename.
								if (TextUtils.isEmpty(updateTypeDialog.getNewName())) {
									Toast.makeText(mContext, getString(R.string.update_extplaylist_name_empty), Toast.LENGTH_SHORT).show();
								} else if(TextUtils.isEmpty(updateTypeDialog.getOldName()) || !updateTypeDialog.getOldName().equals(updateTypeDialog.getNewName().trim())){
									// 判断是否存在
									for (ExtPlayList dto : myStoryList) {
										if(dto.getName().equals(updateTypeDialog.getNewName())){
											Toast.makeText(mContext, getString(R.string.update_extplaylist_exist), Toast.LENGTH_SHORT).show();
											return;
										}
									}
									// The rename request and the list fetch both start here
									// without waiting for each other. isUpdateStoryList stays true
									// until a fetch succeeds.
									updateMyStoryType(updateTypeDialog.getOldName(),updateTypeDialog.getNewName());
									isUpdateStoryList = true;
									getStoryTypesFromService();
									updateTypeDialog.dismiss();
								} else {
									updateTypeDialog.dismiss();
								}
							}});

						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
						int screenWidth = metrics.widthPixels;

						WindowManager.LayoutParams wmlp = updateTypeDialog.getWindow()
								.getAttributes();
						wmlp.gravity = Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL;

						// 获取dialog上的资源大小
						int padding = (int) getResources().getDimension(
								R.dimen.padding_large);
						// The dialog is centred with padding_large on each side. For example, a
						// 1080 px screen with 32 px padding gives a width of 1016 px.
						wmlp.width = screenWidth - padding * 2;
						updateTypeDialog.getWindow().setAttributes(wmlp);
					}
					updateTypeDialog.setEditText(myStoryList.get(position - 1).getName());
					updateTypeDialog.show();
					break;
				case 3:
					Bundle data4del1 = msg.getData();
					int pos1 = data4del1.getInt("position");
					// Deletes by the id of the row one index before the reported position, the
					// same offset as case 2.
					deleteMyStoryType(myStoryList.get(pos1 - 1).getId());
					break;
				case 4:
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onResume() {
		// Reloads only while the shared flag is set, which means on the first resume or after a
		// pause.
		if (reFreshing) {
			initCacheStoryTypes();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		reFreshing = true;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves long presses unconsumed at this level.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Opens the create dialog, building it on the first call. Each show clears the edit text.
	 */
	public void makeList(){
		if(createTypeDialog == null){
			createTypeDialog = new MyStoryTypeCreateDialog(mContext);
			createTypeDialog.setCancleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createTypeDialog.dismiss();
				}
			});
			createTypeDialog.setOKClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Names that are empty or only whitespace are rejected. Duplicates are matched
					// exactly against myStoryList, so a name that differs only in spaces passes.
					if (TextUtils.isEmpty(createTypeDialog.getNewName())
							|| TextUtils.isEmpty(createTypeDialog.getNewName()
							.trim())) {
						Toast.makeText(
								mContext,
								getString(R.string.create_extplaylist_name_empty),
								Toast.LENGTH_SHORT).show();
					} else {
						for(ExtPlayList dto : myStoryList){
							if(dto.getName().equals(createTypeDialog.getNewName())){
								Toast.makeText(
										mContext,
										getString(R.string.create_extplaylist_exist),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						final long curTime = System.currentTimeMillis();
						// The local id is the clock time in milliseconds with a prefix. For
						// example, a time of 12345 gives "MyCreate12345".
						final String createId = "MyCreate" + curTime;
						ExtPlayList ext = new ExtPlayList();
						ext.setCount(0);
						ext.setId(createId);
						ext.setIsSystem(0);
						ext.setIsUpload(0);
						ext.setName(createTypeDialog.getNewName());
						// The row is stored locally as not uploaded before any network call, so it
						// is kept even when offline. addMyStoryType then either replaces it with
						// the server id or removes it.
						dbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());
						addMyStoryType(createTypeDialog.getNewName(),createId);
						createTypeDialog.dismiss();
					}
				}
			});

			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int screenWidth = metrics.widthPixels;

			WindowManager.LayoutParams wmlp = createTypeDialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

			// 获取dialog上的资源大小
			int padding = (int) getResources().getDimension(
					R.dimen.padding_large);
			// Same sizing as the update dialog: screen width minus padding_large on both sides.
			wmlp.width = screenWidth - padding * 2;
			createTypeDialog.getWindow().setAttributes(wmlp);
		}
		createTypeDialog.setEditText("");
		createTypeDialog.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getStoryTypesFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/******************************** 数据处理 *********************************************/
	/**
	 * 本地加载所有类型列表
	 */
	protected void initCacheStoryTypes(){
		reFreshing = false;
		List<ExtPlayList> types = dbService.getMyStoryTypes(ILoginService.getIntance().getLastUserId());
		// Only more than three stored types are shown. With three or fewer, or null, myStoryList
		// and the view keep their previous contents.
		if(types != null && types.size() > 3){
			// Four display-only rows are appended after the stored types, each with isSystem 2 and
			// no id, in the order audit, apecial, file and add.
			ExtPlayList extContent = new ExtPlayList();
			extContent.setName(mContext.getResources().getString(R.string.my_audit));
			extContent.setIsSystem(2);
			types.add(extContent);
			ExtPlayList extApecial = new ExtPlayList();
			extApecial.setName(mContext.getResources().getString(R.string.my_apecial));
			extApecial.setIsSystem(2);
			types.add(extApecial);
			ExtPlayList extFile = new ExtPlayList();
			extFile.setName(mContext.getResources().getString(R.string.my_file));
			extFile.setIsSystem(2);
			types.add(extFile);
			ExtPlayList ext = new ExtPlayList();
			ext.setName(mContext.getString(R.string.tab_my_add));
			ext.setIsSystem(2);
			types.add(ext);

			// The list is refilled in place rather than replaced, so any holder of this list
			// object sees the new rows.
			myStoryList.clear();
			myStoryList.addAll(types);
			// Message 4 tells the handler to notify the adapter, which it skips while mAdapter is
			// null.
			mHandler.sendEmptyMessage(4);
		}
	}

	/**
	 *  网络获取自己所有分类列表
	 */
	protected void getStoryTypesFromService(){
		// When offline, only a toast is shown and any running refresh animation is ended. Nothing
		// is fetched.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
					.show();
			if(mListViewControl != null){
				mListViewControl.onRefreshComplete();
			}
		} else {
			// The refresh is recorded with CacheRefreshManager before the request goes out.
			CacheRefreshManager.getInstance().refresh_My();
			mListViewControl.setRefreshing();
			GetExtPlaylistsAPI api = new GetExtPlaylistsAPI(AppSystem.getInstance().getAppId());
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if (response != null && response.getStatus()) {
						GetExtPlaylistsAPI.MyGetExtPlaylistsAPI resp = (GetExtPlaylistsAPI.MyGetExtPlaylistsAPI) response;
						List<ExtPlayList> types = resp.getPlayListId();
						// A reply is stored only if it has more than three entries. The first four
						// entries get a prefix and isSystem 1, and the rest get isSystem 0. For
						// example, id 7 at index 1 becomes "MyCollect_7". Every entry is marked as
						// uploaded.
						if(types != null && types.size() > 3){
							for(int i=0; i < types.size(); i++){
								if(0 == i){
									types.get(i).setId("MySpeak_" + types.get(i).getId());
								}else if(1 == i){
									types.get(i).setId("MyCollect_" + types.get(i).getId());
								}else if(2 == i){
									types.get(i).setId("MyDownload_" + types.get(i).getId());
								}else if(3 == i){
									types.get(i).setId("MyRecentPlay_" + types.get(i).getId());
								}
								if(i < 4){
									types.get(i).setIsSystem(1);
								}else{
									types.get(i).setIsSystem(0);
								}
								types.get(i).setIsUpload(1);
							}
							// 添加到本地，并加载出来
							dbService.deleteUploadMyStoryTypes(ILoginService.getIntance().getLastUserId());
							dbService.insertMyStoryTypes(types, ILoginService.getIntance().getLastUserId());
						}
						// Runs after every successful reply, even one too short to store, so the
						// view always reloads from the database.
						initCacheStoryTypes();
						isUpdateStoryList = false;
					}
					// Ends the pull-to-refresh on both success and failure.
					if(mListViewControl != null){
						mListViewControl.onRefreshComplete();
					}
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 添加新的分类
	 */
	protected void addMyStoryType(String name, final String localTypeId){
		// When offline, the new type stays local and not uploaded, and the list just reloads to
		// show it.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			initCacheStoryTypes();
		} else {
			ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
			final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), name, localTypeId, null);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if (response != null && response.getStatus()) {
						CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
						// On success the local id is swapped for the server's play id and the row
						// is marked uploaded by the final 1.
						dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(),localTypeId,resp.getPlayId(),1);
						initCacheStoryTypes();
					}else{
						// On failure the local row is removed, so a type the server rejected does
						// not stay in the list.
						dbService.deleteMyStoryType(localTypeId,ILoginService.getIntance().getLastUserId());
						Toast.makeText(mContext, mContext.getString(R.string.create_extplaylist_error), Toast.LENGTH_SHORT).show();
						initCacheStoryTypes();
					}
					// The progress view is closed on both paths.
					ViewUtil.dimissProgressView(getActivity());
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 删除分类
	 */
	protected void deleteMyStoryType(final String playlistId){
		// A type that was never uploaded exists only locally, so it is deleted at once with no
		// network call.
		boolean isUpload = dbService.checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), playlistId);
		if(!isUpload){
			dbService.deleteMyStoryType(playlistId,ILoginService.getIntance().getLastUserId());
			Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			initCacheStoryTypes();
		}else{
			if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
				Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
						.show();
			}else{
				DeleteExtPlaylistAPI api = new DeleteExtPlaylistAPI(AppSystem.getInstance().getAppId(), playlistId);
				new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response,
												  String displayErrMessage) {
						// The local row is removed only after the server confirms the delete. On
						// failure the list stays unchanged and no message is shown.
						if (response != null && response.getStatus()) {
							dbService.deleteMyStoryType(playlistId,ILoginService.getIntance().getLastUserId());
							initCacheStoryTypes();
						}
					}
				});
				BBStoryRestClient.execute(api);
			}
		}
	}

	/**
	 * 更新分类名称
	 */
	protected void updateMyStoryType(String oldName, final String newName){
		if(!NetworkUtils.isNetworkAvaliable(getActivity())){
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();;
		}else{
			// The id is looked up by the current name, so the old name must still match a stored
			// row when this runs.
			final String newTypeId = dbService.getTypeIdByTypeName(ILoginService.getIntance().getLastUserId(), oldName);
			boolean isUpload = dbService.checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), newTypeId);
			if(isUpload){
				// For an uploaded type, the server renames it, and the local name changes only
				// after the server succeeds.
				UpdateExtPlaylistAPI api = new UpdateExtPlaylistAPI(AppSystem.getInstance().getAppId(), newTypeId, newName);
				new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						if (response != null && response.getStatus()) {
							dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), newTypeId, newName);
							initCacheStoryTypes();
							Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT).show();;
						}else{
							Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT).show();;
						}

					}
				});
				BBStoryRestClient.execute(api);
			}else {
				// A type not yet uploaded is created on the server under its new name, together
				// with the stories stored under its local id.
				List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(ILoginService.getIntance().getLastUserId(), newTypeId);
				final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(),
						newName, newTypeId, entities);
				new BBStoryHttpResponseHandler(api,
						new BasicResponse.APIFinishCallback() {

							@Override
							public void onRemoteApiFinish(
									BasicResponse response,
									String displayErrMessage) {
								if (response != null && response.getStatus()) {
									// 修改本地typeId
									CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
									// The id is swapped first, so the rename on the next line
									// finds the row by the new server id.
									dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(),api.getOldPlayListId(),resp.getPlayId(),1);
									dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(),resp.getPlayId(),newName);
									MyCustomStorysDBService db = new MyCustomStorysDBService(mContext);
									// Stories saved under the old local playlist id are moved to
									// the server id so they stay attached to the type.
									db.updateStoryPlayListId(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(), resp.getPlayId());
									initCacheStoryTypes();
									Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT).show();;
								}else{
									Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT).show();;
								}

							}
						});
				BBStoryRestClient.execute(api);
			}
		}
	}

	/**
	 * 获取系统类型
	 */
	protected List<ExtPlayList> getSystemStoryTypes(){
		// Builds the four fixed system lists, each with count 0 and isSystem 1. A new list is
		// returned on each call, and nothing in this class calls it.
		List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();
		ExtPlayList typeSpeak = new ExtPlayList();
		typeSpeak.setCount(0);
		typeSpeak.setId("tab_my_story");
		typeSpeak.setName(getString(R.string.tab_my_speak));
		typeSpeak.setIsSystem(1);
		storyTypes.add(typeSpeak);
		ExtPlayList typeCollect = new ExtPlayList();
		typeCollect.setCount(0);
		typeCollect.setId("tab_my_favorite");
		typeCollect.setName(getString(R.string.tab_my_collect));
		typeCollect.setIsSystem(1);
		storyTypes.add(typeCollect);
		ExtPlayList typeDowload = new ExtPlayList();
		typeDowload.setCount(0);
		typeDowload.setId("tab_download");
		typeDowload.setName(getString(R.string.tab_my_download));
		typeDowload.setIsSystem(1);
		storyTypes.add(typeDowload);
		ExtPlayList typeNewPlay = new ExtPlayList();
		typeNewPlay.setCount(0);
		typeNewPlay.setId("tab_my_play_list");
		typeNewPlay.setName(getString(R.string.tab_my_newplay));
		typeNewPlay.setIsSystem(1);
		storyTypes.add(typeNewPlay);
		return storyTypes;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// Reloads from the database only when the detail screen started with REQ_CODE_DETAIL (100)
		// returns RESULT_OK.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQ_CODE_DETAIL){
				initCacheStoryTypes();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
}
