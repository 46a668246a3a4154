package com.belvono.help.views;

/**
 * Told the chosen birthday ("yyyy-MM-dd") and its star sign.
 */
public interface DateSelectListener {
	void onSetDate(String date);

	void onSetAstro(String astro);
}
