/*
 * Holds only this name constant, whose value matches the field's own name.
 */
package com.pelmedor.imagetextshowinterface.constants;

/** The image-text component's name, under which component.xml lists its interfaces. */
public class MVPImageTextShowConstants {
	public static final String MVPImageTextShow = "MVPImageTextShow";
}
