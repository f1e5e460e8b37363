/*
 * Binds a list of submitted stories awaiting review to rows showing a cover, title, optional
 * creator name, submission time, and pass and reject buttons; the adapter itself is the buttons'
 * click listener. A pass click sends the decision at once, while a reject click first asks for
 * confirmation. Both go through sendDataToService, which posts the decision to the server and, on
 * success, removes that story from the list and refreshes the rows. The constructor keeps the
 * caller's list rather than a copy, so those removals also shrink the caller's list.
 */
package com.ixririo.mystorys.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.ixririo.mystorys.netapi.ChangeStoryStatusAPI;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.AuditStoryDTO;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.TimeUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * @Description: 我的审核adapter
 */
public class MyAuditStoryAdapter extends MVPBaseAdapter implements View.OnClickListener{
    
    // 最近一次点击的条目位置
    private int position;
    private LayoutInflater inflater;
    private Context mContext;
    List<AuditStoryDTO> mAuditList;

    /**
     * Passed as both width and height when building the thumbnail URL, so every cover is requested
     * as a 160 by 160 square.
     */
    private static final int ICON_SIZE= 160;
    
    public MyAuditStoryAdapter(Context context, List<AuditStoryDTO> mAuditList){
        this.mContext = context;
        this.mAuditList = mAuditList;
        inflater = LayoutInflater.from(this.mContext);
    }
    
    @Override
    public int getCount() {
        return mAuditList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here, and getItemId always returns 0; rows are read directly from
        // mAuditList in getView and onClick.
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
        // A row is inflated only when no recycled view is offered; a recycled row reuses the
        // ViewHolder kept in its tag, so every field below must be set on each bind.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.listitem_my_audit, null);
            holder = ViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        AuditStoryDTO auditStory = mAuditList.get(position);
        holder.titleView.setText(auditStory.getName());
        
        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier story that had no creator name.
        if (TextUtils.isEmpty(auditStory.getCreatorNickName())) {
            holder.authorView.setVisibility(View.GONE);
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
            holder.authorView.setText(auditStory.getCreatorNickName());
        }
        
        // The submission time string is parsed to a long and then formatted as display text.
        Long longTime = TimeUtils.parseTime(auditStory.getSubTime());
        String time = TimeUtils.timeToString(longTime);
        holder.timeView.setText(time);
        
        holder.pictureView.setMediatType(auditStory.getMediaType());

        holder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String photoUri = UrlHelpers.getThumbImageUrl(auditStory.getCoverUrl(), ICON_SIZE, ICON_SIZE,FileServicerType.mvpPic);
        PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri, PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.fillet);
        
        // Both buttons are tagged again on every bind, because a recycled row can now show a
        // different story than the one it was created for.
        holder.passBtn.setTag(R.id.tag_position, position);
        holder.dispassBtn.setTag(R.id.tag_position, position);
        holder.passBtn.setOnClickListener(this);
        holder.dispassBtn.setOnClickListener(this);
        return currentView;
    }

    private static class ViewHolder {
        private MyImageView pictureView;
        private TextView titleView;
        private TextView authorView;
        private TextView timeView;
        private Button passBtn;
        private Button dispassBtn;

        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.passBtn =(Button) view.findViewById(R.id.pass);
            holder.dispassBtn = (Button) view.findViewById(R.id.dispass);
            return holder;
        }
    }

    @Override
    public void onClick(View v) {
        // Stores the clicked row in a field; the server callback removes the item by its id.
        position = (Integer)v.getTag(R.id.tag_position);
        // Declared final so that a confirmed rejection acts on the story clicked here, even if a
        // later click has since overwritten the position field.
        final AuditStoryDTO auditStory = mAuditList.get(position);
        if(v.getId() == R.id.pass){
            sendDataToService(auditStory.getId(), true);
        }else if(v.getId() == R.id.dispass){
            
            // A rejection needs confirmation: only the positive button sends the request, and
            // cancel just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getResources().getString(R.string.login_propt_title));
            builder.setMessage(mContext.getResources().getString(R.string.dispass_audit_story));
            builder.setPositiveButton(mContext.getResources().getString(R.string.dialog_input_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDataToService(auditStory.getId(), false);
                    }
                });
            builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_input_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            builder.create().show();
        }
    }
    
    /**
     * 通过接口给后台传数据
     * @param id  稿件id
     * @param isPass    true:通过  false:驳回
     */
    private void sendDataToService(final String id, boolean isPass){
        // Without a network connection only a toast is shown and nothing is sent, so the row stays
        // in the list.
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            Toast.makeText(mContext,R.string.errcode_network_unavailable,Toast.LENGTH_SHORT).show();
        } else {
            // The request carries the app id, the story id and the pass or reject flag, together
            // with a fixed 2.
            ChangeStoryStatusAPI api = new ChangeStoryStatusAPI(AppSystem.getInstance().getAppId(), id, isPass, 2);
            // The handler pairs the API object with the callback that runs when the server
            // replies; BBStoryRestClient.execute then sends the request.
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    // A null response or a false status shows the no-permission message and leaves
                    // the list unchanged.
                    if (response != null && response.getStatus()) {
                        // Remove the item with the id that was sent.
                        for (int i = 0; i < mAuditList.size(); i++) {
                            // TextUtils.equals accepts null ids. Only the first match is removed;
                            // if the story is already gone, for example after a second reply for
                            // the same id, nothing is removed but the rows are still refreshed.
                            if (TextUtils.equals(id, mAuditList.get(i).getId())) {
                                mAuditList.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext,R.string.no_audit_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

}
