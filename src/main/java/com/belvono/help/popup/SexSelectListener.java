package com.belvono.help.popup;

/**
 * Told the chosen gender: 1 male, 2 female, 3 cancelled.
 */
public interface SexSelectListener {
	void onSexSelected(int type);
}
