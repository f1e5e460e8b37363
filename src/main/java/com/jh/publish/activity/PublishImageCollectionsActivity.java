/*
 * Screen for publishing a collection of images: the user types a title, adds pictures from a
 * picker screen or the camera, and sends them as one post. Every added picture becomes a
 * CompressImageBean. Each bean is appended to list, uploadList and imageList, the same three lists
 * the adapter was built with. Camera shots are downscaled, turned upright on disk and then passed
 * to compressImages. Publishing needs a title, at least one picture and isAllCompleted(); it then
 * sends the uploaded pictures as a PublishContentDto through a PublishImagesTask on
 * ConcurrenceExcutor. Cancel and Back ask for confirmation once anything has been entered.
 */
package com.jh.publish.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.publish.adapter.PublishImageCollectionsAdapter;
import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.domain.PublishContentDto;
import com.jh.publish.task.ICallBack;
import com.jh.publish.task.PublishImagesTask;
import com.jh.publish.utils.Constants;
import com.jh.publish.view.PublishPicView;
import com.jh.utils.NetUtils;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublishImageCollectionsActivity extends PublishBaseActivity implements
        View.OnClickListener {

    private EditText title;
    private LinearLayout ll_publish;
    private ListView image_list;
    private RelativeLayout menu_image_collections;
    private TextView cancel;
    private TextView publish;
    private ImageView photo_album;
    private ImageView camera;

    private Dialog dialog;
    /**
     * Built anew by every showCancelPublishDialog call; its button listeners dismiss it through
     * this field.
     */
    private Dialog CancelPublishdialog;
    /**
     * Created for each publish attempt and dismissed in both the success and the fail callback.
     */
    private ProgressDialog mProgressDialog;
    private LayoutInflater inflater;
    /**
     * With inJustDecodeBounds set, a decode using these options only fills in the image size and
     * returns no bitmap.
     */
    private BitmapFactory.Options opts;
    /**
     * Read from the starting intent, 0 when absent, and forwarded both to the picker screen and to
     * the publish request.
     */
    private int newsPartType;
    
    private String lvOnePartId;
    private String lvTwoPartId;
    private String appId;
    /**
     * Set by showCamera just before the capture intent starts; onActivityResult looks for the
     * photo at this path.
     */
    private String cameraPath;
    public static final int CHOOSE_CAPTURE = 546;

    /**
     * A sample size of 1 decodes at full resolution; also the second argument of every
     * compressImages call here.
     */
    public static final int MIN = 1;
    /**
     * Upper bound on imageList size checked before opening the picker or camera; also the first
     * argument of compressImages.
     */
    public final static int COMPRESS = 50;
    
    /**
     * Serves both as the request code for the picker and as the SELECT_PIC_TYPE extra sent to it.
     */
    public final static int SELECT_PIC_TYPE_NOTICE = 2;

    /**
     * The four extra keys written here must match the keys initView reads back.
     */
    public static void startPublishImageCollectionsActivity(Context context,
            String appId, String lvOnePartId, String lvTwoPartId,
            int newsPartType) {
        Intent intent = new Intent(context,
                PublishImageCollectionsActivity.class);
        intent.putExtra("lvOnePartId", lvOnePartId);
        intent.putExtra("lvTwoPartId", lvTwoPartId);
        intent.putExtra("newsPartType", newsPartType);
        intent.putExtra("appId", appId);
        context.startActivity(intent);
    }

    /**
     * Opens this screen from its menu item, for the app and the news part that the app's settings
     * name (assets appId.xml and publish.xml).
     */
    public void viewActivity(Context context) {
        // Integer.parseInt throws NumberFormatException when the newsPartType setting is missing
        // or not a whole number.
        startPublishImageCollectionsActivity(context, AppSystem.getInstance().getAppId(), Constants.getSetting("lvOnePartId"),
                Constants.getSetting("lvTwoPartId"), Integer.parseInt(Constants.getSetting("newsPartType")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls resolve against
        // it.
        setContentView(R.layout.activity_publish_images);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        lvOnePartId = intent.getStringExtra("lvOnePartId");
        lvTwoPartId = intent.getStringExtra("lvTwoPartId");
        newsPartType = intent.getIntExtra("newsPartType", 0);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        title = (EditText) findViewById(R.id.et_title);
        ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
        image_list = (ListView) findViewById(R.id.image_list);
        menu_image_collections = (RelativeLayout) findViewById(R.id.menu_image_collections);
        cancel = (TextView) findViewById(R.id.cancel);
        publish = (TextView) findViewById(R.id.publish);
        photo_album = (ImageView) findViewById(R.id.photo_album);
        camera = (ImageView) findViewById(R.id.camera);
        cancel.setOnClickListener(this);
        photo_album.setOnClickListener(this);
        camera.setOnClickListener(this);
        publish.setOnClickListener(this);
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = MIN;
        // The three lists start empty and are handed to the adapter as the same instances. Later
        // additions therefore show up once the adapter is notified.
        list = new ArrayList<CompressImageBean>();
        uploadList = new ArrayList<CompressImageBean>();
        imageList = new ArrayList<CompressImageBean>();
        adapter = new PublishImageCollectionsAdapter(
                PublishImageCollectionsActivity.this, list, imageList,
                uploadList);
        image_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (photo_album == v) {
            // The cap counts imageList, which grows together with list on every add in
            // onActivityResult. At 50 entries neither source can be opened.
            if (imageList.size() >= COMPRESS) {
                BaseToastV
                        .getInstance(getApplicationContext())
                        .showToastShort(
                                getResources().getString(
                                        R.string.str_max_num_fifty));
                return;
            }
            showGallery();
        } else if (camera == v) {
            if (imageList.size() >= COMPRESS) {
                BaseToastV
                        .getInstance(getApplicationContext())
                        .showToastShort(
                                getResources().getString(
                                        R.string.str_max_num_fifty));
                return;
            }
            showCamera();
        } else if (cancel == v) {
            // This check uses the untrimmed title, so a title of spaces alone still triggers the
            // confirmation even though publish rejects it.
            if (!TextUtils.isEmpty(title.getText().toString())
                    || list.size() > 0) {
                showCancelPublishDialog();
            } else {
                finish();
            }
        } else if (publish == v) {
            // Disabling blocks repeated taps while a request is pending. Each validation exit and
            // both task callbacks enable it again.
            publish.setEnabled(false);
            publish();
        }
    }

    /**
     * Checks the form, builds the request from the uploaded pictures, shows a progress dialog and
     * queues the upload task. Results come back through the ICallBack.
     */
    private void publish() {
        if (TextUtils.isEmpty(title.getText().toString().trim())) {
            BaseToastV.getInstance(PublishImageCollectionsActivity.this)
                    .showToastShort("请输入标题");
            publish.setEnabled(true);
            return;
        }
        if (null == list || list.size() == 0) {
            BaseToastV.getInstance(PublishImageCollectionsActivity.this)
                    .showToastShort("请上传图片");
            publish.setEnabled(true);
            return;
        }
        // Pictures may still be compressing or uploading; publishing is refused until
        // isAllCompleted() reports they are done.
        if(!isAllCompleted()){
            BaseToastV.getInstance(PublishImageCollectionsActivity.this).showToastShort("图片正在上传，请稍后发布");
            publish.setEnabled(true);
            return ;
        }
        PublishContentDto pcd = new PublishContentDto();
        PublishContentDto.ReqDto reqDto = pcd.new ReqDto();
        // Identity and org id are read again from SharedPreferencesUtil on every publish, so they
        // follow the current login.
        identity = SharedPreferencesUtil.getInstance().getUserIdentity();
        orgId = SharedPreferencesUtil.getInstance().getOrgId();
        reqDto.setAppId(appId);
        reqDto.setOrgId(orgId);
        reqDto.setUserId(ContextDTO.getCurrentUserId());
        reqDto.setUserName(ContextDTO.getUserName());
        reqDto.setClientType(2);
        reqDto.setName(title.getText().toString());
        reqDto.setNewsPartId(lvTwoPartId);
        reqDto.setNewsPartParentId(lvOnePartId);
        reqDto.setIsAnonymousUser(0);
        reqDto.setNewsPartType(newsPartType);
        reqDto.setMediaType(4);
        reqDto.setIdentity(identity);
        // This local list shadows the imageList field; it holds only the request's ImageBean
        // entries, and the field stays untouched.
        List<PublishContentDto.ReqDto.ImageBean> imageList = new ArrayList<PublishContentDto.ReqDto.ImageBean>();
        if (list != null && list.size() > 0) {

            for (CompressImageBean compressImageBean : list) {
                // Only picture entries whose status is uploaded are sent; any other entry in list
                // is skipped without a message.
                if (compressImageBean.getUploadType() == PublishPicView.PublishAttachType.TYPE_PIC) {
                    if (compressImageBean.getUploadStatus() == PublishPicView.UploadStatus.uploaded) {
                        PublishContentDto.ReqDto.ImageBean imageBean = pcd.new ReqDto().new ImageBean();
                        // Size parameters are appended to the upload path, e.g. path
                        // ".../img?id=7" with 640x480 gives ".../img?id=7&widht=640&height=480".
                        String appendParam = "&widht="
                                + compressImageBean.getWidth() + "&height="
                                + compressImageBean.getHeight();
                        String imgUrl = compressImageBean.getUploadPath()+appendParam;
                        imageBean.setImgUrl(imgUrl);
                        imageBean.setImgDesc(compressImageBean.getDetail() == null ? "" : compressImageBean.getDetail());
                        // Only the first picture added to the request is marked as cover (1); the
                        // others keep the bean's default.
                        if(imageList.size() == 0){
                            imageBean.setCover(1);
                        }
                        imageList.add(imageBean);
                    }
                }
            }
        }
        reqDto.setPicList(imageList);
        pcd.setArg(reqDto);
        mProgressDialog = new ProgressDialog(
                PublishImageCollectionsActivity.this, "正在发布……");
        mProgressDialog.show();
        ConcurrenceExcutor.getInstance().addTask(
                new PublishImagesTask(pcd, new ICallBack<String>() {
                    @Override
                    public void success(boolean result) {
                        mProgressDialog.dismiss();

                        // A false result shows the failure toast and leaves the screen open with
                        // its content, so the user can try again.
                        if (result) {
                            BaseToastV
                                    .getInstance(getApplicationContext())
                                    .showToastShort("发布成功");
                            finish();
                        } else {
                            BaseToastV
                                    .getInstance(getApplicationContext())
                                    .showToastShort("发布失败");
                        }
                        publish.setEnabled(true);
                    }

                    @Override
                    public void fail(String s) {
                        // The failure text goes to the log; the user sees only the generic failure
                        // toast.
                        mProgressDialog.dismiss();
                        Log.e("fail::::", s);
                        BaseToastV.getInstance(getApplicationContext())
                                .showToastShort("发布失败");
                        publish.setEnabled(true);
                    }
                }));
    }

    /**
     * Works only with a network connection. The capture file name is the login user id plus the
     * current milliseconds, placed in FileCache's image area.
     */
    private void showCamera() {
        if (NetUtils.isNetworkConnected(getApplicationContext())) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraPath = FileCache.getInstance(this).getLocalFileAbsoluteName(
                    ILoginService.getIntance().getLoginUserId()
                            + String.valueOf(System.currentTimeMillis()),
                    FileCache.FileEnum.IMAGE);

            File tmpFile = new File(cameraPath);
            if (tmpFile != null) {
                // An older file at this path is deleted first, so an existing file after the
                // capture can only come from the camera.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                Uri outputFileUri = Uri.fromFile(tmpFile);
                // EXTRA_OUTPUT asks the camera app to write the full-size photo to cameraPath
                // instead of returning only a thumbnail.
                i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(i, CHOOSE_CAPTURE);
            }
        } else {
            BaseToastV.getInstance(getApplicationContext()).showToastShort(
                    "网络连接失败");
        }
    }

    private void showGallery() {
        if (NetUtils.isNetworkConnected(getApplicationContext())) {
            // Opens the app's own picker with the current imageList and uploadList and an empty
            // URL list. Its result returns under SELECT_PIC_TYPE_NOTICE.
            Intent intent = new Intent(PublishImageCollectionsActivity.this,
                    SelectPicActivity.class);
            intent.putExtra("SELECT_PIC_TYPE", SELECT_PIC_TYPE_NOTICE);
            intent.putExtra("SELECT_PIC_URL", new ArrayList<String>());
            intent.putExtra("PUBLISH_PIC", imageList);
            intent.putExtra("UPLOAD_PIC", uploadList);
            intent.putExtra("newsPartType", newsPartType);
            ImageLoader.getInstance(PublishImageCollectionsActivity.this)
                    .clearLoad();
            startActivityForResult(intent, SELECT_PIC_TYPE_NOTICE);
        } else {
            BaseToastV.getInstance(getApplicationContext()).showToastShort(
                    "网络连接失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled capture or pick, leave all three lists
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PIC_TYPE_NOTICE) {
                // Beans the picker returns under "beans" are appended to all three lists; message
                // 1 is then posted to handler.
                List<CompressImageBean> beans = (List<CompressImageBean>) data
                        .getSerializableExtra("beans");
                list.addAll(beans);
                uploadList.addAll(beans);
                imageList.addAll(beans);
                handler.sendEmptyMessage(1);
            } else if (requestCode == CHOOSE_CAPTURE) {
                String localFilePath = "";
                File cameraImg = null;
                // The file written through EXTRA_OUTPUT is preferred. Only when it is missing does
                // the code fall back to what the returned intent carries.
                if (cameraPath != null) {
                    cameraImg = new File(cameraPath);
                }
                if (cameraImg == null || !cameraImg.exists()) {

                    if (data == null) {
                        BaseToastV.getInstance(getApplicationContext())
                                .showToastShort("获得照片失败");
                        return;
                    }
                    if (data != null) {
                        String imageUrl = data.getDataString();
                        if (imageUrl == null) {
                            // Without a data URI, the camera's bitmap comes from the "data" extra.
                            // It is written as a JPEG at quality 100 to a new cache file, and that
                            // file is used as the picture.
                            Bundle extras = data.getExtras();
                            Bitmap bitmap = (Bitmap) extras.get("data");
                            String tempPath = FileCache.getInstance(this)
                                    .getLocalFileAbsoluteName(
                                            ILoginService.getIntance()
                                                    .getLoginUserId()
                                                    + String.valueOf(System
                                                            .currentTimeMillis()),
                                            FileCache.FileEnum.IMAGE);
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(tempPath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                        fos);
                            localFilePath = tempPath;
                            CompressImageBean bean = new CompressImageBean();
                            bean.setLocalPath(localFilePath);
                            bean.setLocalPath_temp(localFilePath);
                            bean.setUploadStatus(PublishPicView.UploadStatus.pre);
                            bean.setUploadType(PublishPicView.PublishAttachType.TYPE_PIC);
                            bean.setProgress(0);
                            list.add(bean);// 显示的图片
                            uploadList.add(bean);
                            imageList.add(bean);
                            image_list.setSelection(list.size() - 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            // With a data URI, getImagePathFromUri resolves it to a local path,
                            // which is used for both the local and temp path.
                            Uri imageUri = Uri.parse(imageUrl);
                            CompressImageBean bean = new CompressImageBean();
                            bean.setLocalPath(getImagePathFromUri(imageUri));
                            bean.setLocalPath_temp(getImagePathFromUri(imageUri));
                            bean.setUploadStatus(PublishPicView.UploadStatus.pre);
                            bean.setUploadType(PublishPicView.PublishAttachType.TYPE_PIC);
                            bean.setProgress(0);
                            list.add(bean);// 显示的图片
                            uploadList.add(bean);
                            imageList.add(bean);
                            image_list.setSelection(list.size() - 1);
                            adapter.notifyDataSetChanged();

                        }
                    }

                    compressImages(COMPRESS, MIN);
                } else {
                    // The photo file exists at cameraPath: it is listed first and then rewritten
                    // in place by the steps below.
                    CompressImageBean bean = new CompressImageBean();
                    bean.setLocalPath(cameraPath);
                    bean.setLocalPath_temp(cameraPath);
                    bean.setUploadStatus(PublishPicView.UploadStatus.pre);
                    bean.setUploadType(PublishPicView.PublishAttachType.TYPE_PIC);
                    bean.setProgress(0);
                    list.add(bean);// 显示的图片
                    uploadList.add(bean);
                    imageList.add(bean);
                    image_list.setSelection(list.size() - 1);
                    adapter.notifyDataSetChanged();
                     // Downscale the captured photo, rotate it upright by its EXIF orientation and overwrite the file
                     int degree = readPictureDegree(cameraPath);
                     BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                     // inSampleSize 8 shrinks each side eightfold: a 4000x3000 photo decodes to
                     // 500x375, and after a 90-degree turn it is saved as 375x500.
                     bitmapOptions.inSampleSize = 8;
                     Bitmap cameraBitmap = BitmapFactory.decodeFile(cameraPath, bitmapOptions);
                     Bitmap newBitmap = rotaingImageView(cameraBitmap, degree);
                      try {
                     saveMyBitmap(cameraPath, newBitmap);
                     } catch (IOException e) {
                     e.printStackTrace();
                     }
                    // Compression starts only after the rotated file has been written, so it works
                    // on the upright, downscaled image.
                    compressImages(COMPRESS, MIN);

                }
            }
        }

    }

    @Override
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

    @Override
    public Bitmap rotaingImageView(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizedBitmap;
    }

    @Override
    public void saveMyBitmap(String bitName, Bitmap mBitmap)
            throws IOException {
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

    /**
     * Exposes the title field, for example to the adapter or other collaborators that need the
     * title text.
     */
    public EditText getTitleEditText() {
        return title;
    }
    
    /**
     * Each call inflates a fresh dialog. The cancel button only closes it; the confirm button
     * closes it and finishes the screen, dropping the title and pictures.
     */
    private void showCancelPublishDialog(){
        CancelPublishdialog = new Dialog(this, R.style.process_dialog);
        View alert = View.inflate(this, R.layout.ph_dialog_del_layout, null);
        TextView tv_title = (TextView) alert.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.publish_back_prop_msg));
        TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CancelPublishdialog.dismiss();
            }
        });
        TextView tv_delete = (TextView) alert.findViewById(R.id.tv_delete);
        tv_delete.setText("确定");
        tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CancelPublishdialog.dismiss();
                finish();
            }
        });
        CancelPublishdialog.setContentView(alert);
        // Touching outside the dialog closes it, just as the cancel button does, and the screen
        // stays open.
        CancelPublishdialog.setCanceledOnTouchOutside(true);
        CancelPublishdialog.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back asks for confirmation when there is a title or any image. The event is then
            // consumed, so the default back handling does not run.
            if (!TextUtils.isEmpty(title.getText().toString())
                    || list.size() > 0) {
                showCancelPublishDialog();
                return true;
            }
        }
        // Other keys, and Back on an empty form, get the default handling, so Back then closes the
        // screen directly.
        return super.onKeyDown(keyCode, event);
    }

}
