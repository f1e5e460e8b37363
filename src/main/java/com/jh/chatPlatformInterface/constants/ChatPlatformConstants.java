package com.jh.chatPlatformInterface.constants;

/**
 * The chat platform's state that other components read.
 */
public class ChatPlatformConstants {
	/**
	 * The chat platform's name in component.xml.
	 */
	public static final String ChatPlatform_COMPONENT_NAME = "CCP";

	/**
	 * Whether the logged-in user is a member of the app's org.
	 */
	public static boolean isOrgUser = false;
}
