package com.jh.templateinterface.event;

import android.app.Activity;

/**
 * Posted for a menu item or carousel picture that no handler opened itself; carries the
 * activity and the clicked object.
 */
public class ClickEvent extends Event {

	private Activity context;

	private Object object;

	public ClickEvent(String msg, int tag) {
		super(msg, tag);
	}

	@Override
	void todoSomething() {
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
