package com.belvono.help.popup;

/**
 * Told the chosen province and city, or that the choice was cancelled.
 */
public interface AddressSelectListener {
	void onDomicileSelected(String province, String city);

	void onSelectCancelled();
}
