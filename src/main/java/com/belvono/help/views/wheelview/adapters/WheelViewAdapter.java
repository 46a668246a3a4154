package com.belvono.help.views.wheelview.adapters;

/**
 * Items of a wheel as text.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
