/*
 * InterfaceName is the lookup key; the story to show is passed whole as a MediaDTO, together with
 * a Context.
 */
package com.pelmedor.imagetextshowinterface.interfaces;

import android.content.Context;

import com.ixririo.publiccomponent.entity.MediaDTO;

/** Shows an image-text story. */
public interface IImageTextShow {
	public static final String InterfaceName = "IImageTextShow";

	public void startImageTextShowActivity(Context context, MediaDTO dto);
}
