package com.jh.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search bar: the search field, a button that clears it (telling the delete listener) and a
 * voice search icon.
 */
public class SearchFragmentView extends LinearLayout {

	public interface DeleteTextListener {
		void deleteContent();
	}

	private SearchEditTextView edit;
	private ImageView delete;
	private ImageView sound;
	private DeleteTextListener deleteTextListener;

	public SearchFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		edit = new SearchEditTextView(context, null);
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		delete = new ImageView(context);
		delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		delete.setContentDescription("清除");
		addView(delete);
		sound = new ImageView(context);
		addView(sound);
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit.setText("");
				if (deleteTextListener != null) {
					deleteTextListener.deleteContent();
				}
			}
		});
	}

	public void setText(String text) {
		edit.setText(text);
	}

	public void setSearchListener(SearchEditTextView.treatResultCallBack callBack) {
		edit.setSearchListener(callBack);
	}

	public void setDeleteTextListener(DeleteTextListener listener) {
		deleteTextListener = listener;
	}

	public void setSoundSearchImage(int resId) {
		sound.setImageResource(resId);
	}
}
