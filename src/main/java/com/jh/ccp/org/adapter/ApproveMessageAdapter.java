/*
 * Binds a list of organisation join applications to approval rows that show the applicant's head
 * image, name, reason, apply time and an agree/refuse control. The hosting
 * ApproveApplyOrgMessageActivity is both the context and the receiver of decisions: agreeing opens
 * DeptListApplyOrgActivity for a result with request code 200, while refusing goes straight to the
 * activity's refuseApplyOrg. Rows are recycled through a Holder kept in the view's tag, so each
 * getView call binds every value again.
 */
package com.jh.ccp.org.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity;
import com.jh.ccp.org.activity.DeptListApplyOrgActivity;
import com.jh.ccp.org.model.ApplyOrgList;
import com.jh.ccp.org.utils.callback.IApproveCallback;
import com.jh.ccp.org.view.ApproveMessageView;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.common.image.ImageLoader;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 审批详情列表
 */
public class ApproveMessageAdapter extends BaseAdapter {

    private List<ApplyOrgList> applyOrgList;
    private LayoutInflater inflater;
    private ApproveApplyOrgMessageActivity context;

    public ApproveMessageAdapter(ApproveApplyOrgMessageActivity context, List<ApplyOrgList> applyOrgList) {
        this.context = context;
        this.applyOrgList = applyOrgList;
        // A null list becomes an empty one, so getCount and getItem do not need their own null
        // checks.
        if (this.applyOrgList == null) {
            this.applyOrgList = new ArrayList<ApplyOrgList>();
        }
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return applyOrgList.size();
    }

    @Override
    public Object getItem(int position) {
        return applyOrgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are inflated only when no recycled row is offered; otherwise the Holder stored in
        // the tag saves repeated findViewById lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_approve_info,null);
            holder.iv_approve_head = (ImageView) convertView.findViewById(R.id.iv_approve_head);
            holder.sp_approve = (ApproveMessageView) convertView.findViewById(R.id.sp_approve);
            holder.tv_approve_apply_time = (TextView) convertView.findViewById(R.id.tv_approve_apply_time);
            holder.tv_approve_name = (TextView) convertView.findViewById(R.id.tv_approve_name);
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ApplyOrgList item = applyOrgList.get(position);
        int type = item.getApproveType();
        holder.sp_approve.setApproveType(type, item.getAdminName());
        ImageLoader.load(context, holder.iv_approve_head, item.getUrl(), R.drawable.default_org_head);
        
        // A new callback is attached on every bind so that it captures this row's position and
        // item rather than those of the row the recycled view last showed. Its type argument is
        // the pressed button (1 agree, 2 refuse), not the item's approve type read above.
        holder.sp_approve.setCallback(new IApproveCallback() {
            @Override
            public void approveMessage(int type) {
                // With no connection the tap only shows a toast, and neither decision is started.
                if (!NetUtils.isNetworkConnected(context)) {
                    context.showToast(R.string.str_no_network);
                    return;
                }
                if (type == 1) { // 同意
                    Intent intent = new Intent (context, DeptListApplyOrgActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("agreeitem", item);
                    context.startActivityForResult(intent, 200);
                } else if (type == 2) {  // 拒绝
                    context.refuseApplyOrg(item);
                    notifyDataSetChanged();
                }
            }
        });
        
        // The enabled state is changed only for items whose approve type is 2: isClick decides
        // whether the control is enabled, and an enabled control also has its text cleared and
        // coloured gray.
        if (item.isClick() && type == 2) {
            holder.sp_approve.setApproveViewEnable(true);
            holder.sp_approve.setApproveText(null, R.color.gray);
        } else if (!item.isClick() && type == 2) {
            holder.sp_approve.setApproveViewEnable(false);
        }
        // getTime holds epoch milliseconds as a string; a value that is not a plain long makes
        // parseLong throw NumberFormatException.
        Date time = new Date(Long.parseLong(item.getTime()));
        holder.tv_approve_apply_time.setText(TimeUtils.formatDateTime(time, context));
        holder.tv_approve_name.setText(item.getName());
        holder.tv_reason.setText(item.getReason());
        return convertView;
    }

    public class Holder{
        public ImageView iv_approve_head; // 头像
        public ApproveMessageView sp_approve; // 同意，拒绝
        public TextView tv_approve_apply_time; // 申请时间
        public TextView tv_approve_name; // 名字
        public TextView tv_reason; // 原因
    }
}
