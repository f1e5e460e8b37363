/*
 * Lets the user add a name, description, category and cover to a recorded or chosen video, then
 * save it as a story for upload. Static starters put a moduleType extra (create, upload or edit)
 * and the video data into the intent. onCreate runs initView, bindView and the default-cover step
 * in that order, because bindView needs the views and the cover needs the video path. Saving shows
 * a progress dialog and runs CopyFileAsyncTask: the background step writes a frame cover when
 * isDefault is set, then saveVideo builds the story with getStory, stores it and leaves. Back and
 * the two redo buttons call showCancleAudioPrompt, and the overridden cancleDeal picks the next
 * screen by type and flags.
 */
package com.ixririo.videorecord.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.component.getImpl.ImplerControl;
import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.cache.RecordCache;
import com.ixririo.publiccomponent.db.FileDBService;
import com.ixririo.publiccomponent.db.ImageDBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.db.UploadAttachmentDBService;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.filetransfer.TransferManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.photoload.PhotoManager.DefaultPhotoType;
import com.ixririo.publiccomponent.photoload.PhotoManager.PhotoShapeType;
import com.ixririo.publiccomponent.record.activity.RecordBaseActivity;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.FilePieceType;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.RichEditText;
import com.ixririo.videorecord.util.CameraActivityManager;
import com.pelmedor.commonlib.R;
import com.pelmedor.mystorysinterface.constants.MVPMyStorysConstants;
import com.pelmedor.mystorysinterface.interfaces.IStartMyStorysActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 视频编辑界面
 */
