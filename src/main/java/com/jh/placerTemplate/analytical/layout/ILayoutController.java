/*
 * Declares where the placer main screen gets the top-level containers it builds.
 */
package com.jh.placerTemplate.analytical.layout;

import com.jh.placerTemplate.analytical.layout.model.Container;

import java.util.ArrayList;

public interface ILayoutController {

	/**
	 * The layout's top-level containers.
	 */
	ArrayList<Container> getLayout();
}
