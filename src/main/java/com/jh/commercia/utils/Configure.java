/*
 * Three static flags that any caller can read and write directly. They start false and have no
 * synchronization.
 */
package com.jh.commercia.utils;

/**
 * State of the news list's hot-spot hint, shared by the columns.
 */
public class Configure {
	public static boolean isHeaderRefreshBoolean = false;
	public static boolean hotSpotVisible = false;
	public static boolean isQieHuan = false;
}
