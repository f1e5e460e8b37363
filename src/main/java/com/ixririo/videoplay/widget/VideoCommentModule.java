/*
 * Drives the comment panel of one story inside a supplied layout. It shows comments cached in a
 * local database first, loads pages of 20 from the server on pull-to-refresh, and posts new
 * top-level comments. Each StoryComment in mComments is flattened by getCommentShowDto into one
 * comment row plus one row per reply, and these rows fill showDTOs, the list bound to the adapter.
 * Two maps keyed by comment id keep the latest comment and its rows, so refreshCommentAdapter can
 * rebuild the list without recomputing it. A delayed Handler message closes the refresh spinner if
 * a request does not answer within ten seconds.
 */
package com.ixririo.videoplay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.dialog.IDialog;
import com.ixririo.publiccomponent.comment.entity.CommentReply;
import com.ixririo.publiccomponent.comment.entity.CommentShwoDTO;
import com.ixririo.publiccomponent.comment.entity.StoryComment;
import com.ixririo.publiccomponent.comment.net.CreateCommentAPI;
import com.ixririo.publiccomponent.db.CommentDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.netapi.GetStoryCommentListAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.ExpressionStorage;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.video.Utils;
import com.ixririo.videoplay.adapter.VideoCommentAdapter;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own refresh listener: pulling down runs a full reload (type 0) and pulling up
 * appends older comments (type 2).
 */
