/*
 * A single getter through which the theme index is read from whoever supplies it.
 */
package com.jh.squareinterface.entry;

/**
 * The index of the theme in force.
 */
public interface IGetTheme {
	int getTheme();
}
