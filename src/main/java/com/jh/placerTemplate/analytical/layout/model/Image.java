/*
 * Image widget; the loader fills only position from the layout XML.
 */
package com.jh.placerTemplate.analytical.layout.model;

/**
 * Description：插入一张图片
 */
public class Image extends Widget {

	public String position = "";
	public String borderColor;

}
