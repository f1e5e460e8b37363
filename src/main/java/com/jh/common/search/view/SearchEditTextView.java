package com.jh.common.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The search field: the keyboard's search key hands the typed text to the callback.
 */
public class SearchEditTextView extends EditText {

	public interface treatResultCallBack {
		void treatResult(String stuff);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	public void setSearchListener(final treatResultCallBack callBack) {
		setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				callBack.treatResult(getText().toString());
				return true;
			}
		});
	}
}
