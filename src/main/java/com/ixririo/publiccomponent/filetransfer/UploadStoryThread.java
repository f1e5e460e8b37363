/*
 * Runs a background worker that takes queued story ids and uploads each story's files before
 * creating or updating the story on the server. For each id it loads the pending record from the
 * local database and splits any legacy local cover or media file into 4096-byte attachment rows.
 * It then uploads the cover image, the content images and the audio or video in that order, piece
 * by piece over HTTP POST. Each piece's reply is a server path that becomes the target URL of the
 * next piece, so later pieces extend the same server file. Callers share the queue and the current
 * upload's control value through synchronized methods. A single static listener receives numeric
 * status codes and byte counts.
 */
package com.ixririo.publiccomponent.filetransfer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.ixririo.publiccomponent.db.FileDBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.db.UploadAttachmentDBService;
import com.ixririo.publiccomponent.entity.AttachementInfo;
import com.ixririo.publiccomponent.entity.CreateStoryReqDTO;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.entity.StoryCreateDTO;
import com.ixririo.publiccomponent.entity.StoryUpdateDTO;
import com.ixririo.publiccomponent.netapi.CreateStoryAPI;
import com.ixririo.publiccomponent.netapi.CreateStoryForAppAPI;
import com.ixririo.publiccomponent.netapi.UpdateStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.FilePieceType;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkHelper;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.SystemFacade;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.RichEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class UploadStoryThread extends Thread {

	private Context mContext;
	/**
	 * Static, so every instance reports to the same listener, and setListener replaces it for all
	 * of them. Each report is skipped while it is null.
	 */
	private static UploadListener listener;
	/**
	 * Queue of story ids, with each id stored as both key and value, so a duplicate request
	 * collapses into one entry. It is read and changed only inside synchronized methods. HashMap
	 * order decides which story runs next, not the order the ids arrived in.
	 */
	private HashMap<String, String> upLoadStoryIds;
	/**
	 * Ids for which notifyComplete has already started the server create or update step, so a
	 * repeated completion for the same id does nothing. run removes an id when that story is taken
	 * from the queue again.
	 */
	private HashMap<String, String> createSotrys;
	/**
	 * The story being processed. notifyUpload writes its mControl from other threads, and the
	 * piece loop reads it after every piece.
	 */
	private volatile Upload mCurrentUpload;
	private MySpeakStorysDBService dbSpeak;
	private UploadAttachmentDBService dbAttachement;
	private StoryDBService dbStory;

	public UploadStoryThread(Context context, SystemFacade systemFacade) {
		mContext = context;
		LocalBroadcastManager.getInstance(mContext);
		dbSpeak = new MySpeakStorysDBService(mContext);
		dbStory = new StoryDBService(mContext);
		dbAttachement = new UploadAttachmentDBService(mContext);
		createSotrys = new HashMap<String, String>();
		upLoadStoryIds = new HashMap<String, String>();
	}

	public interface UploadListener {

		public void updateStatus(String storyId, int status, long totalSize,
				long uploadedSize);
	}

	/**
	 * 
	 * 通知上传线程
	 * 
	 * @param cmd
	 */
	public synchronized void notifyUpload(int cmd, String storyId) {

		// 暂停、取消和删除操作
		if (mCurrentUpload != null && mCurrentUpload.mId.equals(storyId)) {
			// Only the story currently being uploaded receives the command. The piece loop checks
			// it after each request, so a pause or cancel takes effect at the next piece boundary,
			// not in the middle of a POST.
			mCurrentUpload.mControl = cmd;
		}
		// 继续操作
		if (cmd == 2) {
			// Command 2 queues the id, and any other command removes it. A story that is paused or
			// cancelled before its turn is therefore never picked up.
			if (!upLoadStoryIds.containsKey(storyId)) {
				upLoadStoryIds.put(storyId, storyId);
			}
		} else {
			if (upLoadStoryIds.containsKey(storyId)) {
				upLoadStoryIds.remove(storyId);
			}

		}

	}

	/**
	 * This is the loop condition of run, so run returns once the queue is empty.
	 */
	private synchronized boolean hasQueuedStory() {
		return upLoadStoryIds.size() > 0;
	}

	/**
	 * Removes and returns one queued id in HashMap iteration order. It returns null if the queue
	 * emptied between run's check and this call.
	 */
	private synchronized String takeNextStoryId() {
		Iterator<Entry<String, String>> iter = upLoadStoryIds.entrySet().iterator();
		if (!iter.hasNext()) {
			return null;
		}
		return upLoadStoryIds.remove(iter.next().getKey());
	}

	/**
	 * Requires that run has already assigned mCurrentUpload.
	 */
	private synchronized int currentControl() {
		return mCurrentUpload.mControl;
	}

	/**
	 * Adds ".mp3" for type 0 or ".mp4" for type 1 unless the name already ends that way. Other
	 * types and empty names are returned unchanged. Example: "/sdcard/rec/abc" with type 0 gives
	 * "abc.mp3".
	 */
	private String getMediaFileName(String localUrl, int mideaType) {
		File file = new File(localUrl);
		String fileName = file.getName();
		if (!TextUtils.isEmpty(fileName)) {
			if (mideaType == 0) {
				if (!fileName.endsWith(".mp3")) {
					fileName = fileName + ".mp3";
				}
			} else if (mideaType == 1) {
				if (!fileName.endsWith(".mp4")) {
					fileName = fileName + ".mp4";
				}
			}
		}

		return fileName;
	}

	/**
	 * 删除当前上传的文件及记录
	 */
	private void removeCurrentUpload() {
		// run calls this after the upload attempt when the control value is 3. It removes the
		// local media file and the pending story row for the current user and told id.
		File file = new File(mCurrentUpload.mFileName);
		try {
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbSpeak.deleteUnUploadSpeakStory(mCurrentUpload.mUserID,
				mCurrentUpload.mId);
	}

	/**
	 * 完成上传逻辑
	 */
	private synchronized void notifyComplete(String storyId) {

		// Prevents a second server call for the same story within one pass.
		if (!createSotrys.containsKey(storyId)) {
			createSotrys.put(storyId, storyId);

			String userId = ILoginService.getIntance().getLastUserId();

			MyUploadStoryDTO story = dbSpeak.queryUnUploadSpeakStory(userId,
					storyId);

			if (story != null) {
				// A story with no media URL, no HTML and no local cover path is reset to status 0
				// and reported with zero sizes. Nothing is sent to the server in that case.
				if ((TextUtils.isEmpty(story.getMediaUrl()))
						&& (TextUtils.isEmpty(story.getHtml()))
						&& (TextUtils.isEmpty(story.getToldLocalHealUrl()))) {
					updateStoryStatus(story.getId(), 0);
					if (listener != null) {
						listener.updateStatus(storyId, 0, 0, 0);
					}
					return;
				}

				if (listener != null) {
					listener.updateStatus(storyId, 6,
							story.getToldTotalSize(),
							story.getToldCurrentSize());
				}

				// Status 6 is written to the row keyed by the current told id, and reported with
				// the stored sizes, before the asynchronous server request starts.
				ContentValues values = new ContentValues();
				values.put("Status", 6);
				dbSpeak.updateUnUploadSpeakStory(values, "IToldId=?",
						new String[] { mCurrentUpload.mId });

				// mEdit 0 means a create. A non-empty news part id selects the app endpoint, and
				// an empty one selects the plain create. Any other mEdit sends an update. All
				// three return before the server answers, and the outcome arrives in their
				// callbacks.
				if (mCurrentUpload.mEdit == 0) {
					if (TextUtils.isEmpty(story.getNewsPartId())) {
						createStoryVersionToserver(story, storyId,
								story.getToldTotalSize());
					} else {
						createStoryVersionToserverForAPP(story, storyId,
								story.getToldTotalSize());
					}
				} else {
					updateStoryToServer(story, story.getToldTotalSize());
				}

			}
		}
	}

	/**
	 * 更新上传进度
	 */
	private void updateUploadInfo(String storyId, int status, long totleSize,
			long uploadedSize) {
		if (listener != null) {
			listener.updateStatus(storyId, status, totleSize, uploadedSize);
		}
	}

	/**
	 * 上传单个文件分片
	 */

	private String uploadFilePieceNew(String localUrl, long startUploadPos,
			String netUrl, int filePieceLength, String fileName,
			FilePieceType fileType) {

		// A fresh buffer on every call, so the size check below always allocates exactly
		// filePieceLength bytes.
		byte[] mUploadbuf = null;
		FileInputStream fis = null;

		// 首先读取本地文件
		try {
			// Reads only this piece: it skips to the piece's start offset and reads up to its
			// length.
			fis = new FileInputStream(localUrl);
			fis.skip(startUploadPos);

			if (mUploadbuf == null || filePieceLength != mUploadbuf.length) {
				mUploadbuf = new byte[filePieceLength];
			}

			fis.read(mUploadbuf, 0, filePieceLength);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 上传文件
		String newNetUrl = "";
		// Works out the FilePath header. A continuation URL (one that starts with the upload base
		// but is not the bare upload URL) has its per-type prefix removed, leaving the encoded
		// server path. For a first piece netUrl is the bare upload URL, so newNetUrl stays empty
		// and no FilePath header is sent. Audio and image pieces use a separate set of constants
		// when the app's package name matches one fixed value.
		if (!TextUtils.isEmpty(netUrl)) {
			if (fileType.equals(FilePieceType.AudioPiece)) {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					if (!netUrl.equalsIgnoreCase(Constants.BBSTORY_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.BBSTORY_UPLOAD_URL)) {
						newNetUrl = netUrl.replace(
								Constants.BBSTORY_UPLOAD_URL_PREFIX, "");
					}
				}else{
					if (!netUrl.equalsIgnoreCase(Constants.AUDIO_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.AUDIO_BASE_URL)) {
						newNetUrl = netUrl.replace(
								Constants.AUDIO_UPLOAD_URL_PREFIX, "");
					}
				}

			} else if (fileType.equals(FilePieceType.VideoPiece)) {
				if (!netUrl.equalsIgnoreCase(Constants.VIDEO_UPLOAD_URL)
						&& netUrl.startsWith(Constants.VIDEO_UPLOAD_URL)) {
					newNetUrl = netUrl.replace(
							Constants.VIDEO_UPLOAD_URL_PREFIX, "");
				}
			} else {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					if (!netUrl.equalsIgnoreCase(Constants.BBSTORY_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.BBSTORY_UPLOAD_URL)) {
						newNetUrl = netUrl.replace(
								Constants.BBSTORY_UPLOAD_URL_PREFIX, "");
					}
				}else{
					if (!netUrl.equalsIgnoreCase(Constants.MVPPIC_UPLOAD_URL)
							&& netUrl.startsWith(Constants.MVPPIC_UPLOAD_URL)) {
						newNetUrl = netUrl.replace(
								Constants.MVPPIC_UPLOAD_URL_PREFIX, "");
					}
				}

			}
		}
		File file = new File(localUrl);
		// Returns null if the local file is gone. The full file length goes in the FileSize header
		// of every piece.
		if (!file.exists()) {
			return null;
		}
		long fileSize = file.length();

		try {
			// The request goes to netUrl itself, which for continuation pieces already carries the
			// prefixed path.
			HttpURLConnection DownLoadConn = initConnection(netUrl,
					startUploadPos, fileSize, newNetUrl, fileName);

			OutputStream output = DownLoadConn.getOutputStream();
			output.write(mUploadbuf, 0, filePieceLength);
			output.flush();
			// The reply body is the server-side path. Quote marks are stripped and doubled
			// backslashes collapsed before it is reused.
			String str = new String(
					JHHttpClient.readStream(DownLoadConn.getInputStream()));

			newNetUrl = str.replace("\"", "").replace("\\\\", "\\");
			// If bytes remain after this piece, the path is turned into a continuation URL (type
			// prefix plus URL-encoded path) for the next call. Otherwise only the encoded path is
			// returned. Example: a 4096-byte piece at offset 8192 of a 10000-byte file reaches
			// 12288, which is at least 10000, so it is the last piece.
			if ((filePieceLength + startUploadPos) < fileSize) {
				if (fileType.equals(FilePieceType.AudioPiece)) {
					if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
						newNetUrl = Constants.BBSTORY_UPLOAD_URL_PREFIX	+ URLEncoder.encode(newNetUrl, "UTF-8");
					}else{
						newNetUrl = Constants.AUDIO_UPLOAD_URL_PREFIX
								+ URLEncoder.encode(newNetUrl, "UTF-8");
					}
				} else if (fileType.equals(FilePieceType.VideoPiece)) {
					newNetUrl = Constants.VIDEO_UPLOAD_URL_PREFIX
							+ URLEncoder.encode(newNetUrl, "UTF-8");
				} else {
					if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
						newNetUrl = Constants.BBSTORY_UPLOAD_URL_PREFIX	+ URLEncoder.encode(newNetUrl, "UTF-8");
					}else{
						newNetUrl = Constants.MVPPIC_UPLOAD_URL_PREFIX
								+ URLEncoder.encode(newNetUrl, "UTF-8");
					}

				}
			} else {
				newNetUrl = URLEncoder.encode(newNetUrl, "UTF-8");
			}
			return newNetUrl;
		} catch (IOException e) {
			// Any failure is logged and the method falls through to return null, which uploadPiece
			// counts as a failed attempt.
			LogUtils.getInst().logI("JHUpload", e.getMessage());
		} catch (Exception e) {
			LogUtils.getInst().logI("JHUpload", e.getMessage());
		}
		if (mUploadbuf != null && mUploadbuf.length > 0) {
			mUploadbuf = null;
		}
		return null;

	}

	private HttpURLConnection initConnection(String netUrl,
			long startPosition, long fileSize, String netCutUrl,
			String fileName) throws IOException {
		// Sends the raw piece bytes as the POST body. The offset, the whole-file size, the
		// URL-encoded file name and, for continuations only, the server path go in headers.
		// Connect timeout is 30 s and read timeout is 300 s.
		URL url = new URL(netUrl);
		HttpURLConnection mDownloadConn = (HttpURLConnection) url
				.openConnection();
		mDownloadConn.setDoInput(true);
		mDownloadConn.setConnectTimeout(30000);
		mDownloadConn.setReadTimeout(300000);
		mDownloadConn.setRequestMethod("POST");
		mDownloadConn.setDoOutput(true);
		mDownloadConn.addRequestProperty("content-type",
				"application/json; charset=utf-8");
		mDownloadConn.setRequestProperty("IsClient", "false");
		mDownloadConn.setRequestProperty("StartPosition", "" + startPosition);
		mDownloadConn.setRequestProperty("FileSize", "" + fileSize);
		if (!TextUtils.isEmpty(fileName)) {
			mDownloadConn.setRequestProperty("UploadFileName",
					URLEncoder.encode(fileName, "utf-8"));
		} else {
			mDownloadConn.setRequestProperty("UploadFileName", "");
		}
		if (!TextUtils.isEmpty(netCutUrl)) {
			mDownloadConn.setRequestProperty("FilePath", netCutUrl);
		}
		mDownloadConn.connect();
		return mDownloadConn;
	}

	@Override
	public void run() {
		// Background priority keeps uploads from competing with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (hasQueuedStory()) {
			String key = takeNextStoryId();
			if (key != null) {

				MyUploadStoryDTO dto = dbSpeak.queryUnUploadSpeakStory(
						ILoginService.getIntance().getLastUserId(), key);

				if (dto != null) {

					// Clearing the id lets notifyComplete run again for a story that was re-queued
					// after an earlier pass.
					if (createSotrys.containsKey(dto.getId())) {
						createSotrys.remove(dto.getId());
					}

					// 添加旧数据兼容性逻辑，将story表中未上传的文件放入附件表
					dealOldVersionUpload(dto);

					// Must be assigned before currentControl is read, because currentControl
					// dereferences it.
					mCurrentUpload = UploadStoryToUpload(dto);

					// 上传逻辑处理
					if (currentControl() == 2) {

						// The stages run in order. Each returns false when a piece upload fails or
						// is paused or cancelled, which skips the later stages and completion.
						// Each returns true when it has nothing to upload. A story that stops here
						// stays out of the queue until notifyUpload adds it again.
						if (uploadHeadPic(mCurrentUpload.mId)) {
							if (uploadContentPic(mCurrentUpload.mId)) {
								if (uploadVideo(mCurrentUpload.mId,
										mCurrentUpload.mMediaType)) {
									notifyComplete(mCurrentUpload.mId);
								}
							}

						}

					}

					// 取消或删除多媒体文件及数据
					if (currentControl() == 3) {
						// This runs after the upload attempt, so a cancel that arrives mid-upload
						// deletes the files once the piece loop has exited.
						removeCurrentUpload();
					}

				}

			}

		}
	}

	/**
	 * Handles records that predate the attachment table. It acts only when the story has no
	 * attachment rows, no media URL and no cover URL, and then splits the local media file (as
	 * video or audio, by media type) and the local cover into pieces.
	 */
	private void dealOldVersionUpload(MyUploadStoryDTO dto) {
		if (dto == null) {
			return;
		}
		List<AttachementInfo> list = dbAttachement.getAttachementInfos(
				dto.getId(),ILoginService.getIntance().getLastUserId());
		if ((list != null && list.size() > 0)
				|| (!TextUtils.isEmpty(dto.getMediaUrl()))
				|| (!TextUtils.isEmpty(dto.getCoverUrl()))) {
			return;
		}

		if (!TextUtils.isEmpty(dto.getToldLocalAdudioUrl())) {
			if(dto.getMediaType() == StoryUtil.MediaType.video.value()){
				saveFilePiece(dto.getId(), dto.getToldLocalAdudioUrl(),
						FilePieceType.VideoPiece);
			}else{
				saveFilePiece(dto.getId(), dto.getToldLocalAdudioUrl(),
						FilePieceType.AudioPiece);
			}
			
		}

		if (!TextUtils.isEmpty(dto.getToldLocalHealUrl())) {
			saveFilePiece(dto.getId(), dto.getToldLocalHealUrl(),
					FilePieceType.HeadPiece);

		}

	}

	private void saveFilePiece(String storyId, String localUrl,
			FilePieceType type) {

		File file = new File(localUrl);
		// Paths that do not exist or are not regular files are skipped without touching the
		// totals.
		if (!file.exists() || !file.isFile())
			return;

		long totleSize = file.length();

		MyUploadStoryDTO dto = dbSpeak.queryUnUploadSpeakStory(
				ILoginService.getIntance().getLastUserId(), storyId);

		// Adds this file's size to the stored total, so the total covers every file of the story.
		// Example: a 10000-byte cover added to a total of 50000 gives 60000.
		long newtotle = dto.getToldTotalSize() + totleSize;

		dbSpeak.updateUploadTotleSize(storyId, ILoginService.getIntance().getLastUserId(), newtotle);

		int readSize = 0;
		long curSize = 0;

		List<AttachementInfo> BeanList = new ArrayList<AttachementInfo>();
		// Produces consecutive pieces of at most 4096 bytes. A 10000-byte file gives pieces of
		// 4096, 4096 and 1808 bytes at offsets 0, 4096 and 8192.
		while ((readSize = getReadSize(totleSize, curSize)) > 0) {

			AttachementInfo piece = new AttachementInfo();

			piece.setStoryId(storyId);
			// Adding the offset to the current millisecond keeps the ids of pieces created in the
			// same millisecond distinct.
			piece.setAttachementId("" + (System.currentTimeMillis() + curSize));
			piece.setFileType(type.value());
			piece.setLocalUrl(localUrl);
			piece.setNetUrl(null);
			piece.setStartPosition(curSize);
			piece.setTotalBytes(totleSize);
			// Every new piece starts with status 0 and no server URL. uploadPiece chooses the base
			// upload URL for it.
			piece.setUploadStatus(0);
			piece.setFilePieceLenght(readSize);

			BeanList.add(piece);
			curSize += readSize;
		}

		if (BeanList != null && BeanList.size() > 0) {
			dbAttachement.insertAttachementInfos(ILoginService.getIntance().getLastUserId(),BeanList);
		}

	}

	private int getReadSize(long totleBytes, long uploadBytes) {

		// Returns the remaining byte count capped at 4096. It returns 0 once everything is
		// covered, which ends the splitting loop.
		long surplusBytes = totleBytes - uploadBytes;
		if (surplusBytes > 4096) {
			surplusBytes = 4096;
		}

		return (int) surplusBytes;
	}

	/**
	 * 上传头图
	 */
	private boolean uploadHeadPic(String storyId) {

		String userId = ILoginService.getIntance().getLastUserId();

		List<AttachementInfo> infos = dbAttachement.getAttachementInfos(
				storyId, userId, FilePieceType.HeadPiece);
		// With no cover pieces there is nothing to upload, so the next stage may run.
		if (infos == null || infos.size() <= 0) {
			return true;
		}

		String localUrl = infos.get(0).getLocalUrl();
		String netUrl;

		File file = new File(localUrl);
		// A vanished cover file clears the stored cover path and its pieces and still returns
		// true. The story then goes on without a cover.
		if (!file.exists()) {
			mCurrentUpload.mLocalCoverUrl = "";

			dbSpeak.updateItoldHeadLocalUrl(userId, storyId, "");
			dbAttachement.deleteAttachementInfo(storyId, userId,
					FilePieceType.HeadPiece);
		} else {
			String fileName = "Cover_" + storyId + ".PNG";
			netUrl = uploadPiece(infos, FilePieceType.HeadPiece, storyId,
					fileName);
			if (TextUtils.isEmpty(netUrl)) {
				return false;
			}
			// The returned value has any upload prefix removed before it is saved as the story's
			// cover URL.
			if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
				netUrl = netUrl.replace(Constants.BBSTORY_UPLOAD_URL_PREFIX, "");
			}else{
				netUrl = netUrl.replace(Constants.MVPPIC_UPLOAD_URL_PREFIX, "");
			}
			
			dbStory.updateStoryCoverURL(storyId, netUrl);
		}

		return true;
	}

	/**
	 * 上传正文图片，并将正文中的本地地址替换为网络地址
	 */
	private boolean uploadContentPic(String storyId) {

		String userId = ILoginService.getIntance().getLastUserId();
		// One entry per content image. Each image's pieces are fetched separately by its URL.
		List<String> list = dbAttachement.getContentUrls(storyId, userId,
				FilePieceType.ContentPiece);
		if (list == null || list.size() <= 0) {
			return true;
		}

		for (String url : list) {
			List<AttachementInfo> infos = dbAttachement.getAttachementInfos(
					storyId, userId, FilePieceType.ContentPiece, url);
			if (infos == null || infos.size() <= 0) {
				continue;
			}

			String localUrl = infos.get(0).getLocalUrl();
			File file = new File(localUrl);
			// A missing image is removed from the stored story HTML, and its pieces are deleted,
			// so the content does not reference a file that cannot be uploaded.
			if (!file.exists()) {
				dbSpeak.updateStoryContent(
						userId,
						storyId,
						RichEditText.removeImageByUrl(
								dbSpeak.getStoryContent(storyId, userId),
								localUrl));
				dbAttachement.deleteContentAttachementInfo(storyId, userId,
						FilePieceType.ContentPiece, localUrl);
			} else {
				// The current time is part of the name, so each content image of a story gets its
				// own server file name.
				String fileName = "Cover_" + storyId
						+ System.currentTimeMillis() + ".PNG";
				String netUrl = uploadPiece(infos, FilePieceType.ContentPiece,
						storyId, fileName);
				if (TextUtils.isEmpty(netUrl)) {
					// Stops at the first image that fails. Images already processed keep their
					// replaced URLs in the stored content.
					return false;
				}
				String content = dbSpeak.getStoryContent(storyId, userId);
				// A bare server path is expanded into a 773 by 512 thumbnail URL before it
				// replaces the local path in the HTML.
				if (!netUrl.contains("http://")) {
					netUrl = UrlHelpers.getThumbImageUrl(netUrl, 773, 512,
							FileServicerType.mvpPic);
				}
				content = RichEditText.replaceLocalUrlToNetUrl(content, infos
						.get(0).getLocalUrl(), netUrl);
				dbSpeak.updateStoryContent(userId, storyId, content);
			}
		}
		return true;
	}

	/**
	 * 上传单个音频或视频
	 */
	private boolean uploadVideo(String storyId, int mediaType) {

		String userId = ILoginService.getIntance().getLastUserId();
		List<AttachementInfo> infos;
		// Audio stories use audio pieces, and every other media type uses video pieces.
		if(mediaType == StoryUtil.MediaType.audio.value()){
			infos = dbAttachement.getAttachementInfos(storyId, userId,
					FilePieceType.AudioPiece);
		}else{
			infos = dbAttachement.getAttachementInfos(storyId, userId,
					FilePieceType.VideoPiece);
		}
		
		if (infos == null || infos.size() <= 0) {
			return true;
		}
		
		String localUrl = infos.get(0).getLocalUrl();
		String netUrl;

		File file = new File(localUrl);
		// A vanished media file clears the local path and its pieces and returns true, so
		// completion still goes ahead.
		if (!file.exists()) {
			dbSpeak.updateItoldLocalUrl(userId,storyId,"");
			if(mediaType == StoryUtil.MediaType.audio.value()){
				dbAttachement.deleteAttachementInfo(storyId, userId,
						FilePieceType.AudioPiece);
			}else{
				dbAttachement.deleteAttachementInfo(storyId, userId,
						FilePieceType.VideoPiece);
			}
			
		} else {
			// The upload name comes from the told record's media file name, not from the piece's
			// local path.
			String fileName = getMediaFileName(mCurrentUpload.mFileName,mediaType);
			if(mediaType == StoryUtil.MediaType.audio.value()){
				netUrl = uploadPiece(infos, FilePieceType.AudioPiece, storyId,
						fileName);
			}else{
				netUrl = uploadPiece(infos, FilePieceType.VideoPiece, storyId,
						fileName);
			}
			
			if (TextUtils.isEmpty(netUrl)) {
				return false;
			}
			
			if(mediaType == StoryUtil.MediaType.audio.value()){
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					netUrl = netUrl.replace(Constants.BBSTORY_UPLOAD_URL_PREFIX, "");
				}else{
					netUrl = netUrl.replace(Constants.AUDIO_UPLOAD_URL_PREFIX, "");
				}
			}else{
				netUrl = netUrl.replace(Constants.VIDEO_UPLOAD_URL_PREFIX, "");
			}
			
			// Saves the server-to-local mapping in the file cache and stores the server URL and
			// name on the story. It then clears the told local path so the record no longer points
			// at the file.
			FileDBService fdb = new FileDBService(mContext);
			fdb.insertFileCache(userId, netUrl, infos.get(0).getLocalUrl());
			dbStory.updateStoryMediaURL(storyId, netUrl);
			dbStory.updateStoryMediaName(storyId, fileName);
			dbSpeak.updateItoldLocalUrl(userId, storyId, "");
		}

		return true;

	}

	/**
	 * 
	 * @param infos
	 * @return 上传完成后的网络地址，暂停或失败时为空
	 */
	private String uploadPiece(List<AttachementInfo> infos,
			FilePieceType type, String storyId, String fileName) {
		String newNetUrl = null;
		// subStatus 0 初始 1上传完成 2上传中止
		int subStatus = 0;
		String serverUrl;
		boolean cmdExit = false;
		List<String> list = new ArrayList<String>();
		String userId = ILoginService.getIntance().getLastUserId();

		// Resumes at the server URL saved when this file's first piece succeeded. Without one, it
		// starts at the base upload URL chosen by piece type and package name.
		if (!TextUtils.isEmpty(infos.get(0).getNetUrl())) {
			serverUrl = infos.get(0).getNetUrl();
		} else {
			if (type.equals(FilePieceType.VideoPiece)) {
				serverUrl = Constants.VIDEO_UPLOAD_URL;
			} else if (type.equals(FilePieceType.AudioPiece)) {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					serverUrl = Constants.BBSTORY_UPLOAD_URL;
				}else{
					serverUrl = Constants.AUDIO_UPLOAD_URL;
				}
			} else {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					serverUrl = Constants.BBSTORY_UPLOAD_URL;
				}else{
					serverUrl = Constants.MVPPIC_UPLOAD_URL;
				}
			}
		}

		// Each piece gets up to 5 attempts. The loop stops early when the network helper disallows
		// uploads or the control value becomes 1 or 3.
		for (int index = 0; index < infos.size(); index++) {
			int reUploadNum = 0;
			do {
				if(!NetworkHelper.getInst().isStoryCanUpload()){
					cmdExit = true;
					break;
				}
				reUploadNum++;
				AttachementInfo piece = infos.get(index);

				newNetUrl = uploadFilePieceNew(piece.getLocalUrl(),
						piece.getStartPosition(), serverUrl,
						piece.getFilePieceLenght(), fileName, type);
				StringBuffer sb = new StringBuffer();
				sb.append("newNetUrl").append(index).append(":").append(newNetUrl);
				LogUtils.getInst().logI("JHUpload", sb.toString());
				int control = currentControl();
				if ((control == 1) || (control == 3)) {
					cmdExit = true;
				}
				if(TextUtils.isEmpty(newNetUrl) && !cmdExit){
					try {
						// Linear backoff: failed attempts wait 500, 1000, 1500, 2000 and 2500 ms,
						// including after the fifth. A pause or cancel skips the wait.
						Thread.sleep(reUploadNum * 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} while (TextUtils.isEmpty(newNetUrl) && (reUploadNum < 5) && !cmdExit);

			// 上传失败时中止，剩余分片留待下次上传
			if (TextUtils.isEmpty(newNetUrl)) {
				// A piece that never succeeded reports status 5 and ends the loop. Its row and all
				// later rows stay in the table for the next run.
				updateUploadInfo(storyId, 5, mCurrentUpload.mTotalBytes,
						mCurrentUpload.mCurrentBytes);
				if (cmdExit) {
					subStatus = 2;
					break;
				}
				subStatus = 2;
				break;
			}

			// The successful result becomes the target URL of the next piece, which ties the
			// pieces into one server file.
			serverUrl = newNetUrl;

			// Only the first piece's continuation URL is stored, and that is what lets a later run
			// resume this file.
			if (infos.get(index).getStartPosition() == 0) {
				dbAttachement.updateAttachementNetUrl(storyId, userId, type,
						infos.get(index).getLocalUrl(), newNetUrl);
			}

			list.add(infos.get(index).getAttachementId());
			// 更新当前上传的字节数
			mCurrentUpload.mCurrentBytes += infos.get(index).getFilePieceLenght();

			// A pause or cancel that arrives after a successful piece still counts that piece,
			// then reports status 2 and stops.
			if (cmdExit) {
				subStatus = 2;
				updateUploadInfo(storyId, subStatus, mCurrentUpload.mTotalBytes,
						mCurrentUpload.mCurrentBytes);
				break;
			} else {
				subStatus = 1;
				updateUploadInfo(storyId, subStatus, mCurrentUpload.mTotalBytes,
						mCurrentUpload.mCurrentBytes);
			}
		}

		// Runs even after a stop. Uploaded piece rows are deleted and the byte count is saved, so
		// the next run starts at the first unsent piece.
		dbAttachement.deleteAttachementInfos(storyId, userId, type, list);
		dbSpeak.updateUploadSize(storyId, userId, mCurrentUpload.mCurrentBytes);

		// A stop returns null, so the calling stage returns false and later stages are skipped.
		if (subStatus == 2) {
			return null;
		}

		return newNetUrl;

	}

	private Upload UploadStoryToUpload(MyUploadStoryDTO dto) {

		Upload upload = new Upload();

		upload.mId = dto.getToldID();

		upload.mFileName = dto.getMediaFileName();

		upload.mMediaType = dto.getMediaType();

		upload.mTotalBytes = dto.getToldTotalSize();
		upload.mCurrentBytes = dto.getToldCurrentSize();
		// 上传连接地址
		upload.mUrl = dto.getToldLocalAdudioUrl();
		// Builds mUrl only for an unfinished told file. An empty value, or a path under external
		// storage, becomes the base upload URL. Any other value not starting with "http:" is
		// treated as a server path and wrapped in the type prefix.
		if (upload.mCurrentBytes != upload.mTotalBytes) {
			if (upload.mUrl != null && upload.mUrl.trim().length() != 0) {
				try {
					if(!upload.mUrl.startsWith("http:")){
						if (upload.mUrl.startsWith(Environment
								.getExternalStorageDirectory().toString())) {
							if(dto.getMediaType() == StoryUtil.MediaType.audio.value()){
								if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
									upload.mUrl = Constants.BBSTORY_UPLOAD_URL;
								}else{
									upload.mUrl = Constants.AUDIO_UPLOAD_URL;
								}
							}else {
								upload.mUrl = Constants.VIDEO_UPLOAD_URL;
							}
						} else {
							if (dto.getMediaType() == StoryUtil.MediaType.audio
									.value()) {
								if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
									upload.mUrl = Constants.BBSTORY_UPLOAD_URL_PREFIX
											+ URLEncoder.encode(
													upload.mUrl,"UTF-8");
								}else{
									upload.mUrl = Constants.AUDIO_UPLOAD_URL_PREFIX
											+ URLEncoder.encode(upload.mUrl,
													"UTF-8");
								}
							} else {
								upload.mUrl = Constants.VIDEO_UPLOAD_URL_PREFIX
										+ URLEncoder.encode(upload.mUrl,
												"UTF-8");
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (dto.getMediaType() == StoryUtil.MediaType.audio.value()) {
					if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
						upload.mUrl = Constants.BBSTORY_UPLOAD_URL;
					}else{
						upload.mUrl = Constants.AUDIO_UPLOAD_URL;
					}
				} else {
					upload.mUrl = Constants.VIDEO_UPLOAD_URL;
				}
			}
		}

		// 封面
		upload.mLocalCoverUrl = dto.getToldLocalHealUrl();
		// 脚本
		upload.mScriptUrl = dto.getScriptUrl();
		upload.mStatus = dto.getToldStatus();
		upload.mStoryID = dto.getId();
		// The control value comes from the stored row, so run uploads only when that stored value
		// is 2.
		upload.mControl = dto.getToldControl();
		upload.mEdit = dto.getToldEdit();

		return upload;
	}

	private void updateStoryStatus(String storyId, int status) {
		ContentValues values = new ContentValues();
		values.put("Status", status);
		// The status is written through updateIToldStatus for the last logged-in user.
		dbSpeak.updateIToldStatus(ILoginService.getIntance()
				.getLastUserId(), storyId + "", status);

	}

	private synchronized void createStoryVersionToserver(
			final MyUploadStoryDTO story, final String mId, long totleSize) {
		new Throwable().printStackTrace();

		final List<String> uploadList = TransferManager
				.getInstance(mContext).getUploadList();
		// Skips the request when the transfer manager's upload list already contains this id.
		if (uploadList != null && uploadList.contains(mId)) {
			return;
		}

		StoryCreateDTO createReq = new StoryCreateDTO();
		createReq.setAppId(AppSystem.getInstance().getAppId());
		createReq.setCategoryId(story.getCategoryId());
		// Every create request carries status "3" and client type 2.
		createReq.setStatus("3");
		createReq.setCategoryId(story.getCategoryId());
		createReq.setClientType(2);

		createReq.setMediaType(story.getMediaType());
		createReq.setName(story.getName());

		if (!TextUtils.isEmpty(story.getMediaUrl())) {
			createReq.setMediaUrl(story.getMediaUrl());
		}

		createReq.setCreatorId(story.getCreatorId());
		createReq.setSeconds(story.getSeconds());

		createReq.setCoverUrl(story.getCoverUrl());
		createReq.setHtml(story.getHtml());

		if (!TextUtils.isEmpty(story.getMediaFileName())) {
			createReq.setMediaFileName(getMediaFileName(
					story.getMediaFileName(), story.getMediaType()));
		}

		createReq.setSeriesId(story.getSeriesId());

		createReq.setMediaFileSize(totleSize);
		CreateStoryAPI api = new CreateStoryAPI(createReq);
		BBStoryHttpResponseHandler responseHandler = new BBStoryHttpResponseHandler(
				api, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						// On failure, category info is cleared in both tables, the story is reset
						// to status 0 and status 8 is reported.
						if (response == null || !response.getStatus()) {

							dbSpeak.clearStoryCategoryInfo(ILoginService
									.getIntance().getLastUserId(), story.getId());

							dbStory.clearStoryCategoryInfo(ILoginService
									.getIntance().getLastUserId(), story.getId());

							updateStoryStatus(story.getId(), 0);

							if (listener != null) {
								listener.updateStatus(mId, 8, 0, 0);
							}

							return;
						}

						CreateStoryAPI.CreateStoryResponse responseMine = (CreateStoryAPI.CreateStoryResponse) response;
						String storyId = responseMine.getStoryId();
						
						// Records the server-assigned id against the local story, then reports
						// status 7.
						dbSpeak.uploadStorySucess(story.getId(), storyId,
								story.getName(), story.getHtml(),
								story.getCategoryId(), story.getCategoryName());

						if (listener != null) {
							listener.updateStatus(mId, 7, 0, 0);
						}

						String localUrl = story.getToldLocalAdudioUrl();
						if (!TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							// deleteOnExit only removes the local media file when the JVM exits,
							// not now.
							file.deleteOnExit();
						}
						// Adds the server-assigned id to the shared upload list.
						uploadList.add(storyId);
					}
				});

		BBStoryRestClient.execute(api);
	}

	private synchronized void createStoryVersionToserverForAPP(
			final MyUploadStoryDTO story, final String mId, long totleSize) {
		new Throwable().printStackTrace();

		final List<String> uploadList = TransferManager
				.getInstance(mContext).getUploadList();
		if (uploadList != null && uploadList.contains(mId)) {
			return;
		}

		CreateStoryReqDTO createReq = new CreateStoryReqDTO();
		createReq.setAppId(AppSystem.getInstance().getAppId());
		createReq.setCoverUrl(story.getCoverUrl());
		createReq.setHtml(story.getHtml());
		createReq.setIdentity(story.getIdentity());
		// The request is marked anonymous whenever no user is logged in.
		createReq.setIsAnonymousUser(!ILoginService.getIntance().isUserLogin());

		if (!TextUtils.isEmpty(story.getMediaFileName())) {
			createReq.setMediaFileName(getMediaFileName(
					story.getMediaFileName(), story.getMediaType()));
		}

		createReq.setMediaFileSize(totleSize);
		createReq.setMediaType(story.getMediaType());
		if (!TextUtils.isEmpty(story.getMediaUrl())) {
			createReq.setMediaUrl(story.getMediaUrl());
		}
		createReq.setName(story.getName());
		createReq.setNewsPartId(story.getNewsPartId());
		createReq.setNewsPartParentId(story.getNewsPartParentId());
		createReq.setNewsPartType(story.getNewsPartType());
		createReq.setOrgId(story.getOrgId());
		createReq.setParamUrl(story.getParamUrl());
		createReq.setSeconds(story.getSeconds());

		createReq.setUserId(ILoginService.getIntance().getLoginUserId());
		createReq.setUserName(UserManager.getInstance().getUserInfo()
				.getmNickName());

		CreateStoryForAppAPI api = new CreateStoryForAppAPI(createReq);
		BBStoryHttpResponseHandler responseHandler = new BBStoryHttpResponseHandler(
				api, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {

						// On success the pending row is deleted outright, status 7 is reported,
						// and the local story id is added to the upload list. On failure the
						// status is reset to 0 and status 8 is reported.
						if (response != null && response.getStatus()) {
							Log.i("JHUpload", "111111111111");
							dbSpeak.deleteUnUploadSpeakStory(ILoginService
									.getIntance().getLastUserId(), story
									.getId());
							if (listener != null) {
								Log.i("JHUpload", "2222222222");
								listener.updateStatus(mId, 7, 0, 0);
							}

							String localUrl = story.getToldLocalAdudioUrl();
							if (!TextUtils.isEmpty(localUrl)) {
								File file = new File(localUrl);
								file.deleteOnExit();
							}

							uploadList.add(story.getId());

						} else {
							updateStoryStatus(story.getId(), 0);
							if (listener != null) {
								listener.updateStatus(mId, 8, 0, 0);
							}
						}

					}
				});
		BBStoryRestClient.execute(api);
	}

	private synchronized void updateStoryToServer(final MyUploadStoryDTO story,
			long totleSize) {

		StoryUpdateDTO storyUpdate = new StoryUpdateDTO();
		storyUpdate.setAppId(AppSystem.getInstance().getAppId());
		// The local story id is sent as the server id, because an edited story already exists
		// there.
		storyUpdate.setStoryId(story.getId());
		storyUpdate.setMediaUrl(story.getMediaUrl());
		storyUpdate.setName(story.getName());
		storyUpdate.setCoverUrl(story.getCoverUrl());
		storyUpdate.setSecond(story.getSeconds());
		storyUpdate.setHtml(story.getHtml());
		storyUpdate.setCategoryId(story.getCategoryId());
		storyUpdate.setMediaFileSize(totleSize);
		storyUpdate.setClientType(2);

		UpdateStoryAPI api = new UpdateStoryAPI(storyUpdate);

		BBStoryHttpResponseHandler responseHandler = new BBStoryHttpResponseHandler(
				api, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {

						if (response != null && response.getStatus()) {
							// On success the status is set to 7, and the same id is recorded as
							// both the local and the server story id.
							updateStoryStatus(story.getId(), 7);

							dbSpeak.uploadStorySucess(story.getId(),
									story.getId(), story.getName(),
									story.getHtml(), story.getCategoryId(),
									story.getCategoryName());
							if (listener != null) {
								listener.updateStatus(story.getId(), 7, 0, 0);
							}

							String localUrl = story.getToldLocalAdudioUrl();
							if (!TextUtils.isEmpty(localUrl)) {
								File file = new File(localUrl);
								file.deleteOnExit();
							}

						} else {

							// Failure handling matches the create path: category info is cleared,
							// the status is reset to 0 and status 8 is reported.
							dbSpeak.clearStoryCategoryInfo(ILoginService
									.getIntance().getLastUserId(), story.getId());

							dbStory.clearStoryCategoryInfo(ILoginService
									.getIntance().getLastUserId(), story.getId());

							updateStoryStatus(story.getId(), 0);

							if (listener != null) {
								listener.updateStatus("" + story.getId(), 8, 0, 0);
							}
						}
					}
				});
		BBStoryRestClient.execute(api);
	}

	/**
	 * Replaces the single static listener used by every instance of this class.
	 */
	public static void setListener(UploadListener listener) {
		UploadStoryThread.listener = listener;
	}
}
