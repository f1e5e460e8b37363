package com.jh.fragment;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that host fragments.
 */
public class JHFragmentActivity extends FragmentActivity {
}
