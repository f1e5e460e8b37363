/*
 * Creates the audio component's record and play views by class name, so this module compiles and
 * runs without that component. Callers must handle a null result.
 */
package com.jh.publish.reflection;

import android.content.Context;

import com.pelmedor.audiorecordinterface.interfaces.IPlayAudioView;
import com.pelmedor.audiorecordinterface.interfaces.IRecordAudioView;

/**
 * Reaches the audio component's record and play views by reflection, so that publishing runs
 * without it: each answers null when the component is not in the app.
 */
public class MVPReflection {
	/**
	 * These names must match the audio component's classes exactly, because a mismatch silently
	 * gives null.
	 */
	private static final String RECORD_VIEW = "com.ixririo.audiorecord.view.RecordStoryView";
	private static final String PLAY_VIEW = "com.ixririo.audiorecord.view.PlayStoryView";

	public static IRecordAudioView reflectRecordAudioView(Context context) {
		// The cast happens outside the try, so a class that exists but does not implement the
		// interface throws ClassCastException here.
		return (IRecordAudioView) newView(RECORD_VIEW, context);
	}

	public static IPlayAudioView reflectPlayAudioView(Context context) {
		return (IPlayAudioView) newView(PLAY_VIEW, context);
	}

	/**
	 * Needs a public constructor that takes a Context. A missing class, a missing constructor or
	 * an exception from the constructor all give null.
	 */
	private static Object newView(String className, Context context) {
		try {
			return Class.forName(className).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			return null;
		}
	}
}
