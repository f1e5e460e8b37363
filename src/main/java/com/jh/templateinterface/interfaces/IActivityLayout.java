/*
 * A one-method interface that the activity implements; callers pass it a finished view.
 */
package com.jh.templateinterface.interfaces;

import android.view.View;

/**
 * A template activity into which a component can add its own view.
 */
public interface IActivityLayout {

	void addActivityView(View view);
}
