/*
 * Backs the comment list with the caller's list of rows, read directly on every call, so a change
 * to that list shows after notifyDataSetChanged. Rows of InfoType 0 use the parent layout and
 * every other InfoType shares the child layout. That is why getViewTypeCount is 2 and a recycled
 * view always matches its row's layout.
 */
package com.ixririo.publiccomponent.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.comment.entity.CommentShwoDTO;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * The rows of the comment page: a comment with its writer's picture (InfoType 0), one of its
 * first replies (1), and the row that opens the rest of its replies (2).
 */
public class CommentAdapter extends MVPBaseAdapter {
	private final List<CommentShwoDTO> mDtos;
	private final LayoutInflater inflater;

	public CommentAdapter(Context context, List<CommentShwoDTO> dtos) {
		inflater = LayoutInflater.from(context);
		mDtos = dtos;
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mDtos.get(position).getInfoType() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentShwoDTO dto = mDtos.get(position);
		if (dto.getInfoType() == 0) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.commentitemparentlayout, parent, false);
			PhotoManager.getInstance().loadPhoto((ImageView) view.findViewById(R.id.comment_item_parent_header),
					dto.getUserPhotoStr(), PhotoManager.DefaultPhotoType.headPhoto, PhotoManager.PhotoShapeType.fillet);
			((TextView) view.findViewById(R.id.comment_item_parent_name)).setText(dto.getCommentUserName());
			((TextView) view.findViewById(R.id.comment_item_parent_time)).setText(dto.getCommentTimeStr());
			((TextView) view.findViewById(R.id.comment_item_parent_content)).setText(dto.getCommentContentStr());
			// The divider is hidden on the first row only, so it separates each later comment from
			// the rows above it.
			view.findViewById(R.id.comment_item_parent_split).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			return view;
		}
		View view = convertView != null ? convertView : inflater.inflate(R.layout.commentitemchildlayout, parent, false);
		TextView name = (TextView) view.findViewById(R.id.comment_item_child_name);
		TextView content = (TextView) view.findViewById(R.id.comment_item_child_content);
		// The child divider shows only on the reply with ReplyIndex 1, marking where a comment's
		// replies begin.
		view.findViewById(R.id.comment_item_child_split).setVisibility(dto.getReplyIndex() == 1 ? View.VISIBLE : View.GONE);
		if (dto.getInfoType() == 1) {
			// A recycled child view may have had its name hidden by a more-replies row, so it is
			// shown again here.
			name.setVisibility(View.VISIBLE);
			// A reply reads as "name：" with a full-width colon, followed by the prepared reply
			// text.
			name.setText(dto.getReplyUserName() + "：");
			content.setText(dto.getReplyContentStr());
		} else {
			// Any other InfoType hides the name and shows the raw CommentContent string, not the
			// prepared CommentContentStr.
			name.setVisibility(View.GONE);
			content.setText(dto.getCommentContent());
		}
		return view;
	}
}
