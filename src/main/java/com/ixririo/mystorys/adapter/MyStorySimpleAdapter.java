/*
 * Backs a list of the user's published and locally pending stories, binding each row's cover,
 * title, time and either a publish/pause progress button or a status label. Progress events from
 * UploadStoryThread reach the registered listener, which queues a RefreshTask on the executor.
 * RefreshTask writes the event into the matching DTO in mUploadHashMaps, then posts a message to
 * the Handler, which shows toasts and calls notifyDataSetChanged so getView redraws from the
 * updated fields. Tapping the progress button either passes the story to the host's ClickDeal or
 * first checks network and server storage quota. The constructor registers the listener and
 * cancelListener clears it.
 */
package com.ixririo.mystorys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.RunnableExecutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.mystorys.entity.IsAppOverStorageDTO;
import com.ixririo.mystorys.netapi.IsCanUploadStoryAPI;
import com.ixririo.mystorys.view.TextProgressBar;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.filetransfer.UploadStoryThread;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MyStorySimpleAdapter extends MVPBaseAdapter implements
		View.OnClickListener {

	/**
	 * Static so that the static ViewHolder.findAndCacheViews can read resources from it; each new
	 * adapter overwrites the value for all instances.
	 */
	private static Context mContext;
	private List<MyUploadStoryDTO> mUploadList;
	/**
	 * Keyed by story guid; RefreshTask and the Handler look DTOs up here, while getView reads
	 * mUploadList, so updates show only if both hold the same DTO objects.
	 */
	private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;
	private static final int ICON_SIZE = 160;
	/**
	 * The progress bar gives the cover the first 10 points and the media file 80 more, so a
	 * running upload moves the bar from 10 towards 90.
	 */
	private static final int PROGRESS_UPLOAD_COVER = 10;
	private static final int UPLOAD_PROGRESS_MAX = 80;
	private static final int UPLOAD_PROGRESS_DEFAULT = 0;
	/**
	 * Story id to encoded cover image bytes, consulted only for stories with no cover URL.
	 */
	private HashMap<String, byte[]> localImageBytes;
	private LayoutInflater inflater;
	private ClickDeal clickDeal;
	private final int KEY_STATUSCHANGE_REFRESH = 0;
	private final int KEY_STATUSCHANGE_CREATESUCESS = 1;
	private final int KEY_STATUSCHANGE_CREATEERROR = 2;



	/**
	 * Applies one upload event to its DTO and chooses the UI message; events for a guid missing
	 * from mUploadHashMaps are dropped without any message.
	 */
	private class RefreshTask implements Runnable{
		
		private String guid;
		private int status;
		private long totalbytes;
		private long uploadedbytes;
		
		public RefreshTask(String guid,int status,long totalbytes,long uploadedbytes) {
			this.guid = guid;
			this.status = status;
			this.totalbytes = totalbytes;
			this.uploadedbytes = uploadedbytes;
		}

		@Override
		public void run() {
		  
			if (mUploadHashMaps != null
					&& mUploadHashMaps.containsKey(guid)) {
				MyUploadStoryDTO dto = mUploadHashMaps.get(guid);
			  	if(dto != null){
			  		dto.setToldStatus(status);
					dto.setToldTotalSize(totalbytes);
					dto.setToldCurrentSize(uploadedbytes);
					// Status 7 sends the success message with the guid in the bundle so the
					// Handler can find the story; statuses 8 and 5 both report an error, and every
					// other status only asks for a redraw.
					if(status == 7){
						Message msg = new Message();
						msg.what = KEY_STATUSCHANGE_CREATESUCESS;
						Bundle bundle = new Bundle();
						bundle.putString("storyId", guid);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if(status == 8){
						handler.sendEmptyMessage(KEY_STATUSCHANGE_CREATEERROR);
					}else if(status == 5){
						handler.sendEmptyMessage(KEY_STATUSCHANGE_CREATEERROR);
					}else{
						handler.sendEmptyMessage(KEY_STATUSCHANGE_REFRESH);
					}
			  	}
			}
		}
		
		
		
	}
	
	/**
	 * Stores the context in the shared static field and registers this adapter's listener with
	 * UploadStoryThread, so events start flowing as soon as it is built.
	 */
	public MyStorySimpleAdapter(Context myPublishActivity,
			List<MyUploadStoryDTO> uploadList,
			HashMap<String, MyUploadStoryDTO> uploadHashMaps) {
		mContext = myPublishActivity;
		mUploadList = uploadList;
		mUploadHashMaps = uploadHashMaps;
		inflater = LayoutInflater.from(mContext);
		// 注册监听器
		UploadStoryThread.setListener(listener);
	}

	/**
	 * Passes null to UploadStoryThread so this adapter's listener is no longer set there.
	 */
	public void cancelListener() {
		UploadStoryThread.setListener(null);
	}

	@Override
	public int getCount() {
		return mUploadList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the ViewHolder cached in the recycled view's tag, so row views are looked up once
		// per inflated row.
		final MyUploadStoryDTO itemData = mUploadList.get(position);
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			v = inflater.inflate(R.layout.listitem_my_publish, null);
			holder = ViewHolder.findAndCacheViews(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// 设置文字
		holder.title.setText(itemData.getName());
		holder.author.setText(itemData.getPublishTimeStr());
		holder.picture.setMediatType(itemData.getMediaType());
		// 设置封面(本地优先)
		Bitmap photo = null;
		// Local cover bytes are tried only when the story has no cover URL; if none decode, the
		// PhotoManager loads a 160x160 thumbnail URL built from the cover URL.
		if (TextUtils.isEmpty(itemData.getCoverUrl())) {
			photo = getStoryCover(itemData.getId());
		}
		if (photo != null) {
			holder.picture.setImageBitmap(photo);
		} else {
			String photoUri = UrlHelpers.getThumbImageUrl(
					itemData.getCoverUrl(), ICON_SIZE, ICON_SIZE,
					FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(holder.picture, photoUri,
					PhotoManager.DefaultPhotoType.storyPhoto,
					PhotoManager.PhotoShapeType.fillet);
		}
		UserInfo uInfo = UserManager.getInstance().getUserInfo();
		// A local story whose user is not logged in still gets a clickable button, so a tap can
		// reach uploadStory, which opens LoginActivity.
		if (itemData.isLocal()) {
			if(!ILoginService.getIntance().isUserLogin()){
			    holder.status.setVisibility(View.GONE);
			    holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setTag(R.id.tag_position, position);
				holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
				holder.progress.setOnClickListener(this);
			}else{
				// Because && binds tighter than ||, the no-permission label appears when uInfo is
				// null, or when the user has neither create permission nor permission to add
				// stories for others; either permission alone shows the button.
				if (uInfo == null || !uInfo.ismMVPCreateMediaPermission()
						&& !uInfo.isIsAllowAddStoryByOther()) {
					holder.progress.setVisibility(View.GONE);
					holder.status.setVisibility(View.VISIBLE);
					holder.status
							.setText(mContext
									.getString(R.string.publish_status_powerout));
				} else {
					holder.status.setVisibility(View.GONE);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setTag(R.id.tag_position, position);
					holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
					holder.progress.setOnClickListener(this);
					updateStoryStatus(holder, itemData);
				}
			}

		} else {
			// Published stories always show the label; with create permission the success text is
			// shown whatever the story status is.
			holder.progress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			// 判断用户是否拥有发布微故事权限
			if(uInfo != null && uInfo.ismMVPCreateMediaPermission()){
				holder.status.setText(mContext.getString(R.string.publish_status_sucess));
			}else if (itemData.getStatus() == 1) {
				holder.status
						.setText(mContext
								.getString(R.string.publish_status_sucess));
			} else if (itemData.getStatus() == 3) {
				holder.status
				.setText(mContext
						.getString(R.string.publish_status_waite));
			} else if (itemData.getStatus() == 4) {
				holder.status
				.setText(mContext
						.getString(R.string.publish_status_error));
			} else {
				// Statuses other than 1, 3 and 4 hide the label as well, leaving the row with no
				// status text.
				holder.status.setVisibility(View.GONE);
			}
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.progress) {
			// The position tag set in getView selects the story; a story already uploading (told
			// status 1) skips the quota check and goes straight to uploadStory.
			int position = (Integer) v.getTag(R.id.tag_position);
			MyUploadStoryDTO myUpload = mUploadList.get(position);
			if (myUpload.getToldStatus() == 1) {
				uploadStory(myUpload);
			} else {
				isCanUpload(myUpload);
			}
		}
	}
	
	private UploadStoryThread.UploadListener listener = new UploadStoryThread.UploadListener() {

		// Called by UploadStoryThread with the story guid, status code and byte counts; the work
		// is handed to the executor as a RefreshTask.
		@Override
		public void updateStatus(String guid, int status, long totalbytes,
				long uploadedbytes) {
			
			executor.executeTask(new RefreshTask(guid, status, totalbytes, uploadedbytes));
		}
	};
	
	private RunnableExecutor executor = new RunnableExecutor(5);

	/**
	 * Maps the told status to button text and bar value: 0, 2, 5 and 8 reset to publish at 0, 1
	 * and 6 show pause, and 7 swaps the button for the status label.
	 */
	private void updateStoryStatus(ViewHolder holder, MyUploadStoryDTO story) {
		long currentBytes = story.getToldCurrentSize();
		long totalBytes = story.getToldTotalSize();
		int storyStatus = story.getToldStatus();
		long uploadprogress = 0;
		switch (storyStatus) {
		case 0:
			holder.progress.setText(R.string.publish);
			holder.progress.setProgress(UPLOAD_PROGRESS_DEFAULT);
			break;
		case 1:
			// 封面占10%，媒体文件占80%
			if (totalBytes > 0) {
				// Multiplying before dividing keeps the integer result from truncating to 0: 50 of
				// 200 bytes gives 80*50/200 + 10 = 30; a zero total leaves the bar where it was.
				uploadprogress = UPLOAD_PROGRESS_MAX * currentBytes / totalBytes
						+ PROGRESS_UPLOAD_COVER;
				holder.progress.setProgress((int) uploadprogress);
			}
			holder.progress.setText(R.string.pause);
			break;
		case 2:
			holder.progress.setProgress(UPLOAD_PROGRESS_DEFAULT);
			holder.progress.setText(R.string.publish);
			break;
		case 5:
			holder.progress.setProgress(UPLOAD_PROGRESS_DEFAULT);
			holder.progress.setText(R.string.publish);
			break;
		case 6:
			holder.progress.setProgress(UPLOAD_PROGRESS_MAX);
			holder.progress.setText(R.string.pause);
			break;
		case 7:
			holder.progress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			// After a finished upload, users with create permission see success; everyone else
			// gets the publish_status_waite text.
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (userInfo != null && userInfo.ismMVPCreateMediaPermission()) {
				holder.status
						.setText(mContext
								.getString(R.string.publish_status_sucess));
			} else {
				holder.status
						.setText(mContext
								.getString(R.string.publish_status_waite));
			}
			break;
		case 8:
			holder.progress.setText(R.string.publish);
			holder.progress.setProgress(UPLOAD_PROGRESS_DEFAULT);
			break;
		default:
			break;
		}
	}

	/**
	 * Callbacks to the host screen: progress receives a story the user wants to start or toggle,
	 * uploadSucess receives the guid after status 7; refresh is not called in this adapter.
	 */
	public interface ClickDeal {

		public void progress(MyUploadStoryDTO story);

		public void uploadSucess(String storyGUID);

		public void refresh();
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String mess = "";
			if (msg.what == KEY_STATUSCHANGE_CREATESUCESS) {
				Log.i("JHUpload", "333333333333");
				if (msg.getData() != null) {
					Log.i("JHUpload", "44444444444444");
					String storyId = msg.getData().getString("storyId");
					MyUploadStoryDTO dto = mUploadHashMaps.get(storyId);
					// The success toast is only built when the story has a category name; media
					// type 1 uses the video text and other types insert the category name.
					if (!TextUtils.isEmpty(dto.getCategoryName())) {
						if (dto.getMediaType() == 1) {
							mess = mContext
									.getString(R.string.publish_sucess_for_video);
						} else {
							mess = String.format(
								mContext.getString(R.string.publish_sucess),
							dto.getCategoryName());
						}
					}
					if (clickDeal != null) {
						Log.i("JHUpload", "5555555555");
						clickDeal.uploadSucess(storyId);
					}
				}
				if (!TextUtils.isEmpty(mess)) {
					Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
				}
				// Redraws after success even when the bundle was missing, so the row reflects the
				// DTO's new told status.
				notifyDataSetChanged();
			} else if (msg.what == KEY_STATUSCHANGE_REFRESH) {
				notifyDataSetChanged();
			} else if (msg.what == KEY_STATUSCHANGE_CREATEERROR) {
				Toast.makeText(mContext,
						mContext.getString(R.string.publish_error),
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}

	};

	private static class ViewHolder {
		private MyImageView picture;
		private TextView title;
		private TextView author;
		private TextView status;
		private TextProgressBar progress;

		@SuppressLint("ResourceAsColor")
		private static ViewHolder findAndCacheViews(View root) {
			// Also sets the progress bar's text size and an initial publish label once per
			// inflated row; getView changes the label afterwards.
			ViewHolder holder = new ViewHolder();
			holder.picture = (MyImageView) root.findViewById(R.id.picture);
			holder.title = (TextView) root.findViewById(R.id.title);
			holder.author = (TextView) root.findViewById(R.id.author);
			holder.status = (TextView) root.findViewById(R.id.status);
			holder.progress = (TextProgressBar) root.findViewById(R.id.progress);
			holder.progress.setTextColor(R.color.black);
			holder.progress.setTextSize(mContext.getResources().getDimension(
					R.dimen.text_size_medium));
			holder.progress.setText(R.string.publish);
			return holder;
		}
	}

	/**
	 * Decodes at inSampleSize 4, i.e. a quarter of the width and height, and rounds the corners;
	 * returns null when no map is set or the guid has no bytes.
	 */
	private Bitmap getStoryCover(String guid) {
		if (localImageBytes != null) {
			byte[] thumb = localImageBytes.get(guid);
			if (thumb != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				Bitmap photo = BitmapFactory.decodeByteArray(thumb, 0,
						thumb.length, opts);
				return Helpers.getRoundedCornerBitmap(photo);
			}
		}
		return null;
	}

	/**
	 * Kept by reference and read on every getView, so later changes to the map apply to rows drawn
	 * afterwards.
	 */
	public void setLocalImageBytes(HashMap<String, byte[]> localImageBytes) {
		this.localImageBytes = localImageBytes;
	}

	/**
	 * Returns true as soon as the network is available, before the server answers; the upload
	 * itself starts only in the response callback.
	 */
	private boolean isCanUpload(final MyUploadStoryDTO story) {
		boolean isCanUpload = false;
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, R.string.no_net_publish, Toast.LENGTH_SHORT).show();
		} else {
			isCanUpload = true;
			// Sums media file and cover file lengths, counting missing or non-file paths as 0; for
			// example 3000000 + 50000 is sent as "3050000".
			long fileSize = 0;
			IsAppOverStorageDTO dto = new IsAppOverStorageDTO();
			// 视频大小
			if (story.getMediaFileName() != null) {
				File mediaFile = new File(story.getMediaFileName());
				if (mediaFile != null && mediaFile.exists() && mediaFile.isFile()) {
					fileSize = mediaFile.length();
				}
			}
			// 封面大小
			if (story.getToldLocalHealUrl() != null) {
				File pictureFile = new File(story.getToldLocalHealUrl());
				if (pictureFile != null && pictureFile.exists()
						&& pictureFile.isFile()) {
					fileSize += pictureFile.length();
				}
			}
			dto.setAppId(AppSystem.getInstance().getAppId());
			dto.setFileSize(fileSize + "");
			IsCanUploadStoryAPI api = new IsCanUploadStoryAPI(dto);
			new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(final BasicResponse response,
								String displayErrMessage) {
							IsCanUploadStoryAPI.IsCanUploadResponseAPI responseAPI = (IsCanUploadStoryAPI.IsCanUploadResponseAPI) response;
							if (responseAPI != null) {
								// A success flag of true is treated as storage exceeded and blocks
								// the upload; false lets uploadStory run, and a null response is
								// reported as no network.
								if (!responseAPI.getIsSuccess()) {
									// 没有越界 继续上传
									uploadStory(story);
								}else{
									Toast.makeText(mContext,R.string.no_storage_publish, Toast.LENGTH_SHORT).show();
								}
							}
							else{
								Toast.makeText(mContext,R.string.no_net_publish, Toast.LENGTH_SHORT).show();	
							}
						}
					});
			BBStoryRestClient.execute(api);
		}
		return isCanUpload;
	}

	/**
	 * 上传故事
	 */
	private void uploadStory(MyUploadStoryDTO myUpload) {
		// Stories already uploading bypass the network and login checks so the host can act on
		// them straight away; other stories need a network, and users not logged in are sent to
		// LoginActivity instead of ClickDeal.
		if (myUpload.getToldStatus() == 1) {
			if (clickDeal != null) {
				clickDeal.progress(myUpload);
			}
		} else if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, R.string.no_net_publish,
					Toast.LENGTH_SHORT).show();
		} else {
			if(!ILoginService.getIntance()
					.isUserLogin()){	
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				if (clickDeal != null) {
					clickDeal.progress(myUpload);
				}
			}
		}
	}

}
