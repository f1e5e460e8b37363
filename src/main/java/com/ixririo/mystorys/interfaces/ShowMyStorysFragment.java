/*
 * Builds the hub by class name: Fragment.instantiate creates the class that
 * MyFragmentUtil.getMyFragment returns, using the application context. That class needs a public
 * no-argument constructor and must extend BaseFragment_, or the cast fails.
 */
package com.ixririo.mystorys.interfaces;

import android.support.v4.app.Fragment;

import com.jh.common.app.application.AppSystem;
import com.ixririo.mystorys.util.MyFragmentUtil;
import com.jh.templateinterface.interfaces.BaseFragment_;
import com.jh.templateinterface.interfaces.IShowFragment;
import com.jh.templateinterface.model.SideiItemDto;

/** My stories in the template's content page: the hub that MyFragmentUtil names, as getMyStorysFragment gives it. */
public class ShowMyStorysFragment implements IShowFragment {

	@Override
	public BaseFragment_ getFragment(SideiItemDto itemDto, BaseFragment_ previous) {
		return (BaseFragment_) Fragment.instantiate(AppSystem.getInstance().getContext(),
				MyFragmentUtil.getMyFragment().getName());
	}
}
