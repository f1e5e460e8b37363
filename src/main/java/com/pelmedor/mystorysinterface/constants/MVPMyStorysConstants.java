/*
 * The constant's value adds an MVP prefix to its field name, MyStorys.
 */
package com.pelmedor.mystorysinterface.constants;

/** The my-stories component's name, under which component.xml lists its interfaces. */
public class MVPMyStorysConstants {
	public static final String MyStorys = "MVPMyStorys";
}
