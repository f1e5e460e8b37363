/*
 * Subclasses must implement fragmentExit; otherwise this is the support-library Fragment
 * unchanged.
 */
package com.jh.templateinterface.interfaces;

import android.support.v4.app.Fragment;

/**
 * Fragment a component shows in the template; told when another fragment replaces it.
 */
public abstract class BaseFragment_ extends Fragment {

	public abstract void fragmentExit();
}
