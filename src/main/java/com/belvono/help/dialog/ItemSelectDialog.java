/*
 * Extends CommonDialog so that an item click from an AdapterView reports its position to an
 * OnItemSelectListener and then closes the dialog; without a listener, a click neither reports nor
 * dismisses.
 */
package com.belvono.help.dialog;

import android.view.View;
import android.widget.AdapterView;

public class ItemSelectDialog extends CommonDialog implements
		AdapterView.OnItemClickListener {
	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

	private OnItemSelectListener listener;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != listener) {
			listener.onItemSelected(position);
			this.dismiss();
		}
	}

	protected ItemSelectDialog() {
		super(null);
	}
}
