/*
 * Base of every placer layout element. elements starts as an empty list, so build loops over
 * leaves without null checks.
 */
package com.jh.placerTemplate.analytical.layout.model;

import java.util.ArrayList;

/**
 * One element of the placer layout: its id (a placer menu item's), weight, height proportion,
 * padding, margins and the elements inside it.
 */
public class Widget {
	public String id;
	public int weight;
	public float proportion;
	public int paddingTop;
	public int paddingLeft;
	public int paddingRight;
	public int paddingBottom;
	public int marginTop;
	public int marginLeft;
	public int marginRight;
	public int marginBottom;
	public ArrayList<Widget> elements = new ArrayList<Widget>();
}
