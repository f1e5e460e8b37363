/*
 * Within this package, the simple name List means this class, not java.util.List.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * A list, of the given width and height.
 */
public class List extends Widget {
	public int width;
	public int height;
}
