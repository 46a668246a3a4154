package com.belvono.help.popup;

import android.app.Activity;

import com.belvono.help.popupwindow.PickDatePopupWindow;
import com.belvono.help.views.DateSelectListener;

/**
 * Birthday picker (PickDatePopupWindow) telling a DateSelectListener the date ("yyyy-MM-dd") and
 * its star sign.
 */
public class BirthdayPickerPopup extends PickDatePopupWindow {

	private static final String[] ASTROS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
	/** First day of the next sign in each month (January to December). */
	private static final int[] SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	public BirthdayPickerPopup(Activity activity, long birthday, int maxYear, int minYear, int defaultYear) {
		super(activity, birthday, maxYear, minYear, defaultYear);
	}

	public void setDateListener(final DateSelectListener listener) {
		setOnDateSelectedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(String date) {
				listener.onSetDate(date);
				listener.onSetAstro(astro(date));
			}
		});
	}

	/** Star sign of a "yyyy-MM-dd" date. */
	static String astro(String date) {
		String[] parts = date.split("-");
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		return day < SIGN_START_DAYS[month - 1] ? ASTROS[month - 1] : ASTROS[month];
	}
}
