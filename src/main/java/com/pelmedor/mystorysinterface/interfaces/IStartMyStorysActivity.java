/*
 * InterfaceName is the lookup key. The stories open either as a full screen from an Activity, with
 * isFromMVP passed through, or as a Fragment for a FragmentActivity.
 */
package com.pelmedor.mystorysinterface.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Opens the user's own stories. */
public interface IStartMyStorysActivity {
	public static final String InterfaceName = "IStartMyStorysActivity";

	public void startMyPublishMediasActivity(Activity curAct, boolean isFromMVP);

	public Fragment getMyStorysFragment(FragmentActivity curAct);
}
