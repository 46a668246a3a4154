package com.belvono.help.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.utils.CommonUtils;
import com.belvono.help.views.FullScreenPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: one row per item plus 取消, over a dimmed screen. Each setItems call
 * replaces the items; a null label leaves its item out. Tapping an item closes the sheet, then
 * runs its listener; tapping outside the sheet closes it.
 */
public class CommentActionPopup extends FullScreenPopup {

	protected Context context;
	private final List<String> labels = new ArrayList<String>();
	private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
	private final List<Integer> ids = new ArrayList<Integer>();
	private View.OnClickListener cancelListener;

	public CommentActionPopup(Context context) {
		this.context = context;
	}

	public void setItems(String label1, View.OnClickListener listener1, String label2, View.OnClickListener listener2) {
		clearItems();
		addItem(View.NO_ID, label1, listener1);
		addItem(View.NO_ID, label2, listener2);
		prepare();
	}

	public void setItems(String label1, View.OnClickListener listener1, String label2, View.OnClickListener listener2,
			String label3, View.OnClickListener listener3) {
		clearItems();
		addItem(View.NO_ID, label1, listener1);
		addItem(View.NO_ID, label2, listener2);
		addItem(View.NO_ID, label3, listener3);
		prepare();
	}

	protected void clearItems() {
		labels.clear();
		listeners.clear();
		ids.clear();
	}

	/** Adds an item whose row carries the given view id (View.NO_ID for none). */
	protected void addItem(int id, String label, View.OnClickListener listener) {
		if (label != null) {
			labels.add(label);
			listeners.add(listener);
			ids.add(id);
		}
	}

	/** Listener also told when 取消 is tapped (the sheet closes either way). */
	protected void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	/** Builds the sheet from the current items. */
	public void prepare() {
		FrameLayout root = new FrameLayout(context);
		final LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(0xFFF2F2F2);
		sheet.setClickable(true);
		for (int i = 0; i < labels.size(); i++) {
			sheet.addView(createRow(ids.get(i), labels.get(i), listeners.get(i)), rowParams(i == 0 ? 0 : 1));
		}
		sheet.addView(createRow(View.NO_ID, "取消", cancelListener), rowParams(CommonUtils.dpToPx(context, 6)));
		root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bindContent(root);
	}

	/** A row 50dp high; the top margin (px) shows the grey background as a divider. */
	private LinearLayout.LayoutParams rowParams(int topMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				CommonUtils.dpToPx(context, 50));
		params.topMargin = topMargin;
		return params;
	}

	private TextView createRow(int id, String label, final View.OnClickListener listener) {
		TextView row = new TextView(context);
		row.setId(id);
		row.setText(label);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(Color.BLACK);
		row.setBackgroundColor(Color.WHITE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return row;
	}
}
