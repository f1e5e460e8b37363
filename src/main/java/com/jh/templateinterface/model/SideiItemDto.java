/*
 * A mutable bean whose two strings stay null until set. It is Serializable with a fixed version,
 * so instances can be passed in an Intent or Bundle.
 */
package com.jh.templateinterface.model;

import java.io.Serializable;

/**
 * A component part shown in the template: the component that provides it and its title.
 */
public class SideiItemDto implements Serializable {

	/**
	 * Fixed, so data written earlier stays readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String componentName;

	private String partName;

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
