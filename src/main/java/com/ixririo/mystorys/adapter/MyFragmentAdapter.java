/*
 * Inherits everything from MyTwoFragmentAdapter; the constructor passes the activity and list
 * through unchanged.
 */
package com.ixririo.mystorys.adapter;

import android.app.Activity;

import com.ixririo.publiccomponent.entity.ExtPlayList;

import java.util.List;

/** The rows of the older my-stories hubs (MyFragment, MyDefaultFragment): the same rows as MyTwoFragment's. */
public class MyFragmentAdapter extends MyTwoFragmentAdapter {

	public MyFragmentAdapter(Activity context, List<ExtPlayList> list) {
		super(context, list);
	}
}
