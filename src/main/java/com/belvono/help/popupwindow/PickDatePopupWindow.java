/*
 * Popup with year, month and day wheels, plus hour and minute wheels, for picking a date string of
 * the form year-MM-dd. The constructor turns the initial time into a year, month and day, builds
 * the wheels around them and computes the first selection. Whenever a wheel stops scrolling,
 * updateSelectedDate resizes the day wheel for the chosen month and rebuilds selectedDate. OK
 * passes that string to the listener set through setOnDateSelectedListener; cancel or a tap above
 * the dialog dismisses without it.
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
import java.util.Date;

public class PickDatePopupWindow extends FullScreenPopup implements View.OnClickListener {
	private LayoutInflater inflater;
	private Activity activity;
	private String selectedDate;
	private int year = 0;
	/**
	 * Zero-based month as returned by Date; createView adds 1 for the wheels.
	 */
	private int month = 0;
	private int day = 1;
	/**
	 * Range of the year wheel; a minYear of 0 makes createView use 1950 to the current year
	 * instead.
	 */
	int minYear;
	int maxYear;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	
	View rootView = null;
	View backgroundView = null;
	
	private View contentView;	
	
	
	private OnDateSelectedListener listener;
	
	int defaultYear = 0;
	private long touchTime = 0;
	
    public interface OnDateSelectedListener {
        void onDateSelected(String newTime);
    }
	
	/**
	 * maxYear and minYear set the year wheel's range, and defaultYear replaces the starting year
	 * only when the computed year is not positive.
	 */
	public PickDatePopupWindow(Activity activity,Long initialTime,int maxYear,int minYear,int defaultYear) {
		this.defaultYear = defaultYear;
		this.activity= activity;
		this.maxYear = maxYear;
		this.minYear = minYear;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		initDate(initialTime);
		contentView = createView( );  
		bindContent(contentView);
		// Consumes every touch; a release above the top of pop_layout dismisses with no callback.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击弹窗内容上方的区域时关闭
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					PickDatePopupWindow.this.dismiss();
				}
				return true;
			}
		});
		
		contentView.findViewById(R.id.id_quit).setOnClickListener(this);
		contentView.findViewById(R.id.id_ok).setOnClickListener(this);
		// Fills selectedDate from the starting wheel positions, so OK works without scrolling.
		updateSelectedDate();
	}


	@SuppressWarnings("deprecation")
	private void initDate(Long initialTime) {
		// Year, month and day are read in the device's local time zone through the deprecated Date
		// getters.
		Date date = new Date(initialTime);
		// A time of 0 is a birthday not yet set; the year wheel then starts at 1995.
		year = initialTime == 0 ? 1995 : date.getYear()+1900;
		month = date.getMonth();
		day = date.getDate();
	}
	  
	private View createView() {
		
		int c_year = Calendar.getInstance().get(Calendar.YEAR);
		int c_month = this.month+1;
		int c_day = this.day;
		
		
		rootView = inflater.inflate(R.layout.include_dialog_pick_date, null);
				
		yearWheel = (WheelView) rootView.findViewById(R.id.year);
		
		// Whenever minYear is 0, this also overrides any maxYear passed in.
		if ( minYear==0 ){
			minYear = 1950;
			maxYear = c_year;
		}
		
		int tmpYear = this.year;
		if ( defaultYear !=0 && tmpYear <= 0 )
			tmpYear = defaultYear;
		
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(activity,minYear,maxYear);
		numericWheelAdapter1.setLabel("年");
		yearWheel.setViewAdapter(numericWheelAdapter1);
		yearWheel.setCyclic(true);
		yearWheel.addScrollingListener(wheelListener);
		yearWheel.setVisibleItems(5);
		
		monthWheel = (WheelView) rootView.findViewById(R.id.month);
		// The month wheel shows 1 to 12, so its index is month - 1.
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(activity,1, 12,"%02d");
		numericWheelAdapter2.setLabel("月");
		monthWheel.setViewAdapter(numericWheelAdapter2);
		monthWheel.setCyclic(true);
		monthWheel.addScrollingListener(wheelListener);
		monthWheel.setVisibleItems(5);
		
		dayWheel = (WheelView) rootView.findViewById(R.id.day);
		updateDayWheel(tmpYear,c_month);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(wheelListener);
		dayWheel.setVisibleItems(5);
		
		hourWheel = (WheelView) rootView.findViewById(R.id.min);
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(activity,1, 23,"%02d");
		numericWheelAdapter4.setLabel("时");
		hourWheel.setViewAdapter(numericWheelAdapter4);
		hourWheel.setCyclic(true);
		hourWheel.addScrollingListener(wheelListener);
		hourWheel.setVisibleItems(5);
		
		minuteWheel = (WheelView) rootView.findViewById(R.id.sec);
		NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(activity,1, 59,"%02d");
		numericWheelAdapter5.setLabel("分");
		minuteWheel.setViewAdapter(numericWheelAdapter5);
		minuteWheel.setCyclic(true);
		minuteWheel.addScrollingListener(wheelListener);
		minuteWheel.setVisibleItems(5);
		
		// Wheel positions are offsets from the start of each range; for example, year 1995 with
		// minYear 1950 is index 45, and day 7 is index 6.
		yearWheel.setCurrentItem(tmpYear-minYear);
		monthWheel.setCurrentItem(c_month-1);
		dayWheel.setCurrentItem(c_day-1);
		
		backgroundView = (View)rootView.findViewById(R.id.background_view);
		return rootView;
	}
    OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
				
		    @Override
			public void onScrollingStarted(WheelView wheel) { }

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateSelectedDate();
			
			}
	}; 
    
    public void updateSelectedDate(){

		// Year and month are wheel index plus range start, matching how createView placed them.
		int year = yearWheel.getCurrentItem()+minYear;
		
		int month = monthWheel.getCurrentItem()+1;
		
		// The day wheel is rebuilt for this month before its index is read.
		updateDayWheel(year, month);
		int maxValue = CommonUtils.daysInMonth(year,month);
		int dayIndex = dayWheel.getCurrentItem()+1;
		// 所选日超出当月天数时取超出的部分
		int overflowDay;
		// Worked case: if daysInMonth gives 28 and the day wheel shows 31, overflowDay is 3 and
		// the date ends in "-03"; for an in-range day it is not used.
		if ( dayIndex > maxValue)
			overflowDay = dayIndex - maxValue ;
		else 
			overflowDay = 1;
		
		// Month and day are zero-padded to two digits; the hour and minute wheels do not feed the
		// result.
		selectedDate = (yearWheel.getCurrentItem() + minYear) + "-" + 
				( (monthWheel.getCurrentItem()+1)<10?"0"+(monthWheel.getCurrentItem()+1):(monthWheel.getCurrentItem()+1) )+ "-" +
				( dayIndex<10?"0"+(dayIndex):(dayIndex>maxValue?"0"+overflowDay:dayIndex ))  ;
		
	}
	
	/*
	 * 设置日期选择的监听
	 */
	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void updateDayWheel(int curYear, int curMonth) {
		// The day range runs from 1 to the month length reported by CommonUtils.daysInMonth.
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(activity,1, CommonUtils.daysInMonth(curYear,curMonth),"%02d");
		numericWheelAdapter3.setLabel("日");
		dayWheel.setViewAdapter(numericWheelAdapter3);
		dayWheel.invalidate();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_quit:
			super.dismiss();
			break;
		case R.id.id_ok:
			// The date is delivered only if a listener has been set; selectedDate is always filled
			// in by the constructor.
			if (listener != null && selectedDate!=null) {
				listener.onDateSelected(selectedDate );
			}
			super.dismiss();
			break;
		}
		
	} 
 
}
