/*
 * Built into a CarouselFigureView, without its child elements.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * The carousel of pictures, of the given width and height.
 */
public class CarouselFigure extends Widget {
	public int width;
	public int height;
}
