/*
 * Wraps the list of users that a message mentions. It is Serializable so that it can travel in
 * intents along with its Mention objects.
 */
package com.jh.publicContactinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * The structured part of a chat message: the users it mentions.
 */
public class MessageContent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * There is no setter, so the list is filled only when the object is deserialized. It stays
	 * null when the message has no mentions.
	 */
	private List<Mention> mentions;

	public List<Mention> getMentions() {
		return mentions;
	}
}
