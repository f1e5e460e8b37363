/*
 * The share panel calls this back so that the host can supply share content on demand.
 */
package com.jh.publicshareinterface.callback;

/**
 * Asked for the content when a share target is picked before any content was set.
 */
public interface ShareContentEvent {
	void getShareContent();
}
