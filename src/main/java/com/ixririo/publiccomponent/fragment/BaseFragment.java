/*
 * Subclasses must supply getNavigationTag; everything else comes from BaseCollectFragment.
 */
package com.ixririo.publiccomponent.fragment;

import com.jh.common.collect.BaseCollectFragment;

/** Base of the my-stories fragments: each names itself for the navigation that shows it. */
public abstract class BaseFragment extends BaseCollectFragment {
	public abstract String getNavigationTag();
}
