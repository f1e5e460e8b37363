/*
 * Builds, on a task run through BaseActivityTask, the logged-in user's locally stored conversation
 * list for display. doTask gathers rows from NewlyContactsHelper for a fixed series of scene types
 * into one list. It renames some rows and, for several of them, takes read, pinned and pin-time
 * flags from AdvertiseSetting. When the user is logged in, it also calls updateAnonymousADData on
 * both helpers. success hands the list to the callback, and fail reports null.
 */
package com.jh.contact.task;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.Collections;
import java.util.List;

/**
 * 用户从本地获取名片列表
 */
public class GetLocalVisitorMessageTask extends BaseActivityTask {

	/**
	 * Default of 2 is always overwritten by the constructor; only the value 2 adds the
	 * customer-service-assistant entry at the end of doTask.
	 */
	private int userType = 2;
	private Context mContext;
	private ICallBack<List<NewlyContactsDto>> backResult;
	/**
	 * Filled by doTask and read by success; entries are appended in the order doTask queries them,
	 * with no sorting here.
	 */
	private List<NewlyContactsDto> list;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private String userSceneType;

	public GetLocalVisitorMessageTask(Context mContext,
			ICallBack<List<NewlyContactsDto>> backResult, int userType) {
		// The context must be a BaseActivity, otherwise this cast throws ClassCastException during
		// construction.
		super((BaseActivity) mContext, null);
		this.mContext = mContext;
		this.backResult = backResult;
		this.userType = userType;
	}

	@Override
	public void doTask() throws JHException {
		try {

			String loginedUserId = ContextDTO.getCurrentUserId();
			// With no current user id there is nothing to query, so the task fails at once through
			// the outer catch.
			if (TextUtils.isEmpty(loginedUserId)) {
				throw new JHException();
			}
			
			list = NewlyContactsHelper.getInstance().query(
					loginedUserId, "1920af7d-2aae-416c-a5e7-bcd108f91455",
					0);
			List<NewlyContactsDto> l = NewlyContactsHelper.getInstance()
					.query(loginedUserId, "group_self_build_message",
							0);
			// The list returned by the first query is reused as the result, so it must accept
			// addAll and add.
			list.addAll(l);

			if (ILoginService.getIntance().isUserLogin()) {
				NewlyContactsHelper.getInstance().updateAnonymousADData(
						ContextDTO.getCurrentUserId());
				ContactDetailHelper.getInstance().updateAnonymousADData(
						ContextDTO.getCurrentUserId());
			}

			// The last argument selects which entry is returned: 0 here for the first entry, 1
			// below for the second one, each with its own flags from AdvertiseSetting.
			NewlyContactsDto adDto = NewlyContactsHelper.getInstance()
					.queryLastAdviews(loginedUserId,
							"20e19515-81a9-4e43-9c62-5fb3dd4e3895",
							0);
			if (adDto != null) {
				adDto.setName("红包");
				boolean isRead = setting.isSceneMsgHasRead(loginedUserId,
						"20e19515-81a9-4e43-9c62-5fb3dd4e3895");
				adDto.setRead(isRead);

				boolean isTop = setting.getADIsTop(loginedUserId);
				String topTime = setting.getADTopTime(loginedUserId);

				adDto.setTop(isTop);
				// A pin time that cannot be parsed is handled inside DateUtils or, if it throws,
				// aborts the whole task through the outer catch.
				adDto.setTopTime(DateUtils.dealString2Date(topTime, null));
				list.add(adDto);
			}

			NewlyContactsDto adCSDto = NewlyContactsHelper.getInstance()
					.queryLastAdviews(loginedUserId,
							"20e19515-81a9-4e43-9c62-5fb3dd4e3895", 1);
			if (adCSDto != null) {
				adCSDto.setName("红包助手");
				boolean adcsRead = setting.getADCSIsRead(loginedUserId);
				adCSDto.setRead(adcsRead);

				boolean adcsTop = setting.getADCSIsTop(loginedUserId);
				String topTime = setting.getADCSTopTime(loginedUserId);
				adCSDto.setTop(adcsTop);
				adCSDto.setTopTime(DateUtils.dealString2Date(topTime, null));
				list.add(adCSDto);
			}
			
			NewlyContactsDto sysDto = NewlyContactsHelper.getInstance()
					.queryLast(loginedUserId, "system_msg", 0);
			if (sysDto != null) {
				sysDto.setName("系统消息");
				list.add(sysDto);
			}

			// 群通知
			NewlyContactsDto groupDto = NewlyContactsHelper.getInstance()
					.queryLast(loginedUserId, "group_notice_message",
							0);
			if (groupDto != null) {
				groupDto.setName("群通知");
				boolean isTop = setting.getGroupNoticeIsTop(loginedUserId);
				// Unlike the other entries, a failure while setting this pin time is caught
				// locally, so the entry is still added with its read and pinned flags.
				try {
					groupDto.setTopTime(DateUtils.dealString2Date(
							setting.getGroupNoticeTopTime(loginedUserId), null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				groupDto.setRead(setting.getGroupNoticeIsRead(loginedUserId));
				groupDto.setTop(isTop);
				list.add(groupDto);
			}

			List<NewlyContactsDto> squareNewlyContacts = NewlyContactsHelper.getInstance().querySquareNewlyContacts(
					ContextDTO.getCurrentUserId());
			if (squareNewlyContacts != null && squareNewlyContacts.size() > 0) {
				list.addAll(squareNewlyContacts);
			}

			//客服历史会话，当一条名片使用了
			l = NewlyContactsHelper.getInstance().queryCS(loginedUserId);
			if (l != null && l.size() > 0) {
				// The list is sorted by NewlyContactsDto's own ordering, and its first element is
				// then cloned. The edits below change only the clone, which stands in for the
				// whole service history as a single entry.
				Collections.sort(l);
				NewlyContactsDto newlyContactsDto = l.get(0);
				NewlyContactsDto dto = newlyContactsDto.clone();
				boolean isTop = setting.getServiceIsTop(loginedUserId);
				String topTime = setting.getServiceTopTime(loginedUserId);
				dto.setName("客服");
				dto.setTop(isTop);
				dto.setTopTime(DateUtils.dealString2Date(topTime, null));
				dto.setSceneType("service8239b3e5-1875-e97d-718e-f148cb510b58");
				list.add(dto);
			}
			// The scene type for this entry comes from AdvertiseSetting per user, not from a
			// constant.
			if (userType == 2) {
				userSceneType = setting.getUserSceneType(loginedUserId);
				NewlyContactsDto dto = NewlyContactsHelper.getInstance()
						.queryLast(loginedUserId, userSceneType,
								0);
				if (dto != null) // 客服助手
				{
					boolean csIsRead = setting.getCSIsRead(loginedUserId);
					boolean isTop = setting.getCSIsTop(loginedUserId);

					String topTime = setting.getCSTopTime(loginedUserId);

					dto.setName("客服助手");
					dto.setRead(csIsRead);

					dto.setTop(isTop);
					dto.setTopTime(DateUtils.dealString2Date(topTime, null));
					dto.setSceneType("8239b3e5-1875-e97d-718e-f148cb510b58");
					list.add(dto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}

	}

	@Override
	public void fail(String errorMessage) {
		// The error message is not passed on; the callback receives null.
		if (backResult != null)
			backResult.fail(null);
	}

	@Override
	public void success() {
		// The base class's success runs before the callback receives the list filled by doTask.
		super.success();

		if (backResult != null)
			backResult.success(list);
	}

}
