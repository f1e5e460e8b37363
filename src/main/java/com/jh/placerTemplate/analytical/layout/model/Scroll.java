/*
 * Holds a column count, a divider flag and the divider's color string.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * A scrolling row of columns, with or without dividers.
 */
public class Scroll extends Widget {
	public int colums;
	public boolean divider;
	public String dividerColor;
}
