/*
 * A value holder. msg and tag are set once by the constructor and cannot be read back here, and
 * the context stays null until setContext is called.
 */
package com.jh.startpageInterface.event;

import android.content.Context;

/**
 * Posted by the start page when it is created, so that components can act at start.
 */
public class OnCreateEvent {
	private String msg;
	private int tag;
	private Context context;

	public OnCreateEvent(String msg, int tag) {
		this.msg = msg;
		this.tag = tag;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
