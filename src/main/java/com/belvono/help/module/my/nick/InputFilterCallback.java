package com.belvono.help.module.my.nick;

import android.text.Editable;

/** Told by MaxLengthWatcher about each edit of the nick field. */
public interface InputFilterCallback {
	/** Strips what a nick may not hold; selection is the caret position after the edit. */
	void filterNick(int selection);

	void onEditCleared();

	void onNickChanged(Editable editable);
}
