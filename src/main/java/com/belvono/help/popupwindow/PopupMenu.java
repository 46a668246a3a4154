/*
 * Exposes the bottom action sheet under several caller-facing names. Each setter clears the items,
 * adds the new ones and builds the sheet; build and prepareLayout only rebuild from the items
 * already held.
 */
package com.belvono.help.popupwindow;

import android.content.Context;
import android.view.View;

/**
 * Bottom action sheet (see CommentActionPopup) under the names its callers use: every setter
 * replaces the items and builds the sheet; build/prepareLayout rebuild it.
 */
public class PopupMenu extends CommentActionPopup {

	public PopupMenu(Context context) {
		super(context);
	}

	/**
	 * Replaces rather than appends: a second call keeps only its own item, and a null label leaves
	 * just 取消.
	 */
	public void addItem(String label, View.OnClickListener listener) {
		clearItems();
		addItem(View.NO_ID, label, listener);
		prepare();
	}

	public void addItems(String label1, View.OnClickListener listener1, String label2, View.OnClickListener listener2) {
		setItems(label1, listener1, label2, listener2);
	}

	public void setButtons(String label1, View.OnClickListener listener1, String label2, View.OnClickListener listener2) {
		setItems(label1, listener1, label2, listener2);
	}

	public void setOptions(String label1, View.OnClickListener listener1, String label2, View.OnClickListener listener2) {
		setItems(label1, listener1, label2, listener2);
	}

	public void buildMenu(String label1, View.OnClickListener listener1, String label2, View.OnClickListener listener2) {
		setItems(label1, listener1, label2, listener2);
	}

	/**
	 * Rebuilds the sheet from the items already held, without changing them.
	 */
	public void build() {
		prepare();
	}

	public void prepareLayout() {
		prepare();
	}
}
