/*
 * Adapts a flat list of comment rows for a list view, where each row's info type picks its look: 0
 * shows a top-level comment, 1 a reply, and 2 a bottom loading row with both parts hidden. Every
 * row uses the same layout, and a ViewHolder kept in the view's tag avoids repeating child lookups
 * when views are recycled. The list is kept as passed, not copied.
 */
package com.ixririo.videoplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.comment.entity.CommentShwoDTO;
import com.pelmedor.commonlib.R;

import java.util.List;

public class VideoCommentAdapter extends MVPBaseAdapter {
	private List<CommentShwoDTO> mDtos;
	private LayoutInflater inflater;
	private Context mContext;

	public VideoCommentAdapter(Context context, List<CommentShwoDTO> commentShwoDTOs) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mDtos = commentShwoDTOs;
	}

	@Override
	public int getCount() {
		return mDtos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.view_video_comment_item, null);
			// The holder goes into the tag so a recycled view can skip findViewById.
			viewHolder = ViewHolder.findAndCacheViews(view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		CommentShwoDTO commentShwoDTO = mDtos.get(position);
		// Because views are recycled, each branch sets the visibility of every part it toggles;
		// otherwise a row would keep the state of what it showed before.
		if ( commentShwoDTO.getInfoType() == 0) {// 1级评论
			viewHolder.commentLayout.setVisibility(View.VISIBLE);
			viewHolder.replyLayout.setVisibility(View.GONE);
			// The divider of a top-level comment is hidden only on the first row, so no line sits
			// above the list.
			if (position == 0) {
				viewHolder.commentSplit.setVisibility(View.GONE);
			} else {
				viewHolder.commentSplit.setVisibility(View.VISIBLE);
			}
			viewHolder.replySplit.setVisibility(View.GONE);
			viewHolder.commentName.setText(commentShwoDTO.getCommentUserName());
			viewHolder.commentTime.setText(commentShwoDTO.getCommentTimeStr());
			viewHolder.commentContent.setText(commentShwoDTO.getCommentContentStr());
		} else if (commentShwoDTO.getInfoType() == 1) {//回复评论
			viewHolder.commentLayout.setVisibility(View.GONE);
			viewHolder.replyLayout.setVisibility(View.VISIBLE);
			viewHolder.commentSplit.setVisibility(View.GONE);
			int replyIndex = commentShwoDTO.getReplyIndex();
			// Only a reply with replyIndex 1 shows its divider; rows with indexes 1, 2 and 3 show
			// it on the first alone.
			if (replyIndex == 1) {
				viewHolder.replySplit.setVisibility(View.VISIBLE);
			} else {
				viewHolder.replySplit.setVisibility(View.GONE);
			}
			viewHolder.replyName.setText(commentShwoDTO.getReplyUserName()+":");
			viewHolder.replyContent.setText(commentShwoDTO.getReplyContentStr());
			viewHolder.replyTime.setText(commentShwoDTO.getReplyTimeStr());
		} else if (commentShwoDTO.getInfoType() == 2) {//底部加载条目
			viewHolder.commentLayout.setVisibility(View.GONE);
			viewHolder.replyLayout.setVisibility(View.GONE);
			viewHolder.commentSplit.setVisibility(View.GONE);
			viewHolder.replySplit.setVisibility(View.GONE);
		} else {
			view = null;
		}
		return view;
	}

	/**
	 * Holds the child views of one inflated row, found once in findAndCacheViews and reused for
	 * every later binding of that view.
	 */
	private static class ViewHolder {
		private RelativeLayout commentLayout;
		private LinearLayout replyLayout;
		private TextView commentName, commentTime, commentContent;
		private TextView replyName, replyContent, replyTime;
		private View commentSplit, replySplit;

		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.commentLayout = (RelativeLayout) view.findViewById(R.id.comment_item_layerone);
			viewHolder.commentName = (TextView) view.findViewById(R.id.comment_item_commenter);
			viewHolder.commentTime = (TextView) view.findViewById(R.id.comment_item_time);
			viewHolder.commentContent = (TextView) view.findViewById(R.id.comment_item_content);
			viewHolder.commentSplit = view.findViewById(R.id.comment_item_splittwo);

			viewHolder.replySplit = view.findViewById(R.id.comment_item_splitone);
			viewHolder.replyLayout = (LinearLayout) view.findViewById(R.id.comment_item_layertwo);
			viewHolder.replyName = (TextView) view.findViewById(R.id.comment_item_reply_commenter);
			viewHolder.replyContent = (TextView) view.findViewById(R.id.comment_item_reply_content);
			viewHolder.replyTime = (TextView) view.findViewById(R.id.reply_item_time);

			return viewHolder;
		}
	}
}
