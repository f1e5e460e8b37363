/*
 * Adapts a list of ContactDTO to rows that show an avatar and a name, with any leading bracketed
 * tag in the name drawn in a separate colour. updateListView swaps in a new list and redraws. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.ccp.view.HeaderView;
import com.jh.contact.domain.ContactDTO;
import com.pelmedor.commonlib.R;

import java.util.List;

public class CustomerNPCAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ContactDTO> data;

    public CustomerNPCAdapter(Context context, List<ContactDTO> data) {
        super();
        // The list is held by reference, not copied, and may be null; getCount then reports zero
        // rows.
        this.data = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void updateListView(List<ContactDTO> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ContactDTO getItem(int position) {
        // Returns null for a null or empty list and for any position outside 0..size-1, instead of
        // throwing.
        if (data != null && data.size() > 0 && position >= 0
                && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the layout's own root size settings are used as
            // inflated.
            convertView = mInflater.inflate(R.layout.item_list_npc, null);
            holder = new ViewHolder();
            holder.titlelaLayout = (LinearLayout) convertView
                    .findViewById(R.id.title_layout);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.title_text);
            // The section title row is hidden once, when the view is created, and stays hidden for
            // every reuse of that view.
            holder.titlelaLayout.setVisibility(View.GONE);
            holder.header = (HeaderView) convertView
                    .findViewById(R.id.header_view);
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this reads the list directly; the ListView asks only for positions below
        // getCount.
        ContactDTO cntact = data.get(position); 
        if(cntact != null) {
            //设置头像
            if(TextUtils.isEmpty(cntact.getUrl())){
                // The default NPC icon with a transparent background is used only when both url
                // and name are empty; in every other case the url and name go to HeaderView.
                if(TextUtils.isEmpty(cntact.getName())){
                    holder.header.setImageResource(R.drawable.ic_npc);
                    holder.header.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }else{
                    holder.header.setImageResource(cntact.getUrl(), cntact.getName());
                }
            }else{
                holder.header.setImageResource(cntact.getUrl(), cntact.getName());
            }
            
            String name = cntact.getName();
            if(!TextUtils.isEmpty(name)){
                holder.name.setText(setNameColor(name));
            }else{
                holder.name.setText("");
            }
            
        } 
        
        return convertView;
    }
    
    
    /**
     * Colours from the start of the name through the first ']' inclusive. For example, "[VIP]Tom"
     * has ']' at index 4, so characters 0..4, "[VIP]", are coloured. A name with no ']' (index -1)
     * or with ']' first (index 0) is returned unchanged as the plain String.
     */
    private CharSequence setNameColor(String name) {
        CharSequence nameStr = name;
        int index = name.indexOf("]");
        if(index > 0){
            SpannableStringBuilder style = new SpannableStringBuilder(name);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.npc_color)), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameStr = style;
        }
        return nameStr;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout titlelaLayout;
        TextView titleText;
        HeaderView header;
        TextView name;
    }
}
