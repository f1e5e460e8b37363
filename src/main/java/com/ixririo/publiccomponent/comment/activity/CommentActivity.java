/*
 * Shows the comment thread of one story, whose id comes from the "storyId" intent extra. The
 * screen has two modes: a pull-to-refresh list where each comment is followed by up to five reply
 * rows and an optional "more replies" row, and a detail view listing every reply of one comment.
 * Comments come from the local comment database and then from the server into mComments, whose
 * reply lists getCommentShowDto turns into per-comment row lists kept in showDtosHashMap;
 * refreshCommentAdapter and organizeShowdata flatten these in mComments order into showDTOs, which
 * backs the list adapter. commentHashMap indexes comments by id, and the send, reply and delete
 * callbacks look comments up there. Taps set curComment, msgSendType and the reply target fields,
 * which the send view callback reads. Comment deletion is applied locally before the server call
 * and rolled back if the call fails, while a reply is removed only after the server confirms.
 */
package com.ixririo.publiccomponent.comment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.activity.MVPBaseActivity;
import com.ixririo.publiccomponent.comment.adapter.CommentAdapter;
import com.ixririo.publiccomponent.comment.adapter.CommentReplyAdapter;
import com.ixririo.publiccomponent.comment.entity.CommentReply;
import com.ixririo.publiccomponent.comment.entity.CommentReplyResponse;
import com.ixririo.publiccomponent.comment.entity.CommentShwoDTO;
import com.ixririo.publiccomponent.comment.entity.StoryComment;
import com.ixririo.publiccomponent.comment.net.CreateCommentAPI;
import com.ixririo.publiccomponent.comment.net.CreateCommentAPI.CreateCommentResponse;
import com.ixririo.publiccomponent.comment.net.CreateReplyAPI;
import com.ixririo.publiccomponent.comment.net.CreateReplyAPI.CreateReplyResponse;
import com.ixririo.publiccomponent.comment.net.DeleteCommentAPI;
import com.ixririo.publiccomponent.comment.net.DeleteReplyAPI;
import com.ixririo.publiccomponent.comment.net.GetCommentReplyListAPI;
import com.ixririo.publiccomponent.comment.net.GetCommentReplyListAPI.GetCommentReplyListResponse;
import com.ixririo.publiccomponent.comment.view.CommentSendView;
import com.ixririo.publiccomponent.comment.view.CommentSendView.CommentSend;
import com.ixririo.publiccomponent.db.CommentDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.netapi.GetStoryCommentListAPI;
import com.ixririo.publiccomponent.netapi.GetStoryCommentListAPI.GetStoryCommentListResponse;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.netbase.BasicResponse.APIFinishCallback;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.photoload.PhotoManager.DefaultPhotoType;
import com.ixririo.publiccomponent.photoload.PhotoManager.PhotoShapeType;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase.Mode;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.ExpressionStorage;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.CommentOperateDialog;
import com.ixririo.publiccomponent.view.CommentOperateDialog.ButtonClickDeal;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the back area, the reply-hide bar and the comment header in the
 * detail view, and as the listener for both pull directions of the comment list.
 */
