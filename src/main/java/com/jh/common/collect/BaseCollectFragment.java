package com.jh.common.collect;

import com.jh.templateinterface.interfaces.BaseFragment_;

/** Base of the fragments that the template's content page shows; nothing to do when another replaces it. */
public class BaseCollectFragment extends BaseFragment_ {
	@Override
	public void fragmentExit() {
	}
}
