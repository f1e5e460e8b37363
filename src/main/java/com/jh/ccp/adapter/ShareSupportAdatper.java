/*
 * Binds the users who liked a notice to grid cells that show only an avatar. It re-reads
 * isNoticeForeign on every bind: foreign mode shows a blank avatar for the logged-in user and
 * otherwise the contact's URL when one exists, while the other mode passes UserInfoDao's name and
 * avatar to the header view. The list comes through setmPraiseList and may be null.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.view.HeaderView;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * 点赞列表适配器
 * 
 * 
 */
public class ShareSupportAdatper extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until setmPraiseList is called; getCount reports 0 until then.
	 */
	private List<NoticePraiseDTO> mPraiseList;
	private UserInfoDao mUserInfo;

	public void setmPraiseList(List<NoticePraiseDTO> mPraiseList) {
		this.mPraiseList = mPraiseList;
	}

	public ShareSupportAdatper(Context ctx) {
		this.mContext = ctx;
		mUserInfo = UserInfoDao.getInstance(ctx);
	}

	@Override
	public int getCount() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPraiseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are reused but do not cache their child views, so the header view is looked up on
		// each bind.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_grid_support, null);
		}
		HeaderView headerview = (HeaderView) convertView
				.findViewById(R.id.header_view);
		if (CCPAppinit.getInstance(mContext).isNoticeForeign()) {
			String loginUserId = OrgUserInfoDTO.getInstance().getUserId();
			// The logged-in user's own like gets an empty avatar URL and an empty name.
			if (loginUserId != null && loginUserId.equals(mPraiseList.get(position).getSupport_UId())) {
				String headerIcon = "";
				headerview.setImageResource(headerIcon, "");
			} else {
				// Other supporters are looked up as contacts of the logged-in user; no match or an
				// empty URL gives a blank avatar.
				ContactDTO userInfo = ContactDBHelper.getInstance().getUserInfoByID(
						OrgUserInfoDTO.getInstance().getUserId(), mPraiseList.get(position).getSupport_UId());
				if (userInfo == null) {
					headerview.setImageResource("", "");
				} else {
					String url = userInfo.getUrl();
					if (TextUtils.isEmpty(url)) {
						headerview.setImageResource("", "");
					} else {
						headerview.setImageResource(url, "");
					}
				}
			}
		} else {
			UserInfoDTO userInfo = mUserInfo.getUserInfo(mPraiseList
					.get(position).getSupport_UId());
			String name;
			String headerIcon;
			if (userInfo != null) {
				name = userInfo.getName();
				headerIcon = userInfo.getHeaderIcon();
			} else {
				// An unknown supporter is shown by at most the first five characters of the id; a null id
				// is shown with an empty name.
				if (mPraiseList.get(position).getSupport_UId() == null) {
					name = "";
				} else {
					String supportUId = mPraiseList.get(position).getSupport_UId();
					name = supportUId.substring(0, Math.min(5, supportUId.length()));
				}
				headerIcon = null;
			}
			headerview.setImageResource(headerIcon, name);
		}

		return convertView;
	}


}
