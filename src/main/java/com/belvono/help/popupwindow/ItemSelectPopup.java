/*
 * Builds a narrow dropdown with three fixed rows that are hidden until labelled. One shared click
 * listener receives every row's taps, and the row ids tell the rows apart. Selection marks one row
 * by id and recolours all three, and a dismiss forwards to both callback names.
 */
package com.belvono.help.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.utils.CommonUtils;

/**
 * Title dropdown, 115dp wide, with up to three items (view ids dialog_htv_item1..3, a null label
 * hides its item). Item clicks go to the given listener; the selected item is shown highlighted.
 */
public class ItemSelectPopup extends PopupWindow {

	/** Told when the dropdown closes; callers override one of the two names. */
	public interface OnDismissListener {
		/**
		 * Both defaults are empty, so a caller overrides only the name it uses.
		 */
		default void onDismiss() {
		}

		default void onPopupDismiss() {
		}
	}

	private static final int[] ITEM_IDS = {R.id.dialog_htv_item1, R.id.dialog_htv_item2, R.id.dialog_htv_item3};
	/**
	 * Same order as ITEM_IDS, which both setItems and setSelectedId depend on.
	 */
	private final TextView[] items = new TextView[3];

	public ItemSelectPopup(Context context, View.OnClickListener listener, final OnDismissListener dismissListener) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.length; i++) {
			TextView item = new TextView(context);
			item.setId(ITEM_IDS[i]);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			item.setOnClickListener(listener);
			// Rows start hidden; only a non-null label in setItems shows them.
			item.setVisibility(View.GONE);
			// Each row is 44dp high, and the window's height wraps the visible rows.
			content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 44)));
			items[i] = item;
		}
		setContentView(content);
		setWidth(CommonUtils.dpToPx(context, 115));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background is set so that touches outside the window close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					// Both names are called on every dismissal, onDismiss first.
					dismissListener.onDismiss();
					dismissListener.onPopupDismiss();
				}
			}
		});
	}

	public void setItems(String item1, String item2, String item3) {
		String[] labels = {item1, item2, item3};
		for (int i = 0; i < items.length; i++) {
			items[i].setText(labels[i]);
			// Text and visibility are set together, so a null label both empties and hides its
			// row.
			items[i].setVisibility(labels[i] == null ? View.GONE : View.VISIBLE);
		}
	}

	public void setMenuItems(String item1, String item2, String item3) {
		setItems(item1, item2, item3);
	}

	/**
	 * An id that matches none of the three rows leaves them all unselected and grey.
	 */
	public void setSelectedId(int viewId) {
		for (TextView item : items) {
			boolean selected = item.getId() == viewId;
			item.setSelected(selected);
			item.setTextColor(selected ? 0xFFFF6600 : Color.DKGRAY);
		}
	}
}
