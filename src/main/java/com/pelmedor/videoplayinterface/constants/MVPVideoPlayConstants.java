/*
 * Holds only this name constant, whose value matches the field name exactly.
 */
package com.pelmedor.videoplayinterface.constants;

/** The video player component's name, under which component.xml lists its interfaces. */
public class MVPVideoPlayConstants {
	public static final String MVPVideoPlay = "MVPVideoPlay";
}
