package com.pelmedor.audiorecordinterface.constants;

/** The audio recorder component's name, under which component.xml lists its interfaces. */
public class MVPAudioRecordConstants {
	public static final String MVPAudioRecord = "MVPAudioRecord";
}
