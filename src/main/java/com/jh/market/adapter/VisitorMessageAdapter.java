package com.jh.market.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.contact.view.HeaderView;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VisitorMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<NewlyContactsDto> contacts = new ArrayList<NewlyContactsDto>();
	private SessionsComparator comparator;
	private Context context;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	public VisitorMessageAdapter(Context context) {
		this.context = context;
		comparator = new SessionsComparator();
		mInflater = LayoutInflater.from(context);
		// Up to 10 conversions can run at once; each one triggers its own full list refresh when
		// it finishes.
		excutor = new ConcurrenceExcutor(10);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DTO; callers must read the DTO through getList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == view) {
			view = mInflater.inflate(R.layout.cc_visitormessageitemlayout, null);
			holder = ViewHolder.findHolderCache(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final NewlyContactsDto contactDTO = contacts.get(position);
		String contactId = contactDTO.getSceneType();
		if (contactDTO.isTop()) {
			view.setBackgroundResource(R.drawable.cc_selector_message_item_top);
		} else {
			view.setBackgroundResource(R.drawable.cc_selector_item_bg);
		}
		holder.date.setText(DateUtil.formatDateTime(contactDTO.getDate() != null ? contactDTO.getDate()
				: new Date()));
		// Starts from the DTO's read flag; for the customer-service and merchant-service rows a
		// stored read state can only clear the dot, never bring it back.
		boolean contentCode = contactDTO.isRead();
		// These scene ids are matched verbatim against getSceneType(); the same literals pick the
		// header icon below, so a changed id must be changed in both places.
		if ("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactId)) {// 只是显示给客服
			if (!contentCode) {
				contentCode = setting.getCSIsRead(ContextDTO.getCurrentUserId());
			}
		} else if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contactId)) {
			// A userStatus other than 0 or 1 keeps the DTO's own name and read flag.
			if (contactDTO.getUserStatus() == 0) {
				contentCode = setting.isSceneMsgHasRead(ContextDTO.getCurrentUserId(),
						"20e19515-81a9-4e43-9c62-5fb3dd4e3895");
				// The name is written back into the DTO, so getName() later returns the fixed
				// label rather than the received one.
				contactDTO.setName("红包");
			} else if (contactDTO.getUserStatus() == 1) {
				contentCode = setting.getADCSIsRead(ContextDTO.getCurrentUserId());
				contactDTO.setName("红包助手");
			}
		} else if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactId)) {// 只是显示给商家
			if (!contentCode) {
				contentCode = setting.getServiceIsRead(ContextDTO.getCurrentUserId());
			}
		}
		holder.messageHotPoint.setVisibility(contentCode ? View.GONE : View.VISIBLE);

		// //////////////////////////////// name start//////////////////////////
		contactDTO.setType(0);
		String name = contactDTO.getName();
		// An empty square id means a one-to-one conversation; otherwise the row shows the group
		// name and group header.
		if (TextUtils.isEmpty(contactDTO.getSquareId())) {// square 节点为空 sessionname
															// 为空 表示不是群
			if (TextUtils.isEmpty(name)) {
				name = "手机网友";
			}
			if ("system_msg".equals(contactDTO.getSceneType())) {
				name = "系统消息";
			}
		} else {
			name = contactDTO.getSquareName();
			if (TextUtils.isEmpty(name)) {
				name = "群聊";
			}
		}

		// Applied after both branches, so it overrides a square name as well.
		if ("group_notice_message".equals(contactDTO.getSceneType())) {
			name = "群通知";
		}
		holder.name.setText(name);
		// ///////////////////////////////// name
		// end//////////////////////////////////////

		// ///////////////////////////////header start////////////////////////
		String head = contactDTO.getHeadsculpture();
		int imageResId = R.drawable.cc_user_header;
		if (TextUtils.isEmpty(contactDTO.getSquareId())) {
			if ("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactDTO.getSceneType())) {// 客服头像
				imageResId = R.drawable.cc_ic_communication_components;
				head = "";
			} else if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contactDTO.getSceneType())) {// 红包
				if (contactDTO.getUserStatus() == 0) {
					imageResId = R.drawable.cc_ic_precision_marketing;
					head = "";
				} else if (contactDTO.getUserStatus() == 1) {
					imageResId = R.drawable.cc_ic_precision_marketing_service;
					head = "";
				}
			} else if ("service8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactDTO.getSceneType())) {// 商家服务
				imageResId = R.drawable.cc_ic_npc_list;
				head = "";
			} else if ("system_msg".equals(contactDTO.getSceneType())) {// 系统消息
				imageResId = R.drawable.cc_ic_system_msg;
				head = "";
			} else if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(contactDTO.getSceneType())) {
				imageResId = R.drawable.cc_user_header;
			} else if ("group_notice_message".equals(contactDTO.getSceneType())) {
				head = "";
				imageResId = R.drawable.cc_group_notice_bg;
			} else {
				contactDTO.getName();
				imageResId = R.drawable.cc_user_header;
			}
		} else {
			if ("group_self_build_message".equals(contactDTO.getSceneType())) {

			}
			imageResId = R.drawable.cc_ic_chat_square;
			head = setting.getSquareHead(contactDTO.getSquareId());
		}
		// head is cleared for built-in scenes so the fixed drawable is shown; imageResId is the
		// resource used when head is empty.
		holder.header.setImageResource(head, imageResId);
		// //////////////////////////////// header end //////////////////////////
		String img = contactDTO.getImg();
		String adSound = contactDTO.getSound();// // 语音
		String msgContent = contactDTO.getMsgContent();// 消息信息
		if (!TextUtils.isEmpty(img)) {
			holder.tvMsgContent.setText("[图片]");
		} else if (!TextUtils.isEmpty(adSound)) {
			holder.tvMsgContent.setText("[语音]");
		} else if (!TextUtils.isEmpty(msgContent)) {
			// Only text holding both brackets may contain expression codes, so only it goes
			// through the converter.
			if (msgContent.contains("]") && msgContent.contains("[")) {
				if (contactDTO.getSpannableString() == null) {
					// The spannable is built off the UI thread; this pass leaves the row's text as
					// the recycled view had it, and the SPANNABLE_OK message redraws the list once
					// the result is stored on the DTO.
					this.toSpannableString(contactDTO);
				} else {
					holder.tvMsgContent.setText(contactDTO.getSpannableString());
				}
			} else {
				holder.tvMsgContent.setText(msgContent);
			}
		} else {
			// Group rows with no message fall back to the welcome text, first from the DTO, then
			// from the stored setting.
			if (TextUtils.isEmpty(contactDTO.getSquareId())) {
				holder.tvMsgContent.setText("");
			} else {
				String wel = contactDTO.getWelcomeDes();
				if(TextUtils.isEmpty(wel)){
					wel = setting.getTopicWel(ContextDTO.getCurrentUserId(), contactDTO.getSquareId());
				}
				holder.tvMsgContent.setText(wel);
			}
		}

		return view;
	}

	/**
	 * Sorting before notifying keeps the order SessionsComparator defines; every mutator below
	 * does the same.
	 */
	public void notifyData() {
		Collections.sort(contacts, comparator);
		notifyDataSetChanged();
	}

	public void notifyAddChatData(NewlyContactsDto dto, int index) {
		// An index of -1 appends; any other index replaces that slot and must lie inside the list.
		if (index == -1) {
			contacts.add(dto);
		} else {
			contacts.set(index, dto);
		}
		Collections.sort(contacts, comparator);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list; a null list leaves it empty.
	 */
	public void notifyAddChatData(List<NewlyContactsDto> list) {
		contacts.clear();
		if (null != list) {
			contacts.addAll(list);
		}
		Collections.sort(contacts, comparator);
		notifyDataSetChanged();
	}

	public void notifyDelData(NewlyContactsDto dto) {
		contacts.remove(dto);
		Collections.sort(contacts, comparator);
		notifyDataSetChanged();
	}

	public List<NewlyContactsDto> getList() {
		// A shallow copy: the list can be changed freely, but the DTOs are shared with the
		// adapter.
		return (List<NewlyContactsDto>) contacts.clone();
	}

	public static class ViewHolder {
		private HeaderView header;
		private TextView name;
		private TextView tvMsgContent;
		private TextView date;
		private TextView num;
		private ImageView messageHotPoint;

		public static ViewHolder findHolderCache(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.header = (HeaderView) convertView.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.messageHotPoint = (ImageView) convertView.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.num = (TextView) convertView.findViewById(R.id.tv_mes_num);
			return holder;
		}
	}

	private void toSpannableString(final NewlyContactsDto dto) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				String text = dto.getMsgContent();
				dto.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, text));
				// Posting instead of calling notifyDataSetChanged here keeps adapter notification
				// off the worker thread.
				mHandler.sendEmptyMessage(SPANNABLE_OK);
			}
		});
	}

	private ConcurrenceExcutor excutor;
	public static final int SPANNABLE_OK = 0x111;
	/**
	 * Created on the thread that builds the adapter, so notifyDataSetChanged runs there rather
	 * than on an executor thread.
	 */
	private Handler mHandler = new Handler() {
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
