/*
 * Lays out the SearchEditTextView, a clear button, a voice-search image and a search button in one
 * horizontal row. The search button and the keyboard's search key both end in the field's search,
 * so one listener gets the text either way. The clear button empties the field and then tells the
 * delete listener. The image has no click handling here; setSoundSearchImage only sets its
 * picture.
 */
package com.jh.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmedor.commonlib.R;

/**
 * A search bar: the search field, a button that clears it, the voice search image and a search
 * button.
 */
public class SearchFragmentView extends LinearLayout {

	public interface DeleteTextListener {
		void deleteContent();
	}

	private final SearchEditTextView editText;
	private final ImageView soundSearch;
	private DeleteTextListener deleteTextListener;

	public SearchFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		editText = new SearchEditTextView(context);
		editText.setHint(R.string.search_hint);
		// Width 0 with weight 1 lets the field take whatever space the buttons leave.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button delete = new Button(context);
		delete.setText(R.string.search_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is emptied first, so the delete listener sees it already empty.
				editText.setText("");
				if (deleteTextListener != null) {
					deleteTextListener.deleteContent();
				}
			}
		});
		addView(delete);
		soundSearch = new ImageView(context);
		addView(soundSearch);
		Button search = new Button(context);
		search.setText(R.string.search_go);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as the keyboard's search key, so no listener is needed beyond the
				// field's.
				editText.search();
			}
		});
		addView(search);
	}

	public void setSearchListener(SearchEditTextView.treatResultCallBack callBack) {
		editText.setSearchListener(callBack);
	}

	public void setDeleteTextListener(DeleteTextListener deleteTextListener) {
		this.deleteTextListener = deleteTextListener;
	}

	public void setSoundSearchImage(int resId) {
		soundSearch.setImageResource(resId);
	}

	public void setText(String text) {
		editText.setText(text);
	}
}
