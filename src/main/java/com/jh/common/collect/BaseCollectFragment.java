package com.jh.common.collect;

import com.jh.templateinterface.interfaces.BaseFragment_;

/**
 * Base of the components' fragments that the template's content page shows.
 */
public abstract class BaseCollectFragment extends BaseFragment_ {

	/**
	 * Another fragment replaces this one; nothing to do unless a fragment says otherwise.
	 */
	@Override
	public void fragmentExit() {
	}
}
