/*
 * Inflates the wheel layout, fills five numeric wheels, and positions them on the given time.
 * Scrolling the year or month rebuilds the day wheel so it has that month's length. The OK button
 * reads all five wheels and reports one formatted string; both buttons and a touch released above
 * the panel close the popup.
 */
package com.belvono.help.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.views.FullScreenPopup;
import com.belvono.help.views.wheelview.OnWheelScrollListener;
import com.belvono.help.views.wheelview.WheelView;
import com.belvono.help.views.wheelview.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker (deadline) on the include_dialog_pick_date wheels: year (this year and the
 * next four), month, day, hour, minute. OK reports "yyyy-MM-dd HH:mm" (CommonUtils.dateMinutePattern).
 */
public class DatePopupWindow extends FullScreenPopup implements View.OnClickListener {

	public interface DateSelectListener {
		void onDateSelected(String date);
	}

	/**
	 * Needed by the scroll listener, which builds a new day adapter long after the constructor has
	 * returned.
	 */
	private final Activity activity;
	private final int minYear;
	private final View contentView;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final WheelView hourWheel;
	private final WheelView minuteWheel;
	private DateSelectListener listener;

	public DatePopupWindow(Activity activity, long initialMillis) {
		this.activity = activity;
		Calendar initial = Calendar.getInstance();
		initial.setTimeInMillis(initialMillis);
		// The lowest year comes from the clock, not from initialMillis, so the year wheel always
		// starts at the current year.
		minYear = Calendar.getInstance().get(Calendar.YEAR);
		// Must be inflated before the wheel calls below, because wheel() finds each view inside
		// contentView.
		contentView = LayoutInflater.from(activity).inflate(R.layout.include_dialog_pick_date, null);
		yearWheel = wheel(R.id.year, minYear, minYear + 4, null, "年");
		monthWheel = wheel(R.id.month, 1, 12, "%02d", "月");
		// The first day range uses the initial month, e.g. a February 2024 start gives 1 to 29.
		dayWheel = wheel(R.id.day, 1, CommonUtils.daysInMonth(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH) + 1), "%02d", "日");
		hourWheel = wheel(R.id.min, 0, 23, "%02d", "时");
		minuteWheel = wheel(R.id.sec, 0, 59, "%02d", "分");
		// Items count from minYear, e.g. a start in 2026 with minYear 2025 selects item 1.
		yearWheel.setCurrentItem(initial.get(Calendar.YEAR) - minYear);
		// Calendar.MONTH is zero-based, so it already equals the month wheel's item index.
		monthWheel.setCurrentItem(initial.get(Calendar.MONTH));
		dayWheel.setCurrentItem(initial.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel.setCurrentItem(initial.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(initial.get(Calendar.MINUTE));
		// One listener serves both wheels, since a change to either the year or the month can
		// change the month's length.
		OnWheelScrollListener monthListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The day wheel follows the chosen year and month.
				NumericWheelAdapter days = new NumericWheelAdapter(DatePopupWindow.this.activity, 1, CommonUtils.daysInMonth(
						yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1), "%02d");
				days.setLabel("日");
				dayWheel.setViewAdapter(days);
			}
		};
		yearWheel.addScrollingListener(monthListener);
		monthWheel.addScrollingListener(monthListener);
		bindContent(contentView);
		// Releasing a touch above the panel closes the popup.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < contentView.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				return true;
			}
		});
		contentView.findViewById(R.id.id_quit).setOnClickListener(this);
		contentView.findViewById(R.id.id_ok).setOnClickListener(this);
	}

	private WheelView wheel(int id, int min, int max, String format, String label) {
		WheelView wheel = (WheelView) contentView.findViewById(id);
		NumericWheelAdapter adapter = new NumericWheelAdapter(activity, min, max, format);
		adapter.setLabel(label);
		wheel.setViewAdapter(adapter);
		// Cyclic wheels wrap around, e.g. scrolling past 59 minutes goes back to 00.
		wheel.setCyclic(true);
		wheel.setVisibleItems(5);
		return wheel;
	}

	public void setDateSelectListener(DateSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only OK with a listener reports a date; quit and a missing listener just close.
		if (v.getId() == R.id.id_ok && listener != null) {
			int year = yearWheel.getCurrentItem() + minYear;
			int month = monthWheel.getCurrentItem() + 1;
			// A day past the end of the chosen month is taken as its last day.
			int day = Math.min(dayWheel.getCurrentItem() + 1, CommonUtils.daysInMonth(year, month));
			// Locale.US keeps the digits ASCII whatever the device locale is.
			listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day,
					hourWheel.getCurrentItem(), minuteWheel.getCurrentItem()));
		}
		dismiss();
	}
}
