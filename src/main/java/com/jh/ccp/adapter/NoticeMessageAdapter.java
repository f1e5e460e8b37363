/*
 * Adapts a list of NoticeMessage to rows that show the author, the message text or a praise icon,
 * the time, and a preview of the related notice. How the author is named and drawn depends on
 * isForeign, which is read once from CCPAppinit when the adapter is built. In foreign mode, the
 * user's own messages are labelled by their stored status code, and other senders are looked up in
 * the contact database. In circle mode, senders come from UserInfoDao. The notice preview is
 * loaded from NoticeMainDao for each row.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.TextImageView;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.pelmedor.commonlib.R;

import java.util.List;

public class NoticeMessageAdapter extends BaseAdapter {
    private Context context;
    private UserInfoDao userInfoDao;
    private NoticeMainDao noticeDao;
    private List<NoticeMessage> list;
    private boolean isForeign;
    public NoticeMessageAdapter(Context context, List<NoticeMessage> list) {
    	// Fixed for the life of the adapter; a change of mode needs a new adapter.
    	isForeign =CCPAppinit.getInstance(context).isNoticeForeign();
        this.context = context;
        this.list = list;
        userInfoDao = UserInfoDao.getInstance(context);
        noticeDao = NoticeMainDao.getInstance(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public NoticeMessage getItem(int position) {
        // No bounds or null check; the ListView asks only for positions below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        NoticeMessage message=getItem(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_notice_message, null);
            holder = new ViewHolder();
            holder.headview = (HeaderView) convertView.findViewById(R.id.header_view);
            holder.mTvWriter = (TextView) convertView.findViewById(R.id.tv_writer);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.mTvTime=(TextView)convertView.findViewById(R.id.tv_message_time);
            holder.noticeShow=(TextImageView)convertView.findViewById(R.id.notice_show_view);
            holder.mIvPraise =(ImageView)convertView.findViewById(R.id.tv_message_praise);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // name starts empty on every call, so in the own-message branch the isEmpty checks always
        // pass and the generated label is used.
        String headIcon = "";
        String name = "";
        if(isForeign){//外部模式
			String myid = OrgUserInfoDTO.getInstance().getUserId();
			if(myid != null&&myid.equals(message.getUserid())){//自己发的评论
	            // Status code 2 is shown as customer service; codes 3, 4 and any other code are
	            // shown as a visitor.
	            int userCode=StoreUtils.getInstance().getUserStatusCode(context,myid);
	            switch (userCode) {//身份标识
				case 2:
					if(TextUtils.isEmpty(name)){
		                // The label is the prefix plus the last four characters of the user id;
		                // for example, an id ending in "ab12" gives "客服ab12".
		                name = "客服" + message.getUserid().substring(message.getUserid().length() - 4);
		            }
					holder.headview.setImageResource(R.drawable.ic_npc); 
					break;
				case 3:
				case 4:
				default:
					if(TextUtils.isEmpty(name)){
		                name = "游客" + message.getUserid().substring(message.getUserid().length() - 4);
		            }
					headIcon="";
					holder.headview.setImageResource(headIcon, ""); 
					break;
				}
			}else{
				// Looks up the sender among the current user's contacts, keyed by both user ids.
				ContactDTO userInfo=ContactDBHelper.getInstance().getUserInfoByID(OrgUserInfoDTO.getInstance().getUserId(), message.getUserid());
				if(userInfo == null){
					// A sender who is not in the contact database is labelled as a visitor, and no
					// avatar is set in this branch.
					name = "游客" + message.getUserid().substring(message.getUserid().length() - 4);
				}else{
		            name = userInfo.getName();
		            // An empty scene type, or one equal to this fixed id, is treated as a visitor
		            // and shown with the contact's own avatar url; any other scene type is shown
		            // as customer service with the NPC icon.
		            if("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(userInfo.getSceneType()) || TextUtils.isEmpty(userInfo.getSceneType())){
		            	if(TextUtils.isEmpty(name)){
			                name = "游客" + message.getUserid().substring(message.getUserid().length() - 4);
			            }
		            	headIcon = userInfo.getUrl();
		            	holder.headview.setImageResource(headIcon, ""); 
		            }else{
		            	if(TextUtils.isEmpty(name)){
			                name = "客服" + message.getUserid().substring(message.getUserid().length() - 4);
			            }
		            	holder.headview.setImageResource(R.drawable.ic_npc); 
		            }
				}
			}
        }else{//圈子模式
	        // In circle mode, an unknown user gets an empty icon and the last four characters of
	        // the id as the name, and both go to HeaderView.
	        UserInfoDTO userInfo = userInfoDao.getUserInfo(message.getUserid());
			if (userInfo != null) {
				headIcon = userInfo.getHeaderIcon();
				name = userInfo.getName();
			} else {
				name = message.getUserid().substring(message.getUserid().length() - 4);
			}
			holder.headview.setImageResource(headIcon, name);
        }
        
        holder.mTvWriter.setText(name);
        String content=message.getContent();
        
        // An empty content marks a praise, so the praise icon replaces the text view.
        if(TextUtils.isEmpty(content)){
            holder.mIvPraise.setVisibility(View.VISIBLE);
            holder.mTvContent.setVisibility(View.GONE);
        }else{
            holder.mIvPraise.setVisibility(View.GONE);
            holder.mTvContent.setVisibility(View.VISIBLE);
        }
        SpannableString spannable = EmojiUtil.getInstace().getEmoji(context, content);
        holder.mTvContent.setText(spannable);
        holder.mTvTime.setText(TimeUtils.formatDateTime(message.getTime(),context));
        // The notice is looked up locally by id for each row that is drawn.
        NoticeContentDTO contentDto=noticeDao.getNoticeById(message.getNoticeid());
        if(contentDto!=null){
        	NoticeLinkTypeDTO dto = contentDto.getCusWebUrlDto();
            // With no link data, a picture takes priority over text, and the small photo over the
            // large one.
            if(dto == null){
                String smallPicUrl = contentDto.getSmphoto_url();
                String bigPicUrl = contentDto.getPhotoUrl();
                
                if(TextUtils.isEmpty(smallPicUrl) && TextUtils.isEmpty(bigPicUrl)){
                    holder.noticeShow.setText(contentDto.getNoticeContent());
                }else{
                    if(!TextUtils.isEmpty(smallPicUrl)){
                         // Photo fields may hold several comma-separated urls, and only the first
                         // is shown; for example, "a.jpg,b.jpg" shows "a.jpg".
                         holder.noticeShow.setUrl(smallPicUrl.split(",")[0]);
                    }else if(!TextUtils.isEmpty(bigPicUrl)){
                         holder.noticeShow.setUrl(bigPicUrl.split(",")[0]);
                    }
                }
            }else{
                 // Link notices show their first picture when one is given, and otherwise their
                 // title.
                 String picUrl = dto.getFirstPicUrl();
                 if(TextUtils.isEmpty(picUrl)){
                      holder.noticeShow.setText(dto.getTitle());
                 }else{
                      holder.noticeShow.setUrl(picUrl);
                 }
            }
        }else{
            // A notice that is not in the local database gets this fixed text in place of a
            // preview.
            holder.noticeShow.setText("你是我的小呀小苹果，怎么爱你都不嫌多");
        }
        return convertView;
    }

    class ViewHolder {
        HeaderView headview;
        TextView mTvWriter;
        ImageView mIvPraise;
        TextView mTvContent;
        TextView mTvTime;
        TextImageView noticeShow;
    }
    
    
}
