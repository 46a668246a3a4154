/*
 * A container that inflates a photo grid layout and reports clicks and long clicks on items to a
 * PhotoItemClickListener. It serves as the click and long-click listener itself and reads the item
 * position from the clicked view's tag, so any item view wired to it must carry an Integer
 * position tag. It also records the screen width at creation.
 */
package com.belvono.help.module.tiezi.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserPhotosView extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener {

	private GridView photoGrid;
	private LayoutInflater inflater;
	private View contentView;

	private PhotoItemClickListener itemClickListener;
	private int screenWidth;

	private Context context;

	/**
	 * Taken from the app singleton when the view is constructed.
	 */
	private ImageLoader imageLoader = JHDApp.getInstance().imageLoader;

	public UserPhotosView(Context context) {
		super(context);
		init(context);
	}

	public UserPhotosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The context must be an Activity; any other context makes the cast throw.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;

		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.common_userphoto, null);
		addView(contentView);

		photoGrid = (GridView) contentView
				.findViewById(R.id.userphoto_scrollviewpager);
	}

	@Override
	public boolean onLongClick(View v) {
		if (itemClickListener != null) {
			// A missing or non-Integer tag would make this line throw.
			int position = (Integer) v.getTag();
			itemClickListener.onItemLongClick(v, position);
		}
		// Returning false leaves the long press unconsumed, so the view's normal click can still
		// follow when the finger lifts.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			int position = (Integer) v.getTag();
			itemClickListener.onItemClick(v, position);
		}
	}

	public static interface PhotoItemClickListener {
		void onItemClick(View v, int pos);

		void onItemLongClick(View v, int pos);

	}

	/**
	 * Holds a single listener, replaced by each call; passing null stops the reports.
	 */
	public void setOnPagerPhotoItemClickListener(
			PhotoItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
