/*
 * A single shared instance attaches a TextWatcher to an EditText. On each change the watcher
 * strips every separator from the text and regroups what is left. It writes the text back only
 * when the result differs.
 */
package com.pelmedor.gold.cash;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups an account number as it is typed.
 */
public class BankAccountManager {
	private static final BankAccountManager instance = new BankAccountManager();

	public static BankAccountManager getInstance() {
		return instance;
	}

	/**
	 * Puts {@code separator} after every {@code group} characters, from the left, while the number is
	 * typed; {@code listener}, when given, hears each change after that.
	 */
	public void setNumberAddSpaceL2R(final EditText editText, final char separator, final int group,
			final TextWatcher listener) {
		editText.addTextChangedListener(new TextWatcher() {
			// Set while the watcher rewrites the text, so the afterTextChanged that the rewrite
			// itself triggers returns at once instead of looping.
			private boolean formatting;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (formatting) {
					return;
				}
				String plain = s.toString().replace(String.valueOf(separator), "");
				StringBuilder grouped = new StringBuilder();
				for (int i = 0; i < plain.length(); i++) {
					// With a group of 4 and a space, "123456789" becomes "1234 5678 9". group must
					// be above 0, because 0 makes the modulo throw once two characters are typed.
					if (i > 0 && i % group == 0) {
						grouped.append(separator);
					}
					grouped.append(plain.charAt(i));
				}
				// Skipping an unchanged text avoids a needless replace, so already grouped input
				// is left as it is.
				if (!grouped.toString().equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), grouped);
					formatting = false;
				}
				// The listener runs once per edit, with the grouped text, because the nested call
				// made by replace returned early.
				if (listener != null) {
					listener.afterTextChanged(s);
				}
			}
		});
	}
}
