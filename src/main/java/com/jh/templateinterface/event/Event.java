package com.jh.templateinterface.event;

/**
 * Base of the template events posted through EventControler: a message and a tag.
 */
public abstract class Event {

	protected String msg;

	protected int tag;

	public Event(String msg, int tag) {
		this.msg = msg;
		this.tag = tag;
	}

	abstract void todoSomething();
}
