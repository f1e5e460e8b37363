/*
 * Static launchers open this ChatSquareActivity subclass for a square, a user or a scene's
 * customer service, packing the needed identifiers into intent extras. The square overloads chain
 * down to the six-argument one, passing a null scene type and false for isOwner.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jh.ccp.contact.activity.ChatSquareActivity;
import com.jh.contact.domain.ContactDTO;

/**
 * The contact component's chat: with a user, a customer-service scene, a square or a group.
 */
public class ContactDetailActivity extends ChatSquareActivity {

	/**
	 * A square (hasSquareAppId: it belongs to this app) by its id.
	 */
	public static void startActivity(Context context, String squareId, String name, boolean hasSquareAppId) {
		startActivity(context, squareId, name, hasSquareAppId, null);
	}

	public static void startActivity(Context context, String squareId, String name, boolean hasSquareAppId,
			String sceneType) {
		startActivity(context, squareId, name, hasSquareAppId, sceneType, false);
	}

	/**
	 * isOwner: the user owns the (self-built) group, whose settings then offer to dissolve it.
	 */
	public static void startActivity(Context context, String squareId, String name, boolean hasSquareAppId,
			String sceneType, boolean isOwner) {
		// With FLAG_ACTIVITY_CLEAR_TOP, when this activity is already in the task, everything
		// above it is finished and that instance gets the intent instead of a new one being
		// stacked.
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("squareId", squareId);
		intent.putExtra("title", name);
		intent.putExtra("isSpecialAppSquare", hasSquareAppId);
		intent.putExtra("scene_type", sceneType);
		context.startActivity(intent);
	}

	/**
	 * A user of an app (the sender of a system message).
	 */
	public static void startActivity(Context context, String userId, String userAppId, String name, String url) {
		// The contact travels as one Serializable extra, so the opened screen works on a copy of
		// it.
		ContactDTO contact = new ContactDTO();
		contact.setUserid(userId);
		contact.setUserAppId(userAppId);
		contact.setName(name);
		contact.setUrl(url);
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ContactDTO", contact);
		context.startActivity(intent);
	}

	/**
	 * The customer service of a scene of an app.
	 */
	public static void startServiceActivity(Activity activity, String appId, String sceneType) {
		ContactDTO contact = new ContactDTO();
		// The scene type is used as the contact's user id, so ContactDTO.equals treats each
		// scene's service of an app as one contact.
		contact.setUserid(sceneType);
		contact.setUserAppId(appId);
		contact.setSceneType(sceneType);
		contact.setName("客服");
		Intent intent = new Intent(activity, ContactDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ContactDTO", contact);
		// The scene type is sent both inside the contact and as its own extra.
		intent.putExtra("scene_type", sceneType);
		activity.startActivity(intent);
	}
}
