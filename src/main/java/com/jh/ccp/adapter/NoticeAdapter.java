/*
 * Binds a list of NoticeContentDTO posts to feed rows and wires each row's click actions. A row
 * shows the author, the time, either text or a shared-link card, a picture grid, praise names and
 * comments. getView reuses rows through ViewHolder, hands the body to initNoLinkNotice or
 * initLinkNotice, and hands the praise/comment area to initPraiseComment, which builds its spans
 * with setPraiseText and setComment. getNoticeWriter resolves display names from either the
 * contact database or UserInfoDao, chosen once at construction, and caches the hits in a map.
 * Delete and reply actions update local storage and the in-memory list first, then queue a server
 * task on ConcurrenceExcutor and refresh. Several actions cast the Context to
 * NoticeKeywordActivity when flagNotice is true and to NoticeActivity otherwise, so the adapter
 * must be created with that activity.
 */
package com.jh.ccp.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.activity.NoticeKeywordActivity;
import com.jh.ccp.activity.NoticeTextLinkActivity;
import com.jh.ccp.activity.PersonalShareActivity;
import com.jh.ccp.activity.PublishImgShowActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.activity.ShareLinkActivity;
import com.jh.ccp.activity.VisiblePersonnelActivity;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeDeleteReqDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.NoticCommentDeleteTask;
import com.jh.ccp.dao.task.NoticeDeleteTask;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TextOnLongClickListenCopy;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.ChooseHeadDialog;
import com.jh.ccp.view.HeaderView;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.util.DensityUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {

	/**
	 * Backing list; getNoticeList returns this same instance, so callers may add or remove posts
	 * and then call notifyDataSetChanged.
	 */
	private List<NoticeContentDTO> mNoticeList = new ArrayList<NoticeContentDTO>();
	private Context mContext;
	private LayoutInflater mInflater;// 视图容器

	private UserInfoDao mUserInfo;
	private ConcurrenceExcutor excutor;// 执行任务
	private AlertView alertView;// 提示框
	private DeleteNoticeListener deleteListener;

	/**
	 * Comment popup currently shown, or null; initPopWindow toggles it, and popupwindowNotice
	 * records which post it was opened for.
	 */
	private PopupWindow popupWindow;
	private NoticeContentDTO popupwindowNotice;

	/**
	 * Time the popup was last dismissed; initPopWindow ignores a reopen for the same post within
	 * 500 ms of it.
	 */
	private long endTime;

	/**
	 * Praise handler supplied by the host through setClickPraise and attached to each popup's
	 * praise button; the adapter itself never performs the praise.
	 */
	private View.OnClickListener clickPraise;

	/**
	 * Only one lookup source and cache is set up: contactDBHelper with contactMap when isForeign,
	 * otherwise mUserInfo with userMap.
	 */
	private ContactDBHelper contactDBHelper;
	private Map<String, UserInfoDTO> userMap = null;
	private Map<String, ContactDTO> contactMap = null;
	private boolean isForeign;
	/**
	 * Captured once at construction; getView turns a null id into an empty string so the later
	 * equals calls work.
	 */
	private String loginUserId;
	/**
	 * True selects NoticeKeywordActivity as host, false selects NoticeActivity; every host cast
	 * below branches on it.
	 */
	private boolean flagNotice;

	/**
	 * Returns the post the open popup was created for, or null after the same post's popup was
	 * toggled off.
	 */
	public NoticeContentDTO getPopupwindowNotice() {
		return popupwindowNotice;
	}

	public void setClickPraise(View.OnClickListener clickPraise) {
		this.clickPraise = clickPraise;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public List<NoticeContentDTO> getNoticeList() {
		return mNoticeList;
	}

	/**
	 * Defaults to the NoticeActivity host.
	 */
	public NoticeAdapter(Context ctx) {
		this(ctx, false);
	}

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 */
	public NoticeAdapter(Context ctx, boolean flagNotice) {
		// isForeign decides, once, which user source getView and getNoticeWriter read; the other
		// source and its map stay null.
		this.flagNotice = flagNotice;
		isForeign = CCPAppinit.getInstance(mContext).isNoticeForeign();
		if (isForeign) {
			contactDBHelper = ContactDBHelper.getInstance();
			contactMap = new HashMap<String, ContactDTO>();
		} else {
			mUserInfo = UserInfoDao.getInstance(mContext);
			userMap = new HashMap<String, UserInfoDTO>();
		}
		loginUserId = OrgUserInfoDTO.getInstance().getUserId();
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		excutor = ConcurrenceExcutor.getInstance();
		alertView = new AlertView(mContext);
		textCopy = new TextOnLongClickListenCopy(mContext);
	}

	// 点击可见人
	private View.OnClickListener startVisualInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the notice's authuids string, set in getView only when it differs from
			// the login user's id.
			String visual = (String) v.getTag();
			Intent intent = new Intent(mContext, VisiblePersonnelActivity.class);
			intent.putExtra("visual", visual);
			mContext.startActivity(intent);
		}
	};

	/**
	 * 查看个人分享
	 */
	private View.OnClickListener startPersonalShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's NoticeContentDTO, set on the author name and avatar in getView.
			Intent intent = new Intent(mContext, PersonalShareActivity.class);
			intent.putExtra("userid", ((NoticeContentDTO) v.getTag()).getUsrId());
			mContext.startActivity(intent);
		}
	};

	private TextOnLongClickListenCopy textCopy;

	private View.OnClickListener fullTextNotice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(mContext, ShareDetailsActivity.class);
			// Passes both the post and its index in mNoticeList; indexOf relies on
			// NoticeContentDTO equality and gives -1 if the post is no longer in the list.
			it.putExtra("position", mNoticeList.indexOf((NoticeContentDTO) v.getTag()));
			it.putExtra("notice", (NoticeContentDTO) v.getTag());
			mContext.startActivity(it);
		}
	};

	private View.OnLongClickListener commentCopyDelete = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// 数据组装
			NoticeContentDTO notice = (NoticeContentDTO) v.getTag(R.id.tag_notice);
			NoticeCommentDTO noticeCommentDTO = (NoticeCommentDTO) v.getTag(R.id.tag_notice_comment);
			// Opens the same dialog as a tap on one's own comment; its delete button appears only
			// for the current user's comments.
			showCopyDeleteDialog(notice, noticeCommentDTO);
			return false;
		}
	};

	/**
	 * 文字和内容转载
	 */
	private View.OnClickListener startLinkNotice = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// The link card opens only when a network is available; otherwise a no-network toast
			// is shown and nothing starts.
			if (NetUtils.isNetworkConnected(mContext)) {
				Intent it = new Intent(mContext, ShareLinkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("noticeLink", (NoticeLinkTypeDTO) v.getTag());
				it.putExtras(bundle);
				mContext.startActivity(it);
			} else {
				BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.str_no_network));
			}
		}
	};

	/**
	 * 文本转载
	 */
	private View.OnClickListener startTextLinkNotice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the raw content string, set in the branch for text over 140 characters
			// that contains a URL.
			String content = (String) v.getTag();
			Intent it = new Intent(mContext, NoticeTextLinkActivity.class);
			it.putExtra("content", content);
			mContext.startActivity(it);
		}
	};

	/**
	 * 评论跟评论
	 */
	private View.OnClickListener commentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 数据组装
			NoticeContentDTO notice = (NoticeContentDTO) v.getTag(R.id.tag_notice);
			NoticeCommentDTO noticeCommentDTO = (NoticeCommentDTO) v.getTag(R.id.tag_notice_comment);

			// Tapping one's own comment offers copy/delete; tapping anyone else's starts a reply
			// addressed to that commenter through the host activity.
			String userid = noticeCommentDTO.getCometUsrId();
			if (userid.equals(loginUserId)) {
				// 删除
				showCopyDeleteDialog(notice, noticeCommentDTO);
			} else {
				// The cast must match the host: NoticeKeywordActivity when flagNotice is true,
				// otherwise NoticeActivity.
				if (flagNotice) {
					((NoticeKeywordActivity) mContext).sendComment(notice, userid);
				} else {
					((NoticeActivity) mContext).sendComment(notice, userid);
				}
			}
		}
	};

	// 长按弹出复制删除的dialog
	private void showCopyDeleteDialog(NoticeContentDTO notice, NoticeCommentDTO noticeCommentDTO) {
		// Builds a ChooseHeadDialog whose first button copies the comment text and whose second
		// deletes it; the second is visible only to the comment's author.
		ChooseHeadDialog showCopyDeleteDialog = new ChooseHeadDialog(mContext);
		showCopyDeleteDialog.setItemContent(R.string.str_copy, R.string.str_delete, -1);
		if (OrgUserInfoDTO.getInstance().getUserId().equals(noticeCommentDTO.getCometUsrId())) {
			showCopyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
			showCopyDeleteDialog.setFileOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The delete is applied locally first. The comment is flagged deleted and
					// saved through addNoticeComment, dropped from the post's list, and the feed
					// is redrawn. Only then is the server request queued with no callback, so the
					// UI does not wait on the network.
					NoticeCommentDeleteReqDTO deleteReq = new NoticeCommentDeleteReqDTO();
					deleteReq.setCometid(noticeCommentDTO.getId());
					deleteReq.setNoticeid(noticeCommentDTO.getNoticeId());
					deleteReq.setUsrid(loginUserId);
					noticeCommentDTO.setDelete(true);
					NoticeCommentDao.getInstance(mContext).addNoticeComment(noticeCommentDTO);
					notice.getNoticeComment().remove(noticeCommentDTO);
					notifyDataSetChanged();
					ConcurrenceExcutor.getInstance().appendTask(new NoticCommentDeleteTask(deleteReq, null));
					showCopyDeleteDialog.dismiss();
				}
			});
		} else {
			showCopyDeleteDialog.btnTwo.setVisibility(View.GONE);
		}
		showCopyDeleteDialog.setCameraOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Copies only the raw comment content, not the "name: " prefix built in
				// setComment.
				ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				manager.setText(noticeCommentDTO.getCometContent());
				BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.str_copied_to_the_clipboard));
				showCopyDeleteDialog.dismiss();
			}
		});
		showCopyDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		showCopyDeleteDialog.show();
	}

	/**
	 * @return 数组大小
	 */
	@Override
	public int getCount() {
		return mNoticeList.size();
	}

	/**
	 * @param position
	 *            位置
	 * @return 位置本身
	 */
	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the NoticeContentDTO; use
		// getNoticeList().get(position) to get the post.
		return position;
	}

	/**
	 * @param position
	 *            选中位置
	 * @return 选中视图ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 生成动态列表项视图
	 * 
	 * @param position
	 * @param convertView
	 *            视图层
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取list_item布局文件的视图
		final ViewHolder holder;
		// On a new row all views are found and the listeners that read their target from view tags
		// are attached once; on a recycled row only the tags and content below are rebound.
		final NoticeContentDTO notice = mNoticeList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_notice, null);
			holder = new ViewHolder();
			// 1.获取控件资源
			holder.mIvHead = (HeaderView) convertView.findViewById(R.id.header_view);
			holder.mTvFlagLink = (TextView) convertView.findViewById(R.id.tv_flag_link);
			holder.mTvNoticeWriter = (TextView) convertView.findViewById(R.id.tv_notice_writer);
			holder.mTvTextContent = (TextView) convertView.findViewById(R.id.tv_notice_text_content);
			holder.mRlNoticeLink = (RelativeLayout) convertView.findViewById(R.id.rl_notice_link);
			holder.mIvLinkPic = (ImageView) convertView.findViewById(R.id.iv_link_pic);
			holder.mIvVisual = (ImageView) convertView.findViewById(R.id.iv_visual);
			holder.mTvLinkTitle = (TextView) convertView.findViewById(R.id.tv_link_title);
			holder.mGvShaiPic = (GridView) convertView.findViewById(R.id.gv_shai_pic);
			holder.mTvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
			holder.mBtDeleteNotice = (TextView) convertView.findViewById(R.id.btn_delete_notice);
			holder.mBtCommentNotice = (ImageView) convertView.findViewById(R.id.iv_comment_notice);
			holder.mLlPraiseCommentContent = (LinearLayout) convertView.findViewById(R.id.ll_praise_comment_content);
			holder.mLlPraise = (RelativeLayout) convertView.findViewById(R.id.ll_praise);
			holder.mRlSendFail = convertView.findViewById(R.id.rl_send_fail);
			holder.mTvPraiseUsername = (TextView) convertView.findViewById(R.id.tv_praise_username);
			holder.mLlNoticeComment = (LinearLayout) convertView.findViewById(R.id.tv_notice_comment);
			holder.mTvFullText = (TextView) convertView.findViewById(R.id.tv_full_text);
			holder.mTVTextContentLink = (TextView) convertView.findViewById(R.id.tv_notice_text_link_content);

			holder.mTvFullText.setOnClickListener(fullTextNotice);
			holder.mVSeparate = convertView.findViewById(R.id.v_separate);

			holder.mTvNoticeWriter.setOnClickListener(startPersonalShare);
			holder.mIvHead.setOnClickListener(startPersonalShare);
			holder.mTVTextContentLink.setOnClickListener(startTextLinkNotice);

			// Each row owns one picture adapter for its whole life; initNoLinkNotice clears and
			// refills its URL list on every bind.
			holder.showAdapter = new NoticePicShowAdapter(mContext);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 2.发布者
		String userid = notice.getUsrId();
		// A null author id becomes empty so the equals calls below do not fail.
		if (userid == null)
			userid = "";
		String username = "";
		String headerIcon = null;
		// In foreign mode the login user's own post takes its name from the stored status code,
		// with no header icon. Code 2 gives the 客服 prefix and 3 or 4 give the 游客 prefix, each
		// followed by the id's last four characters. Other authors come from the contact database.
		if (isForeign) {
			if (loginUserId != null && loginUserId.equals(userid)) {
				int userStatusCode = StoreUtils.getInstance().getUserStatusCode(mContext, loginUserId);
				switch (userStatusCode) {
				case 2:
					if (TextUtils.isEmpty(username)) {
						username = "客服" + userid.substring(userid.length() - 4);
					}
					break;
				case 3:
				case 4:
					if (TextUtils.isEmpty(username)) {
						username = "游客" + userid.substring(userid.length() - 4);
					}
					break;
				default:
					break;
				}
				holder.mIvHead.setImageResource(headerIcon, "");
				holder.mTvNoticeWriter.setText(username);
			} else {
				ContactDTO userInfoByID = contactDBHelper.getUserInfoByID(loginUserId, userid);
				if (userInfoByID != null) {
					String sceneType = userInfoByID.getSceneType();
					username = userInfoByID.getName();
					headerIcon = userInfoByID.getUrl();
					// A non-empty scene type other than the fixed id compared here falls back to
					// the 客服 prefix; an empty or matching one falls back to 游客. The stored name
					// wins when present. Example: an id ending in a1b2 with no name and an empty
					// scene type shows 游客a1b2.
					if (!"1920af7d-2aae-416c-a5e7-bcd108f91455".equals(sceneType) && !TextUtils.isEmpty(sceneType)) {
						if (TextUtils.isEmpty(username)) {
							username = "客服" + userid.substring(userid.length() - 4);
						}
					} else {
						if (TextUtils.isEmpty(username)) {
							username = "游客" + userid.substring(userid.length() - 4);
						}
					}
					holder.mIvHead.setImageResource(headerIcon, "");
					holder.mTvNoticeWriter.setText(username);
				} else {
					// Unknown contact: default avatar and the 游客 prefix with the id's last four
					// characters.
					username = "游客" + userid.substring(userid.length() - 4);
					holder.mIvHead.setImageResource(R.drawable.ic_contact_picture);
					holder.mTvNoticeWriter.setText(username);
				}
			}
		} else {
			// 2.发布者头像、名字
			UserInfoDTO userInfo = mUserInfo.getUserInfo(userid);
			String writerName;
			if (userInfo != null) {
				username = userInfo.getRealName();
				headerIcon = userInfo.getHeaderIcon();
				writerName = userInfo.getName();
			} else {
				writerName = userid.substring(0, 5);
				username = userid.substring(0, 5);
			}
			holder.mIvHead.setImageResource(headerIcon, username);
			holder.mTvNoticeWriter.setText(writerName);
		}
		// 3.发布时间
		holder.mTvPublishTime.setText(TimeUtils.formatDateTime(notice.getNoticeTime(), mContext));

		// Tags must be rebound on every bind because the listeners attached at inflate time read
		// the post from them.
		holder.mTvFullText.setTag(notice);
		holder.mTvNoticeWriter.setTag(notice);
		holder.mIvHead.setTag(notice);
		// 4.文本内容
		if (Build.VERSION.SDK_INT < 11) {
			holder.mTvTextContent.setEllipsize(null);
		} else {
			holder.mTvTextContent.setEllipsize(TextUtils.TruncateAt.END);
		}
		holder.mTvTextContent.setOnLongClickListener(textCopy);
		holder.mTvTextContent.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
		// 可见/不可见/删除


		if (loginUserId == null) {
			loginUserId = "";
		}
		// Own posts, unless the send state is 3, show the delete button and, when not public, a
		// visibility icon. If authuids equals the login id, the private icon is shown and is not
		// clickable. Otherwise the icon opens VisiblePersonnelActivity with the authuids string.
		if (loginUserId.equals(notice.getUsrId()) && notice.getSendState()!=3) {
			if (notice.isIsPublic()) {
				holder.mIvVisual.setVisibility(View.GONE);
			} else {
				holder.mIvVisual.setVisibility(View.VISIBLE);
				String authuids = notice.getAuthuids();
				if (authuids.equals(loginUserId)) {
					holder.mIvVisual.setImageResource(R.drawable.selector_notice_privaty);
					holder.mIvVisual.setOnClickListener(null);
				} else {
					holder.mIvVisual.setTag(notice.getAuthuids());
					holder.mIvVisual.setImageResource(R.drawable.selector_notice_visual);
					holder.mIvVisual.setOnClickListener(startVisualInfo);
				}
			}
			holder.mBtDeleteNotice.setVisibility(View.VISIBLE);
			holder.mBtDeleteNotice.setTag(notice);
			holder.mBtDeleteNotice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticeContentDTO noticeContent = (NoticeContentDTO) v.getTag();

					// The confirm listener is recreated on each tap and holds the post taken from
					// the button's tag, so the shared alertView always deletes the post last
					// chosen.
					alertView.setContent(mContext.getString(R.string.str_prompt_delete_content));
					deleteListener = new DeleteNoticeListener(noticeContent);
					alertView.setOnConfirmListener(deleteListener);
					alertView.setCanceledOnTouchOutside(true);
					alertView.show();
				}
			});
		} else {
			holder.mIvVisual.setVisibility(View.GONE);
			holder.mBtDeleteNotice.setVisibility(View.GONE);
		}

		// 5.转载/非转载
		if (notice.getCusWebUrlDto() == null) {
			initNoLinkNotice(position, notice, holder);
		} else {
			initLinkNotice(notice, holder);
		}

		// 点赞评论
		if (userid.equals(OrgUserInfoDTO.getInstance().getUserId()) && notice.getSendState() == 1) {
			holder.mRlSendFail.setVisibility(View.VISIBLE);
			holder.mRlSendFail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 重试发布
					notice.setSendState(3);
					notifyDataSetChanged();
					if (flagNotice) {
						((NoticeKeywordActivity) mContext).adapterSendNotice(notice);
					} else {
						((NoticeActivity) mContext).adapterSendNotice(notice);
					}
				}
			});
			holder.mLlPraiseCommentContent.setVisibility(View.GONE);
		} else {
			holder.mRlSendFail.setVisibility(View.GONE);
			// Clearing the listener keeps a recycled row from resending another post.
			holder.mRlSendFail.setOnClickListener(null);
			initPraiseComment(notice, holder);
		}
		// 评论按钮设置监听器
		final ViewHolder holder1 = holder;
		holder.mBtCommentNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopWindow(holder1.mBtCommentNotice, notice);
			}
		});

		return convertView;
	}

	/**
	 * Shows the block when either list is non-empty, and the separator only when both are. Comment
	 * views are removed and rebuilt on every bind, so recycled rows never keep another post's
	 * comments.
	 */
	private void initPraiseComment(NoticeContentDTO notice, ViewHolder holder) {
		List<NoticePraiseDTO> noticeSupport = notice.getNoticeSupport();
		List<NoticeCommentDTO> noticeComment = notice.getNoticeComment();
		if ((noticeComment != null && noticeComment.size() > 0) || (noticeSupport != null && noticeSupport.size() > 0)) {
			holder.mLlPraiseCommentContent.setVisibility(View.VISIBLE);

			if (noticeComment != null && noticeSupport != null && noticeComment.size() > 0 && noticeSupport.size() > 0) {
				holder.mVSeparate.setVisibility(View.VISIBLE);
			} else {
				holder.mVSeparate.setVisibility(View.GONE);
			}
			// 点赞
			if (noticeSupport != null && noticeSupport.size() > 0) {
				holder.mLlPraise.setVisibility(View.VISIBLE);
				CharSequence supportUserName = setPraiseText(noticeSupport);
				holder.mTvPraiseUsername.setText(supportUserName);
				// LinkMovementMethod is needed for the name spans from setPraiseText to receive
				// taps.
				holder.mTvPraiseUsername.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				holder.mLlPraise.setVisibility(View.GONE);
			}

			holder.mLlNoticeComment.removeAllViews();
			// 评论
			if (noticeComment != null && noticeComment.size() > 0) {
				NoticeCommentDTO noticeCommentDTO;
				// 设置评论文本并设置评论的标记
				for (int i = 0; i < noticeComment.size(); i++) {
					noticeCommentDTO = noticeComment.get(i);
					TextView commentView = setComment(noticeCommentDTO, notice);
					holder.mLlNoticeComment.addView(commentView);
				}
				holder.mLlNoticeComment.setVisibility(View.VISIBLE);
			} else {
				holder.mLlNoticeComment.setVisibility(View.GONE);
			}
		} else {
			holder.mLlPraiseCommentContent.setVisibility(View.GONE);
		}
	}

	// 初始化转载
	private void initLinkNotice(NoticeContentDTO notice, ViewHolder holder) {
		// A link card hides the picture grid and the full-text button up front; the full-text
		// button is re-shown below only for URL-free text over 140 characters.
		holder.mGvShaiPic.setVisibility(View.GONE);
		holder.mTvFlagLink.setVisibility(View.VISIBLE);
		holder.mTvFullText.setVisibility(View.GONE);
		// 转载
		NoticeLinkTypeDTO cusWebUrlDto = notice.getCusWebUrlDto();
		// Text comes from the link DTO, falling back to the notice's own content when the DTO's
		// content is empty.
		String iosContent = notice.getNoticeContent();
		String content;
		if (TextUtils.isEmpty(cusWebUrlDto.getContent())) {
			content = iosContent;
		} else {
			content = cusWebUrlDto.getContent();
		}
		if (TextUtils.isEmpty(content)) {
			holder.mTvTextContent.setVisibility(View.GONE);
			holder.mTvFullText.setVisibility(View.GONE);
			holder.mTVTextContentLink.setVisibility(View.GONE);
		} else {
			// Text with a URL and over 140 characters is shown raw in mTVTextContentLink, which
			// opens NoticeTextLinkActivity. All other text goes through emoji conversion and
			// StringUtils.getKeyword with 140 into mTvTextContent. Example: 200 characters with no
			// URL show the emoji text plus the full-text button.
			if(StringUtils.hasUrl(content)){
				if(content.length() > 140) {
					holder.mTvFullText.setVisibility(View.GONE);
					holder.mTvTextContent.setVisibility(View.GONE);
					holder.mTVTextContentLink.setVisibility(View.VISIBLE);
					holder.mTVTextContentLink.setText(content);
					holder.mTVTextContentLink.setTag(content);
				}else {
					holder.mTVTextContentLink.setVisibility(View.GONE);
					// 全文与否
					if (content.length() > 140) {
						holder.mTvFullText.setVisibility(View.VISIBLE);
					} else {
						holder.mTvFullText.setVisibility(View.GONE);
					}
					holder.mTvTextContent.setVisibility(View.VISIBLE);
					SpannableString text1 = EmojiUtil.getInstace().getEmoji(mContext, content);
					SpannableString keyword = StringUtils.getKeyword(mContext, text1, 140);
					holder.mTvTextContent.setText(keyword);
					holder.mTvTextContent.setTag(content);
				}
			}else {
				holder.mTVTextContentLink.setVisibility(View.GONE);
				// 全文与否
				if (content.length() > 140) {
					holder.mTvFullText.setVisibility(View.VISIBLE);
				} else {
					holder.mTvFullText.setVisibility(View.GONE);
				}
				holder.mTvTextContent.setVisibility(View.VISIBLE);
				SpannableString text1 = EmojiUtil.getInstace().getEmoji(mContext, content);
				SpannableString keyword = StringUtils.getKeyword(mContext, text1, 140);
				holder.mTvTextContent.setText(keyword);
				holder.mTvTextContent.setTag(content);
			}
		}
		// The card carries its NoticeLinkTypeDTO as tag for startLinkNotice. The preview image is
		// hidden when there is no first picture URL; otherwise it is loaded with a placeholder
		// drawable.
		holder.mRlNoticeLink.setTag(cusWebUrlDto);
		holder.mRlNoticeLink.setVisibility(View.VISIBLE);
		holder.mIvLinkPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (TextUtils.isEmpty(cusWebUrlDto.getFirstPicUrl())) {
			holder.mIvLinkPic.setVisibility(View.GONE);
		} else {
			holder.mIvLinkPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(mContext).DisplayImage(cusWebUrlDto.getFirstPicUrl(), holder.mIvLinkPic,
					R.drawable.friends_sends_pictures_no);
		}
		// Below API 11 the title is neither ellipsized nor limited in lines; from 11 on it is cut
		// to two lines with an ending ellipsis.
		if (Build.VERSION.SDK_INT < 11) {
			holder.mTvLinkTitle.setEllipsize(null);
			holder.mTvLinkTitle.setMaxLines(Integer.MAX_VALUE);
		} else {
			holder.mTvLinkTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.mTvLinkTitle.setMaxLines(2);
		}
		holder.mTvLinkTitle.setText("【" + cusWebUrlDto.getTitle() + "】");
		holder.mRlNoticeLink.setOnClickListener(startLinkNotice);

	}

	// 初始化非转载
	private void initNoLinkNotice(int position, NoticeContentDTO notice, ViewHolder holder) {
		// Plain posts hide the link flag and card; the text handling mirrors initLinkNotice but
		// reads only getNoticeContent.
		holder.mTvFlagLink.setVisibility(View.GONE);
		holder.mRlNoticeLink.setVisibility(View.GONE);

		// 4.文本
		String noticeContent = notice.getNoticeContent();
		if (TextUtils.isEmpty(noticeContent)) {
			holder.mTvTextContent.setVisibility(View.GONE);
			holder.mTvFullText.setVisibility(View.GONE);
			holder.mTVTextContentLink.setVisibility(View.GONE);
		} else {
			if(StringUtils.hasUrl(noticeContent)){
				if(noticeContent.length() > 140) {
					holder.mTvFullText.setVisibility(View.GONE);
					holder.mTvTextContent.setVisibility(View.GONE);
					holder.mTVTextContentLink.setVisibility(View.VISIBLE);
					holder.mTVTextContentLink.setText(noticeContent);
					holder.mTVTextContentLink.setTag(noticeContent);
				}else {
					holder.mTVTextContentLink.setVisibility(View.GONE);
					// 全文与否
					if (noticeContent.length() > 140) {
						holder.mTvFullText.setVisibility(View.VISIBLE);
					} else {
						holder.mTvFullText.setVisibility(View.GONE);
					}
					holder.mTvTextContent.setVisibility(View.VISIBLE);
					SpannableString text1 = EmojiUtil.getInstace().getEmoji(mContext, noticeContent);
					SpannableString keyword = StringUtils.getKeyword(mContext, text1, 140);
					holder.mTvTextContent.setText(keyword);
					holder.mTvTextContent.setTag(noticeContent);
				}
			}else {
				holder.mTVTextContentLink.setVisibility(View.GONE);
				// 全文与否
				if (noticeContent.length() > 140) {
					holder.mTvFullText.setVisibility(View.VISIBLE);
				} else {
					holder.mTvFullText.setVisibility(View.GONE);
				}
				holder.mTvTextContent.setVisibility(View.VISIBLE);
				SpannableString text1 = EmojiUtil.getInstace().getEmoji(mContext, noticeContent);
				SpannableString keyword = StringUtils.getKeyword(mContext, text1, 140);
				holder.mTvTextContent.setText(keyword);
				holder.mTvTextContent.setTag(noticeContent);
			}
		}

		// 3.照片
		if (TextUtils.isEmpty(notice.getPhotoUrl()) && TextUtils.isEmpty(notice.getSmphoto_url())) {
			holder.mGvShaiPic.setVisibility(View.GONE);
		} else {
			holder.mGvShaiPic.setVisibility(View.VISIBLE);
			String smphoto_url = notice.getSmphoto_url();
			if (TextUtils.isEmpty(smphoto_url)) {
				smphoto_url = notice.getPhotoUrl();
			}
			String spilt;
			if (smphoto_url.startsWith("http://")) {
				spilt = ",";
			} else {
				spilt = OrgUserInfoDTO.getInstance().getUserId();
			}
			String[] urls = smphoto_url.split(spilt);
			// Column layout depends on the picture count. One picture gets a single column
			// two-thirds of the screen wide, four get a 2x2 grid, and any other count gets three
			// columns. Both grids use a quarter of the screen width per column. Example: with
			// screenWidth 1080 a single column is 720 px and grid columns are 270 px.
			if (urls.length == 1) {
				holder.mGvShaiPic.setNumColumns(1);
				holder.mGvShaiPic.setColumnWidth(CCPAppinit.screenWidth * 2 / 3);
			} else if (urls.length == 4) {
				holder.mGvShaiPic.setNumColumns(2);
				holder.mGvShaiPic.setColumnWidth(CCPAppinit.screenWidth / 4);
			} else {
				holder.mGvShaiPic.setNumColumns(3);
				holder.mGvShaiPic.setColumnWidth(CCPAppinit.screenWidth / 4);
			}

			// The row's adapter list is cleared before refilling, since the adapter stays with the
			// recycled row.
			if (urls != null && holder.showAdapter != null) {
				if (holder.showAdapter.getPicUrlList().size() > 0) {
					holder.showAdapter.getPicUrlList().clear();
				}
				holder.showAdapter.getPicUrlList().addAll(Arrays.asList(urls));
			}
			holder.mGvShaiPic.setAdapter(holder.showAdapter);

			// 点击图片进行查看
			holder.mGvShaiPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// The viewer gets the full-size getPhotoUrl split on commas, starting at the
					// tapped grid index.
					String[] split = notice.getPhotoUrl().split(",");
					ArrayList<String> urls = new ArrayList<String>();
					for (String string : split) {
						urls.add(string);
					}
					bundle.putString("imgShow", "noticeShow");
					bundle.putStringArrayList("noticeShow", urls);
					bundle.putInt("index", position);
					PublishImgShowActivity.startViewPicToChat(mContext, bundle);
				}
			});
		}
	}

	/**
	 * Toggles the popup. With none open it opens one for this post; otherwise it closes the
	 * current one and reopens only for a different post, or for the same post after more than 500
	 * ms since the last dismissal. Because the popup is outside-touchable, a tap on the same
	 * button can first dismiss it and set endTime, and the 500 ms check then keeps that tap from
	 * reopening it.
	 */
	private void initPopWindow(View view, NoticeContentDTO notice) {

		if (popupWindow == null) {
			initPopup(view, notice);
		} else {
			popupWindow.dismiss();
			popupWindow = null;
			if (popupwindowNotice.equals(notice)) {
				popupwindowNotice = null;

				if (System.currentTimeMillis() - endTime > 500)
					initPopup(view, notice);
			} else {
				initPopup(view, notice);
			}
		}
	}

	/**
	 * Records the post, then shows a 198x44 dp popup whose right edge sits at the anchor's left
	 * edge, 11 dp above its top. Example: an anchor at x=900 with a 594 px wide popup places it at
	 * x=306.
	 */
	private void initPopup(View view, NoticeContentDTO notice) {
		popupwindowNotice = notice;
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_notice, null);
		int width = DensityUtil.dip2px(mContext, 198);
		int height = DensityUtil.dip2px(mContext, 44);
		popupWindow = new PopupWindow(contentView, width, height);
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		// A background drawable is set together with outside-touchable so a touch outside
		// dismisses the popup; the dismiss listener stamps endTime for initPopWindow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				endTime = System.currentTimeMillis();
			}
		});
		popupWindow.setAnimationStyle(R.style.popupAnimStyle);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - popupWindow.getWidth()),
				location[1] - DensityUtil.dip2px(mContext, 11));
		View mBtPraise = contentView.findViewById(R.id.bt_notice_praise);
		TextView mTvPraise = (TextView) contentView.findViewById(R.id.tv_notice_praise);
		TextView mTvComment = (TextView) contentView.findViewById(R.id.tv_notice_comment);
		// The label reads str_cancel only when the login user's stored praise for this post has
		// issupport 0; no record or any other value shows str_praise.
		NoticePraiseDTO noticePraise = NoticePraiseDao.getInstance(mContext).getNoticePraise(loginUserId, notice.getId());
		if (noticePraise == null) {
			mTvPraise.setText(mContext.getString(R.string.str_praise));
		} else if (noticePraise.getIssupport() == 0) {
			mTvPraise.setText(mContext.getString(R.string.str_cancel));
		} else {
			mTvPraise.setText(mContext.getString(R.string.str_praise));
		}
		mBtPraise.setOnClickListener(clickPraise);
		View mBtComment = contentView.findViewById(R.id.bt_notice_comment);
		mBtComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (flagNotice) {
					((NoticeKeywordActivity) mContext).sendComment(notice, null);
				} else {
					((NoticeActivity) mContext).sendComment(notice, null);
				}
			}
		});

		// Praise and comment are enabled only when the post's send state is 0.
		if (notice.getSendState() == 0) {
			mBtPraise.setEnabled(true);
			mBtComment.setEnabled(true);
			mTvPraise.setEnabled(true);
			mTvComment.setEnabled(true);
		} else {
			mBtPraise.setEnabled(false);
			mBtComment.setEnabled(false);
			mTvPraise.setEnabled(false);
			mTvComment.setEnabled(false);
		}
	}

	// 生成一条评论的文本视图
	private TextView setComment(final NoticeCommentDTO noticeCommentDTO, NoticeContentDTO notice) {
		// Builds one comment line as "name: text". When replyuid is non-empty and not the all-zero
		// id, the line becomes name, then str_reply_to, then "replyName: text". Each name carries
		// a MyClickablieSpan link.
		TextView textView = new TextView(mContext);
		CharSequence text = getCmmentLink(noticeCommentDTO);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(4);
		// 评论的用户
		String name = getNoticeWriter(noticeCommentDTO.getCometUsrId());
		// 回复中的某人
		String replyuid = noticeCommentDTO.getReplyuid();
		if (!TextUtils.isEmpty(replyuid) && !replyuid.equals("00000000-0000-0000-0000-000000000000")) {
			String replyName = getNoticeWriter(noticeCommentDTO.getReplyuid());
			String reply = mContext.getResources().getString(R.string.str_reply_to);
			String replyTo = name + reply + replyName;
			String comment = replyTo + ": ";
			SpannableStringBuilder style = new SpannableStringBuilder(comment);
			// 评论的用户
			setCommentUser(noticeCommentDTO.getCometUsrId(), style, 0, name.length());
			// 回复的文本
			int end2 = name.length() + reply.length();
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.notice_comment)), name.length(), end2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 用户额回复的用户
			setCommentUser(noticeCommentDTO.getReplyuid(), style, end2, end2 + replyName.length());
			style.append(text);
			textView.setText(style);
		} else {
			String comment = name + ": ";
			SpannableStringBuilder style = new SpannableStringBuilder(comment);
			// 评论的用户
			setCommentUser(noticeCommentDTO.getCometUsrId(), style, 0, name.length() + 1);
			style.append(text);
			textView.setText(style);
		}
		// The row is non-focusable and carries the comment and its post as tags for
		// commentListener and commentCopyDelete; LinkMovementMethod lets the name spans and any
		// links in the text take taps.
		textView.setFocusable(false);
		textView.setPadding(2, 2, 2, 2);
		textView.setBackgroundResource(R.drawable.selector_item_bg_notice_comment);
		textView.setTag(R.id.tag_notice_comment, noticeCommentDTO);
		textView.setTag(R.id.tag_notice, notice);
		textView.setOnClickListener(commentListener);
		textView.setOnLongClickListener(commentCopyDelete);
		textView.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));

		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return textView;
	}

	/**
	 * Converts emoji in the comment content and sets it on a throwaway TextView with autolink for
	 * web, e-mail and phone and the comment color. It returns that view's resulting text, to be
	 * appended after the name prefix.
	 */
	private CharSequence getCmmentLink(NoticeCommentDTO noticeCommentDTO) {
		TextView textView2 = new TextView(mContext);
		String cometContent = noticeCommentDTO.getCometContent();
		SpannableString text1 = EmojiUtil.getInstace().getEmoji(mContext, cometContent);
		textView2.setText(text1);
		textView2.setTextColor(mContext.getResources().getColor(R.color.notice_comment));
		textView2.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		textView2.setMovementMethod(LinkMovementMethod.getInstance());
		return textView2.getText();
	}

	/**
	 * 设置回复的用户的关联和文本样式
	 * 
	 * @param userid
	 * @param style
	 * @param start
	 * @param end
	 */
	private void setCommentUser(String userid, SpannableStringBuilder style, int start, int end) {
		// Marks [start, end) of the prefix as a tappable user name; SPAN_EXCLUSIVE_EXCLUSIVE keeps
		// text appended later from joining the span.
		style.setSpan(new MyClickablieSpan(userid), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Builds the comma-separated praiser names, each a tap target to that user's shares. Up to 4
	 * distinct names are listed. If the login user has a stored praise with issupport 0, a fifth
	 * slot is reserved for their own name once four others are listed. That reservation is dropped
	 * when they already appear among those four, and duplicate display names are skipped.
	 */
	private CharSequence setPraiseText(List<NoticePraiseDTO> noticeSupport) {
		// Requires a non-empty list; initPraiseComment calls this only when the praise list has
		// entries.
		final String noticeId = noticeSupport.get(0).getNoticeId();
		String userId = OrgUserInfoDTO.getInstance().getUserId();
		boolean flag = false;
		NoticePraiseDTO noticePraise = NoticePraiseDao.getInstance(mContext).getNoticePraise(userId, noticeId);
		if (noticePraise != null && noticePraise.getIssupport() == 0) {
			flag = true;
		}
		SpannableStringBuilder style = new SpannableStringBuilder();
		int start = 0, end = 0;
		int size;
		if (flag) {
			size = 5;
		} else {
			size = 4;
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < noticeSupport.size(); i++) {
			if (names.size() >= size) {
				break;
			} else {

				final NoticePraiseDTO noticePraiseDTO = noticeSupport.get(i);
				String name;
				// Example: six praises A, B, C, D, F, G, with the login user having praised but
				// not among the first four. A, B, C and D are added, then the own name, giving
				// "A,B,C,D,Me". Since 6 > 5, the str_lot_of_praise text formatted with 6 follows.
				if (flag && names.size() == 4) {
					name = getNoticeWriter(userId);
					// end advances by the name plus its comma, and the span stops at end - 1 so
					// the comma is not clickable; start only moves after an append, so a skipped
					// duplicate leaves the offsets unchanged.
					end += name.length() + 1;
					names.add(name);
					style.append(name + ",");
					style.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(mContext, PersonalShareActivity.class);
							intent.putExtra("userid", loginUserId);
							mContext.startActivity(intent);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setUnderlineText(false);
						}
					}, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				} else {
					if (userId.equals(noticePraiseDTO.getSupport_UId())) {
						flag = false;
						size = 4;
					}

					name = getNoticeWriter(noticePraiseDTO.getSupport_UId());
					
					if (!names.contains(name)) {
						end += name.length() + 1;
						names.add(name);
						style.append(name + ",");
						style.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Intent intent = new Intent(mContext, PersonalShareActivity.class);
								intent.putExtra("userid", noticePraiseDTO.getSupport_UId());
								mContext.startActivity(intent);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setUnderlineText(false);
							}
						}, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						start = end;
					}
				}
			}
		}
		// Drops the trailing comma and colors all names; the count suffix is appended in black
		// only when there are more praises than the limit in effect.
		style.delete(style.length() - 1, style.length());
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_user)), 0, style.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (noticeSupport.size() > size) {
			String format = String.format(mContext.getResources().getString(R.string.str_lot_of_praise), noticeSupport.size());
			style.append(format);
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)),
					style.length() - format.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return style.subSequence(0, style.length());
	}

	/**
	 * 获取用户的显示名称
	 * 
	 * @param topicUserid
	 * @return
	 */
	public String getNoticeWriter(String topicUserid) {
		// Checks the per-adapter map first and stores only found entries, so unknown ids hit the
		// database on each call. Foreign mode falls back to 游客 plus the id's last four characters
		// when no contact exists or the scene type is empty or the fixed id; other scene types
		// fall back to 客服 plus those characters. Non-foreign mode returns the user's name, else
		// the id's first five characters, or empty for a null id.
		String nickName = "";
		if (isForeign) {
			ContactDTO contactDTO = contactMap.get(topicUserid);
			if (contactDTO == null) {
				contactDTO = contactDBHelper.getUserInfoByID(loginUserId, topicUserid);
				if (contactDTO != null) {
					contactMap.put(topicUserid, contactDTO);
				}
			}
			if (contactDTO == null) {
				nickName = "游客" + topicUserid.substring(topicUserid.length() - 4);
			} else {
				nickName = contactDTO.getName();
				String sceneType = contactDTO.getSceneType();
				if (!"1920af7d-2aae-416c-a5e7-bcd108f91455".equals(sceneType) && !TextUtils.isEmpty(sceneType)) {
					if (TextUtils.isEmpty(nickName)) {
						nickName = "客服" + topicUserid.substring(topicUserid.length() - 4);
					}
				} else {
					if (TextUtils.isEmpty(nickName)) {
						nickName = "游客" + topicUserid.substring(topicUserid.length() - 4);
					}
				}
			}
			return nickName;

		} else {
			UserInfoDTO userDto = userMap.get(topicUserid);
			if (userDto == null) {
				userDto = mUserInfo.getUserInfo(topicUserid);
				if (userDto != null) {
					userMap.put(topicUserid, userDto);
				}
			}
			if (userDto != null) {
				nickName = userDto.getName();
			} else {
				if (topicUserid == null) {
					nickName = "";
				} else
					nickName = topicUserid.substring(0, 5);
			}
			return nickName;
		}
	}

	/**
	 * 实体
	 *
	 */
	class ViewHolder {
		HeaderView mIvHead;
		TextView mTvNoticeWriter;
		TextView mTvFullText;
		TextView mTvFlagLink;
		TextView mTvTextContent;
		TextView mTVTextContentLink;
		RelativeLayout mRlNoticeLink;
		ImageView mIvLinkPic;
		TextView mTvLinkTitle;
		GridView mGvShaiPic;
		ImageView mIvVisual;
		TextView mTvPublishTime;
		TextView mBtDeleteNotice;
		ImageView mBtCommentNotice;
		LinearLayout mLlPraiseCommentContent;
		RelativeLayout mLlPraise;
		/**
		 * A plain View; only its visibility and click listener are used.
		 */
		View mRlSendFail;
		TextView mTvPraiseUsername;
		LinearLayout mLlNoticeComment;

		View mVSeparate;

		NoticePicShowAdapter showAdapter;
	}

	/**
	 * Name link inside comment prefixes. It opens PersonalShareActivity for the stored user
	 * through the host with request code 1002, and is drawn in the comment_user color without
	 * underline.
	 */
	class MyClickablieSpan extends ClickableSpan {

		private String userid;

		public MyClickablieSpan(String userid) {
			super();
			this.userid = userid;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, PersonalShareActivity.class);
			intent.putExtra("userid", userid);
			if (flagNotice) {
				((NoticeKeywordActivity) mContext).startActivityForResult(intent, 1002);
			} else {
				((NoticeActivity) mContext).startActivityForResult(intent, 1002);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.comment_user));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Confirm handler for the delete dialog, bound to one post.
	 */
	class DeleteNoticeListener implements DialogInterface.OnClickListener {

		private NoticeContentDTO notice;

		public DeleteNoticeListener(NoticeContentDTO notice) {
			super();
			this.notice = notice;
		}

		public NoticeContentDTO getNotice() {
			return notice;
		}

		public void setNotice(NoticeContentDTO notice) {
			this.notice = notice;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes only when a network is available. The post is removed from the local
			// database, a server task is queued without callback, then the post leaves mNoticeList
			// and the list redraws. Without a network nothing changes and a toast is shown.
			if (NetUtils.isNetworkConnected(mContext)) {
				NoticeDeleteReqDTO noticeReq = new NoticeDeleteReqDTO();
				noticeReq.setNoticeid(notice.getId());
				noticeReq.setUsrid(loginUserId);
				NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
				excutor.appendTask(new NoticeDeleteTask(noticeReq, null));
				mNoticeList.remove(notice);
				notifyDataSetChanged();
				// Only the NoticeActivity host is told through setVisible after a deletion.
				if (!flagNotice) {
					((NoticeActivity) mContext).setVisible();
				}
			} else {
				BaseToastV.getInstance(mContext).showToastShort(mContext.getString(R.string.str_no_network));
			}
		}
	}
}
