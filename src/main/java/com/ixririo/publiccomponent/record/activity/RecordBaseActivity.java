/*
 * Provides the shared groundwork for story-editing screens. Subclasses supply the story id,
 * head-photo display, body insertion, cancel handling and camera notifications. This base class
 * fetches and preselects a category tree, limits name and body length and image count through text
 * watchers, and launches camera, gallery and crop activities. Photo results come back through
 * onActivityResult, where the request code decides whether the compressed image becomes the head
 * photo and cached thumbnail, or is inserted into the body. photoUrl is shared state: a camera or
 * crop launch sets it, and the matching result reads it back.
 */
package com.ixririo.publiccomponent.record.activity;

import com.ixririo.publiccomponent.util.FilePieceType;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.ImageDBService;
import com.ixririo.publiccomponent.db.UploadAttachmentDBService;
import com.ixririo.publiccomponent.entity.AttachementInfo;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.record.entity.CategoryTreeDTO;
import com.ixririo.publiccomponent.record.netapi.GetCategoryTreeListAPI;
import com.ixririo.publiccomponent.record.view.ChooseLabelsPop;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.view.RichEditText;
import com.pelmedor.commonlib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 故事编辑页面基类：统一处理频道选择、故事名称与内容输入、拍照选图以及文件分片保存等公共内容。
 */
public abstract class RecordBaseActivity extends BaseCollectActivity {

	// 最大故事字数限制10K
	private static final int MAX_STORY_LENGTH = 10000;

	/**
	 * Story names longer than this are cut back by the watcher from getStoryNameWatcher.
	 */
	private static final int MAX_STORY_NAME_LENGTH = 50;

	// 正文中所需插入的图片尺寸，
	protected static final int ICON_SIZE_WIDTH = 720;
	/**
	 * The camera head photo and all body images are compressed within ICON_SIZE_WIDTH by
	 * ICON_SIZE_HEIGHT. A gallery head photo uses ICON_SIZE_WIDTH for both bounds.
	 */
	protected static final int ICON_SIZE_HEIGHT = 1080;

	/**
	 * Each request code below is routed in onActivityResult. doTakePhoto and
	 * doPickPhotoFromGallery pick the plain code when their argument is 0 and the rich-text code
	 * otherwise.
	 */
	protected static final int REQ_CODE_CAMERA_RICHTEXT = 7; // pick
																// photo
																// from
																// camera
																// for
																// richtext
	protected static final int REQ_CODE_PHOTO_PICKED_RICHTEXT = 8; // pick
																	// photo
																	// from
																	// gallery
																	// for
																	// richtext

	protected static final int REQ_CODE_CAMERA = 2; // pick photo from
													// camera
	protected static final int REQ_CODE_PHOTO_PICKED = 3; // pick photo from
															// gallery

	protected static final int REQ_CODE_COMPRESS = 4;

	// 文件分片大小
	private static final int UPLOADBUF_SIZE = 102400;

	/**
	 * Date part of generated story names. nameStoryName compares it with the date stored in
	 * preferences, and since it has no underscore, splitting the stored value on "_" yields
	 * exactly the date and the counter.
	 */
	private static final String PATTERN = "yyyy-MM-dd";
	private ChooseLabelsPop mLabelDialog; // 选择频道面板

	/**
	 * Set by the popup callback, restored from saved state, or set by a subclass. When non-empty
	 * before the tree loads, it drives the preselection in getCategorysFromService.
	 */
	private String curCategoryId;

	private String curCategoryName;
	/**
	 * Created in onCreate and only appended to afterwards. showChooseLablesPop opens the popup
	 * only while this list is non-empty.
	 */
	private List<CategoryTreeDTO> mCategory;

	/**
	 * Guards against re-entry in the body watcher. The watcher edits the text itself, which fires
	 * onTextChanged again, and that nested pass sees false and only flips it back.
	 */
	private boolean needChange = true;

	private int curExpandPos = 0;

