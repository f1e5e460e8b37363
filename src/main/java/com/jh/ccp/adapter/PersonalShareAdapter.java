/*
 * Binds a list of personal share posts to list rows, where each row shows one of three bodies: a
 * link card, a text-only block, or an image block with a caption. getView reuses inflated rows
 * through a ViewHolder kept in the row tag, so every branch resets the visibility of all three
 * bodies and of the date views, since a recycled row still carries the previous item's state.
 * Callers fill the list returned by getNoticeList and then notify the adapter. Tapping a row opens
 * the details screen for a result, passing the notice and its position, which requires the context
 * to be an Activity.
 */
package com.jh.ccp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.TimeUtils;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人说说适配器
 * 
 * 
 */
public class PersonalShareAdapter extends BaseAdapter {

	/**
	 * Backing list, created once and changed in place by callers through getNoticeList; getCount
	 * and getView read it directly, so changes show only after the adapter is notified.
	 */
	private List<NoticeContentDTO> mShareList = new ArrayList<NoticeContentDTO>();
	private Context mContext;

	public PersonalShareAdapter(Context ctx) {
		this.mContext = ctx;
		// Obtained once at construction and reused for every row's image loads.
		imageLoader = ImageLoader.getInstance(mContext);
	}

	private ImageLoader imageLoader;

	public List<NoticeContentDTO> getNoticeList() {
		return mShareList;
	}

	/**
	 * Request code passed to startActivityForResult when a row is tapped, so a result handler can
	 * tell replies from the details screen apart.
	 */
	private int BRING = 18;

