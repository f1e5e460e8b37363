/*
 * Width and position are kept as strings; orientation and backgroundColor style its LinearLayout.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * A box of the placer layout that lays its elements out in a row or a column.
 */
public class Container extends Widget {
	public String width;
	public String position;
	public String orientation;
	public String backgroundColor;
}
