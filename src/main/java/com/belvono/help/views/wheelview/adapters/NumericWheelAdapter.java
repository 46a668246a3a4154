/*
 * Turns wheel indexes into consecutive numbers starting at minValue, so index 0 is minValue and
 * the last index is maxValue. Each number goes through the optional format and then gets the label
 * appended.
 */
package com.belvono.help.views.wheelview.adapters;

import android.content.Context;

/**
 * Wheel items minValue..maxValue, formatted with an optional String.format pattern and followed by
 * the label (e.g. "05月").
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;
	/**
	 * Starts empty and setLabel turns null into empty, so the text never gets "null" appended.
	 */
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, e.g. 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// E.g. minValue 0 and index 9 give 9, shown as "09" with format "%02d".
		int value = minValue + index;
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}
}
