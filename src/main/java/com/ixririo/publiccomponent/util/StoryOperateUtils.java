/*
 * Static helpers that carry out a user's actions on stories and copy that user's local records to
 * the server. The actions are download, like, collect, uncollect, playlist adds, listen statistics
 * and upload. Download, like, collect and uncollect change the local database and send a review
 * request through the oprateStory chain, which wraps each story id and action code in a
 * StoryReviewDTO and executes one UserReviewStoryAPI. Callers learn the outcome through
 * StoryActionCallback with a StoryOperateType tag, often before the server has answered. Local
 * rows are keyed by ILoginService's last user id. The two portInfo2NewUser methods run on new
 * threads, read rows stored under an earlier id and resend them.
 */
package com.ixririo.publiccomponent.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.comment.net.BeginListenAPI;
import com.ixririo.publiccomponent.comment.net.EndListenAPI;
import com.ixririo.publiccomponent.db.BBSDatabase;
import com.ixririo.publiccomponent.db.MyCollectStorysDBService;
import com.ixririo.publiccomponent.db.MyCustomStorysDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.db.MyRecentPlayStorysDSBService;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.AppendStoryEntriesToList;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.publiccomponent.entity.PlaylistEntryDTO;
import com.ixririo.publiccomponent.entity.StoryCreateDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.entity.StoryReviewDTO;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.filetransfer.DownloadManager;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.filetransfer.TransferManager;
import com.ixririo.publiccomponent.netapi.AddListenHistoryAPI;
import com.ixririo.publiccomponent.netapi.AddStoryToExtPlayListAPI;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netapi.CreateStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.usermanage.UserReviewStoryAPI;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryOperateUtils {

	/**
	 * Action codes for statisticStoryPlay; each one picks which statistics API is built.
	 */
	public static final int STATISTIC_ACTION_ADD_HISTERAY = 0;
	public static final int STATISTIC_ACTION_BEGIN_LISTEN = 1;
	public static final int STATISTIC_ACTION_END_LISTEN = 2;

	/**
	 * 下载故事
	 */
	public static void downloadStory(final Context context,
			DownloadStoryDTO downloadStory, int downloadCount,
			StoryActionCallback callback) {

		// A missing DTO or an empty media URL ends the call before any download record is touched,
		// and the callback gets false.
		if (downloadStory == null
				|| TextUtils.isEmpty(downloadStory.getMediaUrl())) {
			Toast.makeText(context, R.string.download_url_empty,
					Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.actionFinish(false,
						StoryOperateType.download);
			}
			return;
		}

		// Clears any earlier download record for this story id. This runs before the space check,
		// so the record is cleared even when the method then returns for lack of space.
		DownloadManager.getInstance()
				.removeDowloadInfo(downloadStory.getId());

		File SDCardRoot = Environment.getExternalStorageDirectory();
		// 检测存储空间（至少100MB）
		long availableBytes = Helpers
				.getAvailableBytes(SDCardRoot);
		// Unlike the empty-URL case, this return does not notify the callback.
		if (availableBytes < 104857600L) {
			Toast.makeText(context, R.string.download_no_memory,
					Toast.LENGTH_SHORT).show();
			return;
		}

		TransferManager dlManager = TransferManager
				.getInstance(context);

		// Audio is the default server type. Only a media type equal to StoryUtil.MediaType.video's
		// value switches to videoDownload.
		TransferManager.Request dowload = new TransferManager.Request(downloadStory);
		FileServicerType serverType = FileServicerType.audio;
		if (downloadStory.getMediaType() == StoryUtil.MediaType.video.value()) {
			serverType = FileServicerType.videoDownload;
		}
		// enqueue returns a non-negative id when the request is queued. The negative values -1, -2
		// and -3 each get their own toast and report false to the callback.
		long dlId = dlManager.enqueue(dowload, serverType);
		if (dlId == -2L) {
			Toast.makeText(context, R.string.exist_in_download,
					Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.actionFinish(false,
						StoryOperateType.download);
			}
		} else if (dlId == -3L) {
			Toast.makeText(context, R.string.download_completed,
					Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.actionFinish(false,
						StoryOperateType.download);
			}
		} else if (dlId == -1L) {
			Toast.makeText(context, R.string.added_load_list_failed,
					Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.actionFinish(false,
						StoryOperateType.download);
			}
		} else {
			Toast.makeText(context, R.string.added_load_list,
					Toast.LENGTH_SHORT).show();
			// The stored download count is one more than the caller passed in; for example,
			// downloadCount 4 is saved as 5 for the current last user id.
			StoryDBService db = new StoryDBService(context);
			db.updateStoryDownloadStatus(downloadStory.getId(),
					ILoginService.getIntance().getLastUserId(),
					downloadCount + 1);
			if (callback != null) {
				callback.actionFinish(true,
						StoryOperateType.download);
			}
			// After a successful enqueue, sends review action code 5 for the story; its response
			// is ignored.
			oprateStory(
					downloadStory.getId(),
					5,
					new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(
								BasicResponse response,
								String displayErrMessage) {
						}
					});
		}
	}

	/**
	 * Works like downloadStory but without the callback, the download-count update or the review
	 * request. The result of enqueue is not checked.
	 */
	public static void downloadVideoStory(final Context context,
			final DownloadStoryDTO downloadStory,
			StoryActionCallback callback) {

		if (downloadStory == null
				|| TextUtils.isEmpty(downloadStory.getMediaUrl())) {
			Toast.makeText(context, R.string.download_url_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		DownloadManager.getInstance()
				.removeDowloadInfo(downloadStory.getId());

		File SDCardRoot = Environment.getExternalStorageDirectory();
		// 检测存储空间（至少100MB）
		long availableBytes = Helpers
				.getAvailableBytes(SDCardRoot);
		if (availableBytes < 104857600L) {
			Toast.makeText(context, R.string.download_no_memory,
					Toast.LENGTH_SHORT).show();
			return;
		}

		TransferManager dlManager = TransferManager
				.getInstance(context);

		TransferManager.Request dowload = new TransferManager.Request(downloadStory);
		// The server type is videoDownload whatever the media type, so the following check changes
		// nothing.
		FileServicerType serverType = FileServicerType.videoDownload;
		if (downloadStory.getMediaType() == StoryUtil.MediaType.video.value()) {
			serverType = FileServicerType.videoDownload;
		}
		dlManager.enqueue(dowload, serverType);
	}

	/**
	 * 点赞
	 * 
	 * @param storyId
	 *            故事id
	 * @param isLiked
	 *            是否已点赞
	 * @param likedCount
	 *            赞人数
	 */
	public static void likedStory(final Context context,
			final String storyId, boolean isLiked, final int likedCount,
			final StoryActionCallback callback) {
		// Like is optimistic: the local row is set to liked with likedCount + 1 straight away.
		// Only a null response from the request reverts it to not liked with the original count.
		final StoryDBService db = new StoryDBService(context);
		if (!isLiked) {
			oprateStory(storyId, 0, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					// A null response reverts the row and passes false to the callback, which may
					// already have received true.
					if (response == null) {
						db.updateStoryPraiseStatus(storyId,
								ILoginService.getIntance().getLastUserId(),
								false, likedCount);
						if (callback != null) {
							callback.actionFinish(
									false, StoryOperateType.praise);
						}
					}
				}
			});
			db.updateStoryPraiseStatus(storyId,
					ILoginService.getIntance().getLastUserId(), true,
					likedCount + 1);
			// The success toast is shown only when a callback is given; the same holds for the
			// already-liked toast.
			if (callback != null) {
				callback.actionFinish(true, StoryOperateType.praise);
				Toast.makeText(context, R.string.like_success,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (callback != null) {
				callback.actionFinish(false, StoryOperateType.praise);
				Toast.makeText(context, R.string.liked, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 添加至播放列表
	 * 
	 * @param story
	 *            故事
	 */
	public static boolean addPlaylistStory(Context context,
			List<CategoryStoryResponseDTO> story,
			StoryActionCallback callback, boolean onlyUpload) {
		// ret is never changed, so the method always returns true and the callback always gets
		// true with StoryOperateType.none. This happens before the async playlist fetch finishes.
		boolean ret = true;
		MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(
				context);
		// With onlyUpload true the given stories are not inserted; the stored recent-play list is
		// still read and handed on.
		if (!onlyUpload) {
			db.insertMyRecentPlayStorys(ILoginService.getIntance()
					.getLastUserId(), story);
		}
		// Reads the current user's whole recent-play list for all media types, not just the
		// stories passed in, and gives it to PlayStoryAdd as the observer of the async playlist
		// fetch.
		List<MediaDTO> list = db.queryMyRecentPlayStorys(ILoginService.getIntance()
				.getLastUserId(), StoryUtil.MediaType.all);
		PlaylistGet.getPlaylistAsync(new PlayStoryAdd(list));
		if (callback != null) {
			callback.actionFinish(ret, StoryOperateType.none);
		}
		return ret;
	}

	/**
	 * Always returns true. The callback hears back only if the playlist fetch fails, through
	 * PlayStoryGet.
	 */
	public static boolean getPlaylistStory(StoryActionCallback callback) {
		boolean ret = true;
		PlaylistGet.getPlaylistAsync(new PlayStoryGet(callback));
		return ret;
	}

	/**
	 * 收藏故事
	 * 
	 * @param storyId
	 * @param isCollected
	 * @param callback
	 */
	public static void favoriteStory(final Context context,
			final String storyId, final boolean isCollected,
			final int collectCount, final StoryActionCallback callback) {
		// Collect follows the same optimistic pattern as likedStory. It also inserts or deletes a
		// row in the collect table, besides setting the collected flag and count on the story row.
		final MyCollectStorysDBService db = new MyCollectStorysDBService(
				context);
		final StoryDBService storyDB = new StoryDBService(context);
		if (!isCollected) {
			oprateStory(storyId, 3, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					// On a null response, the local collect row and the count are reverted. The
					// callback is then passed false, possibly after it already received true.
					if (response == null) {
						db.deleteMyCollectStory(ILoginService.getIntance()
								.getLastUserId(), storyId);
						storyDB.updateStoryCollectedStatus(storyId,
								ILoginService.getIntance().getLastUserId(),
								false, collectCount);
						if (callback != null) {
							callback.actionFinish(false,
									StoryOperateType.collect);
						}
					}
				}
			});
			// The local row and the count + 1 are written right after the request is started,
			// without waiting for its response.
			db.insertMyCollectStory(ILoginService.getIntance().getLastUserId(),
					storyId);
			storyDB.updateStoryCollectedStatus(storyId, ILoginService
					.getIntance().getLastUserId(), true, collectCount + 1);
			if (callback != null) {
				callback.actionFinish(true, StoryOperateType.collect);
				Toast.makeText(context, R.string.collect_success,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (callback != null) {
				callback.actionFinish(false, StoryOperateType.collect);
				Toast.makeText(context, R.string.collected,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 移除收藏
	 */
	public static void removeFavoriteStory(Activity activity,
			final StoryExpandDTO story, StoryActionCallback callback) {
		// Without user info nothing is deleted and no request is sent.
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo == null) {
			if (activity != null) {
				Toast.makeText(activity, R.string.get_userinfo_fail,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		MyCollectStorysDBService db = new MyCollectStorysDBService(
				activity);
		// The local collect row is removed before the server is asked. The callback gets true and
		// the success toast shows whatever the response is.
		db.deleteMyCollectStory(ILoginService.getIntance()
				.getLastUserId(), story.getId());
		oprateStory(story.getId(), 4, new BasicResponse.APIFinishCallback() {
			
			@Override
			public void onRemoteApiFinish(BasicResponse response,
					String displayErrMessage) {
				// A null response only decrements collectCount on the passed DTO; the deleted
				// database row is not restored.
				if (response == null) {
					story.setCollectCount(story.getCollectCount() - 1);
				}
			}
		});
		Toast.makeText(activity, R.string.uncollect_success,
				Toast.LENGTH_SHORT).show();
		if (callback != null) {
			callback.actionFinish(true, StoryOperateType.collect);
		}
	}

	/**
	 * 收藏/点赞 (非自定义跟单个故事操作)
	 * 
	 * @param storyVersionId
	 * @param action
	 */
	public static void oprateStory(final String storyVersionId,
			final int action) {
		// Default callback: shows the toast that getToastRes picks for the action and the response
		// status, or the failure toast when there is no response. It uses the application context,
		// so no caller context is needed.
		oprateStory(storyVersionId, action, new BasicResponse.APIFinishCallback() {

			@Override
			public void onRemoteApiFinish(BasicResponse response,
					String displayErrMessage) {
				if (response != null) {
					Toast.makeText(
							AppSystem.getInstance().getContext(),
							StoryOperateUtils.getToastRes(action,
									response.getStatus()),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							AppSystem.getInstance().getContext(),
							StoryOperateUtils.getToastRes(action, false),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 收藏/点赞 (非自定义跟单个故事操作)
	 * 
	 * @param storyVersionId
	 * @param action
	 * @param callback
	 */
	public static void oprateStory(final String storyVersionId,
			int action, BasicResponse.APIFinishCallback callback) {
		// Wraps one story id and action code in a one-element list, so single and batch operations
		// share the same request path.
		List<StoryReviewDTO> dto = new ArrayList<StoryReviewDTO>();
		dto.add(new StoryReviewDTO(storyVersionId, action));
		oprateStory(dto, callback);
	}

	/**
	 * Sends every StoryReviewDTO in the list as one UserReviewStoryAPI request, so a batch such as
	 * the one built in synMyCollect is a single call.
	 */
	public static void oprateStory(List<StoryReviewDTO> reviewStories,
			BasicResponse.APIFinishCallback callback) {
		UserReviewStoryAPI api = new UserReviewStoryAPI(
				reviewStories);
		new BBStoryHttpResponseHandler(
				api, callback);
		BBStoryRestClient.execute(api);
	}

	/**
	 * Maps an action code and outcome to a string resource. For example, getToastRes(4, false)
	 * gives uncollect_failed, and getToastRes(5, true) falls to the default branch and gives
	 * operate_success.
	 */
	public static int getToastRes(int type, boolean sucess) {
		int resid;
		switch (type) {
		case 3:
			if (sucess) {
				resid = R.string.collect_success;
			} else {
				resid = R.string.collect_failed;
			}
			break;
		case 4:
			if (sucess) {
				resid = R.string.uncollect_success;
			} else {
				resid = R.string.uncollect_failed;
			}
			break;
		case 0:
			if (sucess) {
				resid = R.string.like_success;
			} else {
				resid = R.string.like_failed;
			}
			break;
		case 1:
			if (sucess) {
				resid = R.string.report_success;
			} else {
				resid = R.string.report_failed;
			}
			break;
		default:
			if (sucess) {
				resid = R.string.operate_success;
			} else {
				resid = R.string.operate_failed;
			}
			break;
		}
		return resid;
	}

	/**
	 * 故事统计
	 * 
	 * @param storyId
	 */
	public static void statisticStoryPlay(String storyId, int action,
			long beginTime, int seconds, int playPostion) {
		// An empty story id sends nothing.
		if (TextUtils.isEmpty(storyId)) {
			return;
		}
		String appId = AppSystem.getInstance().getAppId();
		String userId = null;
		if (UserManager.getInstance().getUserInfo() != null) {
			// userId stays null when no user info is loaded, and the API is built with that null.
			userId = UserManager.getInstance().getUserInfo().getmID();
		}
		// Formats the start time as a JSON date string with a fixed +0800 offset; beginTime 1000
		// gives "/Date(1000+0800)/". BeginListenAPI does not use it.
		String bTime = "/Date(" + beginTime + "+0800)/";
		BBStoryServerAPI api = null;
		switch (action) {
		case STATISTIC_ACTION_ADD_HISTERAY:
			api = new AddListenHistoryAPI(appId,
					bTime,
					userId, seconds, playPostion, storyId);
			break;
		case STATISTIC_ACTION_BEGIN_LISTEN:
			api = new BeginListenAPI(appId, storyId,
					userId);
			break;
		case STATISTIC_ACTION_END_LISTEN:
			api = new EndListenAPI(appId,
					bTime,
					userId, seconds, playPostion, storyId);
			break;
		default:
			break;
		}

		BBStoryRestClient.execute(api);
	}

	public static void uploadStory(Context context, DownloadStoryDTO story) {
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo == null) {
			if (context != null) {
				Toast.makeText(context, R.string.get_userinfo_fail,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Upload needs user info loaded. The request is tied to ILoginService's last user id, not
		// to the UserInfo just read.
		TransferManager.UploadRequest uploadRequest = new TransferManager.UploadRequest(story,
				ILoginService.getIntance().getLastUserId());
		TransferManager.getInstance(context).enqueueUpload(
				uploadRequest);
	}

	/**
	 * 迁移匿名收藏，播放列表，同步至服务器
	 * 
	 * @param origUser
	 * @param newUser
	 */
	public static void portInfo2NewUser(final String origUser,
			final String newUser, final List<BBSDatabase.DBObserver> observers) {
		// Runs on a new thread in the order favourites, then playlist, then observers. The
		// observers are notified once those steps return, which may be before their network
		// requests finish.
		new Thread(new Runnable() {
			Context context = AppSystem.getInstance().getContext();
			StoryDBService db = new StoryDBService(context);

			@Override
			public void run() {
				// Gives this worker thread a Looper before it calls code that may need one on the
				// calling thread.
				Looper.prepare();
				portFav2NewUser(origUser, newUser);
				portPlayList2NewUser(origUser, newUser);
				portPraised2NewUser(origUser, newUser);
				if (observers != null) {
					for (BBSDatabase.DBObserver observer : observers) {
						if (observer != null) {
							observer.onChange();
						}
					}
				}
			}

			// 迁移收藏
			private void portFav2NewUser(String anonyUser, String newUser) {
				// favoriteStory writes under ILoginService's last user id, not under newUser.
				MyCollectStorysDBService dbService = new MyCollectStorysDBService(
						context);
				List<MediaDTO> list = dbService.queryMyCollectStorys(
						anonyUser, StoryUtil.MediaType.all);
				for (final MediaDTO s : list) {
					// Passes each story's own collected flag. A story already marked collected
					// goes to favoriteStory's else branch, which does nothing because the callback
					// is null, so only uncollected rows are re-sent.
					favoriteStory(context, s.getId(), s.isHasCollected(),
							s.getCollectCount(), null);
				}
			}

			// 迁移播放列表
			private void portPlayList2NewUser(String anonyUser, String newUser) {
				MyRecentPlayStorysDSBService dbDsbService = new MyRecentPlayStorysDSBService(
						context);
				List<CategoryStoryResponseDTO> list = dbDsbService
						.queryMyRecentPlayStorys(anonyUser);
				// onlyUpload is false, so the old user's recent-play rows are inserted again under
				// the current last user id before the playlist fetch.
				addPlaylistStory(context, list, null, false);
			}

			private void portPraised2NewUser(String anonyUser, String newUser) {
			}
		}).start();
	}

	/**
	 * 同步最近播放、收藏及自定义播放列表至服务器
	 * 
	 * @param origUser
	 * @param newUser
	 */
	public static void portInfo2NewUser(final String origUser,
			final String newUser) {
		// Resends recent plays, then collections, then offline custom playlists, all from a new
		// thread. Unlike the three-argument overload, it notifies no observers and writes no local
		// rows here.
		new Thread(new Runnable() {
			Context context = AppSystem.getInstance().getContext();
			StoryDBService db = new StoryDBService(context);

			@Override
			public void run() {
				Looper.prepare();
				synMyRecentPlay(origUser, newUser);
				synMyCollect(origUser, newUser);
				synOffLinExtPlayLists();
			}

			// Builds a create request for each speak story not yet uploaded and stops the whole
			// loop at the first moment the network is unavailable. Each response only logs its
			// error message.
			private void synMySpeak(String oldUserId, String newUserId) {
				MySpeakStorysDBService dbSpeak = new MySpeakStorysDBService(
						context);
				List<MyUploadStoryDTO> dtos = dbSpeak
						.queryUnUploadSpeakStorys(oldUserId);
				if (dtos != null && dtos.size() > 0) {
					for (MyUploadStoryDTO dto : dtos) {
						boolean network = NetworkUtils
								.isNetworkAvaliable(context);
						if (!network) {
							return;
						}
						StoryCreateDTO storyCreateDTO = new StoryCreateDTO();
						storyCreateDTO.setMediaUrl(dto.getMediaUrl());
						storyCreateDTO.setSeconds(dto.getSeconds());
						storyCreateDTO
								.setClientType(2);
						storyCreateDTO.setName(dto.getName());
						storyCreateDTO.setCategoryId(dto.getCategoryId());
						storyCreateDTO.setMediaType(0);
						storyCreateDTO.setAppId(AppSystem.getInstance()
								.getAppId());
						storyCreateDTO.setStatus("1");
						storyCreateDTO.setMediaUrl(dto.getMediaUrl());
						storyCreateDTO.setCreatorId(dto.getCreatorId());
						storyCreateDTO.setHtml(dto.getHtml());
						storyCreateDTO.setSeriesId(dto.getSeriesId());
						CreateStoryAPI createStoryAPI = new CreateStoryAPI(
								storyCreateDTO);
						new BBStoryHttpResponseHandler(
								createStoryAPI, new BasicResponse.APIFinishCallback() {

									@Override
									public void onRemoteApiFinish(
											BasicResponse response,
											String displayErrMessage) {
										LogUtils.getInst()
												.logI("Sys",
														displayErrMessage == null ? ""
																: displayErrMessage);
									}
								});
						BBStoryRestClient.execute(createStoryAPI);
					}
				}
			}

			// Replays each recent-play story of oldUserId as a begin-listen event under newUserId,
			// ignoring every response.
			private void synMyRecentPlay(String oldUserId, String newUserId) {
				MyRecentPlayStorysDSBService dbPlay = new MyRecentPlayStorysDSBService(
						context);
				List<CategoryStoryResponseDTO> dtos = dbPlay
						.queryMyRecentPlayStorys(oldUserId);
				if (dtos != null && dtos.size() > 0) {
					for (CategoryStoryResponseDTO dto : dtos) {
						BeginListenAPI beginListenAPI = new BeginListenAPI(
								AppSystem.getInstance().getAppId(), dto.getId(),
								newUserId);
						new BBStoryHttpResponseHandler(
								beginListenAPI, new BasicResponse.APIFinishCallback() {

									@Override
									public void onRemoteApiFinish(
											BasicResponse response,
											String displayErrMessage) {
									}
								});
						BBStoryRestClient.execute(beginListenAPI);
					}
				}
			}

			// Collects every collected story of oldUserId into review DTOs with type 3 and the app
			// id. It sends them in one batch with a null callback.
			private void synMyCollect(String oldUserId, String newUserId) {
				MyCollectStorysDBService db = new MyCollectStorysDBService(
						context);
				List<MediaDTO> dtos = db.queryMyCollectStorys(oldUserId,
						StoryUtil.MediaType.all);
				if (dtos != null && dtos.size() > 0) {
					List<StoryReviewDTO> reDtos = new ArrayList<StoryReviewDTO>();
					for (MediaDTO dto : dtos) {
						StoryReviewDTO reDto = new StoryReviewDTO();
						reDto.setAppId(AppSystem.getInstance().getAppId());
						reDto.setStoryId(dto.getId());
						reDto.setType(3);
						reDtos.add(reDto);
					}
					oprateStory(reDtos, null);
				}
			}
		}).start();
	}

	/**
	 * Re-sends collect action 3 only when the current user still has a local collect row for the
	 * story; the response is ignored.
	 */
	public static void favoriateStoryToServer(StoryExpandDTO story) {
		Context context = AppSystem.getInstance().getContext();
		MyCollectStorysDBService db = new MyCollectStorysDBService(context);
		StoryExpandDTO dto = db.queryMyCollectStory(ILoginService
				.getIntance().getLastUserId(), story.getId());
		if (dto != null) {
			StoryOperateUtils.oprateStory(story.getId(),
					3,
					new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(
								BasicResponse response,
								String displayErrMessage) {
						}
					});
		}
	}

	/**
	 * Needs user info loaded. It uploads only if the story is already in the current user's local
	 * recent-play list, and uses onlyUpload so the row is not inserted again.
	 */
	public static void addPlaylistStoryToServer(CategoryStoryResponseDTO story) {
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		Context context = AppSystem.getInstance().getContext();
		if (userInfo == null) {
			if (context != null) {
				Toast.makeText(context, R.string.get_userinfo_fail,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(
				context);
		List<CategoryStoryResponseDTO> list = new ArrayList<CategoryStoryResponseDTO>();
		list.add(story);
		CategoryStoryResponseDTO dto = db.queryMyRecentPlayStory(
				ILoginService.getIntance().getLastUserId(), story.getId());
		if (dto != null) {
			addPlaylistStory(context, list, null, true);
		}
	}

	/***
	 * 同步自定义播放列表
	 */
	public static void synOffLinExtPlayLists() {
		// Does nothing when the network is unavailable. Otherwise it first creates on the server
		// the custom playlists not yet uploaded, then appends the stored entries to the playlists
		// already uploaded.
		Context context = AppSystem.getInstance().getContext();
		boolean network = NetworkUtils.isNetworkAvaliable(context);
		if (network) {
			String userId = ILoginService.getIntance().getLastUserId();
			String appId = AppSystem.getInstance().getAppId();
			MyDbService dbService = new MyDbService(context);
			MyCustomStorysDBService db = new MyCustomStorysDBService(
					context);

			List<ExtPlayList> exts = dbService.getUnUploadCustomTypes(userId);
			if (exts != null && exts.size() > 0) {
				for (ExtPlayList ext : exts) {
					List<UpdateStoryEntity> entities = dbService
							.getUpdateStoryEntities(userId, ext.getId());
					// The API object is final so the callback can read the local playlist id it
					// was built with.
					final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(
							appId, ext.getName(), ext.getId(), entities);
					new BBStoryHttpResponseHandler(
							api, new BasicResponse.APIFinishCallback() {

								@Override
								public void onRemoteApiFinish(
										BasicResponse response,
										String displayErrMessage) {
									if (response != null) {
										CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
										// On success, the local playlist id is replaced by the
										// server's id in both the type table, marked with status
										// 1, and the story rows. Later syncs then address the
										// server's playlist.
										if (resp.getStatus()) {
											// 用服务器返回的列表id替换本地列表id
											dbService.updateMyStoryType(userId,
													api.getOldPlayListId(),
													resp.getPlayId(),
													1);
											db.updateStoryPlayListId(userId,
													api.getOldPlayListId(),
													resp.getPlayId());
										}
									}
								}
							});

					BBStoryRestClient.execute(api);
				}
			}
			List<ExtPlayList> uploadExts = dbService
					.getUploadedCustomTypes(userId);
			if (uploadExts != null && uploadExts.size() > 0) {
				for (ExtPlayList ext : uploadExts) {
					List<UpdateStoryEntity> entities = dbService
							.getUpdateStoryEntities(userId, ext.getId());
					// Playlists with no stored entries send nothing.
					if (entities != null && entities.size() > 0) {
						List<AppendStoryEntriesToList> entriesToLists = new ArrayList<AppendStoryEntriesToList>();
						for (UpdateStoryEntity updateStoryEntity : entities) {
							AppendStoryEntriesToList entriesToList = new AppendStoryEntriesToList();
							entriesToList.setOrder(updateStoryEntity.getOrder());
							entriesToList.setStoryId(updateStoryEntity
									.getStoryId());
							entriesToLists.add(entriesToList);
						}
						final AddStoryToExtPlayListAPI api = new AddStoryToExtPlayListAPI(
								AppSystem.getInstance().getAppId(),
								ext.getId(), entriesToLists);
						new BBStoryHttpResponseHandler(
								api, new BasicResponse.APIFinishCallback() {

									@Override
									public void onRemoteApiFinish(
											BasicResponse response,
											String displayErrMessage) {
										// Only a successful status marks the sent stories as
										// uploaded. A null or failed response leaves them
										// unmarked, so they are collected again on the next sync.
										if (response != null
												&& response.getStatus()) {
											db.updateStorysUploadStatus(userId,
													api.getPlayList(), true);
										}
									}
								});
						BBStoryRestClient.execute(api);
					}
				}
			}

		}
	}

	/**
	 * Playlist observer that reports to the callback only on failure. onResult(true, id) leaves
	 * the callback untouched.
	 */
	public static class PlayStoryGet implements PlaylistGet.PlaylistObserver {
		private StoryActionCallback mCallback;

		public PlayStoryGet(StoryActionCallback callback) {
			mCallback = callback;
		}

		@Override
		public void onResult(boolean ret, String playlistId) {
			if (!ret && mCallback != null) {
				mCallback.actionFinish(ret, StoryOperateType.none);
			}
		}
	}

	/**
	 * Playlist observer holding a story list; it acts only when ret is true and a list was given.
	 */
	public static class PlayStoryDel implements PlaylistGet.PlaylistObserver {
		private List<StoryExpandDTO> mlist;

		public PlayStoryDel(List<StoryExpandDTO> l) {
			mlist = l;
		}

		@Override
		public void onResult(boolean ret, String playlistId) {
			if (ret && mlist != null) {
				List<String> list = new ArrayList<String>();
				for (StoryExpandDTO s : mlist) {
					list.add(s.getId());
				}
			}
		}
	}

	/**
	 * Observer used by addPlaylistStory, holding the recent-play list read there. It acts only
	 * when ret is true and that list is not null.
	 */
	public static class PlayStoryAdd implements PlaylistGet.PlaylistObserver {
		private List<MediaDTO> mlist;

		public PlayStoryAdd(List<MediaDTO> l) {
			mlist = l;
		}

		@Override
		public void onResult(boolean ret, String playlistId) {
			if (ret && mlist != null) {
				List<PlaylistEntryDTO> list = new ArrayList<PlaylistEntryDTO>();
				for (MediaDTO s : mlist) {
					list.add(new PlaylistEntryDTO(s.getId(), 0d));
				}
			}
		}
	}

	/**
	 * result is true when the action took effect locally or was queued. type names the action;
	 * playlist helpers pass none.
	 */
	public static interface StoryActionCallback {
		void actionFinish(boolean result, StoryOperateType type);
	}

	public enum StoryOperateType {
		download, collect, praise, none,
	}

}