public class RecordVideoActivity extends RecordBaseActivity implements View.OnClickListener, VideoCamera.OnEditRecordListener {
	/**
	 * The moduleType extra holds one of these. bindView, backDeal, getStory, saveVideo and
	 * cancleDeal branch on it, and create is the fallback when the extra is absent.
	 */
	public static final int RECORD_TYPE_UPLOAD = 30, RECORD_TYPE_CREATE = 10, RECORD_TYPE_EDIT = 20;
	/**
	 * REQ_CODE_AUDIO_LOCAL is the request code passed to LocalVideosActivity in cancleDeal, and
	 * onActivityResult takes a new video path only under it. ICON_SIZE is the width and height
	 * asked for the cover thumbnail URL in edit mode.
	 */
	private static final int REQ_CODE_PHOTO_PICKED = 3, ICON_SIZE = 320,
			REQ_CODE_AUDIO_LOCAL = 5;
	private static final String TAG = "CreateStoryFragment";
	/**
	 * Directory where saveBitmap writes the generated cover as "<story id>.png".
	 */
	private static final File RECORD_MP3_FILE = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");
	/**
	 * SimpleDateFormat pattern for new story ids. The quoted part is copied as literal text, so an
	 * id is that prefix, an underscore, eight date digits, an underscore and six time digits.
	 */
	private static final String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";
	/**
	 * Empty means there is no local cover file. getStory records a head piece and clears the cover
	 * URL only when this holds a path.
	 */
	private String headFileLocalUrl = "";// 封面地址
	private LinearLayout topnavLeftArea;
	private View view;
	public static final String VIDEO_PATH = "video_path";
	private TextView topnavCenterAreaTxt;
	private Button reuplod, reRecord;
	private View mPreviewSplit, reRecordSplit;
	public final static int FROM_EDIT_TO_RE_RECORD = 200;
	/**
	 * second is the length from the camera and is used only for the create type. recordType stays
	 * create until bindView reads the intent.
	 */
	private int second, recordType = RECORD_TYPE_CREATE;
	/**
	 * storyId comes from the edited story or is set lazily by getStoryId. Once set, it names the
	 * cover file, the attachment rows and the story itself.
	 */
	private String videoLocalUrl, storyId;
	/**
	 * Length of an uploaded or re-chosen local video; getStory uses it only when it is above zero.
	 */
	private long mSeconds = 0;
	private static final String PATTERN = "yyyy-MM-dd";
	private SimpleDateFormat sdf;
	private ImageView mPhotoView;
	private Activity mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Set back to 0 by mHandle whenever message 1 arrives, and saved and restored with the
	 * instance state.
	 */
	private int curStatus = 0;
	private CopyFileAsyncTask mCopyFileAsyncTask;
	/**
	 * True while the cover is a video frame or the placeholder rather than a picked or stored
	 * image. When true, saving replaces the cover with a frame taken from the video.
	 */
	private boolean isDefault = true;
	private EditText mStoryName;
	private RichEditText mStoryContent;
	private MyUploadStoryDTO mStory;
	/**
	 * LOCALVIDEO_RESULT_CODE is the request code used by startRecordActivityByLocal. CODE1 is a
	 * request code whose OK result is passed back to the caller. CODE2 is the result set when the
	 * upload type is left without re-choosing.
	 */
	public final static int LOCALVIDEO_RESULT_CODE = 97, LOCALVIDEO_RESULT_CODE1 = 100,
			LOCALVIDEO_RESULT_CODE2 = 101;
	private IStartMyStorysActivity myStorysActivity;
	public static final int IMAGE_QUALITY = 100;
	private static TextView mChooseLables;
	/**
	 * Read from the intent in onCreate before initView, because initView uses it to decide how the
	 * category label behaves.
	 */
	private boolean isFromMVP = true;// 用户标识是从MVP 还是从普通旧闻

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.recordvideolayout, null);
		setContentView(view);
		mContext = this;
		// Registers for onEditRecord so that a new recording from VideoCamera replaces the video
		// on this screen.
		VideoCamera.setonEditRecordListener(this);
		// May be null; saveVideo checks it before opening the published list.
		myStorysActivity = (IStartMyStorysActivity) ImplerControl
				.getInstance().getImpl(MVPMyStorysConstants.MyStorys,
						"IStartMyStorysActivity", null);
		if(getIntent()!=null) {
			isFromMVP = getIntent().getBooleanExtra("isFromMVP", true);
		}
		// initView must run first, since bindView hides buttons and fills the name, content and
		// label views that initView looks up.
		initView();
		bindView();
		// Edit mode clears the flag when the story already has a cover. Only new, uploaded or
		// cover-less stories show a video frame here.
		if (isDefault) {
			setVideoDefaultPhoto(false);
		}
	}



	/**
	 * 获取视频默认封面
	 *
	 * @param isSave
	 */
	@SuppressLint("NewApi")
	private void setVideoDefaultPhoto(boolean isSave) {

		// With isSave false, the frame only becomes the rounded preview. With true (from the
		// background task), the frame goes to doStoryThumb and is written by saveBitmap, which
		// sets headFileLocalUrl. A null path does nothing, and any retriever failure is swallowed
		// so the cover stays as it was.
		final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (videoLocalUrl != null) {
				mmr.setDataSource(videoLocalUrl);
				// A negative time lets the retriever return a frame it picks as representative,
				// rather than one at a fixed position.
				Bitmap bitmap = mmr.getFrameAtTime(-1);
				if (isSave) {
					doStoryThumb(bitmap);
					saveBitmap(bitmap);
				} else {
					mPhotoView
							.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap));
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		} finally {
			// release sits in finally so the retriever is freed even when setDataSource throws;
			// its own exceptions are ignored.
			try {
				mmr.release();
			} catch (IOException | RuntimeException e) {
			}
		}

	}

	private void initView() {
		topnavLeftArea = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnavCenterAreaTxt = (TextView) findViewById(R.id.topnav_center_area_txt);
		// The right side of the top bar is made invisible, not gone, so the layout keeps its
		// space.
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(
				View.INVISIBLE);
		topnavCenterAreaTxt.setText(getString(R.string.tag0_publish));
		topnavLeftArea.setOnClickListener(this);
		Button preview = (Button) findViewById(R.id.recordvideo_preview);
		reuplod = (Button) findViewById(R.id.recordvideo_reuplod);
		reRecord = (Button) findViewById(R.id.recordvideo_reRecord);
		mPreviewSplit = findViewById(R.id.preview_split);
		reRecordSplit = findViewById(R.id.reuploading_split);
		Button commit = (Button) findViewById(R.id.recordvideo_commit);
		preview.setOnClickListener(this);
		reuplod.setOnClickListener(this);
		reRecord.setOnClickListener(this);
		commit.setOnClickListener(this);
		mPhotoView = (ImageView) findViewById(R.id.picture);
		mPhotoView.setOnClickListener(this);
		// A long press passes !isDefault to the photo dialog, so the flag is true only while a
		// custom cover is shown; a plain tap in onClick always passes false.
		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog ad = getPhotoOperateDialog(!isDefault);
				if (ad != null) {
					ad.show();
				}
				return true;
			}
		});
		// Placeholder cover until bindView or the frame step replaces it.
		PhotoManager.getInstance()
				.loadPhoto(mPhotoView, null, DefaultPhotoType.storyPhoto,
						PhotoShapeType.fillet);
		mStoryName = (EditText) findViewById(R.id.story_name);
		mStoryName.addTextChangedListener(getStoryNameWatcher(mStoryName));
		mStoryContent = (RichEditText) findViewById(R.id.recordvideo_content);
		mStoryContent
				.addTextChangedListener(getStoryContentWatcher(mStoryContent));
		mChooseLables = (TextView) findViewById(R.id.label_choose);
		// Only in MVP mode does the label open the chooser. Otherwise it has no click listener and
		// just shows the cached part name.
		if (isFromMVP) {
			mChooseLables.setOnClickListener(this);
			UserInfo info = UserManager.getInstance().getUserInfo();
			// The label is locked to a fixed category when all of these hold: the user can't
			// create media but may add stories under another's category, that category id is
			// neither empty nor the constant compared here, and its name is not empty.
			if (info != null
					&& !info.ismMVPCreateMediaPermission()
					&& info.isIsAllowAddStoryByOther()
					&& !"00000000-0000-0000-0000-000000000000".equals(
							info.getCategoryIdForOtherAddStory())
					&& !TextUtils.isEmpty(info.getCategoryIdForOtherAddStory())
					&& !TextUtils.isEmpty(info.getCategoryNameForOtherAddStory())) {
				mChooseLables.setClickable(false);
				setCurCategoryId(info.getCategoryIdForOtherAddStory());
				setCurCategoryName(info.getCategoryNameForOtherAddStory());
				mChooseLables.setText(info.getCategoryNameForOtherAddStory());
			} else if (getmCategory() == null || getmCategory().size() == 0) {
				getCategorysFromService();
			}
		}else{
			String cName = RecordCache.getInstance().getPartName();
			if (!TextUtils.isEmpty(cName)) {
				mChooseLables.setText(cName);
			}
		}
	}

	private void bindView() {
		// These three extras are read for every type; the upload branch then replaces the path
		// with "localUrl".
		if(getIntent()!=null) {
			recordType = getIntent().getIntExtra("moduleType",
					RECORD_TYPE_CREATE);
			videoLocalUrl = getIntent().getStringExtra("videoLocalUrl");
			second = getIntent().getIntExtra("second", 0);
		}
		if (recordType == RECORD_TYPE_EDIT) {
			String stroyStr = getIntent().getStringExtra("storyDTO");
			if (!TextUtils.isEmpty(stroyStr)) {
				mStory = GsonUtil.parseMessage(stroyStr, MyUploadStoryDTO.class);
			}
			if (mStory != null) {
				// Names starting with "Record_" are kept out of the field, so if nothing is typed
				// getStory generates a name again.
				if (!TextUtils.isEmpty(mStory.getName())
						&& !mStory.getName().startsWith("Record_")) {
					mStoryName.setText(mStory.getName());
				}
				if (!TextUtils.isEmpty(mStory.getHtml())) {
					mStoryContent.setText(mStory.getHtml());
				}
				// The category comes from the story only in MVP mode. It is shown as the
				// store_category text, a colon and the name.
				if (!TextUtils.isEmpty(mStory.getCategoryId()) && isFromMVP) {
					setCurCategoryId(mStory.getCategoryId());
					setCurCategoryName(mStory.getCategoryName());
					StringBuffer buffer = new StringBuffer();
					buffer.append(mContext.getString(R.string.store_category))
							.append(":").append(mStory.getCategoryName());
					mChooseLables.setText(buffer.toString());
				}
				storyId = mStory.getId();
				// With no cover URL, the cover comes from the image cache keyed by story id.
				// Finding one clears isDefault, so saving keeps it instead of writing a frame.
				if (TextUtils.isEmpty(mStory.getCoverUrl())) {
					ImageDBService dbService = new ImageDBService(mContext);
					byte[] headImage = dbService.getImageCache(mStory.getId());
					if (headImage != null) {
						Bitmap photo = BitmapFactory.decodeByteArray(
								headImage, 0, headImage.length);
						photo = Helpers.getRoundedCornerBitmap(photo);
						mPhotoView.setImageBitmap(photo);
						isDefault = false;
					} else {
						PhotoManager.getInstance().loadPhoto(mPhotoView, null,
								DefaultPhotoType.storyPhoto,
								PhotoShapeType.fillet);
					}
				} else {
					// A remote cover also counts as custom and is loaded as an ICON_SIZE by
					// ICON_SIZE thumbnail.
					isDefault = false;
					String photoUri = UrlHelpers.getThumbImageUrl(
							mStory.getCoverUrl(), ICON_SIZE, ICON_SIZE,
							FileServicerType.mvpPic);
					PhotoManager.getInstance().loadPhoto(mPhotoView, photoUri,
							DefaultPhotoType.storyPhoto, PhotoShapeType.fillet);
				}
				// onCreate runs on the UI thread, so this runnable executes at once and
				// videoLocalUrl is set before onCreate asks for the default cover.
				runOnUiThread(new Runnable() {
					public void run() {
						// With no remote media URL, the story's own local file name is used.
						if (TextUtils.isEmpty(mStory.getMediaUrl())) {
							videoLocalUrl = mStory.getMediaFileName();
						} else {
							FileDBService db = new FileDBService(AppSystem
									.getInstance().getContext());
							String filePath = db.getLocalUrl(
									ILoginService.getIntance().getLastUserId(),
									mStory.getMediaUrl());
							if (filePath != null
									&& new File(filePath).exists()) {
								filePath = Uri.fromFile(new File(filePath))
										.toString();
							} else {
								filePath = mStory.getMediaUrl();
							}
							if (filePath == null
									|| !filePath.startsWith("file://")) {
								filePath = UrlHelpers
										.getOriginalFileUrl(
												mStory.getMediaUrl(),
												FileServicerType.videoStream);
							}
							videoLocalUrl = filePath;
						}
					}
				});
			} else {
				// An edit without a parsable story still gets an empty DTO, so getStory has an
				// object to fill.
				mStory = new MyUploadStoryDTO();
			}
		} else if (recordType == RECORD_TYPE_UPLOAD) {
			videoLocalUrl = getIntent().getStringExtra("localUrl");
			mSeconds = getIntent().getLongExtra("seconds", 0);
			// An uploaded local file can only be re-chosen, so re-record and its divider are
			// hidden.
			reRecord.setVisibility(View.GONE);
			reRecordSplit.setVisibility(View.GONE);
			mStory = new MyUploadStoryDTO();
		} else {
			// Create hides re-upload and its divider. Any other type keeps both buttons and still
			// starts from empty fields.
			if (recordType == RECORD_TYPE_CREATE) {
				reuplod.setVisibility(View.GONE);
				mPreviewSplit.setVisibility(View.GONE);
			}
			isDefault = true;
			mStoryName.setText("");
			mStoryContent.setText("");
			mStory = new MyUploadStoryDTO();
		}
	}

	/**
	 * Sends the story as JSON under "storyDTO", the key bindView reads for the edit type, as
	 * startRecordActivityByEdit does.
	 */
	public static void editStory(Context context, StoryExpandDTO story) {
		// The local path is looked up under the last signed-in user id and the story's media URL.
		FileDBService db = new FileDBService(context);
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		intent.putExtra("localUrl", db.getLocalUrl(ILoginService.getIntance()
				.getLastUserId(), story.getMediaUrl()));
		intent.putExtra("storyDTO", GsonUtil.format(story));
		context.startActivity(intent);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			// 返回键
			backDeal();

		} else if (v.getId() == R.id.label_choose) {// 选择分类
			showChooseLablesPop(mChooseLables);
		} else if (v.getId() == R.id.recordvideo_preview) {
			if (videoLocalUrl != null && !videoLocalUrl.startsWith("http://")) {
				VideoPlayActivity.startPlayerActivityByMyAdd(this,
						videoLocalUrl, isFromMVP);
			} else {
				if (mStory != null) {
				}
			}
		} else if (v.getId() == R.id.recordvideo_reuplod) {// 重新上传
			// The two redo buttons pass different first flags and false as the second, unlike
			// backDeal, which always passes true as the second.
			showCancleAudioPrompt(
					false, false,getString(R.string.video_record_back_prop_msg));
		} else if (v.getId() == R.id.recordvideo_reRecord) {// 删除并重新录制
			showCancleAudioPrompt(
					true, false,getString(R.string.video_record_back_prop_msg));
		} else if (v.getId() == R.id.recordvideo_commit) {// 保存
			// The dialog is shown before the task starts, and its cancel listener stops the task
			// if the user backs out.
			showProgressDialog();
			startCopyFileAsyncTask();
		} else if (v.getId() == R.id.picture) {
			AlertDialog ad = getPhotoOperateDialog(false);
			if (ad != null) {
				ad.show();
			}
		}
	}

	/**
	 * 开始录制视频
	 *
	 * @param context
	 */
	public static void startRecordActivityByNew(Context context,
                                                String videoLocalUrl, int second, boolean isFromMVP) {
		// The context must be an Activity, because it is cast to one before starting.
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_CREATE);
		intent.putExtra("videoLocalUrl", videoLocalUrl);
		intent.putExtra("second", second);
		intent.putExtra("isFromMVP", isFromMVP);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 从本地选择
	 *
	 * @param context
	 * @param localUrl
	 * @param secondes
	 */
	public static void startRecordActivityByLocal(Context context,
                                                  String localUrl, long secondes, boolean isFromMVP) {
		// Started for a result under LOCALVIDEO_RESULT_CODE; cancleDeal answers with
		// LOCALVIDEO_RESULT_CODE2 when the user leaves without re-choosing. The context must be an
		// Activity.
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_UPLOAD);
		intent.putExtra("localUrl", localUrl);
		intent.putExtra("seconds", secondes);
		intent.putExtra("isFromMVP", isFromMVP);
		((Activity) context).startActivityForResult(intent, LOCALVIDEO_RESULT_CODE);
	}

	/**
	 * 编辑录制视频
	 *
	 * @param context
	 * @param storyDTO
	 */
	public static void startRecordActivityByEdit(Context context,
                                                 MyUploadStoryDTO storyDTO, boolean isFromMVP) {
		// The DTO travels as a JSON string that bindView parses back; the log call records only
		// the current time.
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		LogUtils.getInst().logI("JHGSonUtil",
				System.currentTimeMillis() + "");
		intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
		intent.putExtra("isFromMVP", isFromMVP);
		context.startActivity(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are acted on. A re-chosen local video replaces the path and length and
		// regenerates the frame cover. An OK result under LOCALVIDEO_RESULT_CODE1 is passed back
		// unchanged, with result code 0, before finishing. Any other result sends message 1 to
		// reset curStatus.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_AUDIO_LOCAL:
					String url = data.getStringExtra("localUrl");
					// An empty path keeps the current video.
					if (!TextUtils.isEmpty(url)) {
						videoLocalUrl = url;
						mSeconds = data.getLongExtra("seconds", 0);
						isDefault = true;
						setVideoDefaultPhoto(false);
					}
					break;
				case LOCALVIDEO_RESULT_CODE1:
					setResult(0, data);
					finish();
					break;
				default:
					break;
			}
		} else {
			mHandle.sendEmptyMessage(1);
		}
	}

	/**
	 * Message 1, from endCameraNotify or a non-OK activity result, logs curStatus and then sets it
	 * back to 0.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LogUtils.getInst().logI("Camera", "curStatus:" + curStatus);
				if (curStatus == 1 || curStatus == 2) {
				} else if (curStatus == 3) {
				}
				curStatus = 0;
			}
		}
	};

	public void onBackPressed() {
		backDeal();
	}

	/**
	 * The first flag is true only for the edit type, and every path here passes true as the
	 * second.
	 */
	private void backDeal() {
		if (recordType == RECORD_TYPE_UPLOAD) {
			showCancleAudioPrompt(
					false, true,getString(R.string.video_record_back_prop_msg));
		} else if (recordType == RECORD_TYPE_CREATE) {
			showCancleAudioPrompt(
					false, true,getString(R.string.video_record_back_prop_msg));
		} else if (recordType == RECORD_TYPE_EDIT) {
			showCancleAudioPrompt(
					true, true,getString(R.string.video_record_back_prop_msg));
		} else {
			showCancleAudioPrompt(
					false, true,getString(R.string.video_record_back_prop_msg));
		}
		// A running save is cancelled as soon as back is pressed, so its onPostExecute, and with
		// it saveVideo, does not run.
		if (mCopyFileAsyncTask != null && !mCopyFileAsyncTask.isCancelled()) {
			mCopyFileAsyncTask.cancel(true);
			mCopyFileAsyncTask = null;
		}
	}

	private void saveVideo() {
		MyUploadStoryDTO story = getStory();
		// Checks run in the order name, description, recorded video; only the first failure shows
		// a toast, and nothing is stored.
		if (TextUtils.isEmpty(story.getName())) {
			showToast(R.string.save_story_error_name);
		} else if (TextUtils.isEmpty(story.getHtml())) {
			showToast("视频描述不能为空");
		} else if (TextUtils.isEmpty(story.getToldLocalAdudioUrl())) {
			showToast("您还没有录制视频呢");
		} else {
			// For non-MVP stories, the part, parent part, type, identity, org and param URL come
			// from RecordCache, and both status fields are set to 1 over the values getStory
			// wrote.
			if(!isFromMVP){//其他标识,插入其他标识数据
				story.setStatus(1);
				story.setToldStatus(1);
				story.setNewsPartId(RecordCache.getInstance().getPartId());
				story.setNewsPartParentId(RecordCache.getInstance().getFirstPartId());
				story.setNewsPartType(RecordCache.getInstance().getOrderstatus());
				story.setIdentity(RecordCache.getInstance().getIdentity());
				story.setOrgId(UserManager.getInstance().getUserInfo().getmOwnerId());
				story.setParamUrl(RecordCache.getInstance().getParamUrl());
			}
			MySpeakStorysDBService dbService = new MySpeakStorysDBService(
					mContext);
			// Create, upload and edit all store the story through the same insert call under the
			// last user id.
			if (recordType == RECORD_TYPE_CREATE
					|| recordType == RECORD_TYPE_UPLOAD) {
				dbService.insertUnUploadSpeakStory(ILoginService.getIntance()
						.getLastUserId(), story);
			} else if (recordType == RECORD_TYPE_EDIT) {
				dbService.insertUnUploadSpeakStory(ILoginService.getIntance()
						.getLastUserId(), story);
			}
			// The story id is taken out of the transfer manager's upload list if present; only
			// non-MVP stories are then resumed right away.
			List<String> uploadList = TransferManager.getInstance(mContext)
					.getUploadList();
			if (uploadList.contains(story.getId())) {
				uploadList.remove(story.getId());
			}
			if(!isFromMVP){
				TransferManager.getInstance(this).resumeUpload(story.getId());
			}
			if (myStorysActivity != null) {
				myStorysActivity.startMyPublishMediasActivity(this, isFromMVP);
			}
			// Camera-related activities are closed before this one finishes.
			CameraActivityManager.getInstance().exit();
			finish();
		}
	}

	/**
	 * Returns null when no user id is known. Otherwise it fills mStory in place and returns it, so
	 * repeated calls update the same object.
	 */
	public MyUploadStoryDTO getStory() {
		MyUploadStoryDTO dto = null;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		String userId = ILoginService.getIntance().getLastUserId();
		if (userId != null) {
			// The category is overwritten only when one was chosen; otherwise an edited story
			// keeps its own.
			if (!TextUtils.isEmpty(getCurCategoryId())) {
				mStory.setCategoryId(getCurCategoryId());
				mStory.setCategoryName(getCurCategoryName());
			}
			mStory.setCreatorId(userId);
			if (userInfo != null
					&& !TextUtils.isEmpty(userInfo.getmNickName())) {
				mStory.setCreatorNickName(userInfo.getmNickName());
			}
			// getStoryId runs here before storyId is read directly below, so the attachment delete
			// and the file pieces see a non-empty id.
			mStory.setToldID(getStoryId());
			mStory.setId(getStoryId());
			// The publish time is written as "/Date(" + current milliseconds + ")/".
			mStory.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");
			String storyContent = mStoryContent.getText().toString();
			mStory.setHtml(storyContent);
			String storyName = mStoryName.getText().toString();
			// A blank or whitespace-only name is replaced by nameStoryName().
			if (TextUtils.isEmpty(storyName.trim())) {
				if (sdf == null) {
					sdf = new SimpleDateFormat(PATTERN);
				}
				storyName = nameStoryName();
			}
			mStory.setName(storyName);
			// A local video path wins over any remote media URL, which is cleared. The same holds
			// for a local cover file against the cover URL.
			if (!TextUtils.isEmpty(videoLocalUrl)) {
				mStory.setMediaFileName(videoLocalUrl);
				mStory.setToldLocalAdudioUrl(videoLocalUrl);
				mStory.setMediaUrl(null);
			}
			if (!TextUtils.isEmpty(headFileLocalUrl)) {
				mStory.setToldLocalHealUrl(headFileLocalUrl);
				mStory.setCoverUrl(null);
			}
			UploadAttachmentDBService dbService = new UploadAttachmentDBService(
					mContext);
			// Old attachment rows for this story are deleted before the pieces are saved again.
			dbService.deleteAttachementInfo(storyId, ILoginService.getIntance()
					.getLastUserId());
			// The total starts from the story's stored size and adds what saveFilePiece returns
			// for the video and for the cover.
			long totleSize = mStory.getToldTotalSize();
			if (!TextUtils.isEmpty(videoLocalUrl)) {
				totleSize += saveFilePiece(storyId, videoLocalUrl,
						FilePieceType.VideoPiece);
			}
			if (!TextUtils.isEmpty(headFileLocalUrl)) {
				totleSize += saveFilePiece(storyId, headFileLocalUrl,
						FilePieceType.HeadPiece);
			}
			mStory.setToldTotalSize(totleSize);
			// Status 2, media type 1, told status 0 and control 0 are set on every call; saveVideo
			// may then change the status fields for non-MVP stories.
			mStory.setStatus(2);
			mStory.setMediaType(1);
			mStory.setToldStatus(0);
			mStory.setToldControl(0);
			// Create takes the camera length. Other types take mSeconds only when it is positive,
			// so an edited story with no new length keeps its parsed seconds.
			if (recordType == RECORD_TYPE_CREATE) {
				mStory.setSeconds(second);
			} else if (mSeconds > 0) {
				mStory.setSeconds(((int) mSeconds));
			}
			dto = mStory;
		}
		return dto;
	}

	/**
	 * 保存图片到本地
	 *
	 * @param bm
	 */
	private void saveBitmap(Bitmap bm) {
		// The file is named by story id, so saving again replaces the previous cover. On failure,
		// headFileLocalUrl keeps its old value.
		File f = new File(RECORD_MP3_FILE, getStoryId() + ".png");
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, out);
			out.flush();
			out.close();
			headFileLocalUrl = f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after onCreate and overrides the type, length and path that bindView read from the
	 * intent. The category label is rebuilt from the current category name or the cached part
	 * name.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			curStatus = savedInstanceState.getInt("curStatus");
			recordType = savedInstanceState.getInt("recordType");
			mSeconds = savedInstanceState.getLong("mSeconds");
			videoLocalUrl = savedInstanceState.getString("videoLocalUrl");
			String storyName = savedInstanceState.getString("mStoryName");
			if (!TextUtils.isEmpty(storyName)) {
				mStoryName.setText(storyName);
			}
			String storyContent = savedInstanceState
					.getString("mStoryContent");
			if (!TextUtils.isEmpty(storyContent)) {
				mStoryContent.setText(storyContent);
			}
			if(isFromMVP) {
				if (!TextUtils.isEmpty(getCurCategoryName())) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(
							mContext.getString(R.string.store_category)).append(
							":").append(getCurCategoryName());
					mChooseLables.setText(buffer.toString());
				}
			}else{
				String cName = RecordCache.getInstance().getPartName();
				if (!TextUtils.isEmpty(cName)) {
					mChooseLables.setText(cName);
				}
			}
		}
	}

	/**
	 * Name and content are saved only when non-empty; otherwise restoring leaves the fields as
	 * bindView set them.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("curStatus", curStatus);
		outState.putInt("recordType", recordType);
		outState.putString("videoLocalUrl", videoLocalUrl);
		outState.putLong("mSeconds", mSeconds);
		if (!TextUtils.isEmpty(mStoryName.getText())) {
			outState.putString("mStoryName", mStoryName.getText().toString());
		}
		if (!TextUtils.isEmpty(mStoryContent.getText())) {
			outState.putString("mStoryContent", mStoryContent.getText()
					.toString());
		}
		super.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void showProgressDialog() {
		// Built once and then reused on later saves.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling the dialog cancels the task, so onPostExecute and saveVideo
						// are skipped.
						public void onCancel(DialogInterface dialog) {
							if (mCopyFileAsyncTask != null
									&& !mCopyFileAsyncTask.isCancelled()) {
								mCopyFileAsyncTask.cancel(true);
								mCopyFileAsyncTask = null;
							}
						}
					});
			mProgressDialog.setMessage(getString(R.string.saving));
		}
		mProgressDialog.show();
	}

	/**
	 * cancel, unlike dismiss, also fires the listener above. By then the task has finished, so
	 * cancelling it has no effect and the field is simply cleared.
	 */
	private void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * A new task is made for each save, because an AsyncTask can execute only once.
	 */
	private void startCopyFileAsyncTask() {
		mCopyFileAsyncTask = new CopyFileAsyncTask();
		mCopyFileAsyncTask.execute(new String[0]);
	}

	/**
	 * Makes the frame cover in the background, then saves and closes the dialog on the UI thread.
	 */
	class CopyFileAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "start copy onPreExecute");
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs only while the cover is still a frame or the placeholder. It writes the PNG and
			// sets headFileLocalUrl before saveVideo reads it.
			if (isDefault) {
				setVideoDefaultPhoto(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// saveVideo may finish the activity; the dialog is cancelled afterwards either way.
			saveVideo();
			cancelProgressDialog();

		}
	}

	/**
	 * Called by VideoCamera through the listener registered in onCreate. A null path is ignored;
	 * otherwise the new video and length replace the old ones and the cover goes back to a frame.
	 */
	public void onEditRecord(String videoPath, int second) {
		if (videoPath != null) {
			videoLocalUrl = videoPath;
			this.second = second;
			isDefault = true;
			setVideoDefaultPhoto(false);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void deleteHeadPhoto() {
		// The placeholder goes up first, so a failed frame read still clears the old picture.
		PhotoManager.getInstance().loadPhoto(mPhotoView, null,
				DefaultPhotoType.storyPhoto, PhotoShapeType.fillet);
		final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (videoLocalUrl != null) {
				mmr.setDataSource(videoLocalUrl);
				Bitmap bitmap = mmr.getFrameAtTime(-1);
				mPhotoView.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap));
			}
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		} finally {
			try {
				mmr.release();
			} catch (IOException | RuntimeException e) {
			}
		}
		// Resetting to default makes the next save write a fresh frame cover. The cover URL,
		// script URL and cached image for this story are dropped.
		isDefault = true;
		headFileLocalUrl = "";
		mStory.setCoverUrl("");
		mStory.setScriptUrl(null);
		ImageDBService dbService = new ImageDBService(mContext);
		dbService.deleteImageCache(storyId);

	}

	@Override
	public void cancleDeal(boolean reUpload, boolean isDealBack) {
		// Upload type: reUpload reopens the local video picker under REQ_CODE_AUDIO_LOCAL;
		// otherwise it returns LOCALVIDEO_RESULT_CODE2 and finishes.
		if (recordType == RECORD_TYPE_UPLOAD) {
			if (reUpload) {
				LocalVideosActivity.startLocalVideosActivity(mContext, 1,
						REQ_CODE_AUDIO_LOCAL, videoLocalUrl, isFromMVP);
			} else {
				setResult(LOCALVIDEO_RESULT_CODE2);
				finish();
			}
		} else if (recordType == RECORD_TYPE_CREATE) {
			// Create type: reUpload opens a fresh camera in create mode and closes this screen;
			// otherwise it just closes.
			if (reUpload) {
				Intent intent = new Intent(mContext, VideoCamera.class);
				intent.putExtra("moduleType", RECORD_TYPE_CREATE);
				intent.putExtra("isFromMVP", isFromMVP);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else if (recordType == RECORD_TYPE_EDIT) {
			// Edit type: reUpload with isDealBack just finishes. Without isDealBack, the camera
			// opens in edit mode while this screen stays open. Without reUpload, the local picker
			// opens.
			if (reUpload) {
				if (isDealBack) {
					finish();
				} else {
					Intent intent = new Intent(mContext, VideoCamera.class);
					intent.putExtra("moduleType", RECORD_TYPE_EDIT);
					intent.putExtra("isFromMVP", isFromMVP);
					startActivity(intent);
				}

			} else {
				LocalVideosActivity.startLocalVideosActivity(mContext, 1,
						REQ_CODE_AUDIO_LOCAL, videoLocalUrl, isFromMVP);
			}
		}

	}

	@Override
	public void startCameraNotify() {

	}

	@Override
	public void endCameraNotify() {
		// Triggers the curStatus reset in mHandle.
		mHandle.sendEmptyMessage(1);
	}

	@Override
	public void intsertPhotoToContentText(String localUrl) {

	}

	@Override
	public void setHeadPhoto(Bitmap thumb) {
		// A supplied thumbnail counts as a custom cover, so saving will not replace it with a
		// frame.
		mPhotoView.setImageBitmap(thumb);
		isDefault = false;
	}

	@Override
	public String getStoryId() {
		// Generated once from the current time with DATA_HEADER and reused after that, so every
		// file and row for this story shares one id.
		if (TextUtils.isEmpty(storyId)) {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
			storyId = dateFormat.format(date);
		}
		return storyId;
	}

}
