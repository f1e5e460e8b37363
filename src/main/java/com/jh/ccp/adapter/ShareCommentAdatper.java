/*
 * Binds a notice's comments to list rows, resolving each commenter's display name and avatar and
 * building a name line whose names open that user's personal share page. One of two lookup paths
 * is chosen at construction from isNoticeForeign: foreign mode reads the contact database and
 * falls back to a role word plus the last four id characters, while the other mode reads
 * UserInfoDao and falls back to the first five id characters. Tapping a comment body hands the
 * comment to the hosting ShareDetailsActivity to start a reply, so the context must be that
 * activity. The list is replaced through setmPraiseList.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.PersonalShareActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.utils.UserInfoUtil;
import com.jh.ccp.utils.ViewHolder;
import com.jh.ccp.view.HeaderView;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * 留言列表适配器
 * 
 * 
 */
public class ShareCommentAdatper extends BaseAdapter {
	/**
	 * Read once in the constructor, so an existing adapter does not see a later change of this
	 * mode.
	 */
	private boolean isForeign;
	private Context mContext;
	/**
	 * Null until setmPraiseList is called; getCount treats null as an empty list.
	 */
	private List<NoticeCommentDTO> mPraiseList;
	private UserInfoDao mUserInfo;

	public void setmPraiseList(List<NoticeCommentDTO> mPraiseList) {
		this.mPraiseList = mPraiseList;
	}

	public ShareCommentAdatper(Context ctx) {
		this.mContext = ctx;
		isForeign = CCPAppinit.getInstance(ctx).isNoticeForeign();
		mUserInfo = UserInfoDao.getInstance(ctx);
	}

