/*
 * The two picture kinds a caller can pass to ImageLoader's five-argument DisplayImage.
 */
package com.jh.ccp.utils;

/**
 * What a loaded picture is: a photo keeps its shape, a picture is shown as it comes.
 */
public enum ImageLoaderType {
	Photo, Picture
}
