/*
 * InterfaceName is the key an implementation is looked up by. The fragment form needs a
 * FragmentActivity; the screen form takes any Context.
 */
package com.pelmedor.audioplayinterface.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Opens the audio player, as a screen of its own or as a fragment. */
public interface IStartAudioPlay {
	public static final String InterfaceName = "IStartAudioPlay";

	public Fragment getAudioPlayFragment(FragmentActivity context);

	public void startAudioPlayActivity(Context context);
}
