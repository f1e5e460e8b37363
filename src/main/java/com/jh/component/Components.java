/*
 * Static shortcut that answers by component name through the ImplerControl singleton, which reads
 * its asset on first use.
 */
package com.jh.component;

import com.jh.component.getImpl.ImplerControl;

/**
 * The components the app is made of, as the component asset lists them.
 */
public class Components {

	public static boolean hasComponent(String componentName) {
		return ImplerControl.getInstance().hasComponent(componentName);
	}
}
