/*
 * Compresses picked images on a background thread and then uploads each entry of uploadList
 * through UpLoadService, keeping status and progress on the shared CompressImageBean objects and
 * refreshing adapter after each change. compressImages fills list and uploadList from oldFileCount
 * on. Message 1 on handler polls every 100 ms until the current entry has a compressed path,
 * copies that path into the matching list entry, starts its upload and moves curFileCount on with
 * next(). Pictures and audio go through executeUploadTask; videos go through uploadFile, which
 * also extracts and uploads a first-frame image and marks the bean uploaded only after both parts
 * succeed. Each upload arms a 15,000 ms handler timeout that fails it unless progress or a result
 * arrives first, and the rest of the class supplies screen helpers: theme choice, toasts
 * suppressed while paused, exit, network and progress dialogs, full screen, soft keyboard,
 * URI-to-path conversion and EXIF rotation.
 */
package com.jh.publish.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appmanager.BaseRootActivity;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.commercia.view.NewsDialog;
import com.jh.net.NetworkUtils;
import com.jh.publish.adapter.PublishBaseAdapter;
import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.domain.CompressImageUtill2;
import com.jh.publish.utils.Constants;
import com.jh.publish.view.PublishPicView.PublishAttachType;
import com.jh.publish.view.PublishPicView.UploadStatus;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.util.GUID;
import com.pelmedor.commonlib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PublishBaseActivity extends BaseRootActivity {
    protected boolean isPaused = false; //页面是否暂停，当暂停时，不弹出Toast对象
    
    /**
     * Entries shown by adapter; compressImages writes results into it index by index, the upload
     * loop finds the entry to upload here by matching local path, and isAllCompleted checks every
     * entry.
     */
    protected ArrayList<CompressImageBean> list;
    /**
     * Must be index-aligned with list from oldFileCount up to list.size(), because compressImages
     * reads uploadList.get(i) for the same i it writes into list; curFileCount indexes this list.
     */
    protected ArrayList<CompressImageBean> uploadList;//上传部分照片的列表
    protected ArrayList<CompressImageBean> imageList;
    protected PublishBaseAdapter adapter;
    
    /**
     * Passed as the min argument of compressImage when getFirstImageUrl recompresses a video
     * frame.
     */
    public static final int MIN = 2;
    /**
     * Used as the JPEG quality for the video first frame and as the spec argument when that frame
     * is recompressed.
     */
    public static final int COMPRESS = 50;  //压缩质量
    
    protected int identity;
    /**
     * First index of list that compressImages handles; entries before it are left untouched by a
     * new compression run.
     */
    protected int oldFileCount;
    protected String orgId;
    
    protected CompressImageBean mvpAudioBean;
    protected CompressImageBean mvpVideoBean;
    
    /**
     * Checked in uploadFile_compressImages by substring: a picture passes if its lowercase
     * extension appears anywhere in this text, and null or empty skips the check.
     */
    private String format;  //上传支持的图片格式
    /**
     * Index in uploadList of the next entry for message 1; -1 is read as 0, and a value at or past
     * the list size stops the loop.
     */
    private int curFileCount=0;
    
    /**
     * Total size last reported through setUpAllSize by any upload listener; one field serves every
     * running upload, and zero makes progress read 0.
     */
    private float allSize;
    
    /**
     * Single toast reused by showToastShort and showToastLong and cancelled in onPause.
     */
    private Toast toast;
    private ProgressDialog progressDialog;
    /**
     * Managed dialog id handled by onCreateDialog and requested by checkNewWork.
     */
    private static final int showNetDialog = 103;
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; message 1 drives the upload loop and message 2 reports an upload the timeout
     * marked failed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg .what) {
            case 1:
                // Every entry has already been handed to the uploader, so the loop ends without
                // posting again.
                if (curFileCount>=uploadList.size()) {
                    return;
                }
                curFileCount = curFileCount == -1 ? 0:curFileCount;
                // Re-reads the entry on each message because the compression thread fills its temp
                // path asynchronously.
                CompressImageBean compressImageBean = uploadList.get(curFileCount);
                // 压缩完成后再上传，否则稍后重试
                if (compressImageBean != null && compressImageBean.getLocalPath_temp() != null) {
                    // The upload works on the list entry rather than the uploadList entry, so the
                    // adapter sees its status; if no list entry has the same local path, nothing
                    // is started and no further message is posted, which ends the loop.
                    for (CompressImageBean bean : list) {
                        if (bean.getLocalPath().equals(uploadList.get(curFileCount).getLocalPath())) {
                            bean.setLocalPath_temp(uploadList.get(curFileCount).getLocalPath_temp());
                            uploadFile_compressImages(bean);
                            // next() runs right after the upload is started, not after it
                            // finishes, so uploads of consecutive entries overlap.
                            next();
                            break;
                        }
                    }
                }else{
                    // Compression of this entry has not finished yet, so it polls again in 100 ms.
                    handler.sendEmptyMessageDelayed(1, 100);
                }
                break;
            // Sent by a timeout runnable after it marked the bean failed; the refresh lets the
            // adapter show that status.
            case 2:
                BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                adapter.notifyDataSetChanged();
                break;
            }
        };
    };

    //压缩部分照片
    protected void compressImages(final int spec, final int min) {
        // Entries are compressed in order on one thread; each result is copied to both lists so
        // the handler sees the temp path on uploadList and the adapter sees it on list.
        Thread t = new Thread() {

            @Override
            public void run() {
                for (int i = oldFileCount; i < list.size(); i++) {
                    CompressImageUtill2 compressImg = new CompressImageUtill2();
                    CompressImageBean imgBean = compressImg.compressImage(
                            uploadList.get(i).getLocalPath(), spec, min);
                    list.get(i).setLocalPath_temp(imgBean.getLocalPath_temp());
                    list.get(i).setLocalPath_guid(imgBean.getLocalPath_guid());
                    list.get(i).setIsfailed(imgBean.isIsfailed());
                    list.get(i).setWidth(imgBean.getWidth());
                    list.get(i).setHeight(imgBean.getHeight());
                    uploadList.get(i).setLocalPath_temp(imgBean.getLocalPath_temp());
                    uploadList.get(i).setLocalPath_guid(imgBean.getLocalPath_guid());
                    uploadList.get(i).setIsfailed(imgBean.isIsfailed());
                    uploadList.get(i).setWidth(imgBean.getWidth());
                    uploadList.get(i).setHeight(imgBean.getHeight());
                }
            }

        };
        t.start();
        // The first poll waits 300 ms; case 1 then retries every 100 ms until the current entry
        // has a temp path.
        handler.sendEmptyMessageDelayed(1, 300);
    }
    
    /**
     * Validates one compressed entry and dispatches it by type: a failed check marks it failed,
     * refreshes the adapter and returns, otherwise pictures and audio go to executeUploadTask with
     * their own upload and download URLs and videos go to uploadFile.
     */
    private void uploadFile_compressImages(final CompressImageBean bean) {
        bean.setUploadStatus(UploadStatus.uploading);
        String filePath = bean.getLocalPath_temp();
        String fullName = bean.getLocalPath_guid();
        bean.getWidth();
        bean.getHeight();
        if (bean.getUploadType() == PublishAttachType.TYPE_PIC) {
            if (!TextUtils.isEmpty(format)) {
                // The extension is the text after the last dot, lowercased, so "/x/IMG_1.JPG"
                // gives "jpg"; with no dot, lastIndexOf gives -1 and the whole path is compared.
                int index = filePath.lastIndexOf(".");
                String suffix = filePath.substring(index + 1).toLowerCase();
                if (!format.contains(suffix)) {
                    BaseToastV.getInstance(getApplicationContext())
                            .showToastShort(format);
                    bean.setUploadStatus(UploadStatus.failed);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } else if (bean.getUploadType() == PublishAttachType.TYPE_AUD) {
            File f = new File(filePath);
            // 20 * 1024 * 1024 is 20,971,520 bytes; File.length() returns 0 for a missing file, so
            // a missing file passes this check.
            if (f.length() > 20 * 1024 * 1024) {
                if (bean.getUploadType() == PublishAttachType.TYPE_AUD) {
                    BaseToastV.getInstance(getApplicationContext())
                            .showToastShort("上传音频最大为20兆");
                } else {
                    BaseToastV.getInstance(getApplicationContext())
                            .showToastShort("上传视频最大为20兆");
                }
                bean.setUploadStatus(UploadStatus.failed);
                adapter.notifyDataSetChanged();
                return;
            }
        } else if (bean.getUploadType() == PublishAttachType.TYPE_VED) {
            File f = new File(filePath);
            // 100 * 1024 * 1024 is 104,857,600 bytes.
            if (f.length() > 100 * 1024 * 1024) {
                BaseToastV.getInstance(getApplicationContext()).showToastShort(
                        "上传视频最大为100兆");
                bean.setUploadStatus(UploadStatus.failed);
                adapter.notifyDataSetChanged();
                return;
            }
        }

        // This flag was copied from the compression result in compressImages.
        if (bean.isIsfailed()) {
            BaseToastV.getInstance(getApplicationContext()).showToastShort(
                    "上传失败");
            bean.setUploadStatus(UploadStatus.failed);
            adapter.notifyDataSetChanged();
        } else {
            if (bean.getUploadType() == PublishAttachType.TYPE_PIC) {
                String uploadUrl = Constants.getPicUploadUrl();
                String downloadurl = Constants.PIC_UPLOAD_BASE_URL
                        + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL="; 
                executeUploadTask(uploadUrl, downloadurl, filePath, fullName, bean);
            } else if (bean.getUploadType() == PublishAttachType.TYPE_AUD) {
                String uploadUrl = Constants.getAudioUploadUrl();
                String downloadurl = Constants.AUDIO_UPLOAD_BASE_URL
                        + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL="; 
                executeUploadTask(uploadUrl, downloadurl, filePath, fullName, bean);
            } else if (bean.getUploadType() == PublishAttachType.TYPE_VED) {
                
                // Videos also need their first frame uploaded, which uploadFile handles.
                uploadFile(bean);
            }
        }
    }

    /**
     * 上传文件
     * @param bean
     */
    private void uploadFile(CompressImageBean bean) {
        // Each video keeps its own completion flags, so two video uploads running at the same
        // time do not share them.
        final boolean[] done = new boolean[2];
        // The first frame is extracted synchronously on the calling thread, here the handler's; a
        // null path means no thumbnail could be made, and the video upload is then not attempted.
        String firstImageUrl = getFirstImageUrl(bean);
        if (firstImageUrl == null) {
            BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
            bean.setUploadStatus(UploadStatus.failed);
            adapter.notifyDataSetChanged();
            return;
        }
        // Stored before either upload starts because the thumbnail upload reads its source path
        // back from the bean and deletCompressImg deletes that file on failure.
        bean.setMVPImageUrl(firstImageUrl);
        final CompressImageBean tempBean = bean;
        // One timeout covers both uploads: after 15,000 ms it marks the bean failed, posts message
        // 2 and stops the video transfer keyed by its temp path; video progress, success or
        // failure removes it, and so does thumbnail failure, but thumbnail progress or success
        // does not.
        final Runnable delayCallBack = new Runnable() {
           
            @Override
            public void run() {
                tempBean.setUploadStatus(UploadStatus.failed);
                handler.sendEmptyMessage(2);
                UpLoadService.getInstance().stopUpload(tempBean.getLocalPath_temp());                                                                                
            }
            
        }; 
        handler.postDelayed(delayCallBack, 15000);
        UpLoadService.getInstance().executeUploadTask(Constants.getVideoUploadUrl(), 
                Constants.VIDEO_UPLOAD_BASE_URL+"Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=",
                bean.getLocalPath_temp(), bean.getLocalPath_guid(), new UploadListener() {
                    
                    @Override
                    public void success(String filePath, String uploadSrc) {
                        handler.removeCallbacks(delayCallBack);
                        if (uploadSrc != null) {
                            done[0] = true;
                            // Only the second of the two successful uploads marks the bean
                            // uploaded; whichever finishes first just records its own location.
                            if (done[1]) {
                                bean.setUploadStatus(UploadStatus.uploaded);
                            }
                            bean.setUploadMVPPath(uploadSrc);
                        }else{
                            BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                            bean.setUploadStatus(UploadStatus.failed);
                            // A null location counts as failure and removes the temporary files,
                            // including the first-frame image.
                            deletCompressImg(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void setUploadedSize(float uploadedSize) {
                        handler.removeCallbacks(delayCallBack);
                        // A bean already failed, for example by the timeout or by the thumbnail
                        // upload failing, makes further video progress stop this transfer instead
                        // of updating the bar.
                        if(bean.getUploadStatus() == UploadStatus.failed){
                            UpLoadService.getInstance().stopUpload(bean.getLocalPath_temp());
                        }else{
                            if (allSize != 0) {
                                // Example: 5,000,000 uploaded of an allSize of 20,000,000 gives
                                // (int)(0.25 * 100) = 25.
                                int progress = (int) (uploadedSize / allSize * 100);
                                bean.setProgress(progress);
                            }else{
                                bean.setProgress(0);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    
                    @Override
                    public void setUpAllSize(float uploadedSize) {
                        allSize = uploadedSize;
                    }
                    
                    @Override
                    public void failed(String filePath, Exception e) {
                        handler.removeCallbacks(delayCallBack);
                        BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                        // Unlike a thumbnail failure, a video failure leaves the temporary files
                        // in place.
                        bean.setUploadStatus(UploadStatus.failed);
                        adapter.notifyDataSetChanged();
                    }
                });
        // Keeps only the thumbnail's extension under a fresh GUID, so "/a/clip_50_x.jpg" gives
        // "<guid>.jpg"; firstImageUrl must contain a dot or substring throws.
        String fullName = GUID.getGUID() + firstImageUrl.substring((firstImageUrl.lastIndexOf(".")), firstImageUrl.length());
        UpLoadService.getInstance().executeUploadTask(Constants.getPicUploadUrl(),
                Constants.PIC_UPLOAD_BASE_URL+"Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=",
                bean.getMVPImageUrl(), fullName, new UploadListener() {
                    
                    @Override
                    public void success(String filePath, String uploadSrc) {
                        if (uploadSrc != null) {
                            done[1] = true;
                            if (done[0]) {
                                bean.setUploadStatus(UploadStatus.uploaded);
                            }
                            bean.setUploadPath(uploadSrc);
                        }else{
                            BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                            bean.setUploadStatus(UploadStatus.failed);
                            deletCompressImg(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void setUploadedSize(float uploadedSize) {
                        // The thumbnail listener shows no progress; it uses progress callbacks
                        // only to stop its own transfer and delete the temporary files once the
                        // bean has failed.
                        if(bean.getUploadStatus() == UploadStatus.failed){
                            UpLoadService.getInstance().stopUpload(bean.getMVPImageUrl());
                            deletCompressImg(bean);
                        }
                        
                    }
                    
                    @Override
                    public void setUpAllSize(float uploadedSize) {
                    }
                    
                    @Override
                    public void failed(String filePath, Exception e) {
                        handler.removeCallbacks(delayCallBack);
                        BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                        bean.setUploadStatus(UploadStatus.failed);
                        deletCompressImg(bean);
                        adapter.notifyDataSetChanged();
                        
                    }
                });
    }

    /**
     * Uploads one picture or audio file with a 15,000 ms timeout that any progress callback or
     * result cancels; a timeout marks the bean failed, posts message 2 and stops the transfer
     * keyed by the bean's temp path.
     */
    private void executeUploadTask(String uploadUrl, String downloadurl, String filePath, String fileName, CompressImageBean imgbean) {
        final CompressImageBean bean = imgbean;
        final Runnable delayCallBack = new Runnable() {
           
            @Override
            public void run() {
                bean.setUploadStatus(UploadStatus.failed);
                handler.sendEmptyMessage(2);
                UpLoadService.getInstance().stopUpload(bean.getLocalPath_temp());                                                                                
            }
            
        }; 
        handler.postDelayed(delayCallBack, 15000);
        UpLoadService.getInstance().executeUploadTask(uploadUrl, 
                downloadurl, filePath, fileName, 
                new UploadListener() {
                    
                    @Override
                    public void success(String filePath,String uploadSrc) {
                        handler.removeCallbacks(delayCallBack);
                        if (uploadSrc != null) {
                            bean.setUploadStatus(UploadStatus.uploaded);
                            // The returned location goes to UploadPath for pictures and to
                            // UploadMVPPath for audio, the same fields uploadFile fills for a
                            // video's frame and for the video itself.
                            if (bean.getUploadType() == PublishAttachType.TYPE_PIC) {
                                bean.setUploadPath(uploadSrc);
                            } else if (bean.getUploadType() == PublishAttachType.TYPE_AUD) {
                                bean.setUploadMVPPath(uploadSrc);
                            } 
                        }else{
                            BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                            bean.setUploadStatus(UploadStatus.failed);
                            deletCompressImg(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void setUploadedSize(float uploadedSize) {
                        handler.removeCallbacks(delayCallBack);
                        // The percentage is taken against allSize, which any running upload's
                        // setUpAllSize may have overwritten.
                        if (allSize != 0) {
                            int progress = (int) (uploadedSize / allSize * 100);
                            bean.setProgress(progress);
                        }else{
                            bean.setProgress(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    
                    @Override
                    public void setUpAllSize(float uploadedSize) {
                        allSize = uploadedSize;
                    }
                    
                    @Override
                    public void failed(String filePath,Exception e) {
                        handler.removeCallbacks(delayCallBack);
                        BaseToastV.getInstance(getApplicationContext()).showToastShort("上传失败");
                        bean.setUploadStatus(UploadStatus.failed);
                        deletCompressImg(bean);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
    
    //继续上传下一个文件
    public void next() {
        // Called by case 1 right after an upload starts; posting message 1 without delay lets the
        // handler move straight to the next entry.
        curFileCount++;
        if(curFileCount < uploadList.size()){
            handler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Removes the compressed copy only when it differs from the original, so a file the user
     * picked is kept; the video first-frame file is removed whenever one was recorded.
     * getLocalPath_temp must be non-null here.
     */
    private void deletCompressImg(CompressImageBean compressImageBean) {
        if (!compressImageBean.getLocalPath_temp().equals(compressImageBean.getLocalPath())) {
            CompressImageUtill2.deleteTempImg(compressImageBean.getLocalPath_temp());
        }
        if(compressImageBean.getMVPImageUrl() != null){
            CompressImageUtill2.deleteTempImg(compressImageBean.getMVPImageUrl());
        }
    }
    
    /**
     * Returns a filesystem path for a content or file URI, or null for a null URI, another scheme
     * or an empty query result.
     */
    public String getImagePathFromUri(Uri fileUrl){
        String fileName = null;
        Uri filePathUri = fileUrl;
        if (fileUrl != null) {
            // The scheme comparison is case-sensitive, so only lowercase "content" and "file" are
            // recognised.
            if (fileUrl.getScheme().toString().compareTo("content") == 0) {
                Cursor cursor = getContentResolver().query(fileUrl, null, null, null, null);// 从系统表中查询指定Uri对应的照片
                if (cursor != null && cursor.moveToFirst()) {
                    // Reads the DATA column of the media row; getColumnIndexOrThrow throws if the
                    // provider has no such column.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    fileName = cursor.getString(column_index); // 获取照片路径
                    // A path outside /storage and /mnt gets one of them prepended: /storage above
                    // API level 15, /mnt at 15 or below.
                    if(!fileName.startsWith("/storage") && !fileName.startsWith("/mnt")){
                        if(Build.VERSION.SDK_INT > 15){
                            fileName = "/storage" + fileName;
                        }else{
                            fileName = "/mnt" + fileName;
                        }
                    }
                    cursor.close();
                }
            } else if (fileUrl.getScheme().compareTo("file") == 0) // file:///开头的uri
            {
                filePathUri.toString(); 
                fileName = filePathUri.toString(); // 路径
                fileName = filePathUri.toString().replace("file://", "");// 去掉file:///后为绝对路径
                int index = fileName.indexOf("/sdcard");
                if (index != -1) {
                    fileName = fileName.substring(index);
                }
                if(!fileName.startsWith("/mnt") && !fileName.startsWith("/storage")){
                    if(Build.VERSION.SDK_INT > 15){
                        fileName = "/storage" + fileName;
                    }else{
                        fileName = "/mnt" + fileName;
                    }
                }
            }
        }
        return fileName;
    }
    
    /**
     * Maps the EXIF orientation of a file to clockwise degrees of 90, 180 or 270; normal, flipped
     * or missing orientations and unreadable files give 0.
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;    
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    
    /**
     * 旋转图片 
     */
    public Bitmap rotaingImageView(Bitmap bitmap, int angle) {
        //旋转图片 动作   
        Matrix matrix = new Matrix();
        // Rotation is about the origin and createBitmap fits the rotated bounds, so 90 or 270
        // swaps width and height; the source bitmap is not recycled here.
        matrix.postRotate(angle); 
        // 创建新的图片   
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }
    
    /**
     * Creates the file if needed and writes the bitmap as PNG, which ignores the quality value; an
     * IOException from createNewFile propagates, while errors opening, flushing or closing the
     * stream are only printed.
     */
    public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
        File f = new File(bitName);
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();   
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } 
    
    public int getCurrentCount(){
        return curFileCount;
    }
    
    /**
     * Lets a caller rewind or skip the upload loop; -1 is read as 0 by message 1.
     */
    public void setCurrentCount(int count){
        this.curFileCount = count;
    }
    
    public boolean isAllCompleted() {
        // Returns true for an empty list; any entry not yet uploaded, including uploading or
        // failed ones, gives false.
        boolean flag = true;
        for (CompressImageBean bean : list) {
            if (bean.getUploadStatus() != UploadStatus.uploaded) {
                flag = false;
                break;
            }
        }
        return flag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is set, because window features
        // cannot be requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);
        
        hideActionBar();
        int themeId = getThemeId(this);
        // Kept in a static field so other code can read the chosen theme without a Context.
        AppEnvironment.ThemeId = themeId;
    }
    public static int getThemeId(Context context) {
		// Index 1 to 4 picks red, green, blue or black; any other index falls back to red.
		int index = CommonUtils.getThemeIndex(context);
		int themeId = R.style.ThemeRed_squ;
		switch (index) {
		case 1:
			themeId = R.style.ThemeRed_squ;
			break;
		case 2:
			themeId = R.style.ThemeGreen_squ;
			break;
		case 3:
			themeId = R.style.ThemeBlue_squ;
			break;
		case 4:
			themeId = R.style.ThemeBlack_squ;
			break;
		}
		return themeId;
	}
    @SuppressLint("NewApi")
    protected void hideActionBar(){
        // getActionBar exists only from API level 11.
        if(Build.VERSION.SDK_INT > 10){
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
    /**
     * 页面暂停时，是否取消掉toast,默认是取消
     * 重写此方法，并返回false就是不取消，所有需要在这里调用toast的子页面，都需要在onDestory中
     * 把创建的toast给cancel掉，要注意下
     */
    protected boolean cancelWhenPause(){
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Set before the toast is cancelled, so showToastShort and showToastLong create no toasts
        // from here until onStart or onResume.
        isPaused = true;
        if(null != toast && cancelWhenPause()){
            toast.cancel();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        isPaused = false;
    }
    
    /**
     * Once created, the toast keeps the duration it was made with, because setText only swaps the
     * message, so whichever of showToastShort or showToastLong runs first fixes the length for
     * later calls.
     */
    public void showToastShort(String msg){
        if(!isPaused){
            if(null != toast){
                toast.setText(msg);
            }else{
                toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }
    
    /**
     * 显示一个较长时间的toast消息，页面暂停时不显示
     * @param msg
     */
    public void showToastLong(String msg){
        if(!isPaused){
            if(null != toast){
                toast.setText(msg);
            }else{
                toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }
    
    /**用于弹出网络错误toast*/
    public void showNetError(){
        showToastShort(getString(R.string.web_error));
    }
    
    /**
     * 显示一个toast消息，默认时间较短，如要显示较长时间的toast，使用showToastLong方法
     * @param msg 需要显示的消息文字
     */
    @Override
    public void showToast(String msg){
        showToastShort(msg);
    }
    
    /**
     * The left button confirms and finishes this activity, the right button only closes the
     * dialog; exceptions from dismiss and show are caught and printed, for example when the window
     * is already gone.
     */
    public void showExitDialog(Context context){
        final NewsDialog dialog = new NewsDialog(context, getString(R.string.exit_app), true);
        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        dialog.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same dialog as the one-argument version, but confirming posts enter to the given activity's
     * UI thread instead of finishing.
     */
    public void showExitDialog(final Activity context, final Runnable enter){
        final NewsDialog dialog = new NewsDialog(context, getString(R.string.exit_app), true);
        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.runOnUiThread(enter);
            }
        });
        dialog.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the given activity class with an explicit intent and no extras.
     */
    public void show(Class classname) {
        Intent intent = new Intent();
        intent.setClass(this, classname);
        startActivity(intent);
    }
    
    protected void showProgressDialog(String title,String msg){
    	// The finishing check keeps a dialog from being shown on an activity that is closing.
    	if(!isFinishing()){
    		 // Only a call with no dialog open creates and shows one; closeProgressDialog clears
    		 // the field, so a call after closing shows a new dialog, while a call during an open
    		 // one ignores the title and message passed in.
    		 if(progressDialog == null){
    	            progressDialog = new ProgressDialog(this);
    	            progressDialog.setTitle(title);
    	            progressDialog.setMessage(msg);
    	            progressDialog.show();
    	        }
    	}
       
    }
    /**
     * Clears the field so the next showProgressDialog call builds a fresh dialog; does nothing
     * when none is open.
     */
    protected void closeProgressDialog(){
    	if(progressDialog != null){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Reached through showDialog(showNetDialog); the framework keeps the returned dialog and
        // reuses it on later calls with the same id.
        if(id == showNetDialog){
            return showNetWorkDialog();
        }
        return super.onCreateDialog(id);
    }

    /**检查网络，网络不可用且showDialog为true时弹出提示对话框*/
    public boolean checkNewWork(boolean showDialog){
        // Returns availability whatever showDialog is; the prompt appears only when the network is
        // down and showDialog is true.
        boolean result = NetworkUtils.isNetworkAvailable(this);
        if(result == false && showDialog){
            showDialog(showNetDialog);
        }
        return result;
    }
    
    public boolean checkNewsContentNewWork(boolean showDialog, final Activity activity,final boolean exist){
        // Same check, but the prompt is built fresh each time and its cancel button may finish the
        // given activity.
        boolean result = NetworkUtils.isNetworkAvailable(this);
        if(result == false && showDialog){
            showNewsContentNetWorkDialog(activity,exist);
        }
        return result;
    }
    
    /**
     * Builds the network prompt. The cancel button closes the given activity unless exist is true.
     * The dialog is built and shown here.
     */
    public void showNewsContentNetWorkDialog(final Activity activity,final boolean exist) {
        final NewsDialog dialog = new NewsDialog(PublishBaseActivity.this, getString(R.string.web_ungeilivable),true);
        dialog.setLeftMsg(getString(R.string.setting));
        dialog.setRightMsg(getString(R.string.cancel));
        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                dialog.dismiss();
            }
        });
        dialog.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(!exist){
                    activity.finish();
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the prompt without showing it, since onCreateDialog hands it to the managed-dialog
     * mechanism; the left button opens system settings and the right one only dismisses.
     */
    public Dialog showNetWorkDialog(){
        final NewsDialog dialog = new NewsDialog(PublishBaseActivity.this, getString(R.string.web_ungeilivable),true);
        dialog.setLeftMsg(getString(R.string.setting));
        dialog.setRightMsg(getString(R.string.cancel));
        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                dialog.dismiss();
            }
        });
        dialog.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    
    protected void setFullScreen(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	protected void quitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears fullscreen through the window attributes, then also clears FLAG_LAYOUT_NO_LIMITS,
        // which setFullScreen does not set.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
    /**
     * 关闭软键盘
     * @param view 失去焦点的输入框
     */
    public void inputMethodManagerHidd(View view) {
        // The view only supplies the window token, so any view attached to the window works, and
        // focus is not changed.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    public boolean inputMethodManagerisShow(){
    	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
         // isActive() with no argument reports whether any view in the window is active for the
         // input method, not whether the keyboard is visible.
         boolean isOpen=imm.isActive(); 
         return isOpen;
    }
    
    protected void showInputMethod(View view) {
    	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
         // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
         imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);  
    }
    
    /**
     * Writes the video's first frame as a JPEG at quality 50 next to the video, named "<path
     * without extension>_50_<guid>.jpg". It then recompresses it and returns the compressed copy's
     * path. The path must contain a dot. If the thumbnail cannot be made, null is returned.
     */
    public String getFirstImageUrl(CompressImageBean bean) {
        String path = bean.getLocalPath();
        String newPath = null;
        String uuid = GUID.getGUID();
        // Example: "/dcim/clip.mp4" gives "/dcim/clip_50_<guid>.jpg"; with no dot, lastIndexOf
        // returns -1 and substring throws.
        int index = path.lastIndexOf(".");
        String last = path.substring(0, index);
        newPath = last + "_50_" + uuid + ".jpg";
        // MINI_KIND asks for a reduced-size frame; null means the file could not be decoded as
        // video.
        Bitmap firstImage = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (firstImage == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        firstImage.compress(Bitmap.CompressFormat.JPEG, COMPRESS, baos);
        // The bean's size becomes the frame's size, overwriting whatever was stored for the video.
        bean.setWidth(firstImage.getWidth());
        bean.setHeight(firstImage.getHeight());
        
        File f = new File(newPath);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            // Write failures are only printed; the recompression below still runs on newPath.
            out = new FileOutputStream(f);
            baos.writeTo(out);        
            baos.flush();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The encoded bytes are already in baos, so the bitmap is released before recompression.
        firstImage.recycle();
        CompressImageUtill2 compressImg = new CompressImageUtill2();
        CompressImageBean imgBean = compressImg.compressImage(newPath, COMPRESS, MIN);
        return imgBean.getLocalPath_temp();
    }

    /**
     * Does nothing here; a subclass can override it.
     */
    public void cancleDeal(boolean reUpload) {
        
    }
    
    /**
     * The audio and video beans are stored and returned as given; nothing else in this class reads
     * them.
     */
    public void setMVPAudioBean(CompressImageBean bean) {
        this.mvpAudioBean = bean;
    }
    public CompressImageBean getMVPAudioBean() {
        return this.mvpAudioBean;
    }
    
    public void setMVPVideoBean(CompressImageBean bean) {
        this.mvpVideoBean = bean;
    }
    
    public CompressImageBean getMVPVideoBean() {
        return this.mvpVideoBean;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass.
        super.onConfigurationChanged(newConfig);
    }
}
