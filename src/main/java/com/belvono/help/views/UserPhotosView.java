/*
 * Shows a grid of photo thumbnails whose cell size and column count follow the screen width,
 * forwarding clicks and long clicks on each cell to a PhotoItemClickListener by position. init
 * inflates the grid layout once. setPhotos sizes the grid, attaches a new adapter and re-adds that
 * layout. The context must be an Activity, because both init and setPhotos cast it to read the
 * display width.
 */
package com.belvono.help.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserPhotosView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	private LayoutInflater inflater;
	private View rootView;
	private ImageLoader imageLoader;
	private GridView gridView;
	private PhotoAdapter adapter;
	private int columnCount = 0;
	private Context context;
	private List<String> photoUrls;
	private int itemSize;
	private int screenWidth;

	public UserPhotosView(Context context) {
		super(context);
		init(context);
	}

	public UserPhotosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}



	private void init(Context context) {

		this.imageLoader = JHDApp.getInstance().imageLoader;

		this.context = context;

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		screenWidth = metric.widthPixels;
		inflater = LayoutInflater.from(context);

		rootView = inflater.inflate(R.layout.common_userphoto, null);

		gridView = (GridView) rootView
				.findViewById(R.id.userphoto_scrollviewpager);

	}

	public void setPhotos(List<String> photoUrls, int itemSize) {
		
		// Clears first so the single rootView can be added again below without already having a
		// parent; a null or empty list leaves the view empty.
		removeAllViews();
		
		if (photoUrls == null || photoUrls.isEmpty()) {
			
			return;
		}

		this.photoUrls = photoUrls;

		// An itemSize of 1 or less means a quarter of the screen width minus 30dp: where 30dp is
		// 90px, a 1080px screen gives 990 / 4 = 247px. Larger values are taken as dp.
		if (itemSize <= 1) {
			this.itemSize = (screenWidth - CommonUtils.dpToPx(context, 30)) / 4;
		} else {
			this.itemSize = CommonUtils.dpToPx(context,itemSize);
		}
		
		// n cells have n-1 gaps, so they fit when n*(item+gap) is at most the width plus one gap.
		// With 247px cells, 30px gaps and 36px side margins on a 1080px screen, that is (1080 - 72
		// + 30) / 277 = 3 columns.
		final int horizontalSpacing = CommonUtils.dpToPx(context, 10);
		
		
        // 一行能放下的列数
        columnCount = (((Activity) getContext()).getWindowManager()
                .getDefaultDisplay().getWidth()
                - CommonUtils.dpToPx(context, 12) * 2 + horizontalSpacing)
                / (this.itemSize + horizontalSpacing);
        
		// The grid width holds columnCount cells plus one gap each, 3 * 277 = 831px in that
		// example.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				columnCount * (this.itemSize + horizontalSpacing),
				LayoutParams.WRAP_CONTENT);

		gridView.setLayoutParams(lp);

		gridView.setColumnWidth(this.itemSize);

		// 子items之间的横向间距
		gridView.setHorizontalSpacing(horizontalSpacing);

		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(columnCount);

		adapter = new PhotoAdapter(context);

		gridView.setAdapter(adapter);

		addView(rootView);
	}

	/**
	 * The position comes from the tag set in getView; returning false reports the long press as
	 * unhandled.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			int position = (Integer) v.getTag();

			listener.onItemLongClick(v, position);
		}

		return false;
	}

	public void onClick(View v) {
		if (listener != null) {

			int position = (Integer) v.getTag();

			listener.onItemClick(v, position);
		}
	}

	public interface PhotoItemClickListener {
		public abstract void onItemClick(View view, int position);

		public abstract void onItemLongClick(View view, int position);
	}

	/**
	 * Null until setOnPagerPhotoItemClickListener is called, and clicks are ignored until then.
	 */
	private PhotoItemClickListener listener;

	private class PhotoViewHolder {
		CircleImageView avatar;
		ImageView roundAvatar;
		ImageView cover;
	}

	public void setOnPagerPhotoItemClickListener(PhotoItemClickListener listener) {

		this.listener = listener;
	}

	/**
	 * Reads photoUrls, itemSize and columnCount from the outer view at bind time.
	 */
	private class PhotoAdapter extends BaseAdapter {

		private final String logTag = "MyListAdapter";
		private LayoutInflater inflater;

		public PhotoAdapter(Context context) {

			// 系统默认的装载器（布局填充器）
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			return photoUrls.size();
		}

		@Override
		public Object getItem(int position) {

			return photoUrls.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String url = photoUrls.get(position);
			PhotoViewHolder holder;

			if (convertView == null) {
				holder = new PhotoViewHolder();
				convertView = inflater.inflate(
						R.layout.include_userphoto_avatar_item_white_bg, null);

				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.feed_item_iv_avatar);
				holder.roundAvatar = (ImageView) convertView
						.findViewById(R.id.userphoto_avatar_item_riv_avatar);
				holder.cover = (ImageView) convertView
						.findViewById(R.id.userphoto_avatar_item_iv_cover);

				convertView.setTag(holder);

				// One itemSize-square LayoutParams is shared by all three image views of a new
				// cell; recycled cells keep the size they were created with.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						itemSize, itemSize);
				holder.roundAvatar.setLayoutParams(params);

				holder.cover.setLayoutParams(params);

				holder.avatar.setLayoutParams(params);

			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}

			// 最后一列显示固定的图标
			if ((position + 1) == columnCount) {
				imageLoader.displayImage("drawable://" + R.drawable.ic_details_head_pertrait_more, holder.avatar,
						BitmapUtils.avatar105DisplayOptions());
			} else {
				imageLoader.displayImage(url, holder.avatar,
						BitmapUtils.avatar105DisplayOptions());
			}

			// Tags let the click handlers recover the position. Only the cover gets the click and
			// long-click listeners.
			holder.avatar.setTag(position);
			holder.cover.setTag(position);

			holder.cover.setOnClickListener(UserPhotosView.this);
			holder.cover.setOnLongClickListener(UserPhotosView.this);

			return convertView;
		}
	}
}
