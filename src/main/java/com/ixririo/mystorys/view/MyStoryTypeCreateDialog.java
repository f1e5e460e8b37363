/*
 * Inflates a title, a name field and OK and Cancel buttons once in the constructor and keeps the
 * views. Callers wire the two buttons and on OK read getNewName for the typed text. getOldName
 * gives the name that setEditText last put in.
 */
package com.ixririo.mystorys.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/** Asks for a playlist's name: a new one, or a new name for the one given by setEditText. */
public class MyStoryTypeCreateDialog extends Dialog {
	private TextView titleView;
	private EditText editText;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Null until setEditText runs; nothing else sets it.
	 */
	private String oldName;

	public MyStoryTypeCreateDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.dialog_story_type_create);
		titleView = (TextView) findViewById(R.id.story_type_title);
		editText = (EditText) findViewById(R.id.story_type_edit);
		okButton = (Button) findViewById(R.id.story_type_ok);
		cancelButton = (Button) findViewById(R.id.story_type_cancel);
	}

	public void setCancleClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setOKClickListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public String getNewName() {
		// The text as typed, untrimmed; an empty field gives an empty string, not null.
		return editText.getText().toString();
	}

	public String getOldName() {
		return oldName;
	}

	/** Shows the name to edit; it is also the old name that getOldName gives. */
	public void setEditText(String name) {
		oldName = name;
		editText.setText(name);
	}

	public void setDialogTitle(String title) {
		titleView.setText(title);
	}

	public void setDialogEditHit(String hint) {
		editText.setHint(hint);
	}
}
