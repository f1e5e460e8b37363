/*
 * Backs a list of recent conversations and fills each row with the sender's name, the time, an
 * unread marker, a preview of the last message and an avatar. getView reads rows from the contacts
 * list. When a preview holds bracketed text, it is converted to a SpannableString on the shared
 * ConcurrenceExcutor off the UI thread and cached on the dto, and mHandler on the main looper then
 * redraws the list. Callers fill the list returned by getAdapterListData and then call notifyData,
 * which sorts the list before redrawing.
 */
package com.jh.ccp.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.common.image.ImageLoader;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SessionNewAdapter extends BaseAdapter {

    /**
     * getAdapterListData hands this list out, so callers change it in place, and only notifyData
     * puts it back in order.
     */
    private List<NewlyContactsDto> contacts = new ArrayList<NewlyContactsDto>();
    private Context context;
    private LayoutInflater mInflater;
    private String sceneType;
    private ConcurrenceExcutor excutor;
    /**
     * The background conversion task sends this message code to mHandler once it has stored a
     * spannable on a dto.
     */
    public static final int SPANNABLE_OK = 0x111;
    private SessionsComparator comparator;

    public SessionNewAdapter(Context context) {
        super();
        this.context = context;
        comparator = new SessionsComparator();
        mInflater = LayoutInflater.from(context);
        excutor = ConcurrenceExcutor.getInstance();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only once and its views are kept in a ViewHolder tag, so a recycled
        // row skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.session_item_view, null);
            holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.message = (ImageView) convertView.findViewById(R.id.iv_message);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewlyContactsDto contactDTO = contacts.get(position);
        // A null date falls back to the current time, so such a row shows the moment it was drawn.
        holder.date.setText(DateUtil.formatDateTime(contactDTO.getDate() != null ? contactDTO.getDate() : new Date()));

        boolean isRead = contactDTO.isRead();
        holder.message.setVisibility(isRead ? View.GONE : View.VISIBLE);
        String name = contactDTO.getName();
        holder.name.setText(TextUtils.isEmpty(name) ? "匿名用户" : name);

        // Visibility is reset on every call because a recycled row may carry state from another
        // contact.
        holder.tvMsgContent.setVisibility(View.VISIBLE);
        holder.header.setVisibility(View.VISIBLE);
        String img = contactDTO.getImg();
        String adSound = contactDTO.getSound();
        String msgContent = contactDTO.getMsgContent();
        if (!TextUtils.isEmpty(msgContent)) {
            // Only text holding both brackets goes to expression conversion, for example "hi
            // [smile]"; the checks ignore order, so "a]b[" also qualifies.
            if(msgContent.contains("[") && msgContent.contains("]")) {
                holder.tvMsgContent.setSingleLine(false);
                holder.tvMsgContent.setMaxLines(1);

                // On the first draw no spannable is cached yet, so conversion is queued and no
                // text is set on this pass. The redraw that mHandler triggers then takes the else
                // branch and shows the cached value.
                if (contactDTO.getSpannableString() == null) {
                    toSpannableString(contactDTO);
                } else {
                    holder.tvMsgContent.setText(contactDTO.getSpannableString());

                }
            } else{
                holder.tvMsgContent.setSingleLine(true);
                holder.tvMsgContent.setText(msgContent);
            }
        }else if(!TextUtils.isEmpty(adSound)) {
            holder.tvMsgContent.setText("[语音]");
        } else if (!TextUtils.isEmpty(img)) {
            holder.tvMsgContent.setText("[图片]");
        } else{
            holder.tvMsgContent.setText("");
        }

        // The background is set in both branches so a recycled row does not keep the pinned style.
        if (contactDTO.isTop()) {
            int resId = ThemeUtils.getThemeDrawable(R.drawable.selector_message_item_top, context);
            convertView.setBackgroundResource(resId);
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        String header = null;
        // Two scene types get fixed icons, and every other row loads its avatar at 100 by 100 with
        // cc_user_header as placeholder.
        if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contactDTO
                .getSceneType())) {
            // 精准营销
            holder.header.setImageResource(R.drawable.ic_precision_marketing);
        } else if ("system_msg".equals(contactDTO.getSceneType())) {
            holder.header.setImageResource(R.drawable.ic_system_msg);
        } else {
            header = contactDTO.getHeadsculpture();
            ImageLoader.load(context, holder.header, header,
                    R.drawable.cc_user_header, 100, 100);
        }

        return convertView;
    }

    public static class ViewHolder {
        private ImageView header;
        private TextView name;
        private TextView tvMsgContent;
        private ImageView message;
        private TextView date;
    }

    /**
     * Sorts by NewlyContactsDto's own compareTo, then redraws.
     */
    public synchronized void notifyData() {
        Collections.sort(contacts);
        notifyDataSetChanged();
    }

    public List<NewlyContactsDto> getAdapterListData () {
        return this.contacts;
    }

    /**
     * The dto is captured by the task, so the result is stored on that object even if its row has
     * since scrolled away.
     */
    private void toSpannableString(final NewlyContactsDto dto) {
        excutor.appendTask(new BaseTask() {
            @Override
            public void doTask() throws JHException {
                String text = dto.getMsgContent();
                SpannableString spannable = FaceConversionUtil.getInstace()
                        .getExpressionString(context, text);
                dto.setSpannableString(spannable);
                mHandler.sendEmptyMessage(SPANNABLE_OK);
            }
        });
    }

    /**
     * The handler is bound to the main looper, so notifyDataSetChanged runs on the UI thread even
     * though the message comes from a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SPANNABLE_OK:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
}
