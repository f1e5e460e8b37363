/*
 * Holds the text, its color as a string and its size as an int.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * A line of text.
 */
public class Text extends Widget {
	public String text;
	public String textColor;
	public int textSize;
}
