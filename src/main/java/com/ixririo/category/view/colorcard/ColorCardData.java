/*
 * Holds a card's id and name; ColorCardView reads only the name, for the card's text.
 */
package com.ixririo.category.view.colorcard;

/**
 * One card of a ColorCardView: a category or a hot keyword.
 */
public class ColorCardData {

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
