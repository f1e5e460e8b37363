package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;

/**
 * The about page's version line: shows the installed version; its onClickListener tells it.
 */
public class CheckUpdateView extends TextView {

	public final OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(getContext(), getText(), Toast.LENGTH_SHORT).show();
		}
	};

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("V" + AppSystem.getInstance().getVersionName());
	}
}
