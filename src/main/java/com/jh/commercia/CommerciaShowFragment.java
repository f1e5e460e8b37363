/*
 * Hands the template a new news fragment for the app's default paper on each call, titled with the
 * side item's part name.
 */
package com.jh.commercia;

import com.jh.commercia.fragment.CommerciaFragment;
import com.jh.templateinterface.interfaces.BaseFragment_;
import com.jh.templateinterface.interfaces.IShowFragment;
import com.jh.templateinterface.model.SideiItemDto;

/**
 * The news component's page in the template: the news home of the app's own paper, whose id is
 * the app's default news id.
 */
public class CommerciaShowFragment implements IShowFragment {

	@Override
	public BaseFragment_ getFragment(SideiItemDto itemDto, BaseFragment_ previous) {
		return new CommerciaFragment(CommerciaApplication.getDefaultNewsId(), null, itemDto.getPartName(), 0, 0,
				false, null);
	}
}
