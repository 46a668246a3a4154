/*
 * Popup with two linked wheels for choosing a province and one of its cities. The constructor
 * loads the province names and one city array per province from resources, builds the wheels
 * positioned on the initial city, and seeds the selection. Each time a wheel stops, onWheelChanged
 * refreshes the city list if the province moved and records the chosen pair. OK passes that pair
 * to the listener, while cancel or a tap above the dialog just dismisses.
 */
package com.belvono.help.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.views.FullScreenPopup;
import com.belvono.help.views.wheelview.WheelView;
import com.belvono.help.views.wheelview.adapters.ArrayWheelAdapter;
import com.belvono.help.views.wheelview.OnWheelScrollListener;

public class PickCityPopupWindow extends FullScreenPopup implements View.OnClickListener{
	private LayoutInflater inflater; 
	private String selectedCity;
	private  String selectedProvince;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	OnCitySelectedListener listener;
	String[] provinces;
	/**
	 * Indexed in step with provinces: cities[i] holds the cities of provinces[i], so both must
	 * list the provinces in the same order.
	 */
	String[][] cities;
	ArrayWheelAdapter<String> provinceAdapter;
	ArrayWheelAdapter<String> cityAdapter;
	
	private View popupView;
	View rootView = null;
	Context context;
	
	private long lastClickTime = 0;
	
	public interface OnCitySelectedListener{
		void onCitySelected(String province,String city);
	}
	

	public PickCityPopupWindow (Activity context,OnCitySelectedListener listener,String initialCity ) {
		this.listener = listener;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		provinces = this.context.getResources().getStringArray(R.array.country_array);
		cities = new String[][]{
				loadArray(R.array.beijin_city_array),loadArray(R.array.anhui_city_array),
				loadArray(R.array.fujian_city_array),loadArray(R.array.gansu_city_array),
				loadArray(R.array.guangdong_city_array),loadArray(R.array.guangxi_city_array),
				loadArray(R.array.guizhou_city_array),loadArray(R.array.hainan_city_array),
				loadArray(R.array.hebei_city_array),loadArray(R.array.henan_city_array),
				loadArray(R.array.heilongjiang_city_array),loadArray(R.array.hubei_city_array),
				loadArray(R.array.hunan_city_array),loadArray(R.array.jilin_city_array),
				loadArray(R.array.jiangsu_city_array),loadArray(R.array.jiangxi_city_array),
				loadArray(R.array.liaoning_city_array),loadArray(R.array.neimenggu_city_array),
				loadArray(R.array.nixia_city_array),loadArray(R.array.qinghai_city_array),
				loadArray(R.array.shandong_city_array),loadArray(R.array.shanxi_city_array),
				loadArray(R.array.shanxi1_city_array),loadArray(R.array.shanghai_city_array),
				loadArray(R.array.sichuan_city_array),loadArray(R.array.tianjin_city_array),
				loadArray(R.array.xizang_city_array),loadArray(R.array.xinjiang_city_array),
				loadArray(R.array.yunan_city_array),loadArray(R.array.zhejiang_city_array),
				loadArray(R.array.chongqing_city_array)};
		
		
		popupView = createView(initialCity);
		bindContent(popupView);
		
		// Consumes every touch on the popup view; a touch released above the top of pop_layout
		// closes the popup with no selection.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击弹窗内容上方的区域时关闭
				int height = popupView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					PickCityPopupWindow.this.dismiss();
				}
				return true;
			}
		});
		
		popupView.findViewById(R.id.id_quit).setOnClickListener(this);
		popupView.findViewById(R.id.id_ok).setOnClickListener(this);
		// Seeds selectedProvince and selectedCity from the starting wheel positions, so OK works
		// without any scrolling.
		onWheelChanged(provinceWheel);
	}


	private String[] loadArray(int arrayId) {
		return context.getResources().getStringArray(arrayId);
	}

	private View createView(String initialCityname) {
		int provinceIndex = 0;
		int cityIndex = 0;
		// The break leaves only the inner loop, so if the name appears in several provinces the
		// last one wins. With no match, or a null name, both wheels start at index 0.
		for (int i = 0; i < cities.length; i++) {
			String[] _citys = cities[i];
			for (int j = 0; j < _citys.length; j++) {
				if (_citys[j].equals(initialCityname)) {
					provinceIndex = i;
					cityIndex = j;
					break;
				}
			}
		}
 
		rootView = inflater.inflate(R.layout.include_dialog_pick_city, null);
		provinceWheel = (WheelView) rootView.findViewById(R.id.country);
		provinceAdapter = new ArrayWheelAdapter<String>(context, provinces);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.setCyclic(false);
		provinceWheel.addScrollingListener(wheelListener);
		provinceWheel.setCurrentItem(provinceIndex);
		provinceWheel.setVisibleItems(5);
		
		cityWheel = (WheelView) rootView.findViewById(R.id.city);
		// The city wheel starts with the list of the province found above.
		cityAdapter = new ArrayWheelAdapter<String>(context, cities[provinceIndex]);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCyclic(false);
		cityWheel.addScrollingListener(wheelListener);
		cityWheel.setCurrentItem(cityIndex);
		cityWheel.setVisibleItems(5);
		return rootView;
	}
	
	
	OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			onWheelChanged(wheel);
		}
	}; 
	
	public void onWheelChanged(WheelView wheel) {
		try {
			int provinceIndex = provinceWheel.getCurrentItem();
			// A province change swaps in that province's city list, but the city wheel may still
			// point at an index from the previous list.
			if (wheel == provinceWheel) {
				cityAdapter = new ArrayWheelAdapter<String>(context, cities[provinceIndex]);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setCyclic(false);
				cityWheel.addScrollingListener(wheelListener);
			}
			int cityIndex = cityWheel.getCurrentItem();
			// Resets an index past the end of the new list; for example, index 12 after moving to
			// a province with 8 cities selects its first city.
			if(cityIndex >= cities[provinceIndex].length)
				cityIndex = 0;
			selectedCity = cities[provinceIndex][cityIndex];
			selectedProvince = provinces[provinceIndex] ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel closes without calling the listener.
		case R.id.id_quit:
			super.dismiss();
			break;
		case R.id.id_ok:
			// The listener is called only when both names have been set.
			if (listener != null && selectedProvince!=null && selectedCity!=null) {
				listener.onCitySelected(selectedProvince,selectedCity );
			}
			super.dismiss();
			break;
		}
	}
		
}
