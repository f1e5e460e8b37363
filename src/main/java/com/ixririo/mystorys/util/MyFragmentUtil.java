/*
 * Supplies the fragment class to use, which is always MyTwoFragment.
 */
package com.ixririo.mystorys.util;

import com.ixririo.mystorys.fragment.MyTwoFragment;

/**
 * Fragment 工具类
 * 
 */
public class MyFragmentUtil {

	public static Class getMyFragment() {
		return MyTwoFragment.class;
	}


}
