/*
 * Plugs the category module into the template. Every getFragment call builds a fresh fragment
 * through newCategoryFragment, whatever side item or previous fragment it gets, so changing the
 * style means changing only that factory.
 */
package com.ixririo.category.interfaces;

import com.ixririo.category.fragment.CategoryBaseFragment;
import com.ixririo.category.fragment.CategoryStyleOneFragment;
import com.jh.templateinterface.interfaces.BaseFragment_;
import com.jh.templateinterface.interfaces.IShowFragment;
import com.jh.templateinterface.model.SideiItemDto;

/**
 * The story platform's entry in the template: the top level of the categories, in the app's
 * category style (style one: the app names no other).
 */
public class ShowCategoryFragment implements IShowFragment {

	/**
	 * A category fragment of the app's style; the top level until setCategoryId is called.
	 */
	public static CategoryBaseFragment newCategoryFragment() {
		return new CategoryStyleOneFragment();
	}

	@Override
	public BaseFragment_ getFragment(SideiItemDto itemDto, BaseFragment_ previous) {
		return newCategoryFragment();
	}
}
