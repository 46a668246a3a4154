package com.belvono.help.popup;

import android.app.Activity;
import android.widget.PopupWindow;

import com.belvono.help.popupwindow.PickCityPopupWindow;

/**
 * Province and city picker (PickCityPopupWindow) reporting to an AddressSelectListener; closing
 * it without a choice reports a cancel.
 */
public class AddressPopup extends PickCityPopupWindow {

	public AddressPopup(Activity activity, AddressSelectListener listener, String city) {
		this(activity, listener, city, new boolean[1]);
	}

	/** selected[0] is set by a choice, which PickCityPopupWindow reports before it closes. */
	private AddressPopup(Activity activity, final AddressSelectListener listener, String city, final boolean[] selected) {
		super(activity, new OnCitySelectedListener() {
			@Override
			public void onCitySelected(String province, String city) {
				selected[0] = true;
				listener.onDomicileSelected(province, city);
			}
		}, city);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!selected[0]) {
					listener.onSelectCancelled();
				}
				selected[0] = false;
			}
		});
	}
}