public class VideoCommentModule implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private Context mContext;
	private View mRootView;

	/** 跳入评论用到的ID */
	private String mStoryId;

	/** ListView刷新控件 */
	private RefreshableListView mListViewControl;
	/** ListView控件 */
	private ListView commentListView;

	/**
	 * Shown only while showDTOs is empty; checkNoComment toggles it after every rebuild.
	 */
	private TextView mNoComment;
	/** 评论数据 */
	private List<StoryComment> mComments;
	/** 显示使用的数据DTO */
	private List<CommentShwoDTO> showDTOs;
	/** 评论ID与评论列表map */
	private HashMap<String, StoryComment> commentHashMap = new HashMap<String, StoryComment>();
	/** 评论ID与显示列表map */
	private HashMap<String, List<CommentShwoDTO>> showDtosHashMap = new HashMap<String, List<CommentShwoDTO>>();

	/** 数据库服务 */
	private CommentDBService dbService;

	private VideoCommentSendView sendView;

	/** 头像显示大小 */
	private int iconSize = 0;
	/** 是否有更多评论 */
	private boolean hasMore = true;

	/**
	 * Built once around showDTOs. Every rebuild clears and refills that same list in place and
	 * then notifies this adapter.
	 */
	private VideoCommentAdapter commentAdapter;

	/** 定义消息类型--定时器消息 */
	private final static int MSG_WHAT = 0;

	/** 定义延迟毫秒数 */
	private final static int MSG_DELAY = 10000;

	/**
	 * Optional. When it is null, a comment is posted without any loading indicator.
	 */
	private IDialog mIDialog;

	/** 评论类型枚举值 */
	private enum MsgSendType {
		/**
		 * The send callback acts only on comment, and every assignment in this class sets comment.
		 */
		comment, commentReply, replyReply
	}

	private MsgSendType msgSendType = MsgSendType.comment;

	/** 定时器 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_WHAT is posted with a 10000 ms delay when a load starts and removed when the
			// response arrives. This therefore runs only when no answer came within ten seconds,
			// and it just stops the spinner.
			if (mListViewControl != null) {
				mListViewControl.onRefreshComplete();
			}
		}
	};

	/**
	 * The fields are assigned before initCommentModule because that method reads mStoryId and
	 * mRootView.
	 */
	public VideoCommentModule(Context context, String storyId, View vLayout) {
		this.mContext = context;
		this.mStoryId = storyId;
		this.mRootView = vLayout;
		
		initCommentModule();
	}
	
	public void setIDialog(IDialog dialog){
		this.mIDialog = dialog;
	}

	/**
	 * Only dbService is created when the id is empty. Views, lists and the adapter stay null, and
	 * setStoryId checks for that null mComments to run this setup later.
	 */
	private void initCommentModule() {
		// 数据库操作对象初始化
		dbService = new CommentDBService(mContext);

		if (!TextUtils.isEmpty(mStoryId)) {

			mListViewControl = (RefreshableListView) findViewById(R.id.comment_refresh_listview);
			mListViewControl
					.setMode(PullToRefreshBase.Mode.BOTH);
			mListViewControl.setOnRefreshListener(this);
			mListViewControl.setShowIndicator(false);

			commentListView = mListViewControl.getRefreshableView();

			mNoComment = (TextView) findViewById(R.id.tv_no_comment);

			// 初始化评论列表
			mComments = new ArrayList<StoryComment>();
			showDTOs = new ArrayList<CommentShwoDTO>();
			commentAdapter = new VideoCommentAdapter(mContext, showDTOs);
			commentListView.setAdapter(commentAdapter);

			// 发送框管理类
			sendView = (VideoCommentSendView) findViewById(R.id.comment_sendview);
			sendView.setCommentSend(new VideoCommentSendView.VideoCommentSend() {
				@Override
				public void send(String content) {
					// Any other send type is ignored, so only top-level comments are ever posted
					// from the send view.
					if (msgSendType == MsgSendType.comment) {
						commitCommentToService(content);
					}
				}
			});
			// The pixel size is truncated to int and used as both the width and the height of the
			// avatar thumbnail URLs.
			iconSize = (int) getResources().getDimension(
					R.dimen.comment_head_size);

			// 评论列表点击处理
			initItemClick();

			// 先从数据库中取数据显示，并且取从后台取新数据
			loadCacheDate();
			// The server is queried at startup only when the cache is empty. Cached comments stay
			// on screen until the user pulls to refresh.
			if (mComments.size() == 0) {
				loadCommentFromService(0);
			}
		}
	}
	
	public void setSendViewVisible(boolean isVisible) {
		sendView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * @Title: findViewById
	 * @Description: 节点管理，提高可阅读性
	 * @param id
	 * @return View
	 */
	private View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * @Title: getString
	 * @param id
	 * @return String
	 */
	private String getString(int id) {
		return mContext.getString(id);
	}

	public String getStoryId() {
		return mStoryId;
	}

	/**
	 * Reloads the cache and then does a full type 0 reload from the server for the new id.
	 * If the module was built without an id, it is set up for the new id instead.
	 */
	public void setStoryId(String storyId) {
		mStoryId = storyId;
		if (mComments == null) {
			initCommentModule();
			return;
		}
		loadCacheDate();
		loadCommentFromService(0);
	}

	/**
	 * 评论列表点击处理
	 * 
	 */
	private void initItemClick() {

	}

	/**
	 * 判断是否是本人的评论或评论回复
	 * 
	 * @param obj
	 * @return
	 */
	protected boolean checkUserInfo(Object obj) {
		boolean isCurrent = false;
		CommentShwoDTO comment = new CommentShwoDTO();
		CommentReply commentReply = new CommentReply();
		if (obj instanceof CommentShwoDTO) {
			comment = (CommentShwoDTO) obj;
			// Info type 0 marks a top-level comment row and any other value marks a reply row, so
			// a different user id is compared to the last logged-in user.
			if (comment.getInfoType() == 0) {
				isCurrent = comment.getCommentUserId().equals(
						ILoginService.getIntance().getLastUserId());
			} else {
				isCurrent = comment.getReplyUserId().equals(
						ILoginService.getIntance().getLastUserId());
			}
		} else if (obj instanceof CommentReply) {
			commentReply = (CommentReply) obj;
			isCurrent = commentReply.getUserId().equals(
					ILoginService.getIntance().getLastUserId());
		}
		return isCurrent;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Returns the send box to its default state of a top-level comment with empty text.
	 */
	private void clearTextInfo() {
		msgSendType = MsgSendType.comment;
		sendView.clearEditText();
	}

	/**
	 * 加载本地评论数据
	 * 
	 */
	private void loadCacheDate() {
		// The list is cleared first, so the cache replaces the current contents instead of being
		// appended to them.
		mComments.clear();
		List<StoryComment> tmpCommentList = dbService.queryComments(mStoryId);
		if (tmpCommentList != null && tmpCommentList.size() > 0) {
			if (mListViewControl != null) {
				mListViewControl.setRefreshing();
			}
			for (StoryComment storyComment : tmpCommentList) {
				List<CommentReply> replyList = dbService
						.queryCommentReplys(storyComment.getCommentId(), 0);

				if (replyList != null && replyList.size() > 0) {
					storyComment.setReplyList(replyList);
				}

			}
			if (tmpCommentList != null && tmpCommentList.size() > 0) {
				mComments.addAll(tmpCommentList);
				organizeShowdata(mComments);
			}
			if (mListViewControl != null) {
				mListViewControl.onRefreshComplete();
			}
		}
		// An empty cache still goes through organizeShowdata, which clears old rows and shows the
		// no-comment label.
		if (mComments.size() == 0) {
			organizeShowdata(mComments);
		}
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: showToast
	 * @Description: Toast提示方法
	 * @param srtId
	 *            void
	 */
	private void showToast(int srtId) {
		Utils.showToast(mContext, srtId);
	}

	/**
	 * 加载评论数据
	 * 
	 * @param getDataType
	 *            取数据方式:0重新取代所有当前数据1取比当前数据时间更新的数据2取比当前数据更早的数据
	 */
	private void loadCommentFromService(final int getDataType) {
		// Offline: the spinner is closed right away and no request is sent.
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Utils.showToast(mContext, R.string.errcode_network_unavailable);
			if (mListViewControl != null) {
				mListViewControl.onRefreshComplete();
			}
		} else {
			// A pending timeout from an earlier load is removed first, so it cannot close this
			// load's spinner early.
			mHandler.removeMessages(MSG_WHAT);
			if (mListViewControl != null) {
				mListViewControl.setRefreshing();
				mHandler.sendEmptyMessageDelayed(MSG_WHAT, MSG_DELAY);
			}
			// 取新数据
			String commentId = null;
			if (getDataType == 1) {
				if (mComments.size() == 0) {
					commentId = null;
				} else {
					commentId = mComments.get(0).getCommentId();
				}
			} else if (getDataType == 2) {
				if (mComments.size() == 0) {
					commentId = null;
				} else {
					commentId = mComments.get(mComments.size() - 1)
							.getCommentId();
				}
			}

			// The page size is 20. The boolean argument is true only for type 1.
			GetStoryCommentListAPI getStoryCommentListAPI = new GetStoryCommentListAPI(
					getDataType, AppSystem.getInstance().getAppId(), mStoryId,
					20, commentId, getDataType == 1 ? true : false, true,
					Integer.MAX_VALUE);
			// The handler wraps the API object, and BBStoryRestClient.execute sends the request at
			// the end of this branch.
			new BBStoryHttpResponseHandler(
					getStoryCommentListAPI, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(
								BasicResponse baseResponse,
								String errMessage) {
							// The timeout is cancelled and the spinner closed before the result is
							// inspected, so failures also stop the spinner.
							mHandler.removeMessages(MSG_WHAT);
							if (mListViewControl != null) {
								mListViewControl.onRefreshComplete();
							}
							// On failure a toast is shown and the list, the cache and the maps
							// stay as they were.
							if (baseResponse == null
									|| !baseResponse.getStatus()) {
								showToast(R.string.comment_get_error);
							} else {
								GetStoryCommentListAPI.GetStoryCommentListResponse commentListData = (GetStoryCommentListAPI.GetStoryCommentListResponse) baseResponse;
								List<StoryComment> commentList = commentListData.getStoryCommentList();
								// A null list changes nothing, not even the displayed rows.
								if (commentList != null) {
									if (commentList.size() == 0) {
										// 没有获取到数据
										// 先清空数据
										if (getDataType == 0) {
											mComments.clear();
											dbService
													.deleteCommentsAndReplys(mStoryId);
										}
										if (getDataType != 0) {
											// 显示Toast
											// 3中情况需要显示不同的提示语句,与刷新当前数据不一样
											if (getDataType == 1) {
												showToast(R.string.comment_no_new);
											} else if (getDataType == 2) {
												showToast(R.string.comment_no_more);
											}
										}
									} else {
										// 有数据返回
										// 判断是否还有更多数据
										if (commentList.size() < 20) {
											hasMore = false;
										} else {
											hasMore = true;
										}
										// Type 0 replaces the list and rewrites the cache. Type 1
										// prepends and saves the whole list. Type 2 appends in
										// memory only, so older pages are not cached for
										// loadCacheDate.
										if (getDataType == 0) {
											mComments.clear();
											// 清楚所有当前的数据
											dbService
													.deleteCommentsAndReplys(mStoryId);
											// 设置评论列表数据
											mComments.addAll(commentList);
											// 数据存储到数据库
											saveCommentToDB();
										} else if (getDataType == 1) {
											mComments.addAll(0, commentList);
											// 数据存储到数据库
											saveCommentToDB();
										} else if (getDataType == 2) {
											mComments.addAll(commentList);
										}
									}
									// 组织数据用于显示
									organizeShowdata(mComments);
								}
							}
						}
					});

			BBStoryRestClient.execute(getStoryCommentListAPI);
		}
	}

	/**
	 * 存储评论及评论回复至数据库
	 */
	private void saveCommentToDB() {
		// All comments are written first. All their replies are then collected into one list and
		// written in a single call, both under the last user id.
		dbService.insertComments(ILoginService.getIntance().getLastUserId(), mComments);
		List<CommentReply> replyList = new ArrayList<CommentReply>();
		for (StoryComment storyComment : mComments) {
			List<CommentReply> tmpReplyList = storyComment.getReplyList();
			if (tmpReplyList != null && tmpReplyList.size() > 0) {
				replyList.addAll(tmpReplyList);
			}
		}
		dbService.insertCommentReplys(ILoginService.getIntance().getLastUserId(), replyList);
	}

	/**
	 * 提交评论到服务器
	 * 
	 * @param content
	 *            评论内容
	 */
	private void commitCommentToService(final String content) {
		// Offline posts show only a toast. No dialog is opened and the typed text is kept.
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			showToast(R.string.errcode_network_unavailable);
		}
		// 请求网络
		else {
			if(mIDialog != null){
				mIDialog.showLoading(getString(R.string.comment_sending));
			}
			// The author is taken from getLoginUserId, while the database writes in this class use
			// getLastUserId.
			CreateCommentAPI createCommentAPI = new CreateCommentAPI(
					AppSystem.getInstance().getAppId(), mStoryId, content,
					null, null, ILoginService.getIntance().getLoginUserId());
			new BBStoryHttpResponseHandler(
					createCommentAPI, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(
								BasicResponse baseResponse,
								String errMessage) {
							if (baseResponse == null
									|| !baseResponse.getStatus()) {
								// 提示评论上传失败
								showToast(R.string.comment_send_error);
							} else {
								// The new comment is built locally from the returned id and the
								// current user's profile instead of reloading the list, so it
								// appears at once.
								CreateCommentAPI.CreateCommentResponse replyResponse = (CreateCommentAPI.CreateCommentResponse) baseResponse;
								String commentId = replyResponse.getCommentId();
								StoryComment storyComment = new StoryComment();
								storyComment.setCommentContent(content);
								storyComment
										.setCommentContentStr(ExpressionStorage
												.getInstance()
												.parStringToSpannable(content,
														mContext));
								storyComment.setCommentId(commentId);
								// The time is written as "/Date(millis)/" (for example
								// "/Date(12345)/") and then parsed back with TimeUtils.parseTime
								// to produce the relative time text.
								StringBuffer str = new StringBuffer("/Date(");
								str.append(System.currentTimeMillis());
								str.append(")/");
								storyComment.setCommentTime(str.toString());
								storyComment.setCommentTimeStr(TimeUtils
										.getInterval(new Date(TimeUtils
												.parseTime(str.toString()))));
								storyComment.setReplyCount(0);
								storyComment.setStoryId(mStoryId);
								storyComment.setUserId(UserManager
										.getInstance().getUserInfo().getmID());
								storyComment.setUserName(UserManager
										.getInstance().getUserInfo()
										.getmNickName());
								storyComment.setUserPhoto(UserManager
										.getInstance().getUserInfo()
										.getmHeadPicUrl());
								storyComment
										.setUserPhotoStr(UrlHelpers
												.getThumbImageUrl(UserManager
														.getInstance()
														.getUserInfo()
														.getmHeadPicUrl(),
														iconSize,
														iconSize,
														FileServicerType.pub));

								// 添加评论及评论回复到列表和数据库
								mComments.add(0, storyComment);
								dbService.insertComment(ILoginService.getIntance()
										.getLastUserId(), storyComment);
								updateLoacalDB(true);

								// 缓存评论
								if (!commentHashMap.containsKey(commentId)) {
									commentHashMap
											.put(commentId, storyComment);
								}
								List<CommentShwoDTO> cShwoDTOs = getCommentShowDto(storyComment);
								if (showDtosHashMap.containsKey(storyComment
										.getCommentId())) {
									showDtosHashMap.remove(storyComment
											.getCommentId());
								}
								showDtosHashMap.put(
										storyComment.getCommentId(),
										cShwoDTOs);
								// The list is rebuilt from the maps, so the other comments are not
								// reconverted.
								refreshCommentAdapter();
								showToast(R.string.comment_send_success);
							}

							// Runs on success and on failure: it clears the typed text, restores
							// the default hint, resets the send type and hides the loading dialog.
							sendView.clearEditText();
							setEditTextHint(getString(R.string.string_comment_default));
							msgSendType = MsgSendType.comment;

							if(mIDialog != null){
								mIDialog.hideLoading();
							}
						}
					});

			BBStoryRestClient.execute(createCommentAPI);
		}
	}

	/**
	 * @Title: organizeShowdata
	 * @Description: 数据处理，将评论、评论回复与图片封装到一个列表中
	 * @param commentList
	 *            void
	 */
	private void organizeShowdata(List<StoryComment> commentList) {
		// Rows follow the order of commentList. Map entries of comments no longer in the list
		// remain, but refreshCommentAdapter reads only the ids present in mComments, so they are
		// never shown.
		showDTOs.clear();
		for (StoryComment storyComment : commentList) {
			List<CommentShwoDTO> cShwoDTOs = getCommentShowDto(storyComment);
			//缓存评论
			if (commentHashMap.containsKey(storyComment.getCommentId())) {
				commentHashMap.remove(storyComment.getCommentId());
			}
			commentHashMap.put(storyComment.getCommentId(), storyComment);

			if (showDtosHashMap.containsKey(storyComment.getCommentId())) {
				showDtosHashMap.remove(storyComment.getCommentId());
			}
			showDtosHashMap.put(storyComment.getCommentId(), cShwoDTOs);
			//添加评论相关内容到显示列表
			showDTOs.addAll(cShwoDTOs);
		}
		checkNoComment();
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: checkNoComment
	 * @Description: 检查评论列表，显示无评论提示
	 * @return void
	 */
	private void checkNoComment() {
		if (showDTOs == null || showDTOs.size() == 0) {
			mNoComment.setVisibility(View.VISIBLE);
		} else {
			mNoComment.setVisibility(View.GONE);
		}
	}

	/**
	 * @Title: refreshCommentAdapter
	 * @Description: 刷新显示列表
	 * @return void
	 */
	private void refreshCommentAdapter() {
		// A comment with no entry in showDtosHashMap contributes no rows.
		showDTOs.clear();
		if (mComments != null && mComments.size() > 0) {
			for (StoryComment storyComment : mComments) {
				if (showDtosHashMap.containsKey(storyComment.getCommentId())) {
					showDTOs.addAll(showDtosHashMap.get(storyComment
							.getCommentId()));
				}

			}
		}
		checkNoComment();
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: getCommentShowDto
	 * @Description: 将评论及评论回复包装成要显示的数据列表
	 * @param storyComment
	 * @return List<CommentShwoDTO>
	 */
	private List<CommentShwoDTO> getCommentShowDto(StoryComment storyComment) {
		// Produces one row with info type 0 for the comment, then one row with info type 1 per
		// reply. Display text, time text and avatar URL are computed only when empty and written
		// back to the source objects, so later calls reuse them. For example, a comment with 2
		// replies yields 3 rows, with reply indexes 1 and 2.
		List<CommentShwoDTO> tmpList = new ArrayList<CommentShwoDTO>();
		if (storyComment != null) {
			CommentShwoDTO cShwoDTO = new CommentShwoDTO();

			cShwoDTO.setCommentContent(storyComment.getCommentContent());
			// 显示内容
			if (TextUtils.isEmpty(storyComment.getCommentContentStr())) {
				CharSequence commentStr = ExpressionStorage.getInstance()
						.parStringToSpannable(
								storyComment.getCommentContent(), mContext);
				cShwoDTO.setCommentContentStr(commentStr);
				storyComment.setCommentContentStr(commentStr);
			} else {
				cShwoDTO.setCommentContentStr(storyComment
						.getCommentContentStr());
			}

			cShwoDTO.setCommentId(storyComment.getCommentId());
			cShwoDTO.setCommentTime(storyComment.getCommentTime());
			// 显示内容
			if (TextUtils.isEmpty(storyComment.getCommentTimeStr())) {
				String timeStr = TimeUtils.getInterval(new Date(TimeUtils
						.parseTime(storyComment.getCommentTime())));
				cShwoDTO.setCommentTimeStr(timeStr);
				storyComment.setCommentTimeStr(timeStr);
			} else {
				cShwoDTO.setCommentTimeStr(storyComment.getCommentTimeStr());
			}
			cShwoDTO.setCommentUserId(storyComment.getUserId());
			// A blank user name is replaced by the no_name string.
			cShwoDTO.setCommentUserName(TextUtils.isEmpty(storyComment
					.getUserName()) ? getString(R.string.no_name)
					: storyComment.getUserName());
			cShwoDTO.setInfoType(0);
			cShwoDTO.setUserPhoto(storyComment.getUserPhoto());
			// 显示图像地址
			if (TextUtils.isEmpty(storyComment.getUserPhotoStr())) {
				String photoStr = UrlHelpers.getThumbImageUrl(
						storyComment.getUserPhoto(), iconSize, iconSize,
						FileServicerType.pub);
				storyComment.setUserPhotoStr(photoStr);
				cShwoDTO.setUserPhotoStr(photoStr);
			} else {
				cShwoDTO.setUserPhotoStr(storyComment.getUserPhotoStr());
			}
			tmpList.add(cShwoDTO);
			List<CommentReply> commentReplies = storyComment.getReplyList();
			if (commentReplies != null && commentReplies.size() > 0) {
				CommentShwoDTO cShwoDTO1 = null;
				CommentReply commentReply = null;
				int size = commentReplies.size();
				for (int i = 0; i < size; i++) {
					cShwoDTO1 = new CommentShwoDTO();
					commentReply = commentReplies.get(i);
					cShwoDTO1.setReplyTime(commentReply.getReplyTime());
					// 显示内容
					if (TextUtils.isEmpty(commentReply.getReplyTimeStr())) {
						String timeStr = TimeUtils.getInterval(new Date(
								TimeUtils.parseTime(commentReply.getReplyTime())));
						cShwoDTO1.setReplyTimeStr(timeStr);
						commentReply.setReplyTimeStr(timeStr);
					} else {
						cShwoDTO1.setReplyTimeStr(commentReply
								.getReplyTimeStr());
					}
					cShwoDTO1.setInfoType(1);
					// The index is 1-based and follows the order of the reply list.
					cShwoDTO1.setReplyIndex(i + 1);
					cShwoDTO1.setReplyId(commentReply.getReplyId());
					cShwoDTO1.setReplyContent(commentReply.getReplyContent());
					// 显示内容
					if (TextUtils.isEmpty(commentReply
							.getReplyContentStr())) {
						CharSequence replyStr = ExpressionStorage.getInstance()
								.parStringToSpannable(
										commentReply.getReplyContent(),
										mContext);
						cShwoDTO1.setReplyContentStr(replyStr);
						commentReply.setReplyContentStr(replyStr);
					} else {
						cShwoDTO1.setReplyContentStr(commentReply
								.getReplyContentStr());
					}
					cShwoDTO1.setReplyUserId(commentReply.getUserId());
					cShwoDTO1.setReplyUserName(TextUtils.isEmpty(commentReply
							.getUserName()) ? getString(R.string.no_name)
							: commentReply.getUserName());
					// Reply rows carry their parent's comment id so they can be traced back to it.
					cShwoDTO1.setCommentId(storyComment.getCommentId());
					tmpList.add(cShwoDTO1);
				}
			}

		}
		return tmpList;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCommentFromService(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCommentFromService(2);
	}
	
	/**
	 * 返回处理
	 * 
	 * @return
	 */
	private boolean dealBackListener() {
		boolean flag = false;
		return flag;
	}

	/**
	 * @Title: setEditTextHint
	 * @Description: 设置编辑框提示文字
	 * @param hint
	 *            void
	 */
	private void setEditTextHint(String hint) {
		// Makes the send view focusable before changing the hint text.
		sendView.setFocusable(true);
		sendView.setEditTextHint(hint);
	}


	public void onStart() {
		
	}

	public void onStop() {
       
	}
	
	/**
	 * 本地数据库更新
	 * 
	 * @param isAdd
	 */
	private void updateLoacalDB(boolean isAdd) {
		// A separate StoryDBService is used here, distinct from the comment dbService field. The
		// count changes only when the story row exists in the cache. For example, 4 becomes 5 when
		// a comment is added.
		StoryDBService dbService = new StoryDBService(mContext);
		StoryExpandDTO storyExpand = dbService
				.queryStory(mStoryId);
		if (storyExpand != null) {
			if (isAdd) {
				storyExpand.setCommentCount(storyExpand.getCommentCount() + 1);
			} else {
				storyExpand.setCommentCount(storyExpand.getCommentCount() - 1);
			}
			dbService.updateStory(ILoginService.getIntance()
					.getLastUserId(), storyExpand);
		}
	}
	
	/**
	 * 后退事件监听
	 */
	public boolean onBackPressed() {
		return dealBackListener();
	}

}
