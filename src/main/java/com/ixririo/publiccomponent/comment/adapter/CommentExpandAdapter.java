/*
 * Adapts a list of comments to an ExpandableListView. Each Comment is a group row showing avatar,
 * name, time and content, and the entries of its reply list are its child rows. The comment list
 * is held by reference, so a caller that changes it must then notify the adapter. Group and child
 * rows both reuse recycled views through a holder stored in the view tag, and all text passes
 * through ExpressionStorage to become spannable content.
 */
package com.ixririo.publiccomponent.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixririo.publiccomponent.comment.entity.Comment;
import com.ixririo.publiccomponent.comment.entity.CommentReply;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.ExpressionStorage;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;

import java.util.List;

public class CommentExpandAdapter extends BaseExpandableListAdapter {

    private List<Comment> mComments;
    private Context mContext;
    /**
     * Avatar edge in pixels, taken from the comment_head_size dimension and used as both width and
     * height when requesting the thumbnail URL.
     */
    private int iconSize = 0;
    private LayoutInflater inflater;

    public CommentExpandAdapter(Context context, List<Comment> comments) {
        mContext = context;
        mComments = comments;
        inflater = LayoutInflater.from(mContext);
        iconSize = (int) mContext.getResources().getDimension(R.dimen.comment_head_size);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Returns null when the reply list is null or empty rather than indexing into it; a
        // non-empty list is indexed directly, so childPosition must be below its size.
        return mComments.get(groupPosition).getReplyList() != null && mComments.get(groupPosition).getReplyList().size()>0 ? mComments
                .get(groupPosition).getReplyList().get(childPosition) : null;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Child ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    private static class ViewHolderChildren {
        private View replaySplit;
        private TextView replayerName;
        private TextView replayContent;

        /**
         * Looks up the three child-row views once per inflated view, so rebinding a recycled row
         * skips findViewById.
         */
        private static ViewHolderChildren findAndCacheViews(View view) {
            ViewHolderChildren holder = new ViewHolderChildren();
            holder.replaySplit = (ImageView) view.findViewById(R.id.comment_item_child_split);
            holder.replayerName = (TextView) view.findViewById(R.id.comment_item_child_name);
            holder.replayContent = (TextView) view.findViewById(R.id.comment_item_child_content);
            return holder;
        }
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, ViewGroup parent) {
    	View currentView = convertView;
    	ViewHolderChildren holder;
        if (currentView == null) {
            // Inflated with no parent, so layout params on the root of commentitemchildlayout are
            // not applied.
            currentView = inflater.inflate(R.layout.commentitemchildlayout, null);
            holder = ViewHolderChildren.findAndCacheViews(currentView);
            currentView.setTag(holder);
        }else{
        	holder = (ViewHolderChildren) currentView.getTag();
        }
        // No null check here: getChildrenCount reports 0 for a null reply list, so the list view
        // does not request child rows for such a group.
        CommentReply reply = mComments.get(groupPosition)
                .getReplyList().get(childPosition);
        // Only the first reply of each group shows the split view; every later reply sets it GONE,
        // so it takes no space.
        if(childPosition==0){
        	holder.replaySplit.setVisibility(View.VISIBLE);
        }else{
        	holder.replaySplit.setVisibility(View.GONE);
        }
        holder.replayContent.setText(ExpressionStorage.getInstance().parStringToSpannable(reply.getReplyContent(), mContext));
        holder.replayerName.setText(reply.getUserName());
        return currentView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // A null reply list yields zero children, so such a group expands to nothing.
        return mComments.get(groupPosition).getReplyList() != null ? mComments
                .get(groupPosition).getReplyList().size() : 0;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mComments.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mComments.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
            View convertView, final ViewGroup parent) {
    	View currentView = convertView;
    	ViewHolderGroup holder;
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.commentitemparentlayout, null);
            holder = ViewHolderGroup.findAndCacheViews(currentView);
            currentView.setTag(holder);
        }else{
        	holder = (ViewHolderGroup) currentView.getTag();
        }
        Comment comment = mComments.get(groupPosition);
        if (groupPosition != mComments.size() - 1) {
            holder.commentSplit
                    .setVisibility(View.GONE);
        } else {
            holder.commentSplit
            		.setVisibility(View.GONE);
        }
        holder.commentContent.setText(ExpressionStorage.getInstance().parStringToSpannable(comment.getCommentContent(), mContext));
        holder.commenterName.setText(comment.getUserName());
        holder.commentTime.setText(comment.getCommentTime());
        // Asks for a square thumbnail of iconSize on each side from the public file service; for
        // example, a 48px dimension yields a 48x48 request.
        String photoUri = UrlHelpers.getThumbImageUrl(
                comment.getUserPhoto(),
                iconSize,
                iconSize,
                FileServicerType.pub
                );
        // Loads the avatar into the holder's ImageView using PhotoManager's head-photo default
        // type and fillet shape.
        PhotoManager.getInstance().loadPhoto(holder.headIcon, photoUri, PhotoManager.DefaultPhotoType.headPhoto, PhotoManager.PhotoShapeType.fillet);
        return currentView;
    }

    private static class ViewHolderGroup {
        private TextView commentContent;
        private View commentSplit;
        private TextView commentTime;
        private TextView commenterName;
        private ImageView headIcon;

        /**
         * Caches the five group-row views, so getGroupView looks them up only when it inflates a
         * new row.
         */
        private static ViewHolderGroup findAndCacheViews(View view) {
            ViewHolderGroup holder = new ViewHolderGroup();
            holder.headIcon = (ImageView) view.findViewById(R.id.comment_item_parent_header);
            holder.commenterName = (TextView) view.findViewById(R.id.comment_item_parent_name);
            holder.commentTime = (TextView) view.findViewById(R.id.comment_item_parent_time);
            holder.commentContent = (TextView) view.findViewById(R.id.comment_item_parent_content);
            holder.commentSplit = (TextView) view.findViewById(R.id.comment_item_parent_split);
            return holder;
        }
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
            final int childPosition) {
        // Reply rows report themselves as not selectable, so ExpandableListView does not deliver
        // child clicks for them.
        return false;
    }
}
