/*
 * Holds only this name string, whose value matches the field name exactly.
 */
package com.pelmedor.imagetextrecordinterface.constants;

/** The image-text recorder component's name, under which component.xml lists its interfaces. */
public class MVPImageTextRecordConstants {
	public static final String MVPImageTextRecord = "MVPImageTextRecord";
}
