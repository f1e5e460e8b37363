/*
 * A single shared string constant; the class holds no state and no behaviour.
 */
package com.pelmedor.videorecordinterface.constants;

/**
 * The video recording component's name in component.xml.
 */
public class MVPVideoRecordConstants {
	public static final String MVPVideoRecord = "MVPVideoRecord";
}