	/**
	 * Index of a selected top-level category, or -1 when none is selected or a child category is
	 * selected instead.
	 */
	private int curGroupSelectPos = -1;

	/**
	 * Index of the selected child within its parent group, or -1. It is paired with
	 * curParentSeletPos, which holds that parent's group index.
	 */
	private int curChildSelectPos = -1;

	private int curParentSeletPos = -1;
	
	
	/**
	 * Photos from the camera and cropped photos are written here; doTakePhoto creates only the
	 * last directory level if it is missing.
	 */
	private String PHOTO_DIR = Environment.getExternalStorageDirectory()
			+ "/DCIM/Camera";
	/**
	 * Quoted letters are literal in SimpleDateFormat, so names start with the fixed text ITOLD,
	 * followed by date and time digits.
	 */
	private final static String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";
	private String photoUrl;

	/**
	 * Path of the last compressed head photo, or empty until one is chosen.
	 */
	private String headPhotoLocalUrl="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before onRestoreInstanceState, which Android calls after onCreate,
		// appends the saved tree into it.
		mCategory = new ArrayList<CategoryTreeDTO>();
	}

	/**
	 * 从服务器端获取频道树
	 */
	protected void getCategorysFromService() {

		// With no network this returns without a loading indicator or message, so mCategory stays
		// empty.
		if (NetworkUtils.isNetworkAvaliable(RecordBaseActivity.this)) {
			this.showLoading(R.string.category_loading);

			GetCategoryTreeListAPI api = new GetCategoryTreeListAPI(
                    AppSystem.getInstance().getAppId(), true);
			// The callback runs after the request completes, so callers cannot rely on mCategory
			// being filled when this method returns.
			new BBStoryHttpResponseHandler(
					api, new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {

							if (response != null && response.getStatus()) {
								GetCategoryTreeListAPI.GetCategoryTreeListResponse res = (GetCategoryTreeListAPI.GetCategoryTreeListResponse) response;
								List<CategoryTreeDTO> dtos = res
										.getCategoryTreeList();

								if (dtos != null && dtos.size() > 0) {

									// Appends rather than replaces, so every call adds another
									// copy of the returned tree.
									RecordBaseActivity.this.mCategory.addAll(dtos);

									// Preselection needs an id set before the fetch. Expand and
									// select flags are set on the DTOs that are now held in
									// mCategory, so the popup can show them.
									if (!TextUtils.isEmpty(curCategoryId)) {

										// 按优先级选定当前选择频道
										// 子频道选定，父频道自然选定
										GOUT:
										for (int i = 0; i < dtos.size(); i++) {

											// A top-level match records its index as both group
											// and expand position, clears the child indices, and
											// stops the whole scan through the GOUT label.
											if (dtos.get(i).getId()
													.equals(curCategoryId)) {

												curExpandPos = i;
												curChildSelectPos = -1;
												curParentSeletPos = -1;
												curGroupSelectPos = i;
												dtos.get(i).setExpand(true);
												dtos.get(i)
														.setSelected(true);
												break GOUT;
											} else {
												// 获取子级

												List<CategoryTreeDTO> childDtos = dtos
														.get(i)
														.getChildList();
												if (childDtos != null
														&& childDtos.size() > 0) {

													GIN:
													for (int j = 0; j < childDtos
															.size(); j++) {

														if (childDtos
																.get(j)
																.getId()
																.equals(curCategoryId)) {

															// Example: if the id matches child 2 of group 1, the
															// result is expand 1, child 2, parent 1, group -1.
															// Breaking GIN leaves only the inner loop, so later
															// groups are still scanned.
															curExpandPos = i;
															curChildSelectPos = j;
															curParentSeletPos = i;
															curGroupSelectPos = -1;
															dtos.get(i)
																	.setExpand(
																			true);
															childDtos
																	.get(j)
																	.setSelected(
																			true);
															break GIN;
														}
													}
												}
											}
										}

									}
								}
							}

							// Runs on failure or an empty tree too, so the indicator always closes
							// once a response arrives.
							RecordBaseActivity.this.hideLoading();
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 故事内容的监听事件处理
	 * 
	 * @return
	 */
	protected TextWatcher getStoryContentWatcher(final RichEditText editText) {
		TextWatcher mTextWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// check count
				if (before > 10 && count == 0) {
					// Reached when more than 10 characters were removed and none inserted. If the
					// removed span, read from editText.toString(), starts with "<--" and ends with
					// "/>", one image is taken off the RichEditText image count.
					int number = before;
					String cs;
					String es;
					String del;
					// For a 17-character removal the span is read as 18 characters. One more
					// character after start is also cut from the current text through setContent,
					// which fires this watcher again.
					if (number == 17) {
						number = 18;
						cs = s.toString().substring(0, start);
						es = s.toString().substring(start + 1);
						del = editText.toString().substring(start,
								start + number);
						if (del.startsWith("<--") && del.endsWith("/>")) {
							editText.delImageNumber(1);
						}
						editText.setContent(cs + es);
					} else {
						// Clamped to the current length so substring cannot run past the end.
						int delLength = start + number;
						if (delLength > s.length()) {
							delLength = s.length();
						}
						del = editText.toString().substring(start, delLength);
						if (del.startsWith("<--") && del.endsWith("/>")) {
							editText.delImageNumber(1);
						}
					}
				} else {
					if (needChange) {
						// add the image icon
						needChange = false;
						// When checkImgeNumberLegal rejects the new text, the inserted span is
						// removed again and a toast is shown.
						if (editText.checkImgeNumberLegal(s.toString())) {

							// Text continues after the insertion. The remainder is trimmed, and
							// its first character becomes sm while the rest becomes se.
							if (s.length() > start + count) {
								String newContent = s.toString();
								String ss = newContent.substring(0, start);
								String sc = newContent.substring(start, start
										+ count);
								String lastContent = newContent.substring(
										start + count, newContent.length());
								String sm = lastContent.trim().length() > 0 ? lastContent.trim().substring(0, 1) : "";
								String se = "";
								if (lastContent.trim().length() > 1)
									se = lastContent.trim().substring(1);

								// The insertion landed between "/" and ">". It is moved after the
								// ">", so "x/" + "ab" + "> y" becomes "x/>ab y".
								if (ss.trim().endsWith("/")
										&& sm.trim().startsWith(">")) {
									newContent = ss + sm + sc + se;
									editText.setContent(newContent);
								} else {
									// Otherwise only the inserted span is swapped for its
									// strToSpan form, which keeps the rest of the Editable and its
									// cursor.
									String con = s
											.subSequence(start, start + count)
											.toString();
									CharSequence nc = editText
											.strToSpan(con);
									editText.getText().replace(start,
											start + count, nc);
								}
							} else {
								String con = s.subSequence(start, start + count)
										.toString();
								CharSequence newContent = editText.strToSpan(con);
								editText.getText().replace(start, start + count,
										newContent);
							}

						} else {
							Toast.makeText(RecordBaseActivity.this,
									"目前只支持插入10张图片", Toast.LENGTH_SHORT)
									.show();
							String newContent = s.toString();
							if (newContent.length() > start + count - 1) {
								newContent = newContent.substring(0, start)
										+ newContent
												.substring(start + count);
							}
							editText.setContent(newContent);
						}
					} else {
						needChange = true;
					}
				}
			}

			public void afterTextChanged(Editable s) {
				// After any change, a body over 10,000 characters has its getContent() string cut
				// to that length and the cursor moved to the end.
				if (s.length() > MAX_STORY_LENGTH) {
					String content = editText.getContent();
					if (content.length() > MAX_STORY_LENGTH) {
						content = content.substring(0, MAX_STORY_LENGTH);
						editText.setContent(content);
					}
					editText.setSelection(editText.getText().length());
					Toast.makeText(RecordBaseActivity.this,
							R.string.max_lenght_propt, Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
		return mTextWatcher;
	}

	/**
	 * 获取故事名称处理
	 * 
	 * @return
	 */
	protected TextWatcher getStoryNameWatcher(final EditText editText) {

		TextWatcher mNameWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checked after each change. Text over 50 characters is cut to its first 50, the
				// cursor is moved to the end, and a toast is shown. setText fires this watcher
				// again, but the text is now within the limit.
				if (s.length() > MAX_STORY_NAME_LENGTH) {
					String content = editText.getText().toString();
					content = content.substring(0, MAX_STORY_NAME_LENGTH);

					editText.setText(content);
					editText.setSelection(editText.getText().length());
					Toast.makeText(RecordBaseActivity.this,
							R.string.max_lenght_propt, Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
		return mNameWatcher;
	}

	/**
	 * 频道选择框(PopupWindow)
	 * 
	 * @param view
	 */
	protected void showChooseLablesPop(final TextView view) {
		// 测量view大小
		this.measureView(view);
		// An empty tree starts a fetch instead of opening the popup, so the user has to trigger
		// this again once loading finishes.
		if (mCategory != null && mCategory.size() > 0) {
			// The popup is built once and reused. Its size is 5/9 of the display, for example 600
			// by 1066 on a 1080 by 1920 screen, and the preselection indices are applied only at
			// this first creation.
			if (mLabelDialog == null) {
				Display display = this.getWindowManager().getDefaultDisplay();
				mLabelDialog = new ChooseLabelsPop(this, (display.getWidth()) * 5 / 9,
						(display.getHeight()) * 5 / 9, mCategory);
				mLabelDialog.setDealSelected(new ChooseLabelsPop.DealSelected() {

					@Override
					public void deal(final String categoryName, final String categoryId,
							final int expandPos) {

						RecordBaseActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The selection is stored and the label shows the store_category
								// string, a colon and the name. curGroupSelectPos and the child
								// indices are left unchanged here.
								curCategoryId = categoryId;
								curCategoryName = categoryName;
								curExpandPos = expandPos;
								StringBuffer buffer = new StringBuffer();
								buffer.append(RecordBaseActivity.this
										.getString(R.string.store_category));
								buffer.append(":");
								buffer.append(categoryName);
								view.setText(buffer.toString());
								mLabelDialog.dismiss();
							}
						});
						
					}
				});

				if (!TextUtils.isEmpty(curCategoryId)) {
					mLabelDialog.setSelectData(curGroupSelectPos, curChildSelectPos,
							curParentSeletPos);
				}

			}

			// The popup opens only when there is no user info, the user has the MVP create-media
			// permission, adding by others is off, or the category id configured for others'
			// stories is empty or equals one fixed id. Otherwise nothing is shown.
			UserInfo info = UserManager.getInstance().getUserInfo();
			// 后台有权限设置时，仅当配置包含所有分类或未指定分类才能选择
			if (info == null || info.ismMVPCreateMediaPermission()
					|| !info.isIsAllowAddStoryByOther()
					|| "00000000-0000-0000-0000-000000000000".equals(
							info.getCategoryIdForOtherAddStory())
					|| TextUtils.isEmpty(info.getCategoryIdForOtherAddStory())) {
				// Reopens with the last expanded group. The popup is placed 55dp and 190dp in from
				// the top-gravity anchor.
				mLabelDialog.setExpandGroupPos(curExpandPos);
				mLabelDialog.showAtLocation(view, Gravity.TOP,
						CommonUtils.dp2px(this, 55.0f),
						CommonUtils.dp2px(this, 190.0f));
			}
		} else {
			getCategorysFromService();
		}

	}

	/**
	 * 测量view大小
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// With no layout params, it measures as if match-width and wrap-height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The parent spec is 0, so a fixed width gives an exact spec, while match or wrap widths
        // give an unspecified one.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// The same rule applies to height: only a positive fixed height is exact.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 关闭输入法
	 * @param view
	 */
	protected void toggleInputMethod(View view) {
		// HIDE_NOT_ALWAYS keeps a keyboard that the user forced open explicitly.
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return;
	}
	
	
	/**
	 * 头像操作对话框的点击处理：拍照、从相册选择、删除
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		// Indices match the choice order built in getPhotoOperateDialog: 0 camera, 1 gallery, 2
		// delete. The argument 0 routes results to the head-photo request codes.
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:
				doTakePhoto(0);
				break;

			case 1:
				doPickPhotoFromGallery(0);
				break;

			case 2:
				showDeleteHeadComfirm();
				break;

			}
			dialog.dismiss();
		}

	};

	/**
	 * The third choice, delete, is added only when needDel is true, so index 2 can only be clicked
	 * then. The context wrapped in Theme_Light styles the list items.
	 */
	protected AlertDialog getPhotoOperateDialog(boolean needDel){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] choices=new String[2];
		if(needDel)
			choices=new String[3];
		choices[0]=getResources().getString(R.string.string_camera);
		choices[1]=getResources().getString(R.string.string_gallery);
		if(needDel)
			choices[2]=getResources().getString(R.string.delete_story_photo);
		ListAdapter adapter=new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		builder.setTitle(R.string.information_upload_photo);
		builder.setSingleChoiceItems(adapter, -1, dialogClickListener);
		return builder.create();
		
	}
	
	/**
	 * 显示确认对话框
	 */
	private void showDeleteHeadComfirm() {
		// deleteHeadPhoto runs only after the OK button; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RecordBaseActivity.this);
		builder.setTitle(R.string.record_back_prop_title);
		builder.setMessage(RecordBaseActivity.this
				.getString(R.string.head_url_delete_confirm));
		builder.setNegativeButton(
				RecordBaseActivity.this.getString(R.string.string_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(
				RecordBaseActivity.this.getString(R.string.string_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteHeadPhoto();

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除头像url
	 */
	public abstract void deleteHeadPhoto();

	/**
	 * 获取绝对文件路径Url
	 * 
	 * @param uri
	 * @return
	 */
	protected String getAbsoluteFilePathFromUri(Uri uri) {
		// Returns null when the query fails, for example when the URI has no MediaStore DATA
		// column, because every exception is swallowed.
		String filePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		} catch (Exception e) {

		} finally {
			// The cursor comes from managedQuery. It is closed here only below SDK 14, and from 14
			// on it is left to the activity that manages it.
			if (cursor != null && Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}

		return filePath;
	}

	protected void doTakePhoto(int from) {
		try {
			// The subclass is notified before the launch. endCameraNotify is called in
			// onActivityResult only for a RESULT_OK camera result.
			startCameraNotify();
			String fileName = createFileName();
			File dirFile = new File(PHOTO_DIR);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			// Kept in a field so onActivityResult can find the file the camera app writes to
			// EXTRA_OUTPUT.
			photoUrl = PHOTO_DIR + "/" + fileName;
			File photoFile = new File(photoUrl);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			// When no activity can handle the capture intent, a toast is shown instead of starting
			// one, which avoids an ActivityNotFoundException.
			List<ResolveInfo> infos = this.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (infos == null || infos.size() == 0) {
				showToast(R.string.str_toast_no_support_app);
			} else {
				startActivityForResult(intent, from==0?REQ_CODE_CAMERA:REQ_CODE_CAMERA_RICHTEXT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	protected String createFileName() {

		// Two calls within the same second return the same name. The extension text is appended
		// directly after the formatted time.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
		String fileName = dateFormat.format(date) + "jpg";
		return fileName;
	}
	

	protected void doPickPhotoFromGallery(int from) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, from==0?REQ_CODE_PHOTO_PICKED:REQ_CODE_PHOTO_PICKED_RICHTEXT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the image with the media scanner, then asks a crop activity for a square crop. A
	 * non-null File wins over the URI, and the result arrives as REQ_CODE_COMPRESS.
	 */
	protected void doCropPhoto1(File f, Uri uri) {

		try {

			// Add the image to the media store

			MediaScannerConnection.scanFile(this, new String[] { f != null ? f
					.getAbsolutePath() : uri.getPath() }, new String[] { null },
					null);

			// Launch gallery to crop the photo
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(f != null ? Uri.fromFile(f) : uri,
					"image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// Square crop: both outputs use ICON_SIZE_HEIGHT (1080). A bitmap that size is too big
			// to come back inline, so the crop writes it to photoUrl, read under REQ_CODE_COMPRESS.
			intent.putExtra("outputX", ICON_SIZE_HEIGHT);
			intent.putExtra("outputY", ICON_SIZE_HEIGHT);
			photoUrl = PHOTO_DIR + "/" + createFileName();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoUrl)));
			intent.putExtra("return-data", false);
			startActivityForResult(intent, REQ_CODE_COMPRESS);

		} catch (Exception e) {
			LogUtils.getInst().logE("MVPREcord", "Cannot crop image");
		}
	}
	
	/**
	 * 保存剪切图片
	 * 
	 * @param bitmap
	 *            图片
	 */
	protected void doStoryThumb(Bitmap bitmap) {
		// The pixel count serves only as the buffer's starting capacity. PNG is lossless, so the
		// quality of 100 has no effect, and the bytes are cached under getStoryId().
		int size = bitmap.getWidth() * bitmap.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		ImageDBService dbService = new ImageDBService(this);
		dbService.insertImageCache(this.getStoryId(), out.toByteArray());
		
	}
	
	public abstract String getStoryId();

	/**
	 * 提示删除录音
	 */
	protected void showCancleAudioPrompt(final boolean reUpload,
			final boolean isDealBack,String message) {
		// A confirmation dialog: OK passes both flags unchanged to the subclass's cancleDeal, and
		// cancel only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(RecordBaseActivity.this);
		builder.setTitle(R.string.record_back_prop_title);
		builder.setMessage(message);
		builder.setNegativeButton(
				RecordBaseActivity.this
						.getString(R.string.string_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(
				RecordBaseActivity.this
						.getString(R.string.string_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// 调用取消处理

						dialog.dismiss();
						cancleDeal(reUpload, isDealBack);

					}
				});
		AlertDialog dialog = builder
				.create();
		dialog.show();
	}

	/**
	 * 取消处理
	 * 
	 * @param reUpload
	 */
	public abstract void cancleDeal(boolean reUpload, boolean isDelBack);

	
	/**
	 * 分片保存文件
	 * @param storyId 故事ID
	 * @param localUrl 文件保存本地Url
	 * @param ft 文件类型（数据库映射）
	 * @return
	 */
	protected long saveFilePiece(String storyId,String localUrl,FilePieceType ft)
	{
		// Returns the file length in bytes, or 0 when the path is not an existing regular file. In
		// that case no records are written.
		long totleSize = 0;
		long curSize = 0;
		int readSize = 0;
		File f = new File(localUrl);
		if (f.exists() && f.isFile()) {
			totleSize = f.length();

			List<AttachementInfo> infos = new ArrayList<AttachementInfo>();

			// Splits the file into records without reading any bytes. A 250,000-byte file yields
			// pieces at offsets 0, 102,400 and 204,800, with lengths 102,400, 102,400 and 45,200.
			while ((readSize = getReadSize(totleSize, curSize)) > 0) {
				AttachementInfo info = new AttachementInfo();
				info.setStoryId(storyId);
				info.setAttachementId("" + System.currentTimeMillis());
				info.setFileType(ft.value());
				info.setLocalUrl(localUrl);
				info.setNetUrl(null);
				info.setStartPosition(curSize);
				info.setTotalBytes(totleSize);
				// Each piece starts with no network URL and upload status 0, and stores its offset
				// and length for a later upload.
				info.setUploadStatus(0);
				info.setFilePieceLenght(readSize);
				infos.add(info);
				curSize += readSize;

			}

			// An empty file yields no pieces, so nothing is inserted. Records are stored under the
			// last logged-in user id.
			if (infos != null && infos.size() > 0) {
				UploadAttachmentDBService dbService = new UploadAttachmentDBService(
						this);
				dbService.insertAttachementInfos(ILoginService.getIntance()
						.getLastUserId(), infos);
			}
		}
		
		return  totleSize;
	}


	/**
	 * 获取分片读取大小
	 * 
	 * @param totleBytes
	 * @param uploadBytes
	 * @return
	 */
	private int getReadSize(long totleBytes, long uploadBytes) {
		// Returns the smaller of the remaining bytes and the piece size, so it always fits in an
		// int and reaches 0 once the whole file is covered.
		long left = totleBytes - uploadBytes;
		if (left > UPLOADBUF_SIZE) {
			left = UPLOADBUF_SIZE;
		}
		return (int) left;
	}
	
	/**
	 * 故事名称命名规则 Record_yyyy-MM-dd_x
	 * @return
	 */
	protected String nameStoryName()
	{
		String storyName=null;
		// The counter lives in default shared preferences and survives user switches. The stored
		// value is "date_n" without the Record prefix.
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SimpleDateFormat sdf=new SimpleDateFormat(PATTERN);
		String curDateStr=sdf.format(new Date(System.currentTimeMillis()));
//		配置文件中的序号自动+1，切换登录用户不重置
		String lastName=sp.getString("LAST_RECORD_NAME", null);
		if(lastName==null){
			lastName=curDateStr+"_"+1;			
			storyName="Record"+"_"+lastName;
		}else{
//			最大数量更新
			String[] split = lastName.split("_");
			if(split!=null && split.length>0){
			
				// If the stored date is today, n goes up by one, so a stored "D_3" gives
				// "Record_D_4". Any other date restarts at 1.
				if(curDateStr.trim().equals(split[0].trim())){
//					日期同，数量+1
					lastName=split[0].trim()+"_"+(Integer.parseInt(split[1])+1);	
					storyName="Record"+"_"+lastName;					
				}else{
					lastName=curDateStr+"_"+1;
					storyName="Record"+"_"+lastName;					
				}
			
			}
		}
		
		// Committed synchronously before returning, so the next call sees the new counter.
		sp.edit().putString("LAST_RECORD_NAME", lastName).commit();
		
		return storyName;
	}
	
	/**
	 * 拍照开始通知
	 */
	public abstract void startCameraNotify();
	
	/**
	 * 拍照结束通知
	 */
	public abstract void endCameraNotify();


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so endCameraNotify is not reached for them.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case REQ_CODE_PHOTO_PICKED:
				if(data != null){
					// A gallery head photo is compressed within 720 by 720. If a bitmap can be
					// read from the result, it is shown through setHeadPhoto and cached by
					// doStoryThumb.
					Uri uri = data.getData();
					headPhotoLocalUrl = ImageFactory.compressPicPath(
							ICON_SIZE_WIDTH, ICON_SIZE_WIDTH,
							getAbsoluteFilePathFromUri(uri),this);
					Bitmap thumb = ImageFactory.getBitmapByPath(headPhotoLocalUrl);
					if(thumb != null){
						setHeadPhoto(thumb);
						doStoryThumb(thumb);
					}
				}
				break;
			case REQ_CODE_CAMERA:
				endCameraNotify();
				// photoUrl is the file that doTakePhoto asked the camera to write. Only if that
				// file exists is it compressed within 720 by 1080 and used as the head photo.
				File photoFile = new File(photoUrl);
				if(photoFile.exists()){
					
					headPhotoLocalUrl = ImageFactory.compressPicPath(
							ICON_SIZE_WIDTH, ICON_SIZE_HEIGHT, photoUrl,this);
					
					Bitmap thumb = ImageFactory.getBitmapByPath(headPhotoLocalUrl);
					if(thumb != null){
						setHeadPhoto(thumb);
						doStoryThumb(thumb);
					}
					
				}
				
				
				break;
			case REQ_CODE_PHOTO_PICKED_RICHTEXT:
				if(data != null){
					Uri uri = data.getData();
					// A gallery body image is compressed within 720 by 1080, and only its path is
					// handed to the subclass to insert.
					String localUrl = ImageFactory.compressPicPath(
							ICON_SIZE_WIDTH, ICON_SIZE_HEIGHT,
							getAbsoluteFilePathFromUri(uri),this);
					intsertPhotoToContentText(localUrl);
				}
				break;
			case REQ_CODE_CAMERA_RICHTEXT:
				endCameraNotify();
				File rPhotoFile = new File(photoUrl);
				if(rPhotoFile.exists()){
					// A camera body image comes from photoUrl and is handled like a gallery body
					// image once the file exists.
					String rLocalUrl = ImageFactory.compressPicPath(
							ICON_SIZE_WIDTH, ICON_SIZE_HEIGHT, photoUrl,this);
					intsertPhotoToContentText(rLocalUrl);
					
				}
				
				
				break;
			case REQ_CODE_COMPRESS:
				// Reads the file the crop intent wrote to photoUrl.
				Bitmap thumb = ImageFactory.getBitmapByPath(photoUrl);
				if(thumb != null){
					setHeadPhoto(thumb);
					doStoryThumb(thumb);
				}
				
				break;
			}
		}
	}

	/**
	 * 将图片的localUrl路径添加到正文
	 * @param localurl
	 */
	public abstract void intsertPhotoToContentText(String localurl);

	public abstract void setHeadPhoto(Bitmap bitmap);
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys mirror onSaveInstanceState. The tree is saved only when non-empty, so an absent
		// key leaves mCategory empty until the next fetch.
		curExpandPos = savedInstanceState.getInt("curExpandPos");
		curCategoryId = savedInstanceState.getString("curCategoryId");
		curCategoryName = savedInstanceState.getString("curCategoryName");
		List<CategoryTreeDTO> dtos = (List<CategoryTreeDTO>) savedInstanceState.getSerializable("mCategory");
		if (dtos != null && dtos.size() > 0) {
			mCategory.addAll(dtos);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curExpandPos", curExpandPos);
		outState.putString("curCategoryId", curCategoryId);
		outState.putString("curCategoryName", curCategoryName);
		if (mCategory != null && mCategory.size() > 0) {
			// The cast requires the runtime list to be Serializable. The list from onCreate is an
			// ArrayList, which is.
			outState.putSerializable("mCategory", (Serializable) mCategory);
		}

	}

	/**
	 * Returns the live list, so callers that change it also change what the popup shows.
	 */
	public List<CategoryTreeDTO> getmCategory() {
		return mCategory;
	}

	private void setmCategory(List<CategoryTreeDTO> mCategory) {
		this.mCategory = mCategory;
	}

	public String getCurCategoryId() {
		return curCategoryId;
	}

	public void setCurCategoryId(String curCategoryId) {
		this.curCategoryId = curCategoryId;
	}

	public String getCurCategoryName() {
		return curCategoryName;
	}

	public void setCurCategoryName(String curCategoryName) {
		this.curCategoryName = curCategoryName;
	}

	/**
	 * Set by head-photo results in onActivityResult. It is empty until one succeeds or a subclass
	 * sets it.
	 */
	public String getHeadPhotoLocalUrl() {
		return headPhotoLocalUrl;
	}

	public void setHeadPhotoLocalUrl(String headPhotoLocalUrl) {
		this.headPhotoLocalUrl = headPhotoLocalUrl;
	}

}
