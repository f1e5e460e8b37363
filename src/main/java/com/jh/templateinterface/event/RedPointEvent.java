/*
 * An Event that carries a red-dot flag, an id and an unread count; when it is handled, it logs its
 * inherited message at error level under the tag "send".
 */
package com.jh.templateinterface.event;

import android.util.Log;

public class RedPointEvent extends Event {

	private boolean redpoint;

	private String id;
	private int noReadCount;

	public RedPointEvent(String msg, int tag) {
		super(msg, tag);
	}

	@Override
	void todoSomething() {
		Log.e("send", msg);
	}

	public boolean isRedpoint() {
		return redpoint;
	}

	public void setRedpoint(boolean redpoint) {
		this.redpoint = redpoint;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}
}