	@Override
	public int getCount() {
		return mShareList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the notice; callers that need the item index
		// getNoticeList() instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder stored in its tag, avoiding repeated findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_list_share, null);
			holder = new ViewHolder();

			holder.mRlShareText = (RelativeLayout) convertView
					.findViewById(R.id.rl_share_text);
			holder.mTvShareDay = (TextView) convertView
					.findViewById(R.id.tv_share_day);
			holder.mTvShareMonth = (TextView) convertView
					.findViewById(R.id.tv_share_month);
			holder.mTvShareDetailsText = (TextView) convertView
					.findViewById(R.id.tv_share_details_text);
			holder.mRlShareDetail = (RelativeLayout) convertView
					.findViewById(R.id.rl_share_detail);
			holder.mIvShareImage = (ImageView) convertView
					.findViewById(R.id.iv_share_image);
			holder.mTvShareDetails = (TextView) convertView
					.findViewById(R.id.tv_share_details);
			holder.mTvShareImageNum = (TextView) convertView
					.findViewById(R.id.tv_share_image_num);
			holder.mRlShareLink = (RelativeLayout) convertView
					.findViewById(R.id.rl_share_link);
			holder.mTvShareLinkComment = (TextView) convertView
					.findViewById(R.id.tv_share_link_comment);
			holder.mTvShareLinkDetail = (TextView) convertView
					.findViewById(R.id.tv_share_link_detail);
			holder.mIvShareLinkImage = (ImageView) convertView
					.findViewById(R.id.iv_share_link_image);
			holder.mTvShareDivide = (TextView) convertView
					.findViewById(R.id.tv_share_divide);
			holder.mRlShare = (RelativeLayout) convertView
					.findViewById(R.id.rl_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NoticeContentDTO notice = mShareList.get(position);
		// Only rows flagged by isShowDate show the divider and the date; the other rows hide them.
		if (notice.isShowDate()) {
			holder.mTvShareDivide.setVisibility(View.VISIBLE);
			holder.mTvShareMonth.setVisibility(View.VISIBLE);
			holder.mTvShareDay.setVisibility(View.VISIBLE);
			String[] dates = TimeUtils.formatDate(notice.getNoticeTime(),
					mContext);
			if (dates != null) {
				// A one-element result is shown as a day-only label with an empty month; otherwise
				// element 0 is the month and element 1 is the day.
				if (dates.length > 0 && dates.length == 1) {
					holder.mTvShareDay.setText(dates[0]);
					holder.mTvShareMonth.setText("");
				} else {
					holder.mTvShareMonth.setText(dates[0]);

					holder.mTvShareDay.setText(dates[1]);

				}
			} else {
				// When formatting yields null, fixed text is shown in place of a real date.
				holder.mTvShareMonth.setText("13"
						+ mContext.getString(R.string.str_month));
				holder.mTvShareDay.setText("32");
			}
		} else {
			holder.mTvShareDivide.setVisibility(View.GONE);
			holder.mTvShareMonth.setVisibility(View.GONE);
			// The day view uses INVISIBLE, so it keeps its space in the layout, while the month
			// and the divider collapse with GONE.
			holder.mTvShareDay.setVisibility(View.INVISIBLE);
		}

		// A link attachment takes precedence: when present, the row shows only the link card,
		// whatever photos the notice has.
		if (notice.getCusWebUrlDto() != null) {
			holder.mRlShare
					.setBackgroundResource(R.drawable.selector_item_text_bg_gray);
			holder.mRlShareLink.setVisibility(View.VISIBLE);
			holder.mRlShareDetail.setVisibility(View.GONE);
			holder.mRlShareText.setVisibility(View.GONE);

			NoticeLinkTypeDTO cusWebUrlDto = notice.getCusWebUrlDto();
			holder.mIvShareLinkImage.setScaleType(ScaleType.CENTER_CROP);

			if (TextUtils.isEmpty(cusWebUrlDto.getContent())) {
				holder.mTvShareLinkComment.setVisibility(View.GONE);
			} else {
				holder.mTvShareLinkComment.setVisibility(View.VISIBLE);
				holder.mTvShareLinkComment.setMaxLines(2);
				holder.mTvShareLinkComment.setText(cusWebUrlDto
						.getContent());
			}
			if (TextUtils.isEmpty(cusWebUrlDto.getFirstPicUrl())) {
				holder.mIvShareLinkImage.setVisibility(View.GONE);
			} else {
				holder.mIvShareLinkImage.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(cusWebUrlDto.getFirstPicUrl(),
						holder.mIvShareLinkImage);
			}

			holder.mTvShareLinkDetail.setText("【" + cusWebUrlDto.getTitle()
					+ "】");
		} else {
			holder.mRlShareLink.setVisibility(View.GONE);
			// With neither a full nor a small photo URL the row is text-only, and emoji codes in
			// the content are rendered as spans.
			if (TextUtils.isEmpty(notice.getPhotoUrl())
					&& TextUtils.isEmpty(notice.getSmphoto_url())) {
				holder.mRlShare
						.setBackgroundResource(R.drawable.selector_item_text_bg_gray);
				holder.mRlShareDetail.setVisibility(View.GONE);
				holder.mRlShareText.setVisibility(View.VISIBLE);

				SpannableString emoji = EmojiUtil.getInstace().getEmoji(
						mContext, notice.getNoticeContent());
				holder.mTvShareDetailsText.setText(emoji);
			} else {
				// The small-photo field is preferred and the full-photo field is the fallback;
				// either holds a comma-separated URL list, e.g. "a.jpg,b.jpg" splits into two
				// URLs.
				String smphoto_url = notice.getSmphoto_url();
				if (TextUtils.isEmpty(smphoto_url)) {
					smphoto_url = notice.getPhotoUrl();
				}
				String[] pciUrls = smphoto_url.split(",");
				LayoutParams layoutParams = holder.mIvShareImage
						.getLayoutParams();
				// The thumbnail is a square a quarter of the screen width wide, e.g. a width of
				// 1080 px gives 270 by 270.
				layoutParams.height = CCPAppinit.screenWidth / 4;
				layoutParams.width = layoutParams.height;
				holder.mIvShareImage.setLayoutParams(layoutParams);
				holder.mIvShareImage.setScaleType(ScaleType.CENTER_CROP);
				// A single URL loads directly with a placeholder drawable; several URLs are handed
				// together to DisplayShareImage with the same ImageView.
				if (pciUrls.length == 1) {
					imageLoader.DisplayImage(pciUrls[0], holder.mIvShareImage,
							R.drawable.friends_sends_pictures_no);
				} else {
					imageLoader.DisplayShareImage(holder.mIvShareImage,
							pciUrls);
				}

				// 设置图片数量
				if (pciUrls.length > 1) {
					// The count badge appears only when there is more than one picture, filled
					// from a format string with the count, e.g. 3.
					holder.mTvShareImageNum.setVisibility(View.VISIBLE);
					holder.mTvShareImageNum.setText(String.format(mContext
							.getString(R.string.str_notice_pic_num),
							pciUrls.length));
				} else {
					holder.mTvShareImageNum.setVisibility(View.GONE);
				}
				holder.mRlShare
						.setBackgroundResource(R.drawable.selector_item_bg_white);
				holder.mRlShareDetail.setVisibility(View.VISIBLE);
				holder.mRlShareText.setVisibility(View.GONE);

				SpannableString emoji = EmojiUtil.getInstace().getEmoji(
						mContext, notice.getNoticeContent());
				holder.mTvShareDetails.setText(emoji);
			}
		}

		// The listener is set on every bind, so a recycled row opens the notice currently bound to
		// it; the cast requires the adapter to be built with an Activity context.
		holder.mRlShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareDetailsActivity.class);
				intent.putExtra("notice", notice);
				intent.putExtra("position", position);
				((Activity) mContext).startActivityForResult(intent, BRING);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views; one instance lives in the tag of each inflated row.
	 */
	private class ViewHolder {
		TextView mTvShareDay;
		TextView mTvShareMonth;

		RelativeLayout mRlShareText;
		TextView mTvShareDetailsText;
		RelativeLayout mRlShareDetail;
		ImageView mIvShareImage;
		TextView mTvShareDetails;
		TextView mTvShareImageNum;
		RelativeLayout mRlShareLink;
		TextView mTvShareLinkComment;
		TextView mTvShareLinkDetail;
		ImageView mIvShareLinkImage;
		TextView mTvShareDivide;
		RelativeLayout mRlShare;
	}
}
