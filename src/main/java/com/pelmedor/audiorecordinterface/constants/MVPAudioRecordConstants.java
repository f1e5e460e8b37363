/*
 * Holds only this one name constant, whose value matches the field name.
 */
package com.pelmedor.audiorecordinterface.constants;

/**
 * The audio recording component's name in component.xml.
 */
public class MVPAudioRecordConstants {
	public static final String MVPAudioRecord = "MVPAudioRecord";
}
