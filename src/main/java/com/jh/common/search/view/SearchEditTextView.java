/*
 * A single-line EditText whose keyboard action key is set to search. Any editor action calls
 * search, which passes the current text to the listener if one is set.
 */
package com.jh.common.search.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The search field: the keyboard's search key hands its text to the search listener.
 */
public class SearchEditTextView extends EditText {

	public interface treatResultCallBack {
		void treatResult(String stuff);
	}

	private treatResultCallBack callBack;

	public SearchEditTextView(Context context) {
		super(context);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every actionId, so the action is always consumed here.
				search();
				return true;
			}
		});
	}

	/**
	 * Package-private, so outside code sets it through SearchFragmentView.setSearchListener.
	 */
	void setSearchListener(treatResultCallBack callBack) {
		this.callBack = callBack;
	}

	void search() {
		if (callBack != null) {
			callBack.treatResult(getText().toString());
		}
	}
}
