package com.pelmedor.categoryinterface.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

/** A view listing one category's stories, for other parts to embed. */
public abstract class ICategoryStoryView extends LinearLayout {
	public ICategoryStoryView(Context context) {
		super(context);
	}
}
