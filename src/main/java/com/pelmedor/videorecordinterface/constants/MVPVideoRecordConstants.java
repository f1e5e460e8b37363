package com.pelmedor.videorecordinterface.constants;

/** The video recorder component's name, under which component.xml lists its interfaces. */
public class MVPVideoRecordConstants {
	public static final String MVPVideoRecord = "MVPVideoRecord";
}
