/*
 * Binds favorited stories to rows that reuse the publish-list row layout, showing a cover, the
 * title and an optional creator name. On each bind getView first asks getStoryCover for a local
 * bitmap and otherwise builds a 160 by 160 thumbnail URL for PhotoManager to load. Because
 * getStoryCover returns null in every case, the network path is the one taken. The row layout's
 * progress bar is hidden once, when the row is created.
 */
package com.ixririo.mystorys.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixririo.mystorys.view.TextProgressBar;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * @Description: 我的收藏adapter
 */
public class MyCollectStoryAdapter extends MVPBaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The caller's list is held by reference; this adapter only reads it.
     */
    private List<MediaDTO> mStoryList;

    private static final int ICON_SIZE= 160;

    public MyCollectStoryAdapter(Context context, List<MediaDTO> storyLists){
        this.mContext = context;
        this.mStoryList = storyLists;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mStoryList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here, and getItemId always returns 0; rows are read directly from
        // mStoryList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        ViewHolder holder;
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.listitem_my_publish, null);
            holder = ViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        MediaDTO story = mStoryList.get(position);
        holder.titleView.setText(story.getName());

        // Both visibility states are set because a recycled row may still be hidden from an
        // earlier story that had no nickname.
        if (TextUtils.isEmpty(story.getCreatorNickName())) {
            holder.authorView.setVisibility(View.GONE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
            holder.authorView.setText(story.getCreatorNickName());
        }

        holder.pictureView.setTag(R.id.tag_position, position);
        holder.pictureView.setMediatType(story.getMediaType());
        Bitmap photo = getStoryCover(story);
        if (photo != null) {//显示bitmap
            holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.pictureView.setImageBitmap(photo);
        } else {//加载网络封面图
            holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String photoUri = UrlHelpers.getThumbImageUrl(story.getCoverUrl(), ICON_SIZE, ICON_SIZE,FileServicerType.mvpPic);
            // Uses the square "quadrate" shape, unlike the rounded "fillet" shape in the audit and
            // purchased-file lists.
            PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri, PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.quadrate);
        }

        return currentView;
    }

    /**
     * 本地故事封面图，目前总是返回null
     */
    private Bitmap getStoryCover(MediaDTO story){
        // story.getId() must be non-null here, because startsWith is called on it directly.
        String path = story.getId();
        if (path.startsWith("ITOLD_")) {
        }
        return null;
    }

    @Override
    public void onClick(View v){}

    private static class ViewHolder {
        private MyImageView pictureView;
        private TextView titleView;
        private TextView authorView;
        private TextProgressBar progressBar;//record the download status

        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            // Hidden once per inflated row; no bind shows it again, so recycled rows keep it
            // hidden.
            holder.progressBar = (TextProgressBar) view.findViewById(R.id.progress);
            holder.progressBar.setVisibility(View.GONE);
            holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            return holder;
        }
    }

}