public class CommentActivity extends MVPBaseActivity implements OnClickListener,
        OnRefreshListener2<ListView> {
    /**
     * Maps comment id to the StoryComment object held in mComments; reply counts and reply lists
     * are read and written through this map, so a comment missing from it breaks those paths.
     */
    private HashMap<String, StoryComment> commentHashMap = new HashMap<String, StoryComment>();
    /**
     * Maps comment id to that comment's ready-built display rows (one comment row, up to five
     * reply rows, maybe a "more" row), so the adapter list can be rebuilt without reparsing every
     * comment.
     */
    private HashMap<String, List<CommentShwoDTO>> showDtosHashMap = new HashMap<String, List<CommentShwoDTO>>();
    private LinearLayout topnav_left_area;
    private TextView topnav_center_area_txt;
    private RefreshableListView mListViewControl;
    /**
     * Inner ListView of the pull-to-refresh control; it can carry header views, so click positions
     * are offset by getHeaderViewsCount before indexing showDTOs.
     */
    private ListView commentListView;
    /**
     * Lists every loaded reply of curComment in the detail view, backed by replies and followed by
     * the "more replies" footer.
     */
    private ListView replyListView;
    private CommentAdapter commentAdapter;
    private CommentDBService dbService;
    private RelativeLayout commentContentLayout;
    private String storyId;
    private ImageView headIcon;
    private TextView commentName;
    private TextView commentTime;
    private TextView commentContent;
    private LinearLayout replyLayout;
    private CommentReplyAdapter replyAdapter;
    /**
     * Comment chosen by the last tap on a list row; the detail view, reply sending and the footer
     * handler all read it, so it must be set before those run.
     */
    private StoryComment curComment;
    private List<StoryComment> mComments;
    /**
     * Flat list of rows handed to commentAdapter; it is cleared and refilled in place, never
     * replaced, because the adapter holds this same list.
     */
    private List<CommentShwoDTO> showDTOs;
    /**
     * Replies shown in the detail view; it is cleared and refilled in place because replyAdapter
     * holds this same list.
     */
    private List<CommentReply> replies;
    /**
     * Bar shown in the detail view while the send box is hidden; tapping it returns to the comment
     * list.
     */
    private LinearLayout replyHidnLayout;
    private CommentSendView sendView;
    /**
     * Thumbnail edge length in pixels, read from the comment_head_size dimension and used for both
     * width and height of photo URLs.
     */
    private int iconSize = 0;
    /**
     * Set after each non-empty page: true when the page held the full 20 comments, false when
     * fewer came back.
     */
    protected boolean hasMore = true;
    
    private View replyFootView;
    private TextView replyFootView_des;
    private ImageView replyFootView_down;
    private ProgressBar replyFootView_pbar;
    /**
     * Decides what a send does: a new comment, a reply to curComment, or a reply addressed to
     * replyToUserId inside curComment.
     */
    private MsgSendType msgSendType = MsgSendType.comment;
    /**
     * Target of a replyReply send; these two fields are only read when msgSendType is replyReply.
     */
    private String replyToUserId;
    private String replyToUserName;
    /**
     * One bottom dialog shared by comment and reply long-presses; each use replaces its button
     * callback before showing it.
     */
    private CommentOperateDialog mCommentDialog;

    /**
     * comment posts a top-level comment, commentReply replies to curComment, replyReply replies to
     * curComment while naming another user.
     */
    private enum MsgSendType {
        comment, commentReply, replyReply
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.setContentView(R.layout.commentlayout);
        dbService = new CommentDBService(this);
        if (getIntent() != null) {
            // Without a story id nothing can be loaded or posted, hence the finish call below.
            storyId = getIntent().getStringExtra("storyId");
        }
        if (TextUtils.isEmpty(storyId)) {
            this.finish();
        }
        topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
        topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
        topnav_center_area_txt.setText(getString(R.string.comment_activity_title));
        topnav_left_area.setOnClickListener(this);
        mListViewControl = (RefreshableListView) findViewById(R.id.comment_refresh_listview);
        // Pull-down reloads the first page (type 0) and pull-up fetches older comments (type 2);
        // see the refresh callbacks near the end.
        mListViewControl.setMode(Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        commentListView = mListViewControl.getRefreshableView();
        mComments = new ArrayList<StoryComment>();
        showDTOs = new ArrayList<CommentShwoDTO>();
        commentAdapter = new CommentAdapter(this, showDTOs);
        commentListView.setAdapter(commentAdapter);
        sendView = (CommentSendView) findViewById(R.id.comment_sendview);
        // Routes text from the send view by msgSendType; both reply modes use curComment, so one
        // of the tap handlers must have set it first.
        sendView.setCommentSend(new CommentSend() {
            public void send(String msg) {
                if (msgSendType == MsgSendType.comment) {
                    commitCommentToService(msg);
                } else if (msgSendType == MsgSendType.commentReply) {
                    commitReplyToService(msg, curComment.getCommentId(), null, null);
                } else if (msgSendType == MsgSendType.replyReply) {
                    commitReplyToService(msg, curComment.getCommentId(), replyToUserId, replyToUserName);
                }
            }
        });
        commentContentLayout = (RelativeLayout) findViewById(R.id.comment_content_layout);
        commentContentLayout.setOnClickListener(this);
        replyLayout = (LinearLayout) findViewById(R.id.comment_reply_layout);
        headIcon = (ImageView) findViewById(R.id.comment_header_icon);
        commentName = (TextView) findViewById(R.id.comment_commenter_name);
        commentTime = (TextView) findViewById(R.id.comment_time);
        commentContent = (TextView) findViewById(R.id.comment_content);
        replyListView = (ListView) findViewById(R.id.comment_reply_listview);
        replyHidnLayout = (LinearLayout) findViewById(R.id.comment_reply_hidn);
        // The activity opens in list mode; the detail view and its hide bar stay hidden until a
        // "more replies" row is tapped.
        replyLayout.setVisibility(View.GONE);
        replyHidnLayout.setVisibility(View.GONE);
        replyHidnLayout.setOnClickListener(this);
        // The footer is built before addFooterView and both come before setAdapter, an order that
        // older platform versions require for list footers.
        getReplyListFootView();
        replyListView.addFooterView(replyFootView);
        replies = new ArrayList<CommentReply>();
        replyAdapter = new CommentReplyAdapter(this, replies);
        replyListView.setAdapter(replyAdapter);
        iconSize = (int) getResources().getDimension(R.dimen.comment_head_size);
        initItemClick();
        // Cached comments are shown first; the server is only asked when the cache gave nothing,
        // otherwise fresh data waits for a pull-down.
        loadCacheDate();
        if (mComments.size() == 0) {
            loadCommentFromService(0);
        }
    }

    /**
     * Wires the taps on both lists. A short tap on the comment list picks the reply target or
     * opens the detail view depending on the row type, long presses offer deletion, and a tap in
     * the detail list targets that reply's author.
     */
    private void initItemClick() {
        commentListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Example: with one header view, the tap at list position 3 maps to showDTOs index
                // 2.
                int myPosition = arg2 - commentListView.getHeaderViewsCount();
                final CommentShwoDTO shwoDTO = showDTOs.get(myPosition);
                // Each row carries its comment id, so reply rows and "more" rows also resolve to
                // the comment they belong to.
                curComment = commentHashMap.get(shwoDTO.getCommentId());
                // Type 0 is a comment row; the next send becomes a reply to that comment, and the
                // hint is a fixed prefix with the commenter's name and a colon.
                if (shwoDTO.getInfoType() == 0) {
                    msgSendType = MsgSendType.commentReply;
                    setEditTextHint("回复" + shwoDTO.getCommentUserName() + ":");
                } else if (shwoDTO.getInfoType() == 1) {
                    msgSendType = MsgSendType.replyReply;
                    replyToUserId = shwoDTO.getReplyUserId();
                    replyToUserName = shwoDTO.getReplyUserName();
                    setEditTextHint("回复" + replyToUserName + ":");
                } else if (shwoDTO.getInfoType() == 2) {
                    msgSendType = MsgSendType.comment;
                    sendView.setEditTextHint("");
                    if (curComment != null) {
                        mListViewControl.setVisibility(View.GONE);
                        sendView.setVisibility(View.GONE);
                        replyLayout.setVisibility(View.VISIBLE);
                        replyHidnLayout.setVisibility(View.VISIBLE);
                        String photoUri = UrlHelpers.getThumbImageUrl(curComment.getUserPhoto(), iconSize, iconSize,
                                FileServicerType.pub);
                        PhotoManager.getInstance().loadPhoto(headIcon, photoUri, DefaultPhotoType.commentPhoto,
                                PhotoShapeType.fillet);
                        commentName.setText(TextUtils.isEmpty(curComment.getUserName()) ? getString(R.string.no_name)
                                : curComment.getUserName());
                        commentTime.setText(curComment.getCommentTimeStr());
                        commentContent.setText(curComment.getCommentContentStr());
                        // Seeds the detail list with the replies already held for this comment
                        // before the server adds the rest.
                        replies.clear();
                        replies.addAll(curComment.getReplyList());
                        replyAdapter.notifyDataSetChanged();
                        // Shows the footer and sets its text to the count not yet loaded; both
                        // take effect at send time, as the handler below does its work there.
                        mHandler.sendEmptyMessage(1);
                        mHandler.sendEmptyMessage(3);
                        // A "more" row is only built when the comment has at least one reply, so
                        // the list has a last element to page after; 20 replies are asked for and
                        // inComment is false, so the results go to the detail list.
                        loadReplyFromService(curComment.getCommentId(),
                                replies.get(replies.size() - 1).getReplyId(), 20, false);
                    }
                }
            }
        });
        commentListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int myPosition = arg2 - commentListView.getHeaderViewsCount();
                // Positions past the data rows, such as a footer, are ignored.
                if( myPosition < showDTOs.size()){
                    final CommentShwoDTO shwoDTO = showDTOs.get(myPosition);
                    // "More" rows are not deletable, so only comment and reply rows open the
                    // dialog.
                    if (shwoDTO.getInfoType() != 2) {
                        delCommentDialog(shwoDTO);
                    }
                }
                return false;
            }
        });
        replyListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int myPosition = arg2 - replyListView.getHeaderViewsCount();
                // Unlike the comment list, no bounds check is made here before indexing replies.
                final CommentReply reply = replies.get(myPosition);
                delCommentReplyDialog(reply);
                return false;
            }
        });
        // Targets the tapped reply's author for the next send and swaps the hide bar for the send
        // box so the user can type at once.
        replyListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int myPosition = arg2 - replyListView.getHeaderViewsCount();
                final CommentReply reply = replies.get(myPosition);
                msgSendType = MsgSendType.replyReply;
                replyToUserId = reply.getUserId();
                replyToUserName = TextUtils.isEmpty(reply.getUserName()) ? getString(R.string.no_name) : reply
                        .getUserName();
                setEditTextHint("回复" + replyToUserName + ":");
                replyHidnLayout.setVisibility(View.GONE);
                sendView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the bottom action dialog for a comment or reply row. On delete it checks that the
     * current user owns the row, then asks for confirmation, passing isComment only for type 0
     * rows; otherwise it shows a no-permission toast matching the row type.
     */
    protected void delCommentDialog(final CommentShwoDTO shwoDTO) {
        if (mCommentDialog == null) {
            mCommentDialog = new CommentOperateDialog(this);
        }
        mCommentDialog.setButtonClickDeal(new ButtonClickDeal() {
            @Override
            public void delete() {
                mCommentDialog.dismiss();
                if (checkUserInfo(shwoDTO)) {
                    if (shwoDTO.getInfoType() == 0) {
                        showDeleteDialog(shwoDTO.getCommentId(), null, true);
                    } else {
                        // A reply row carries both its comment id and reply id, and the reply
                        // delete needs the comment id to fix that comment's counts.
                        showDeleteDialog(shwoDTO.getCommentId(), shwoDTO.getReplyId(), false);
                    }
                } else {
                    if (shwoDTO.getInfoType() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.comment_delete_power_out),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.reply_delete_power_out),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void cancle() {
                mCommentDialog.dismiss();
            }
        });
        // Shown at the bottom of the window with the bottom enter and exit animation style.
        Window window = mCommentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
        mCommentDialog.show();
    }

    /**
     * Same dialog flow for a reply in the detail view; here the dialog is dismissed after the
     * ownership check rather than before.
     */
    protected void delCommentReplyDialog(final CommentReply reply) {
        if (mCommentDialog == null) {
            mCommentDialog = new CommentOperateDialog(this);
        }
        mCommentDialog.setButtonClickDeal(new ButtonClickDeal() {
            @Override
            public void delete() {
                if (checkUserInfo(reply)) {
                    showDeleteDialog(reply.getCommentId(), reply.getReplyId(), false);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.reply_delete_power_out),
                            Toast.LENGTH_SHORT).show();
                }
                mCommentDialog.dismiss();
            }

            @Override
            public void cancle() {
                mCommentDialog.dismiss();
            }
        });
        Window window = mCommentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
        mCommentDialog.show();
    }

    /**
     * Returns true only when the row's owner id equals the last logged-in user id: the comment
     * author for a type 0 row, the reply author for any other row type or a CommentReply, and
     * false for any other object.
     */
    protected boolean checkUserInfo(Object obj) {
        boolean canDel = true;
        CommentShwoDTO shwoDTO = new CommentShwoDTO();
        CommentReply commentReply = new CommentReply();
        if (obj instanceof CommentShwoDTO) {
            shwoDTO = (CommentShwoDTO) obj;
            if (shwoDTO.getInfoType() == 0) {
                if (!shwoDTO.getCommentUserId().equals(ILoginService.getIntance().getLastUserId())) {
                    canDel = false;
                }
            } else {
                if (!shwoDTO.getReplyUserId().equals(ILoginService.getIntance().getLastUserId())) {
                    canDel = false;
                }
            }
        } else if (obj instanceof CommentReply) {
            commentReply = (CommentReply) obj;
            if (!commentReply.getUserId().equals(ILoginService.getIntance().getLastUserId())) {
                canDel = false;
            }
        } else {
            canDel = false;
        }
        return canDel;
    }

    /**
     * Asks for confirmation; OK starts a comment delete when isComment is true, otherwise a reply
     * delete using replyId and commentId.
     */
    private void showDeleteDialog(final String commentId, final String replyId, final boolean isComment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isComment ? getString(R.string.comment_delete) : getString(R.string.reply_delete));
        builder.setMessage(R.string.delete_story_msg);
        builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Clearing first resets the send mode to comment, so a pending reply target cannot
            	// point at something about to be removed.
            	clearTextInfo();
                if (isComment) {
                    deleteCommentFromService(commentId);
                } else {
                    deleteReplyFromService(replyId, commentId);
                }
            }
        });
        builder.show();
    }

    /**
     * Puts the send box back into new-comment mode and empties its text; the hint is left as it
     * was.
     */
    private void clearTextInfo() {
        msgSendType = MsgSendType.comment;
        sendView.clearEditText();
    }

    /**
     * Deletes a comment optimistically: it is removed from memory and the local databases at once,
     * and restored at its old place if the server call fails.
     */
    private void deleteCommentFromService(final String commentId) {
    	// The position is taken before delLocalData removes the comment, since afterwards indexOf
    	// can no longer find it.
    	final int place = mComments.indexOf(commentHashMap.get(commentId));
    	// Holds the copy read from the database before deletion, which the rollback needs to
    	// reinsert.
    	final StoryComment delLocalComment = delLocalData(commentId);
        BBStoryServerAPI api = new DeleteCommentAPI(AppSystem.getInstance().getAppId(), ILoginService.getIntance()
                .getLastUserId(), commentId);
        new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response != null && response.getStatus()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT)
                            .show();
                } else {
                	// On failure the database row, the story comment count and the list position
                	// are restored; on success nothing more is done because the local removal
                	// already happened.
                	rollbackDelLocalComment(delLocalComment, place);
                    Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT)
                            .show();
                    
                }
            }

		});
        BBStoryRestClient.execute(api);
    }

    /**
     * Undoes delLocalData: puts the comment back in the database, raises the story comment count
     * again, puts it back in mComments at the place it had and rebuilds its display rows.
     */
    protected void rollbackDelLocalComment(StoryComment delComment, int place) {
    	dbService.insertComment(ILoginService.getIntance().getLastUserId(), delComment);
    	updateLoacalDB(true);
		if(!commentHashMap.containsKey(delComment.getCommentId())) {
			commentHashMap.put(delComment.getCommentId(), delComment);
		}
    	List<CommentShwoDTO> dto = getCommentShowDto(delComment);
    	if(showDtosHashMap.containsKey(delComment.getCommentId())) {
			showDtosHashMap.remove(delComment.getCommentId());
		}
    	showDtosHashMap.put(delComment.getCommentId(), dto);
    	// Clamped so that a list that shrank meanwhile still accepts the comment; for example
    	// place 7 with 5 comments left appends it at index 5.
    	mComments.add(Math.min(place, mComments.size()), delComment);
		refreshCommentAdapter();
	}

	/**
	 * Removes a reply only after the server confirms. In the detail view it edits the visible
	 * replies and stores them as the comment's list; in the list view it edits the comment's
	 * preview list and may fetch more replies to refill the five preview slots.
	 */
	private void deleteReplyFromService(final String replyId, final String commentId) {
        BBStoryServerAPI api = new DeleteReplyAPI(AppSystem.getInstance().getAppId(), ILoginService.getIntance()
                .getLastUserId(), replyId);
        new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response != null && response.getStatus()) {
                    // A visible reply layout means the user is in the detail view, where replies
                    // holds every loaded reply of this comment.
                    if (replyLayout.getVisibility() == View.VISIBLE) {
                    	int replyCount = commentHashMap.get(commentId).getReplyCount();
                    	// The count is lowered by one but never below zero.
                    	if(replyCount != 0) {
                    		replyCount--;
                    	} else {
                    		replyCount = 0;
                    	}
                    	commentHashMap.get(commentId).setReplyCount(replyCount);
                    	dbService.updateReplyCount(commentId, replyCount);
                    	for(CommentReply reply : replies) {
                            // Stops after the first match; removing during a for-each loop is only
                            // done once, right before break.
                            if(reply.getReplyId().equals(replyId)) {
                                replies.remove(reply);
                                break;
                            }
                        }
                        replyAdapter.notifyDataSetChanged();
                        dbService.deleteCommentReply(replyId);
                        // A copy is stored, so later edits of replies do not change the comment's
                        // own list.
                        commentHashMap.get(commentId).setReplyList(new ArrayList<CommentReply>(replies));
                        showDtosHashMap.remove(commentId);
                        showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                    } else {
                    	dbService.deleteCommentReply(replyId);
                    	int replyCount = commentHashMap.get(commentId).getReplyCount();
                    	if(replyCount != 0) {
                    		replyCount--;
                    	} else {
                    		replyCount = 0;
                    	}
                    	commentHashMap.get(commentId).setReplyCount(replyCount);
                    	dbService.updateReplyCount(commentId, replyCount);
                    	List<CommentReply> replys = commentHashMap.get(commentId).getReplyList();
                    	for(CommentReply reply : replys) {
                            if(reply.getReplyId().equals(replyId)) {
                                replys.remove(reply);
                                break;
                            }
                        }
                    	commentHashMap.get(commentId).setReplyList(replys);
                    	// Rewrites the remaining preview replies to the database after the
                    	// removal.
                    	dbService.insertCommentReplys(ILoginService.getIntance().getLastUserId(), replys, 5);
                        showDtosHashMap.remove(commentId);
                        showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                        refreshCommentAdapter();
                        // Refills the preview when more replies exist than shown; for example a
                        // count of 7 with 5 shown, after deleting one the count is 6 and 4 remain
                        // shown, so 5 - 4 = 1 reply is fetched after the last shown id.
                        if(replyCount > 4 && replys.size() < 5) {
                        	String lastReplyId = null;
                        	if(replys != null && replys.size() > 0) {
                        		lastReplyId = replys.get(replys.size() -1).getReplyId();
                        	}
                        	loadReplyFromService(commentId, lastReplyId, 5 - replys.size(), true);
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
        BBStoryRestClient.execute(api);
    }
    
	/**
	 * Applies a local delete for a display row: a comment row also lowers the story's stored
	 * comment count, a reply row only drops the reply.
	 */
	protected void delComment(CommentShwoDTO curSelectedShowDTO) {
		if(curSelectedShowDTO.getInfoType() == 0) {
			delmComment(curSelectedShowDTO);
			updateLoacalDB(false);
		} else {
			delmReply(curSelectedShowDTO);
		}
	}

	/**
	 * Drops the reply with the row's reply id from every comment's list in memory, then deletes it
	 * from the database.
	 */
	private void delmReply(CommentShwoDTO curSelectedShowDTO) {
		for (StoryComment s : mComments) {
			List<CommentReply> replyList = s.getReplyList();
			if (replyList != null) {
				Iterator<CommentReply> iterator = replyList.iterator();
				while (iterator.hasNext()) {
					CommentReply reply = iterator.next();
					if (reply.getReplyId().equals(curSelectedShowDTO.getReplyId())) {
						iterator.remove();
					}
				}
			}
		}
		dbService.deleteCommentReply(curSelectedShowDTO.getReplyId());
	}

	/**
	 * Removes the comment with this id from mComments by index, then deletes it from the database.
	 */
	private void delmComment(CommentShwoDTO curSelectedShowDTO) {
		for(int i = 0; i < mComments.size(); i++) {
			if(mComments.get(i).getCommentId().equals(curSelectedShowDTO.getCommentId())) {
				mComments.remove(i);
			}
		}
		dbService.deleteComment(curSelectedShowDTO.getCommentId());
	}
    
	/**
	 * Removes the reply from every in-memory reply list and from the rows of curComment in
	 * showDTOs, so curComment must be set; rows without a reply id are the comment row and "more"
	 * row and are skipped.
	 */
	protected void delComment(CommentReply curSelectedReply) {
		for (StoryComment s : mComments) {
			List<CommentReply> replyList = s.getReplyList();
			if (replyList != null) {
				Iterator<CommentReply> iterator = replyList.iterator();
				while (iterator.hasNext()) {
					CommentReply reply = iterator.next();
					if (reply.getReplyId().equals(curSelectedReply.getReplyId())) {
						iterator.remove();
					}
				}
			}
		}
		for(int i = 0; i < showDTOs.size(); i++) {
			CommentShwoDTO shwoDTO = showDTOs.get(i);
			if(shwoDTO.getCommentId().equals(curComment.getCommentId())
					&& !TextUtils.isEmpty(shwoDTO.getReplyId())) {
				if(shwoDTO.getReplyId().equals(curSelectedReply.getReplyId())) {
					showDTOs.remove(i);
				}
			}
		}
		dbService.deleteCommentReply(curSelectedReply.getReplyId());
	}
	
    /**
     * Fills the list from the local database: each cached comment gets its stored replies
     * attached, then display rows are built; an empty cache leaves the list empty but still
     * notifies the adapter.
     */
    private void loadCacheDate() {
        List<StoryComment> comments = dbService.queryComments(storyId);
        if (comments != null && comments.size() > 0) {
        	if(mListViewControl != null) {
        		// The refresh indicator is shown only while cache rows are being built.
        		mListViewControl.setRefreshing();
        	}
            for (Iterator<StoryComment> iterator = comments.iterator(); iterator.hasNext();) {
                StoryComment next = iterator.next();
                List<CommentReply> replys = dbService.queryCommentReplys(next.getCommentId(), 0);
                if (replys != null && replys.size() > 0) {
                    next.setReplyList(replys);
                }
            }
            mComments.clear();
            if (comments != null && comments.size() > 0) {
                mComments.addAll(comments);
                organizeShowdata(mComments);
            }
            if(mListViewControl != null) {
            	mListViewControl.onRefreshComplete();
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Loads one page of up to 20 comments. getDataType 0 replaces everything, 1 fetches newer
     * comments using the first comment's id, 2 fetches older ones using the last comment's id; the
     * refresh indicator is always closed on the way out.
     */
    private void loadCommentFromService(final int getDataType) {
        if (!NetworkUtils.isNetworkAvaliable(CommentActivity.this)) {
            showToast(R.string.errcode_network_unavailable);
            if(mListViewControl != null) {
            	mListViewControl.onRefreshComplete();
            }
        } else {
        	if(mListViewControl != null) {
        		mListViewControl.setRefreshing();
        	}
            String lastId = null;
            // With an empty list, both 1 and 2 send a null id, so the request is the same as for
            // the first page apart from the type.
            if (getDataType == 1) {
                if (mComments.size() == 0) {
                    lastId = null;
                } else {
                    lastId = mComments.get(0).getCommentId();
                }
            } else if (getDataType == 2) {
                if (mComments.size() == 0) {
                    lastId = null;
                } else {
                    lastId = mComments.get(mComments.size() - 1).getCommentId();
                }
            }
            GetStoryCommentListAPI api = new GetStoryCommentListAPI(getDataType, AppSystem.getInstance().getAppId(),
                    storyId, 20, lastId, getDataType == 1 ? true : false, true, 5);
            new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        GetStoryCommentListResponse commentsResponse = (GetStoryCommentListResponse) response;
                        List<StoryComment> comments = commentsResponse.getStoryCommentList();
                        if (comments != null) {
                            if (comments.size() == 0) {
                                // An empty full reload means the story has no comments now, so
                                // memory and the cached comments and replies of this story are
                                // cleared; types 1 and 2 keep what is loaded and only toast.
                                if (getDataType == 0) {
                                    mComments.clear();
                                    dbService.deleteCommentsAndReplys(storyId);
                                }
                                if (getDataType == 0) {
                                    showToast(R.string.comment_empty);
                                } else if (getDataType == 1) {
                                    showToast(R.string.comment_no_new);
                                } else if(getDataType == 2) {
                                	showToast(R.string.comment_no_more);
                                }
                            } else {
                            	// Example: 13 comments back sets hasMore false, exactly 20 sets it
                            	// true.
                            	if(comments.size() < 20) {
                            		hasMore  = false;
                            	} else {
                            		hasMore = true;
                            	}
                                // Type 0 replaces the list and cache, type 1 puts newer comments
                                // in front, type 2 appends older ones; every branch then writes
                                // the whole list back to the database.
                                if (getDataType == 0) {
                                    mComments.clear();
                                    dbService.deleteCommentsAndReplys(storyId);
                                    mComments.addAll(comments);
                                    saveCommentToDB();
                                } else if (getDataType == 1) {
                                    mComments.addAll(0, comments);
                                    saveCommentToDB();
                                } else if (getDataType == 2) {
                                    mComments.addAll(comments);
                                    saveCommentToDB();
                                }
                            }
                            // Rebuilds every row and both maps from mComments, whichever type was
                            // loaded.
                            organizeShowdata(mComments);
                        }
                    } else {
                        showToast(R.string.comment_get_error);
                    }
                    if(mListViewControl != null) {
                    	mListViewControl.onRefreshComplete();
                    }
                }
				
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * Writes all loaded comments and, in one list, every reply attached to any of them; comments
     * without replies add nothing to the reply list.
     */
    private void saveCommentToDB() {
        dbService.insertComments(ILoginService.getIntance().getLastUserId(), mComments);
        List<CommentReply> replies = new ArrayList<CommentReply>();
        for(StoryComment comment : mComments) {
            List<CommentReply> replyList = comment.getReplyList();
            if(replyList != null && replyList.size() > 0) {
                replies.addAll(replyList);
            }
        }
        dbService.insertCommentReplys(ILoginService.getIntance().getLastUserId(), replies);
    }

    /**
     * Fetches up to number replies of one comment after lastReplyId. inComment true updates the
     * comment's preview rows in the main list under the pull-to-refresh indicator; false appends
     * to the detail list and drives the footer through handler messages 4 and 3.
     */
    private void loadReplyFromService(final String commentId, String lastReplyId, int number, final boolean inComment) {
        if (!NetworkUtils.isNetworkAvaliable(CommentActivity.this)) {
            showToast(R.string.errcode_network_unavailable);
        } else {
        	if(inComment){
        		if(mListViewControl != null) {
        			mListViewControl.setRefreshing();
        		}
        	} else {
        		mHandler.sendEmptyMessage(4);
        	}
            GetCommentReplyListAPI api = new GetCommentReplyListAPI(AppSystem.getInstance().getAppId(), commentId,
                    number, lastReplyId);
            new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        try {
                            GetCommentReplyListResponse commentsResponse = (GetCommentReplyListResponse) response;
                            CommentReplyResponse replyResponse = commentsResponse.getCommentReplyList();
                            // The server's total count replaces the local one in memory and in the
                            // database, so the "more" texts follow the server.
                            int replyTotleCount = replyResponse.getReplyCount();
                            List<CommentReply> cReplies = replyResponse.getReplyList();
                            commentHashMap.get(commentId).setReplyCount(replyTotleCount);
                        	dbService.updateReplyCount(commentId, replyTotleCount);
                            // Fetched replies get their relative time and parsed content cached
                            // before use, so row building does not parse them again.
                            if (inComment) {
                                if (cReplies != null && cReplies.size() > 0) {
                                    for (CommentReply reply : cReplies) {
                                        reply.setReplyTimeStr(TimeUtils.getInterval(new Date(TimeUtils.parseTime(reply.getReplyTime()))));
                                        reply.setReplyContentStr(ExpressionStorage.getInstance().parStringToSpannable(
                                                reply.getReplyContent(), CommentActivity.this));
                                    }
                                    // Appends to the comment's existing list, creating one if
                                    // absent, and rebuilds its rows so the preview includes the
                                    // new replies.
                                    List<CommentReply> replys = commentHashMap.get(commentId).getReplyList();
                                    if(replys == null) {
                                    	replys = new ArrayList<CommentReply>();
                                    }
                                    replys.addAll(cReplies);
                                    commentHashMap.get(commentId).setReplyList(replys);
                                    dbService.insertCommentReplys(ILoginService.getIntance().getLastUserId(), replys);
                                    showDtosHashMap.remove(commentId);
                                    showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                                }
                                refreshCommentAdapter();
                            } else {
                                if (cReplies != null && cReplies.size() > 0) {
                                    for (CommentReply reply : cReplies) {
                                        reply.setReplyTimeStr(TimeUtils.getInterval(new Date(TimeUtils.parseTime(reply.getReplyTime()))));
                                        reply.setReplyContentStr(ExpressionStorage.getInstance().parStringToSpannable(
                                                reply.getReplyContent(), CommentActivity.this));
                                    }
                                    replies.addAll(cReplies);
                                    List<CommentReply> replys = commentHashMap.get(commentId).getReplyList();
                                    if(replys == null) {
                                    	replys = new ArrayList<CommentReply>();
                                    }
                                    replys.addAll(cReplies);
                                    commentHashMap.get(commentId).setReplyList(replys);
                                    showDtosHashMap.remove(commentId);
                                    showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                                    dbService.insertCommentReplys(ILoginService.getIntance().getLastUserId(), replys, 5);
                                }
                                replyAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            showToast(R.string.comment_reply_get_error);
                        }
                    } else {
                        showToast(R.string.comment_reply_get_error);
                    }
                    // The indicator that was opened is the one closed: the refresh control for the
                    // preview path, the footer back to its idle text for the detail path.
                    if (inComment) {
                    	if(mListViewControl != null) {
                    		mListViewControl.onRefreshComplete();
                    	}
                    } else {
                    	mHandler.sendEmptyMessage(3);
                    }
                }
				
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * Posts a new comment. On success it builds the StoryComment locally from the returned id, the
     * entered text and the current user's profile, puts it first, saves it and raises the story
     * comment count; success or not, the send box is reset to new-comment mode.
     */
    private void commitCommentToService(final String content) {
        if (!NetworkUtils.isNetworkAvaliable(CommentActivity.this)) {
            showToast(R.string.errcode_network_unavailable);
        } else {
            showLoading(R.string.comment_sending);
            CreateCommentAPI api = new CreateCommentAPI(AppSystem.getInstance().getAppId(), storyId, content, null,
                    null, ILoginService.getIntance().getLoginUserId());
            new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        CreateCommentResponse commentResponse = (CreateCommentResponse) response;
                        String commentId = commentResponse.getCommentId();
                        StoryComment storyComment = new StoryComment();
                        storyComment.setCommentContent(content);
                        storyComment.setCommentContentStr(ExpressionStorage.getInstance().parStringToSpannable(content,
                                CommentActivity.this));
                        storyComment.setCommentId(commentId);
                        // Creation time is taken on the device because the response only supplies
                        // the new id.
                        long createTime = System.currentTimeMillis();
                        // Same "/Date(millis)/" form as the server sends
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("/Date(");
                        buffer.append(createTime);
                        buffer.append(")/");
                        storyComment.setCommentTime(buffer.toString());
                        storyComment.setCommentTimeStr(TimeUtils.getInterval(new Date(TimeUtils.parseTime(buffer
                                .toString()))));
                        storyComment.setReplyCount(0);
                        storyComment.setStoryId(storyId);
                        storyComment.setUserId(UserManager.getInstance().getUserInfo().getmID());
                        storyComment.setUserName(UserManager.getInstance().getUserInfo().getmNickName());
                        storyComment.setUserPhoto(UserManager.getInstance().getUserInfo().getmHeadPicUrl());
                        storyComment.setUserPhotoStr(UrlHelpers.getThumbImageUrl(UserManager.getInstance()
                                .getUserInfo().getmHeadPicUrl(), iconSize, iconSize, FileServicerType.pub));
                        // Placed at index 0 so it appears first, matching the order newer comments
                        // are prepended in.
                        mComments.add(0, storyComment);
                        dbService.insertComment(ILoginService.getIntance().getLastUserId(), storyComment);
                        updateLoacalDB(true);
                        if(!commentHashMap.containsKey(commentId)) {
                        	commentHashMap.put(commentId, storyComment);
                        }
                        List<CommentShwoDTO> dto = getCommentShowDto(storyComment);
                        if(showDtosHashMap.containsKey(storyComment.getCommentId())) {
                        	showDtosHashMap.remove(storyComment.getCommentId());
                        }
                        showDtosHashMap.put(storyComment.getCommentId(), dto);
                        refreshCommentAdapter();
                        showToast(R.string.comment_send_success);
                    } else {
                        showToast(R.string.comment_send_error);
                    }
                    // Runs after success and failure alike, so a failed send also loses the typed
                    // text.
                    sendView.clearEditText();
                    setEditTextHint(getString(R.string.string_comment_default));
                    msgSendType = MsgSendType.comment;
                    hideLoading();
                }
            });
            BBStoryRestClient.execute(api);
        }
    }
    
    /**
     * Posts a reply to commentId, optionally addressed to another user, then updates the comment's
     * count and whichever view is open; the new reply is built locally from the returned id and
     * the current user.
     */
    private void commitReplyToService(final String content, final String commentId, final String replyToUserId,
            final String replyToUserName) {
        if (!NetworkUtils.isNetworkAvaliable(CommentActivity.this)) {
            showToast(R.string.errcode_network_unavailable);
        } else {
            showLoading(R.string.comment_reply_sending);
            CreateReplyAPI api = new CreateReplyAPI(AppSystem.getInstance().getAppId(), commentId, content, null, null,
                    ILoginService.getIntance().getLastUserId(), replyToUserId);
            new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        CreateReplyResponse commentResponse = (CreateReplyResponse) response;
                        String replyId = commentResponse.getReplyId();
                        CommentReply reply = new CommentReply();
                        reply.setCommentId(commentId);
                        reply.setUserId(ILoginService.getIntance().getLastUserId());
                        String newContent = content;
                        // Addressed replies store the prefix in their content; for example content
                        // "ok" to "Ann" becomes "回复 Ann：ok".
                        if (!TextUtils.isEmpty(replyToUserId)) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("回复 ");
                            buffer.append(replyToUserName);
                            buffer.append("：");
                            buffer.append(content);
                            newContent = buffer.toString();
                        }
                        reply.setReplyContent(newContent);
                        reply.setReplyContentStr(ExpressionStorage.getInstance().parStringToSpannable(newContent,
                                CommentActivity.this));
                        reply.setReplyId(replyId);
                        reply.setStoryId(storyId);
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("/Date(");
                        buffer.append(System.currentTimeMillis());
                        buffer.append(")/");
                        reply.setReplyTime(buffer.toString());
                        reply.setReplyTimeStr(TimeUtils.getInterval(new Date(TimeUtils.parseTime(buffer
                                .toString()))));
                        reply.setUserName(UserManager.getInstance().getUserInfo().getmNickName());
                        reply.setUserPhoto(UserManager.getInstance().getUserInfo().getmHeadPicUrl());
                        // Reply count before this reply; commentHashMap must hold the comment,
                        // which the other branch checks and this one does not.
                        int replyNumber = commentHashMap.get(commentId).getReplyCount();
                        // Detail view branch: the visible list and the comment's counts are
                        // updated here.
                        if(replyLayout.getVisibility() == View.VISIBLE) {
                        	// Equal sizes mean every reply is already loaded, so the new one can
                        	// be appended at the end; it also joins the preview list only while
                        	// the count is below 5, keeping the preview at most five.
                        	if(replies.size() == replyNumber) {
                        		if(replyNumber < 5) {
                                	List<CommentReply> replys = commentHashMap.get(commentId).getReplyList();
                                	if(replys == null){
                                		replys = new ArrayList<CommentReply>();
                                	}
                                	replys.add(reply);
                                	commentHashMap.get(commentId).setReplyList(replys);
                                	dbService.insertCommentReply(ILoginService.getIntance().getLastUserId(), reply);
                                }
                        		commentHashMap.get(commentId).setReplyCount(replyNumber + 1);
                            	dbService.updateReplyCount(commentId, replyNumber + 1);
                        		showDtosHashMap.remove(commentId);
                            	showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                        		replies.add(reply);
                        		replyAdapter.notifyDataSetChanged();
                        	} else {
                        		commentHashMap.get(commentId).setReplyCount(replyNumber + 1);
                            	dbService.updateReplyCount(commentId, replyNumber + 1);
                            	showDtosHashMap.remove(commentId);
                            	showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                        		replyAdapter.notifyDataSetChanged();
                        	}
                        } else {
                        	if(commentHashMap.containsKey(commentId)){
                                List<CommentReply> replys = commentHashMap.get(commentId).getReplyList();
                                // The preview is complete when there is no list and no replies, or
                                // the list size equals the count; only then is the new reply
                                // appended locally.
                                if((replys == null && replyNumber == 0) || (replys != null && replyNumber == replys.size())) {
                                    if(replyNumber < 5) {
                                    	if(replys == null){
                                    		replys = new ArrayList<CommentReply>();
                                    	}
                                    	replys.add(reply);
                                        commentHashMap.get(commentId).setReplyList(replys);
                                        dbService.insertCommentReply(ILoginService.getIntance().getLastUserId(), reply);
                                    }
                                    commentHashMap.get(commentId).setReplyCount(replyNumber + 1);
                                    dbService.updateReplyCount(commentId, replyNumber + 1);
                                    showDtosHashMap.remove(commentId);
                                    showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                                    refreshCommentAdapter();
                                } else {
                                    commentHashMap.get(commentId).setReplyCount(replyNumber + 1);
                                    dbService.updateReplyCount(commentId, replyNumber + 1);
                                    showDtosHashMap.remove(commentId);
                                    showDtosHashMap.put(commentId, getCommentShowDto(commentHashMap.get(commentId)));
                                    if(replys == null || replys.size() < 5) {
                                    	String lastId = null;
                                    	if(replys != null && replys.size() > 0) {
                                    		lastId = replys.get(replys.size() - 1).getReplyId();
                                    	}
                                        loadReplyFromService(commentId, lastId, 5 - (replys == null ? 0 : replys.size()), true);
                                    } else {
                                        refreshCommentAdapter();
                                    }
                                }
                            }
                        }
                        showToast(R.string.comment_reply_send_sucess);
                    } else {
                        showToast(R.string.comment_reply_send_error);
                    }
                    sendView.clearEditText();
                    setEditTextHint(getString(R.string.string_comment_default));
                    msgSendType = MsgSendType.comment;
                    // In the detail view the send box is hidden again after sending and the hide
                    // bar returns, as after any send from there.
                    if (replyLayout.getVisibility() == View.VISIBLE) {
                        sendView.setVisibility(View.GONE);
                        replyHidnLayout.setVisibility(View.VISIBLE);
                    }
                    hideLoading();
                }
            });
            BBStoryRestClient.execute(api);
        }
    }
    
    /**
     * Copies curComment's reply count to the comment in mComments with the reply's comment id, so
     * curComment must be the comment the reply belongs to.
     */
    protected void updateMcomments(CommentReply reply) {
        Iterator<StoryComment> iterator = mComments.iterator();
        while(iterator.hasNext()) {
            StoryComment next = iterator.next();
            if(next.getCommentId().equals(reply.getCommentId())) {
                next.setReplyCount(curComment.getReplyCount());
            }
        }
    }

    /**
     * Rebuilds every comment's rows from scratch, re-registers each comment in both maps, and
     * fills showDTOs in the given order; rows are built even when the comment is already mapped.
     */
    private void organizeShowdata(List<StoryComment> comments) {
        showDTOs.clear();
        for(StoryComment storyComment : comments) {
        	List<CommentShwoDTO> dtos = getCommentShowDto(storyComment);
            if(commentHashMap.containsKey(storyComment.getCommentId())) {
            	commentHashMap.remove(storyComment.getCommentId());
            }
            commentHashMap.put(storyComment.getCommentId(), storyComment);
            if(showDtosHashMap.containsKey(storyComment.getCommentId())) {
            	showDtosHashMap.remove(storyComment.getCommentId());
            }
            showDtosHashMap.put(storyComment.getCommentId(), dtos);
    		showDTOs.addAll(dtos);
        }
        commentAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Rebuilds showDTOs from the cached rows in mComments order without building rows; a comment
	 * with no entry in showDtosHashMap shows nothing.
	 */
	private void refreshCommentAdapter() {
		showDTOs.clear();
		if (mComments != null && mComments.size() > 0) {
			for (StoryComment storyComment : mComments) {
				if (showDtosHashMap.containsKey(storyComment.getCommentId())) {

					showDTOs.addAll(showDtosHashMap.get(storyComment.getCommentId()));
				}

			}
		}
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the rows for one comment: a comment row (type 0), up to five reply rows (type 1)
	 * numbered from 1, and a "more" row (type 2) when the count exceeds 5; a null comment gives an
	 * empty list.
	 */
	private List<CommentShwoDTO> getCommentShowDto(StoryComment storyComment) {
		List<CommentShwoDTO> dtos = new ArrayList<CommentShwoDTO>();
		if(storyComment != null) {
        	CommentShwoDTO dto = new CommentShwoDTO();
            dto.setCommentContent(storyComment.getCommentContent());
            // Parsed content and relative time are cached back into the comment, so later rebuilds
            // reuse them.
            if(TextUtils.isEmpty(storyComment.getCommentContentStr())) {
                CharSequence newContent = ExpressionStorage.getInstance().parStringToSpannable(
                        storyComment.getCommentContent(), CommentActivity.this);
                dto.setCommentContentStr(newContent);
                storyComment.setCommentContentStr(newContent);
            } else {
                dto.setCommentContentStr(storyComment.getCommentContentStr());
            }
            dto.setCommentId(storyComment.getCommentId());
            dto.setCommentTime(storyComment.getCommentTime());
            if(TextUtils.isEmpty(storyComment.getCommentTimeStr())) {
                String newStr = TimeUtils.getInterval(new Date(TimeUtils.parseTime(storyComment.getCommentTime())));
                dto.setCommentTimeStr(newStr);
                storyComment.setCommentTimeStr(newStr);
            } else {
                dto.setCommentTimeStr(storyComment.getCommentTimeStr());
            }
            dto.setCommentUserId(storyComment.getUserId());
            dto.setCommentUserName(TextUtils.isEmpty(storyComment.getUserName()) ? getString(R.string.no_name)
                    : storyComment.getUserName());
            dto.setInfoType(0);
            dto.setUserPhoto(storyComment.getUserPhoto());
            // Without a stored thumbnail URL, one is derived from the photo at iconSize by
            // iconSize.
            if(TextUtils.isEmpty(storyComment.getUserPhotoStr())) {
                storyComment.setUserPhotoStr(storyComment.getUserPhotoStr());
                dto.setUserPhotoStr(UrlHelpers.getThumbImageUrl(storyComment.getUserPhoto(), iconSize, iconSize,
                        FileServicerType.pub));
            } else {
                dto.setUserPhotoStr(storyComment.getUserPhotoStr());
            }
            dtos.add(dto);
            List<CommentReply> replies = storyComment.getReplyList();
            if(replies != null && replies.size() > 0) {
                int number = 0;
                // Example: 7 replies held gives 5 reply rows, and 3 held gives 3 rows.
                if(replies.size() > 5) {
                	number = 5;
                } else {
                	number = replies.size();
                }
                for(int j = 0; j < number; j++) {
                    CommentShwoDTO replyDto = new CommentShwoDTO();
                    CommentReply reply = replies.get(j);
                    replyDto.setReplyTime(reply.getReplyTime());
                    if(TextUtils.isEmpty(reply.getReplyTimeStr())) {
                        String newStr = TimeUtils.getInterval(new Date(TimeUtils.parseTime(reply.getReplyTime())));
                        replyDto.setReplyTimeStr(newStr);
                        reply.setReplyTimeStr(newStr);
                    } else {
                        replyDto.setReplyTimeStr(reply.getReplyTimeStr());
                    }
                    replyDto.setInfoType(1);
                    // Index starts at 1 for the first reply row of a comment.
                    replyDto.setReplyIndex(j + 1);
                    replyDto.setReplyId(reply.getReplyId());
                    replyDto.setReplyContent(reply.getReplyContent());
                    if(TextUtils.isEmpty(reply.getReplyContentStr())) {
                        CharSequence newContent = ExpressionStorage.getInstance().parStringToSpannable(
                                reply.getReplyContent(), CommentActivity.this);
                        replyDto.setReplyContentStr(newContent);
                        reply.setReplyContentStr(newContent);
                    } else {
                        replyDto.setReplyContentStr(reply.getReplyContentStr());
                    }
                    replyDto.setReplyUserId(reply.getUserId());
                    replyDto.setReplyUserName(TextUtils.isEmpty(reply.getUserName()) ? getString(R.string.no_name)
                            : reply.getUserName());
                    replyDto.setCommentId(storyComment.getCommentId());
                    dtos.add(replyDto);
                }
                // The "more" row depends on the count, not on how many replies are held; with 12
                // replies in the count its text shows 12 - 5 = 7 between the start and end
                // strings.
                if(storyComment.getReplyCount() > 5) {
                    CommentShwoDTO moreDto = new CommentShwoDTO();
                    moreDto.setInfoType(2);
                    moreDto.setCommentId(storyComment.getCommentId());
                    moreDto.setCommentContent(getString(R.string.comment_more_reply_start)
                            + (storyComment.getReplyCount() - 5) + getString(R.string.comment_more_reply_end));
                    dtos.add(moreDto);
                }
            }
        }
        return dtos;
	}

    // 1 shows the reply footer, 2 hides it, 3 shows the remaining count, 4 shows the loading state
    Handler mHandler = new Handler() {
        // The footer changes run inside sendMessageAtTime, on the sending thread when the message
        // is sent, before the message is queued.
        public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
            if(msg.what == 1) {
                replyFootView.setVisibility(View.VISIBLE);
            } else if(msg.what == 2) {
                replyFootView.setVisibility(View.GONE);
            } else if(msg.what == 3) {
            	// Example: a count of 12 with 5 loaded shows 7; zero or fewer hides the footer
            	// through message 2.
            	int remainNumber = curComment.getReplyCount() - (replies == null ? 0 : replies.size());
            	if(remainNumber < 1) {
            		mHandler.sendEmptyMessage(2);
            	} else {
            		replyFootView_des.setText(getString(R.string.comment_more_reply_start) + remainNumber
            				+ getString(R.string.comment_more_reply_end));
            		replyFootView_down.setVisibility(View.VISIBLE);
            		replyFootView_pbar.setVisibility(View.GONE);
            	}
            } else if (msg.what == 4) {
            	// Keeps the remaining count visible while the arrow is swapped for the progress
            	// bar.
            	int remainNumber = curComment.getReplyCount() - (replies == null ? 0 : replies.size());
            	replyFootView_des.setText(getString(R.string.comment_more_reply_start) + remainNumber
        				+ getString(R.string.comment_more_reply_end));
            	replyFootView_down.setVisibility(View.GONE);
            	replyFootView_pbar.setVisibility(View.VISIBLE);
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topnav_left_area) {
        	dealBackListener();
        } else if (v.getId() == R.id.comment_reply_hidn) {
            // Leaves the detail view for the list and redraws the rows, which may have changed
            // while replies were loaded there.
            msgSendType = MsgSendType.comment;
            mListViewControl.setVisibility(View.VISIBLE);
            sendView.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
            replyHidnLayout.setVisibility(View.GONE);
            refreshCommentAdapter();
            List<CommentReply> replys = curComment.getReplyList();
            // Reloads the preview when it holds fewer than five replies and fewer than the count,
            // or has no list while replies exist; for example 2 held of 6 fetches 3 more.
            if((replys != null && curComment.getReplyCount() != replys.size() && replys.size() < 5)
            		|| (replys == null && curComment.getReplyCount() > 0)) {
        		String lastReplyId = null;
        		if(replys != null && replys.size() > 0) {
        			lastReplyId = replys.get(replys.size() - 1).getReplyId();
        		}
                loadReplyFromService(curComment.getCommentId(), lastReplyId,
                		5 - (replys == null ? 0 : replys.size()), true);
            }
        } else if (v.getId() == R.id.comment_content_layout) {
            msgSendType = MsgSendType.commentReply;
            replyHidnLayout.setVisibility(View.GONE);
            sendView.setVisibility(View.VISIBLE);
            setEditTextHint("回复" + (TextUtils.isEmpty(curComment.getUserName()) ? getString(R.string.no_name) : curComment.getUserName()) + ":");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads the first page and replaces everything loaded.
        loadCommentFromService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up appends older comments after the last loaded one.
        loadCommentFromService(2);
    }

    /**
     * Back steps through three states: from the list it leaves the activity, from the detail view
     * with the send box hidden it returns to the list, and with the send box open it closes the
     * box and shows the hide bar.
     */
    private void dealBackListener() {
        if (replyLayout.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else if (sendView.getVisibility() == View.GONE) {
            mListViewControl.setVisibility(View.VISIBLE);
            sendView.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
            replyHidnLayout.setVisibility(View.GONE);
        } else {
        	sendView.setVisibility(View.GONE);
            replyHidnLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setEditTextHint(String hint) {
        // Makes the send view focusable before the hint changes.
        sendView.setFocusable(true);
        sendView.setEditTextHint(hint);
    }
    
    /**
     * Inflates the detail-list footer and keeps its text, arrow and progress bar for the handler;
     * a footer tap loads the next 20 replies of curComment after the last one shown.
     */
    private void getReplyListFootView() {
    	replyFootView = LayoutInflater.from(this).inflate(R.layout.replylistviewfootview, null);
    	replyFootView_des = (TextView) replyFootView.findViewById(R.id.replay_foot_des);
    	replyFootView_down = (ImageView) replyFootView.findViewById(R.id.replay_foot_down);
    	replyFootView_pbar = (ProgressBar) replyFootView.findViewById(R.id.replay_foot_pbar);
    	replyFootView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String lastId = null;
				if(replies != null && replies.size() > 0) {
					lastId = replies.get(replies.size() -1).getReplyId();
				}
				loadReplyFromService(curComment.getCommentId(), lastId, 20, false);
			}
		});
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Raises or lowers by one the comment count of this story in the story database; nothing
     * happens when the story is not stored there.
     */
    private void updateLoacalDB(boolean isAdd) {
    	StoryDBService db = new StoryDBService(this);
    	StoryExpandDTO story = db.queryStory(storyId);
    	if(story != null) {
    		if(isAdd) {
    			story.setCommentCount(story.getCommentCount() + 1);
    		} else {
    			story.setCommentCount(story.getCommentCount() - 1);
    		}
    		db.updateStory(ILoginService.getIntance().getLastUserId(), story);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	// The footer added in onCreate is removed from the detail list before the activity goes
    	// away.
    	if(replyListView != null && replyFootView != null) {
    		replyListView.removeFooterView(replyFootView);
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        dealBackListener();
    }

	/**
	 * Removes a comment locally from the database, the story count, mComments and both maps, then
	 * redraws; it returns the database copy read beforehand so a failed server delete can put it
	 * back.
	 */
	private StoryComment delLocalData(String commentId) {
		StoryComment storyComment = dbService.queryComment(commentId);
        dbService.deleteComment(commentId);
        updateLoacalDB(false);
        mComments.remove(commentHashMap.get(commentId));
        commentHashMap.remove(commentId);
        showDtosHashMap.remove(commentId);
        refreshCommentAdapter();
		return storyComment;
	}

}
