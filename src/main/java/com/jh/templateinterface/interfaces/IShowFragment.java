package com.jh.templateinterface.interfaces;

import com.jh.templateinterface.model.SideiItemDto;

/**
 * Implemented by a component to give the fragment that shows one of its parts in the template.
 */
public interface IShowFragment {

	/**
	 * @param previous the fragment shown until now, or null
	 */
	BaseFragment_ getFragment(SideiItemDto itemDto, BaseFragment_ previous);
}
