package com.jh.templateinterface.event;

import android.app.Activity;

/**
 * Posted when the template's screen pauses (no activity) or resumes (its activity).
 */
public class OnPauseEvent extends Event {
	private Activity context;

	public OnPauseEvent(Activity context) {
		super("", 0);
		this.context = context;
	}

	@Override
	void todoSomething() {
	}

	public Activity getContext() {
		return context;
	}
}
