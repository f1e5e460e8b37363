package com.ixririo.publiccomponent.adapter;

import android.widget.BaseAdapter;

/** Base of the story lists' adapters. */
public abstract class MVPBaseAdapter extends BaseAdapter {
}
