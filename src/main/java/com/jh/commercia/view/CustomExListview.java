/*
 * A bare ExpandableListView subclass whose only constructor is the one that layout inflation uses.
 */
package com.jh.commercia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The comments under a news item's page.
 */
public class CustomExListview extends ExpandableListView {

	public CustomExListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
