/*
 * A constant-only holder; the name's value equals the field's own name.
 */
package com.pelmedor.audioplayinterface.constants;

/** The audio player component's name, under which component.xml lists its interfaces. */
public class MVPAudioPlayConstants {
	public static final String MVPAudioPlay = "MVPAudioPlay";
}
