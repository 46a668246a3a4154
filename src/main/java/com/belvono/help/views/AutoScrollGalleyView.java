package com.belvono.help.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvono.help.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Banner gallery: pages of pictures loaded from URLs. With more than one picture the pages repeat
 * without end, so the position given to the item click listener runs past the list size (callers
 * take it modulo the size). Auto scroll turns the page every 4 seconds. A cover picture can be
 * shown over it until real pictures arrive. Without a fixed height it is 2/5 as high as wide.
 */
public class AutoScrollGalleyView extends FrameLayout {

	private static final long SCROLL_INTERVAL = 4000;
	private final ViewPager pager;
	private final ImageView cover;
	private final ArrayList<String> urls = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdapterView.OnItemClickListener onItemClickListener;
	private boolean autoScroll;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (autoScroll && urls.size() > 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				handler.postDelayed(this, SCROLL_INTERVAL);
			}
		}
	};

	public AutoScrollGalleyView(Context context) {
		this(context, null);
	}

	public AutoScrollGalleyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(new GalleyAdapter());
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDefultCover(int resId) {
		cover.setImageResource(resId);
	}

	public void setCoverShow(boolean show) {
		cover.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		urls.clear();
		if (imageUrls != null) {
			urls.addAll(imageUrls);
		}
		pager.getAdapter().notifyDataSetChanged();
		// Starting in the middle of the endless range lets the user swipe either way.
		pager.setCurrentItem(urls.size() > 1 ? urls.size() * 1000 : 0, false);
	}

	public void setImages(ArrayList<String> images) {
		setCoverShow(false);
		setImageUrls(images);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, SCROLL_INTERVAL);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	/** Restarts auto scroll only if it was started before. */
	public void resumeAutoScroll() {
		if (autoScroll) {
			startAutoScroll();
		}
	}

	private class GalleyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size() > 1 ? Integer.MAX_VALUE / 2 : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(urls.get(position % urls.size()), imageView,
					BitmapUtils.bannerDisplayOptions());
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, v, position, position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
