/*
 * A layout widget with integer width and height, besides Widget's shared fields.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * The bottom menu, of the given width and height.
 */
public class BottomMenu extends Widget {
	public int width;
	public int height;
}
