/*
 * List adapter that shows one row per CommentReply with the replier's name, reply text and time,
 * reusing recycled rows through a holder kept in each view's tag. The reply list is held by
 * reference, and positions index straight into it.
 */
package com.ixririo.publiccomponent.comment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.comment.entity.CommentReply;
import com.pelmedor.commonlib.R;

import java.util.List;

public class CommentReplyAdapter extends MVPBaseAdapter {

	private LayoutInflater inflater;
	private List<CommentReply> mReplies;
	private Context mContext;

	public CommentReplyAdapter(Context context, List<CommentReply> replies) {
		inflater = LayoutInflater.from(context);
		mReplies = replies;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mReplies.size();
	}

	@Override
	public Object getItem(int position) {
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	private static class ViewHolder {

		private TextView replyName;
		private TextView replyContent;
		private TextView replyTime;

		/**
		 * Runs only when a row is first inflated; recycled rows reuse these cached references.
		 */
		private static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.replyName = (TextView) view
					.findViewById(R.id.reply_item_content_name);
			holder.replyContent = (TextView) view
					.findViewById(R.id.reply_item_content_content);
			holder.replyTime = (TextView) view
					.findViewById(R.id.reply_item_time);
			return holder;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		ViewHolder holder;
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.commentreplayitemlayout,
					null);
			holder = ViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		CommentReply reply = mReplies.get(position);
		// An empty or null user name falls back to the no_name string, and a full-width colon is
		// appended either way, so a reply from an unnamed user reads as that string followed by
		// the colon.
		holder.replyName
				.setText((TextUtils.isEmpty(reply.getUserName()) ? mContext
						.getString(R.string.no_name) : reply.getUserName())
						+ "：");
		holder.replyContent.setText(reply.getReplyContentStr());
		holder.replyTime.setText(reply.getReplyTimeStr());
		return currentView;
	}

}