	@Override
	public int getCount() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPraiseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoticeCommentDTO comment = mPraiseList.get(position);

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_list_share_details_comment, null);
		}

		// Child views are fetched by id through the shared ViewHolder helper on every bind.
		RelativeLayout mCommentIco = ViewHolder.get(convertView,
				R.id.rl_comment_ico);
		HeaderView mHeaderview = ViewHolder.get(convertView, R.id.header_view);
		TextView mFriendName = ViewHolder.get(convertView,
				R.id.tv_friend_name);
		TextView mCommentContent = ViewHolder.get(convertView,
				R.id.tv_mes_content);
		TextView mCommentDate = ViewHolder.get(convertView, R.id.tv_mes_date);

		if (position == 0) {// 小图标只显示第一个
			mCommentIco.setVisibility(View.VISIBLE);
		} else {
			mCommentIco.setVisibility(View.INVISIBLE);
		}

		String name = "";
		String headerIcon = null;
		// Foreign mode: the logged-in user's own comment is labelled from the stored status code,
		// with 2 giving 客服 and 3 or 4 giving 游客 plus the last four id characters, e.g. an id
		// ending in "a1b2" gives 客服a1b2; the avatar is given a null URL.
		if (isForeign) {
			String loginUserId = OrgUserInfoDTO.getInstance().getUserId();
			if (loginUserId != null && loginUserId.equals(comment.getCometUsrId())) {
				int userStatusCode = StoreUtils.getInstance().getUserStatusCode(mContext, loginUserId);
				switch (userStatusCode) {
				case 2:
					if (TextUtils.isEmpty(name)) {
						name = "客服" + comment.getCometUsrId().substring(comment.getCometUsrId().length() - 4);
					}
					break;
				case 3:
				case 4:
					if (TextUtils.isEmpty(name)) {
						name = "游客" + comment.getCometUsrId().substring(comment.getCometUsrId().length() - 4);
					}
					break;
				default:
					break;
				}
				mHeaderview.setImageResource(headerIcon, "");
			} else {
				// Other commenters are looked up as contacts of the logged-in user; no match gives
				// a 游客 label and a blank avatar.
				ContactDTO userInfo = ContactDBHelper.getInstance().getUserInfoByID(
						OrgUserInfoDTO.getInstance().getUserId(), comment.getCometUsrId());
				if (userInfo == null) {
					name = "游客" + comment.getCometUsrId().substring(comment.getCometUsrId().length() - 4);
					mHeaderview.setImageResource("", "");
				} else {
					name = userInfo.getName();
					headerIcon = userInfo.getUrl();
					// An empty scene type or this fixed id is handled as the visitor case; any
					// other scene type gets the 客服 label and, when there is no avatar URL, the
					// ic_npc drawable.
					if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(userInfo.getSceneType())
							|| TextUtils.isEmpty(userInfo.getSceneType())) {
						if (TextUtils.isEmpty(name)) {
							name = "游客" + comment.getCometUsrId().substring(comment.getCometUsrId().length() - 4);
						}
						if (TextUtils.isEmpty(headerIcon)) {
							mHeaderview.setImageResource("", "");
						} else {
							mHeaderview.setImageResource(headerIcon, "");
						}
					} else {
						if (TextUtils.isEmpty(name)) {
							name = "客服" + comment.getCometUsrId().substring(comment.getCometUsrId().length() - 4);
						}
						if (TextUtils.isEmpty(headerIcon)) {
							mHeaderview.setImageResource(R.drawable.ic_npc);
						} else {
							mHeaderview.setImageResource(headerIcon, "");
						}
					}
				}
			}
		} else {
			// Non-foreign mode: UserInfoDao supplies the name and avatar, an unknown user is shown
			// by the first five id characters, and the name is also passed to the header view.
			UserInfoDTO userInfo = mUserInfo.getUserInfo(comment
					.getCometUsrId());
			if (userInfo != null) {
				name = userInfo.getName();
				headerIcon = userInfo.getHeaderIcon();
			} else {
				name = comment.getCometUsrId().substring(0, 5);
			}
			mHeaderview.setImageResource(headerIcon, name);
		}
		// Without a reply target the whole name is one clickable span; with one, the line becomes
		// name + reply text + replied name, where the reply text is black and each name links to
		// its own page, e.g. name "Ann" and a two-character reply text give spans [0,3) and
		// [5,end).
		if (TextUtils.isEmpty(comment.getReplyuid())) {
			SpannableStringBuilder style = new SpannableStringBuilder(name);
			style.setSpan(new MyClickablieSpan(comment.getCometUsrId()), 0,
					name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mFriendName.setText(style);
		} else {
			String replyName = UserInfoUtil.getInstance(mContext)
					.getNoticeWriter(comment.getReplyuid(), true);

			String reply = mContext.getResources().getString(
					R.string.str_reply_to);
			String commentName = name + reply + replyName;
			SpannableStringBuilder style = new SpannableStringBuilder(
					commentName);
			style.setSpan(new MyClickablieSpan(comment.getCometUsrId()), 0,
					name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.black)), name.length(), name.length()
					+ reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new MyClickablieSpan(comment.getReplyuid()), name.length()
							+ reply.length(), commentName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mFriendName.setText(style);

		}
		mHeaderview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalShareActivity.class);
				intent.putExtra("userid", comment.getCometUsrId());
				mContext.startActivity(intent);
			}
		});
		// LinkMovementMethod is what lets the ClickableSpans in the name line receive taps.
		mFriendName.setClickable(true);
		mFriendName.setFocusable(true);
		mFriendName.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString emoji = EmojiUtil.getInstace().getEmoji(mContext,
				comment.getCometContent());
		mCommentContent.setText(emoji);
		// Tapping the body stores this comment on the activity and starts a reply to its author;
		// the cast works only when the context is a ShareDetailsActivity.
		mCommentContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShareDetailsActivity) mContext)
						.setNoticeCommentDTO(comment);
				((ShareDetailsActivity) mContext).sendComment(comment
						.getCometUsrId());
			}
		});
		mCommentContent.setOnTouchListener(StringUtils
				.getLinkedTextViewListener(mContext));
		// The comment time is formatted through TimeUtils with the adapter's context.
		mCommentDate.setText(TimeUtils.formatDateTime(comment.getCometTime(),
				mContext));
		return convertView;
	}

	/**
	 * Span bound to one user id: a tap opens that user's personal share page, and the text is
	 * drawn in the comment_user color without an underline.
	 */
	class MyClickablieSpan extends ClickableSpan {
		private String userid;

		public MyClickablieSpan(String userid) {
			this.userid = userid;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, PersonalShareActivity.class);
			intent.putExtra("userid", userid);
			((ShareDetailsActivity) mContext).startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.comment_user));
			ds.setUnderlineText(false);
		}
	}
}
