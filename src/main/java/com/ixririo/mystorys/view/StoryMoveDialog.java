/*
 * Lets the user pick one of their custom play lists and add the current story to it, or create a
 * new play list from the extra last row. The list rows come from the local store through
 * forseRefresh, the adapter's select callback records the chosen row in oldPos, and OK runs
 * addStoryToCustomPlayList. That method writes the story locally first. When the network is up, it
 * either appends the story to a list that is already uploaded or creates the list on the server
 * with its entries, and the server callbacks then confirm or roll back the local rows.
 * setStoryExpandDTO must be called before OK is pressed. The constructor's first load runs before
 * any setter, so a caller that sets curPlayListId must call forseRefresh again to leave that list
 * out.
 */
package com.ixririo.mystorys.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.mystorys.adapter.StoryMoveDialogAdapter;
import com.ixririo.mystorys.entity.PlayListSelectDTO;
import com.ixririo.publiccomponent.db.MyCustomStorysDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.entity.AppendStoryEntriesToList;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.netapi.AddStoryToExtPlayListAPI;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.video.Utils;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class StoryMoveDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Local store for stories inside custom lists: the duplicate query, the insert, marking a
	 * story uploaded, and deleting rows that were never uploaded.
	 */
	private MyCustomStorysDBService dbService;

	/** 移动到目录的相关adapter */
	private StoryMoveDialogAdapter adapter;

	/** 数据源 */
	private List<PlayListSelectDTO> dtos;

	/** 上下文 */
	private Activity mContext;

	/** 当前的位置 */
	private int oldPos = -1;

	private ListView listView;

	private Button buttonOK;

	private Button buttonCancle;

	/**
	 * Local store for the play list records themselves (insert, rekey to the server id, delete).
	 */
	private MyDbService mDbService;

	/**
	 * Story to add; addStoryToCustomPlayList reads its id, so it must be set before OK is pressed.
	 */
	private CategoryStoryResponseDTO mDto;

	/**
	 * Id of the list the story is already in; getCustomPlayListFromDB skips this list.
	 */
	private String curPlayListId;

	public StoryMoveDialog(Activity context) {
		this(context, R.style.dialog_style);
	}

	public StoryMoveDialog(Activity context, int id) {
		super(context, id);
		setCancelable(true);
		this.mContext = context;
		dbService = new MyCustomStorysDBService(mContext);
		mDbService = new MyDbService(mContext);
		setContentView(R.layout.dialog_story_move);

		listView = (ListView) findViewById(R.id.story_move_listview);
		buttonOK = (Button) findViewById(R.id.story_move_ok);
		buttonCancle = (Button) findViewById(R.id.story_move_cancle);

		Display display = mContext.getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams param = this.getWindow().getAttributes();
		// The dialog is two thirds of the display height, e.g. a 1920 px tall display gives 1280
		// px.
		param.height = display.getHeight() * 2 / 3;
		param.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(param);

		// The adapter shares this list, so refreshes clear and refill it in place rather than
		// replacing it.
		dtos = new ArrayList<PlayListSelectDTO>();
		adapter = new StoryMoveDialogAdapter(context, dtos);
		adapter.setStoryMoveDeal(new StoryMoveDialogAdapter.StoryMoveDeal() {

			@Override
			public void select(int pos) {
				// Clears the previous selection; the size check keeps a stale index from throwing.
				if (oldPos != -1 && oldPos < dtos.size()) {
					dtos.get(oldPos).setSelected(false);
				}
				dtos.get(pos).setSelected(true);
				oldPos = pos;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void addNew() {
				// The create dialog is shown first, then this dialog closes; the new list is
				// handled by addMyStoryType.
				AddNewPlayList();
				dismiss();
			}
		});
		listView.setAdapter(adapter);
		// curPlayListId is still null at this point, so this first load includes every custom
		// list.
		forseRefresh();
		buttonCancle.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.story_move_ok) {
			// With no row chosen, OK only shows a toast and the dialog stays open; a duration of 0
			// is Toast.LENGTH_SHORT.
			if (oldPos == -1) {
				Toast.makeText(mContext, R.string.playlist_noselect, 0).show();
			} else {
				addStoryToCustomPlayList();
				dismiss();
			}
		} else if (v.getId() == R.id.story_move_cancle) {
			dismiss();
		}

	}

	/**
	 * 将激励添加到自定义目录下
	 * 
	 */
	private void addStoryToCustomPlayList() {

		final String userId = ILoginService.getIntance().getLastUserId();
		final String playListId = dtos.get(oldPos).getPlaylistId();

		// Duplicate check: if the story is already in the chosen list, only a message is shown.
		// Media type 2 uses the picture variant of each message.
		CategoryStoryResponseDTO response = dbService
				.queryMyCustomStory(userId, mDto.getId(), playListId);
		if (response != null) {
			if(mDto!=null&&mDto.getMediaType() == 2){
				Toast.makeText(mContext, R.string.add_story_picture_exit, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, R.string.add_story_exit, Toast.LENGTH_SHORT).show();
			}
		} else {
			// The row is inserted with its upload flag false. Offline, it stays that way and no
			// request is sent; online, the callbacks below either mark it uploaded or delete it.
			dbService.insertMyCustomStory(userId, playListId, mDto, false);

			if (NetworkUtils.isNetworkAvaliable(mContext)) {
				ViewUtil.showProgressView(mContext, R.string.add_story_custom_playlist);
				final MyDbService db = new MyDbService(mContext);
				// Picks the path: a list already on the server gets a single appended entry, while
				// a local-only list is created on the server together with its stored entries.
				boolean isUploadPlay = db.checkPlayListIsUpload(userId, playListId);
				if (isUploadPlay) {
					List<AppendStoryEntriesToList> entriesToLists=new ArrayList<AppendStoryEntriesToList>();
					AppendStoryEntriesToList entriesToList=new AppendStoryEntriesToList();
					// The append request carries exactly one entry, this story, at order 0.
					entriesToList.setOrder(0);
					entriesToList.setStoryId(mDto.getId());
					entriesToLists.add(entriesToList);

					AddStoryToExtPlayListAPI api = new AddStoryToExtPlayListAPI(AppSystem
							.getInstance().getAppId(), playListId,entriesToLists);
					
					new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
							if (response != null && response.getStatus()) {
								// add success
								dbService.updateStoryUploadStatus(userId, playListId, mDto.getId(),true);
								if(mDto!=null&&mDto.getMediaType() == 2){
									Toast.makeText(mContext, R.string.add_story_picture_success, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mContext, R.string.add_story_success, Toast.LENGTH_SHORT).show();
								}
							} else {
								// Any failure, including a null response, removes the row inserted
								// above so the story does not appear locally without being on the
								// server.
								dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
								if(mDto!=null&&mDto.getMediaType() == 2){
									Toast.makeText(mContext, R.string.add_story_picture_fail, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
								}
							}
							// The progress view is dismissed in every outcome of this callback.
							ViewUtil.dimissProgressView(mContext);
						}
					});
					BBStoryRestClient.execute(api);
					
				} else {
					// The create request sends the entries the local store holds for this list.
					List<UpdateStoryEntity> entities = db.getUpdateStoryEntities(userId,
							playListId);
					
					final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem
							.getInstance().getAppId(), dtos.get(oldPos).getPlaylistName(), playListId, entities);
					
					new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
							if (response != null) {
								// The cast assumes the create call always answers with its own
								// response subtype.
								CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
								if (resp.getStatus()) {
									// success
									db.updateMyStoryType(userId, api.getOldPlayListId(),
											resp.getPlayId(), 1);
									dbService.updateStoryPlayListId(userId, api.getOldPlayListId(), resp.getPlayId());
									Toast.makeText(mContext, R.string.add_story_success, Toast.LENGTH_SHORT).show();
									
								} else {
									dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
									Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
								}
							} else {
								// A null response is treated as a failure, the same as a false
								// status.
								dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
								Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
							}
							ViewUtil.dimissProgressView(mContext);
						}
					});
					BBStoryRestClient.execute(api);
				}
			}
		}
	}

	public void forseRefresh() {
		// getCustomPlayListFromDB always returns at least the trailing non-list row, so the size
		// check always passes and the rows are always replaced.
		oldPos = -1;
		List<PlayListSelectDTO> ds = getCustomPlayListFromDB();
		if (ds != null && ds.size() > 0) {
			dtos.clear();
			dtos.addAll(ds);
			adapter.notifyDataSetChanged();
		}
	}

	private List<PlayListSelectDTO> getCustomPlayListFromDB() {
		// The local dtos and dbService shadow the fields of the same names, so this method builds
		// a fresh list and leaves the fields untouched.
		List<PlayListSelectDTO> dtos = new ArrayList<PlayListSelectDTO>();
		MyDbService dbService = new MyDbService(mContext);
		// 查找本地数据库中的自定义目录
		final List<ExtPlayList> storyTypes = dbService.getMyStoryTypes(ILoginService
				.getIntance().getLastUserId());
		if (storyTypes != null && storyTypes.size() > 0) {
			for (ExtPlayList l : storyTypes) {
				// Keeps only non-system lists (isSystem 0) that have an id, and skips the current
				// list when one is set.
				if (l.getIsSystem() == 0 && !TextUtils.isEmpty(l.getId())) {
					// 非系统的自定义目录
					if (TextUtils.isEmpty(curPlayListId)
							|| !curPlayListId.equals(l.getId())) {
						PlayListSelectDTO c = new PlayListSelectDTO();
						c.setPlayList(true);
						c.setPlaylistId(l.getId());
						c.setPlaylistName(l.getName());
						dtos.add(c);
					}
				}
			}
		}

		// One row flagged as not a play list is always appended after the lists.
		PlayListSelectDTO c = new PlayListSelectDTO();
		c.setPlayList(false);
		dtos.add(c);

		return dtos;
	}

	/**
	 * 添加新的播放列表
	 */
	private void AddNewPlayList() {
		final MyStoryTypeCreateDialog dialog = new MyStoryTypeCreateDialog(mContext);

		dialog.setCancleClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});

		dialog.setOKClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The name must contain non-blank text; a name of only spaces gets the empty-name
				// toast.
				if (!TextUtils.isEmpty(dialog.getNewName()) && !TextUtils.isEmpty(dialog.getNewName().trim())) {
					// The duplicate check compares the untrimmed name exactly against the names in
					// the current rows, so a name differing only in case or spaces passes.
					for(PlayListSelectDTO dto:dtos){
						if (TextUtils.equals(dto.getPlaylistName(), dialog.getNewName())) {
							Utils.showToast(mContext, R.string.create_extplaylist_exist);
							return;
						}
					}
					final long curTime = System.currentTimeMillis();
					// Temporary local id built from the clock, e.g. 123 ms gives "MyCreate123";
					// the server id replaces it once the upload succeeds.
					final String createId = "MyCreate" + curTime;

					ExtPlayList ext = new ExtPlayList();
					ext.setCount(0);
					ext.setId(createId);
					ext.setIsSystem(0);
					ext.setIsUpload(0);
					ext.setName(dialog.getNewName());
					// The list is saved locally with isUpload 0 before any request, so it still
					// shows up after the refresh when offline.
					mDbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());

					addMyStoryType(dialog.getNewName(), createId);
					dialog.dismiss();

				} else {
					Utils.showToast(mContext, R.string.create_extplaylist_name_empty);
				}
			}

		});
		final DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        int w = (int) mContext.getResources().getDimension(R.dimen.padding_large);
        // The dialog width is the screen width minus the large padding on both sides, e.g. 1080 px
        // with 32 px padding gives 1016 px.
        wmlp.width = screenWidth -  w * 2;
        dialog.getWindow().setAttributes(wmlp);
		dialog.show();
	}

	/**
	 * Offline, the list only refreshes and the local record stays un-uploaded. Online, it creates
	 * the list on the server with no entries and then refreshes in both outcomes.
	 */
	private void addMyStoryType(String typeName, final String typeId) {
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			forseRefresh();
		} else {
			ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
			CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance()
					.getAppId(), typeName, typeId, null);
			
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if (response != null && response.getStatus()) {
						CreateExtPlaylistAPI.MyCreateExtPlaylistAPI result = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
						// On success, the local record is rekeyed from typeId to the server id and
						// flagged with 1.
						mDbService.updateMyStoryType(ILoginService.getIntance()
								.getLastUserId(), typeId, result.getPlayId(), 1);
						forseRefresh();
					} else {
						// On failure, the local record made in AddNewPlayList is deleted, so the
						// list disappears from the rows.
						mDbService.deleteMyStoryType(typeId, ILoginService.getIntance()
								.getLastUserId());
						Utils.showToast(mContext, R.string.create_extplaylist_error);
						forseRefresh();
					}
					ViewUtil.dimissProgressView(mContext);
				}
			});

			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * Sets the story that OK will add; it must be called before OK is pressed.
	 */
	public void setStoryExpandDTO(CategoryStoryResponseDTO item) {
		this.mDto = item;
	}

	/**
	 * @param curPlayListId the curPlayListId to set
	 */
	public void setCurPlayListId(String curPlayListId) {
		// Takes effect only on the next forseRefresh.
		this.curPlayListId = curPlayListId;
	}

}
