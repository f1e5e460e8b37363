/*
 * The listener receives the ready view itself, a RelativeLayout, along with an int type.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import android.widget.RelativeLayout;

/**
 * Told when an advertisement view has its content and can be shown.
 */
public interface AdvertiseShow {
	void advertiseShowing(RelativeLayout advertiseView, int type);
}
