/*
 * A single callback that receives the new skin type as an int.
 */
package com.jh.commercia.task.interfac;

/**
 * Told when the app's skin changes.
 */
public interface IFaceTheme {

	void faceChange(int type);
}
