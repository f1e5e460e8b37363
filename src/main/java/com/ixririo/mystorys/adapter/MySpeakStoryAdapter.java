/*
 * Backs a list of the user's published and locally recorded stories. Each row shows a cover, a
 * title, a time and either a status text or a tappable progress bar. Tapping a local row either
 * hands the story straight to the registered ClickDeal, when its status is 1, or first checks the
 * network and asks the server about storage for the story's files. Upload progress reaches the
 * adapter through a listener registered on UploadStoryThread. Each update becomes a RefreshTask on
 * an executor, which writes into the shared DTO map and posts to a Handler that shows a toast and
 * redraws the list.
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

public class MySpeakStoryAdapter extends MVPBaseAdapter implements View.OnClickListener {
	
	/**
	 * Message codes sent from RefreshTask to the handler; each selects a branch in handleMessage.
	 */
	private final int KEY_STATUSCHANGE_REFRESH = 0;
	private final int KEY_STATUSCHANGE_CREATESUCESS = 1;
	private final int KEY_STATUSCHANGE_CREATEERROR = 2;
	private LayoutInflater inflater;
	/**
	 * Static so the static ViewHolder can read resources; it holds the context of the most
	 * recently constructed adapter.
	 */
	private static Context mContext;
	private List<MyUploadStoryDTO> mUploadList;
	/**
	 * Keyed by upload guid; progress updates are written only through this map, so rows change
	 * only if it holds the same DTO objects as mUploadList.
	 */
	private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;
	/**
	 * Optional story id to raw image bytes; while null, every cover is loaded from its URL.
	 */
	private HashMap<String, byte[]> localImageBytes;
	private ClickDeal clickDeal;
	private final static int ICON_SIZE = 160;
	private final static int PROGRESS_UPLOAD_COVER = 10;//上传封面10%
	private final static int PROGRESS_CREATE_STORY = 100;//创建故事
	/**
	 * Progress bar scale: the cover takes 0–10, the media bytes add up to 80, giving 90 when the
	 * transfer finishes.
	 */
	private final static int UPLOAD_PROGRESS_MAX = 80;//上传完成封面占10%，录音占80%，后台故事创建占10%
	private final static int UPLOAD_PROGRESS_DEFAULT = 0;

	public MySpeakStoryAdapter(
			Context cont, List<MyUploadStoryDTO> uploadList, HashMap<String, MyUploadStoryDTO> uploadMaps
			) {
		mContext = cont;
		mUploadList = uploadList;
		mUploadHashMaps = uploadMaps;
		this.inflater = LayoutInflater.from(mContext);
		// The listener field initializer has already run before this body, so a non-null listener
		// is registered here.
		UploadStoryThread.setListener(listener);
	}
	
	public void cancelListener(){
		// Clears the static listener so upload threads stop posting to this adapter.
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
		final MyUploadStoryDTO itemData = mUploadList.get(position);
		View item;
		ViewHolder holder;

		// Rows are inflated once and their views cached in the tag; recycled rows reuse the holder
		// and must have every field reset below.
		if (null == convertView) {
			item = this.inflater.inflate(R.layout.listitem_my_publish, null);
			holder = ViewHolder.findAndCacheViews(item);
			item.setTag(holder);
		} else {
			item = convertView;
			holder = (ViewHolder) item.getTag();
		}
		holder.title.setText(itemData.getName());
		holder.author.setText(itemData.getPublishTimeStr());
		holder.picture.setMediatType(itemData.getMediaType());
		
		Bitmap photo = null;
		// Local bytes are used only when the story has no cover URL; if none are found, the code
		// still falls through to the PhotoManager load.
		if (TextUtils.isEmpty(itemData.getCoverUrl())) {
			photo = getStoryCover(itemData.getId());
		}
		
		if (photo != null) {
			holder.picture.setImageBitmap(photo);
		}else{
			String photoUri = UrlHelpers.getThumbImageUrl(itemData.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(holder.picture, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
		}
		
		UserInfo uInfo = UserManager.getInstance().getUserInfo();
		if (itemData.isLocal()) {	
			// Logged-out users still see a publish button; tapping it later leads to the login
			// screen through uploadStory.
			if (!ILoginService.getIntance().isUserLogin()) {
				holder.status.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setText(R.string.publish);
				holder.progress.setTag(R.id.tag_position, position);
				holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
				holder.progress.setOnClickListener(this);
			} else if(uInfo == null || !uInfo.ismMVPCreateMediaPermission() && !uInfo.isIsAllowAddStoryByOther()){
				holder.progress.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText(mContext.getString(R.string.publish_status_powerout));
			}else {
				holder.status.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setTag(R.id.tag_position, position);
				holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
				holder.progress.setOnClickListener(this);
				updateStoryStatus(holder, itemData);
			}

		} else {
			holder.progress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			// Users with create permission see success whatever the status; otherwise 1 is
			// success, 3 waiting, 4 error, and any other value hides the text.
			if(uInfo != null && uInfo.ismMVPCreateMediaPermission()){
				holder.status.setText(mContext.getString(R.string.publish_status_sucess));
			}else if (itemData.getStatus() == 1) {
				holder.status.setText(mContext.getString(R.string.publish_status_sucess));
			} else if (itemData.getStatus() == 3) {
				holder.status.setText(mContext.getString(R.string.publish_status_waite));
			} else if (itemData.getStatus() == 4) {
				holder.status.setText(mContext.getString(R.string.publish_status_error));
			}else {
				holder.status.setVisibility(View.GONE);
			}
		}
		
		return item;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.progress) {
			// The position tag is set only in the two getView branches that attach this listener,
			// so the cast always finds an Integer.
			int position = (Integer)v.getTag(R.id.tag_position);
			MyUploadStoryDTO myUpload = mUploadList.get(position);
			// Status 1 means an upload is running, so the storage check is skipped and the tap
			// goes straight to ClickDeal.
			if(myUpload.getToldStatus() == 1){
				uploadStory(myUpload);
			}else{
				isCanUpload(myUpload);
			}
		}
	}
	
	private void updateStoryStatus(ViewHolder holder, MyUploadStoryDTO story){
		long currentBytes = story.getToldCurrentSize();
		long totalBytes = story.getToldTotalSize();
		int storyStatus = story.getToldStatus();
		// Cases not listed leave whatever text and progress the recycled view already had.
		switch (storyStatus){
			case 0:
				holder.progress.setText(R.string.publish);
				holder.progress.setProgress(0);
				break;
			case 1:
				// A zero total keeps the previous progress and avoids dividing by zero.
				// Multiplying before dividing keeps precision in long math: 500 of 1000 bytes
				// gives 10 + 80*500/1000 = 50.
				if(totalBytes>0){
					long progress = PROGRESS_UPLOAD_COVER +
							UPLOAD_PROGRESS_MAX * currentBytes / totalBytes;
					holder.progress.setProgress((int) progress);
				}
				
				holder.progress.setText(R.string.pause);
				break;
			case 2:
			case 5:
				holder.progress.setProgress(UPLOAD_PROGRESS_DEFAULT);
				holder.progress.setText(R.string.publish);
				break;
			case 6:
				holder.progress.setProgress(UPLOAD_PROGRESS_MAX);
				holder.progress.setText(R.string.pause);
				break;
			// Status 7 replaces the progress bar with status text, undoing the visibility that
			// getView set before calling here.
			case 7:
				holder.progress.setVisibility(View.GONE);
				holder.status.setVisibility(View.VISIBLE);
				UserInfo userInfo = UserManager.getInstance().getUserInfo();
				if(userInfo != null && userInfo.ismMVPCreateMediaPermission()){
					holder.status.setText(mContext.getString(R.string.publish_status_sucess));
				}else{
					holder.status.setText(mContext.getString(R.string.publish_status_waite));
				}
				
				break;
			case 8:
				holder.progress.setText(R.string.publish);
				holder.progress.setProgress(0);
				break;
		}
	}
	
	/**
	 * Supplied by the host: progress receives the tapped story, and refresh is called after a
	 * successful creation.
	 */
	public interface ClickDeal {
		public void progress(MyUploadStoryDTO upload);	
		public void refresh();
	}
	
    public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}
	
    private static class ViewHolder {
		private MyImageView picture;
		private TextView title;
		private TextView author;
		private TextView status;
		private TextProgressBar progress;

		@SuppressLint("ResourceAsColor")
		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.picture = (MyImageView) view.findViewById(R.id.picture);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.author = (TextView) view.findViewById(R.id.author);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.progress = (TextProgressBar) view.findViewById(R.id.progress);
			// Styling is applied once at creation, so recycled rows keep it without reapplying.
			holder.progress.setTextColor(R.color.black);
			holder.progress.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_medium));
			holder.progress.setText(R.string.publish);

			return holder;
		}
	}

    private Bitmap getStoryCover(String storyId) {
        if (localImageBytes == null) {
            return null;
        }

        byte[] thumb = localImageBytes.get(storyId);
        if (thumb != null) {

            Bitmap photo = null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height (one sixteenth of the pixels) before
            // the corners are rounded.
            opts.inSampleSize = 4;
            photo = BitmapFactory.decodeByteArray(thumb, 0, thumb.length, opts);
            return Helpers.getRoundedCornerBitmap(photo);
        }

        return null;
    }

    public void setLocalImageBytes(HashMap<String, byte[]> localImageBytes) {
        this.localImageBytes = localImageBytes;
    }

    /**
     * The result turns true as soon as a request is sent, not when the server answers; the actual
     * decision is made in the callback.
     */
    private boolean isCanUpload(final MyUploadStoryDTO story){
    	boolean isCan = false;
    	if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, R.string.no_net_publish, Toast.LENGTH_SHORT).show();
		}else{
			isCan = true;
			IsAppOverStorageDTO dto = new IsAppOverStorageDTO();
	    	// Sums the media file and cover image sizes; either one missing or not a regular file
	    	// counts as 0 bytes.
	    	long fileSize = 0;
			if(story.getMediaFileName() != null){
				File f = new File(story.getMediaFileName()); 
				if(f.exists() && f.isFile()){  
					fileSize = f.length();
				}
			}
			if(story.getToldLocalHealUrl()!= null){
				File pictureFile = new File(story.getToldLocalHealUrl());
				if(pictureFile.exists() && pictureFile.isFile()){
					fileSize +=  pictureFile.length();
				}
			}
			dto.setAppId(AppSystem.getInstance().getAppId());
			// Sent as a decimal string, e.g. a 3000-byte media file and a 200-byte cover give
			// "3200".
			dto.setFileSize(fileSize+"");
	    	IsCanUploadStoryAPI api = new IsCanUploadStoryAPI(dto);
		       new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
						IsCanUploadStoryAPI.IsCanUploadResponseAPI responseAPI = (IsCanUploadStoryAPI.IsCanUploadResponseAPI)response;
						if(responseAPI != null){
							// A response whose success flag is false starts the upload; a true
							// flag shows the no-storage toast, and a null response shows the
							// no-network toast.
							if(!responseAPI.getIsSuccess()){
								uploadStory(story);
							}else{
								Toast.makeText(mContext, R.string.no_storage_publish, Toast.LENGTH_SHORT).show();								
							}
						}else{
							Toast.makeText(mContext, R.string.no_net_publish, Toast.LENGTH_SHORT).show();
						}
					}
		       });
		       BBStoryRestClient.execute(api);
		}
	      return isCan;
	}
   
    private void uploadStory(MyUploadStoryDTO myUpload){
		// A running upload goes to ClickDeal without the network and login checks below.
		if(myUpload.getToldStatus() == 1){
			if (clickDeal != null) {
				clickDeal.progress(myUpload);
			}	
		}else {
			if (!NetworkUtils.isNetworkAvaliable(mContext)) {
				Toast.makeText(mContext, R.string.no_net_publish, Toast.LENGTH_SHORT).show();
			} else if (!ILoginService.getIntance().isUserLogin()) {
				// Unlike the network check, this opens the login screen and does not continue the
				// upload afterwards.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				if (clickDeal != null) {
					clickDeal.progress(myUpload);
				}
			}
		}
    }
    private UploadStoryThread.UploadListener listener = new UploadStoryThread.UploadListener() {

        @Override
        public void updateStatus(String guid, int status, long totalbytes, long uploadedbytes) {
            // Called from upload threads; the work is moved to the executor so no list state is
            // touched on the caller's thread.
            executor.executeTask(new RefreshTask(guid, status,totalbytes,uploadedbytes));
        }
    };

    /**
     * Captures one status report; run applies it to the DTO and then only posts messages, leaving
     * list redraws to the handler's thread.
     */
    private class RefreshTask implements Runnable{
        private String guid;
        private long totalbytes,uploadedbytes;
        private int status ;

        public RefreshTask(String guid, int status, long totalbytes, long uploadedbytes) {
            this.guid = guid;
            this.status = status;
            this.totalbytes = totalbytes;
            this.uploadedbytes = uploadedbytes;
        }

        @Override
        public void run() {
            if((mUploadHashMaps != null && mUploadHashMaps.containsKey(guid))){
                MyUploadStoryDTO dto = mUploadHashMaps.get(guid);
                if(dto != null){
                    dto.setToldStatus(status);
                    dto.setToldTotalSize(totalbytes);
                    dto.setToldCurrentSize(uploadedbytes);
                    // Status 7 sends the guid in a bundle so the handler can look up the category
                    // name for its toast.
                    if(status == 7){
                        Message msg = new Message();
                        msg.what = KEY_STATUSCHANGE_CREATESUCESS;
                        Bundle bundle = new  Bundle();
                        bundle.putString("storyId", guid);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }else if(status == 8){
                        // Status 8 clears the chosen category before reporting the error; status 5
                        // reports the error without clearing.
                        dto.setCategoryId("");
                        dto.setCategoryName("");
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
     * Runs RefreshTasks off the upload threads; the argument 5 is passed to RunnableExecutor as
     * given.
     */
    private RunnableExecutor executor = new RunnableExecutor(5);
  
    /**
     * Created without a Looper, so it is bound to the thread that constructs the adapter, which
     * must have one.
     */
    private Handler handler = new Handler() {
         
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == KEY_STATUSCHANGE_CREATESUCESS){
            	String mess = "";
            	if(msg.getData() != null){
                    String storyId = msg.getData().getString("storyId");
					// The story is looked up again by guid because the message carries only the
					// id.
					MyUploadStoryDTO dto = mUploadHashMaps.get(storyId);
					
					// Video stories (media type 1) get a fixed message; others name the category.
					// An empty category name means no toast, but the refresh still happens.
					if(!TextUtils.isEmpty(dto.getCategoryName())){
						if(dto.getMediaType() == 1){
							mess = mContext.getString(R.string.publish_sucess_for_video);
						}else{
							mess = String.format(mContext.getString(R.string.publish_sucess), dto.getCategoryName());
						}	
					}
					if (clickDeal != null) {
						clickDeal.refresh();
					}
            	}
            	if(!TextUtils.isEmpty(mess)){
            		Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();	
            	}
                notifyDataSetChanged();
            }else if(msg.what == KEY_STATUSCHANGE_REFRESH){
                notifyDataSetChanged();
            }else if(msg.what == KEY_STATUSCHANGE_CREATEERROR){
            	// Shared by statuses 5 and 8; the redraw then shows the publish button again
            	// through updateStoryStatus.
            	Toast.makeText(mContext, mContext.getString(R.string.publish_error), Toast.LENGTH_SHORT).show();
            	notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
  
    };
}
