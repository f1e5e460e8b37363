/*
 * A singleton that builds intents: a chat intent carrying a ContactDTO for the peer, and a view
 * intent for any address.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.ContactDTO;

/**
 * Opens the contact component's screens for other components.
 */
public class StartActivityUtils {
	private static final StartActivityUtils instance = new StartActivityUtils();

	public static StartActivityUtils getInstance() {
		return instance;
	}

	/**
	 * The one-to-one chat with a user.
	 */
	public void startSingleChat(Context context, String ownId, String userId, String userName, String headerIcon) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(userId);
		contact.setName(userName);
		contact.setUrl(headerIcon);
		// The peer gets the current app's id as its app id.
		contact.setUserAppId(AppSystem.getInstance().getAppId());
		Intent intent = new Intent(context, ContactDetailActivity.class);
		// Lets callers pass any Context, the application's included.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ContactDTO", contact);
		context.startActivity(intent);
	}

	/**
	 * A news item that was shared into a chat, by its address.
	 */
	public void startNewsContentActivity(Context context, String url) {
		// Any installed app that handles ACTION_VIEW for the address's scheme may open it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
