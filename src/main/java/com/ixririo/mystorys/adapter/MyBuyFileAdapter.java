/*
 * Binds purchased media items to rows showing a cover thumbnail, the title, the creator name and a
 * purchase-info text that PayManager builds from each item's category id and id. Rows are recycled
 * through a ViewHolder kept in the view's tag. The list given to the constructor is read directly,
 * not copied.
 */
package com.ixririo.mystorys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * @Description: 我购买的文件列表adapter
 */
public class MyBuyFileAdapter extends MVPBaseAdapter {
    
    private LayoutInflater inflater;
    private Context mContext;
    private List<MediaDTO> mBuyFileList;
    
    /**
     * Used as both the width and the height of each requested cover thumbnail.
     */
    private static final int ICON_SIZE= 160;
    
    public MyBuyFileAdapter(Context context, List<MediaDTO> buyFileList){
        this.mContext = context;
        this.mBuyFileList = buyFileList;
        inflater = LayoutInflater.from(this.mContext);
    }
    
    @Override
    public int getCount() {
        return mBuyFileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here, and getItemId always returns 0; only getCount and getView read the
        // list.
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
        // A fresh row is inflated and its child views cached only when no recycled view is
        // available; otherwise the cached holder is reused and every field is overwritten below.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.listitem_my_file, null);
            holder = ViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        MediaDTO dto = mBuyFileList.get(position);
        holder.title.setText(dto.getName());
        // The nickname is set without an emptiness check, so the author view stays visible even
        // when the nickname is empty.
        holder.author.setText(dto.getCreatorNickName());
        // The price text is looked up from PayManager by category id and item id at bind time, not
        // read from a field of the item.
        holder.price.setText(PayManager.getInstance().getStoryBuyInfo(dto.getCategoryId(), dto.getId()));
        holder.picture.setMediatType(dto.getMediaType());
        String url = dto.getCoverUrl();
        String photoUri = UrlHelpers.getThumbImageUrl(url,ICON_SIZE, ICON_SIZE,FileServicerType.mvpPic);
        // Loaded with the story placeholder type and the rounded "fillet" shape.
        PhotoManager.getInstance().loadPhoto(holder.picture, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
        return currentView;
    }

    public static class ViewHolder {
        private MyImageView picture;
        private TextView title;
        private TextView author;
        private TextView price;

        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.picture = (MyImageView) view.findViewById(R.id.picture);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.author = (TextView) view.findViewById(R.id.author);
            holder.price = (TextView) view.findViewById(R.id.price);
            return holder;
        }
    }
}
