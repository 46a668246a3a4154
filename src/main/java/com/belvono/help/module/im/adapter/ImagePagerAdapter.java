/*
 * Pager adapter that builds one zoomable page per image message. For a message the user sent that
 * has a local file, it shows that file rotated by the degree BitmapUtils reports for it. For any
 * other message it shows a 200x200 thumbnail and a spinner while the full image from the
 * attachment URL loads. Tapping a photo finishes the host activity, and a long press goes to the
 * supplied listener. getCount is 0 until setMessages is called, so no pages are built before then.
 */
package com.belvono.help.module.im.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.RotatingBitmapDisplayer;
import com.belvono.help.views.photoview.PhotoView;
import com.belvono.help.views.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePagerAdapter extends PagerAdapter{
	private Activity activity;
	private List<UiMessage> messages;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	
	/**
	 * 构造方法
	 * @param activity
	 * @param clickListener	点击事件监听器
	 * @param longClickListener	长按事件监听器
	 */
	public ImagePagerAdapter(Activity activity, OnClickListener clickListener, OnLongClickListener longClickListener){
		this.activity = activity;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}
	
	public void setMessages(List<UiMessage> messages) {
		// A null list becomes an empty one, so getCount and getMessages see a list after the first
		// call. A non-null list is kept as the same object.
		this.messages =  (null == messages) ? new ArrayList<UiMessage>(0) : messages;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (null == messages) ? 0 : messages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key is its inflated view, the same object instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {  
        ((ViewPager)container).removeView((View)object);  
    } 
	
	/**
	 * The image is stretched exactly to the view's size, turned by the given degree and cached
	 * both in memory and on disk. A new options object is built on every call.
	 */
	public static DisplayImageOptions buildOptions(int degree) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RotatingBitmapDisplayer(degree)).cacheInMemory(true).cacheOnDisk(true);
		return builder.build();
	}
	
	@Override
	public int getItemPosition(Object object)	{
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// new list never shows stale pages.
		return POSITION_NONE;
	}
	
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pager_image, null);
		view.setBackgroundColor(activity.getResources().getColor(R.color.viewpager_item_bg_color));
		final PhotoView bigImg = (PhotoView) view.findViewById(R.id.big_pic);
		final ImageView smallImg = (ImageView) view.findViewById(R.id.small_pic);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
        final MessageInfo info = messages.get(position).getMessageinfo();
        // The degree is computed for every message but only used in the local-file branch.
        int rotateDegree  = BitmapUtils.getBitmapDegree(info.getLocal_file_address());
        if (MessageAdapter.isSend(info) && info.getLocal_file_address() != null) {
			smallImg.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			JHDApp.getInstance().imageLoader.displayImage("file:///" + info.getLocal_file_address(), bigImg, buildOptions(rotateDegree));
		}else {
			try {
				JSONArray array = new JSONArray(info.getAtt().toString());
                final JSONObject object = array.getJSONObject(0);
				String small = object.optString("content");
				if (!TextUtils.isEmpty(small)) {
					LogUtils.logInfo("path==" + small);
					// A suffix is inserted before the last dot: ".../pic.jpg" becomes
					// ".../pic_200x200.jpg". With no dot, lastIndexOf gives -1, substring throws,
					// and the catch below leaves the page without images.
					small = small.substring(0, small.lastIndexOf(".")) + "_200x200"
							+ small.substring(small.lastIndexOf("."));
				}

                // The thumbnail and spinner stay visible until the full image completes; on
                // failure or cancel they remain.
                smallImg.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                JHDApp.getInstance().imageLoader.displayImage(small, smallImg);
				JHDApp.getInstance().imageLoader.displayImage(object.optString("content"), bigImg, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String url, View view, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String url, View view, Bitmap bitmap) {
						smallImg.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						if (bitmap != null) {
							// The bitmap is applied only when non-null; otherwise bigImg keeps
							// what the loader displayed.
							bigImg.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // A tap on the photo closes the host activity directly, without going through the click
        // listener.
        bigImg.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float v, float v1) {
                activity.finish();
            }

        });
        bigImg.setOnLongClickListener(longClickListener);
        // The page is attached here and later removed by destroyItem using the same view.
        container.addView(view);
        return view;
    }

	/**
	 * Returns the live list, which the activity indexes by the current page to find the message to
	 * save.
	 */
	public List<UiMessage> getMessages() {
		return messages;
	}
	
}
