/*
 * Reuses the customer-service list screen and swaps in its own title, read flag and query for the
 * user's service conversations.
 */
package com.jh.market.contact.activity;

import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;

import java.util.List;

/**
 * The user's conversations with customer service; a tap opens one.
 */
public class ServiceMessageActivity extends CSMessageActivity {

	@Override
	protected List<NewlyContactsDto> load(String userId) {
		setTitle("客服");
		AdvertiseSetting.getInstance().setServiceIsRead(userId, true);
		// queryCS filters by the user alone, with no scene type.
		return NewlyContactsHelper.getInstance().queryCS(userId);
	}
}
