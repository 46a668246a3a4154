/*
 * Shows custom-layout toasts that are either centered or pinned to the top, each with a status
 * icon, plus a top hint placed below the title bar. All show paths share the weakly held
 * lastToast. Each one cancels whatever toast that reference still holds and then records its own,
 * so only the newest message stays on screen. Empty text is ignored, and the resource-id overloads
 * just resolve the string and delegate.
 */
package com.belvono.help.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.help.R;

import java.lang.ref.WeakReference;

public class ToastUtils
{
	/**
	 * Held weakly so a finished toast can be collected; once the reference is cleared,
	 * cancelLastToast has nothing to cancel.
	 */
	static WeakReference<Toast> lastToast;
	public static enum ToastStatus
	{
		OK, ERROR
	};

	/**
	 * 居中显示Toast
	 * 
	 * @param context
	 * @param content
	 * @param isLong
	 *            true 或 false
	 */
	public static void showCenterToast(Context context, String content,
			boolean isLong, ToastStatus toastStatus)
	{
		// Null or empty content shows nothing and leaves any earlier toast on screen.
		if (!TextUtils.isEmpty(content))
		{
			cancelLastToast();
			LayoutInflater flater = LayoutInflater.from(context);
			View view = flater.inflate(
					com.belvono.help.R.layout.toast_fail_center, null);
			TextView hint = (TextView) view.findViewById(com.belvono.help.R.id.hint);
			ImageView prompt_image = (ImageView) view.findViewById(R.id.prompt_image);
			hint.setText(content);

			Toast toast = new Toast(context);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
			if (isLong)
			{
				toast.setDuration(Toast.LENGTH_LONG);
			} else
			{
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			// toastStatus must not be null, because switching on a null enum throws
			// NullPointerException. Centered errors use bb_error, while the top variant uses
			// bb_fault.
			switch (toastStatus)
			{
			case OK:
				prompt_image.setImageResource(R.drawable.bb_right);
				break;
			case ERROR:
				prompt_image.setImageResource(R.drawable.bb_error);
				break;
			default:
				break;
			}
			toast.show();
			lastToast = new WeakReference<Toast>(toast);
		}
	}

	/**
	 * 顶部显示Toast
	 * 
	 * @param context
	 * @param content
	 * @param isLong
	 *            true 或 false
	 * @param toastStatus
	 *            OK or ERROR
	 */
	public static void showTopToast(Context context, String content,
			boolean isLong, ToastStatus toastStatus)
	{
		if (!TextUtils.isEmpty(content))
		{
			cancelLastToast();
			LayoutInflater flater = LayoutInflater.from(context);
			View view = flater.inflate(com.belvono.help.R.layout.toast_fail_top, null);
			TextView hint = (TextView) view.findViewById(com.belvono.help.R.id.hint);
			ImageView prompt_image = (ImageView) view.findViewById(R.id.prompt_image);
			hint.setText(content);

			Toast toast = new Toast(context);
			toast.setView(view);
			// FILL_HORIZONTAL stretches the toast across the full screen width at the top edge.
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
			if (isLong)
			{
				toast.setDuration(Toast.LENGTH_LONG);
			} else
			{
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			switch (toastStatus)
			{
			case OK:
				prompt_image.setImageResource(R.drawable.bb_right);
				break;
			case ERROR:
				prompt_image.setImageResource(R.drawable.bb_fault);
				break;
			default:
				break;
			}
			toast.show();
			lastToast = new WeakReference<Toast>(toast);
		}
	}

	/**
	 * 居中显示Toast
	 * 
	 * @param context
	 * @param chaId
	 *            string表中的id
	 * @param isLong
	 *            true 或 false
	 */
	public static void showCenterToast(Context context, int chaId,
			boolean isLong, ToastStatus toastStatus)
	{
		// getString throws Resources.NotFoundException for an unknown id; the resolved text then
		// goes through the same empty check.
		String content = context.getResources().getString(chaId);
		showCenterToast(context,content,isLong,toastStatus);
	}

	/**
	 * 顶部显示Toast
	 * 
	 * @param context
	 * @param cahId
	 *            string表中的id
	 * @param isLong
	 *            true 或 false
	 */
	public static void showTopToast(Context context, int cahId, boolean isLong,
			ToastStatus toastStatus)
	{
		String content = context.getResources().getString(cahId);
		showTopToast(context, content, isLong, toastStatus);
	}

	/**
	 * 取消以前的提示
	 */
	public static void cancelLastToast()
	{
		if (lastToast != null)
		{
			// The weak reference may already be cleared, so null is checked before cancelling.
			Toast toast = lastToast.get();
			if (toast != null)
			{
				toast.cancel();
			}
		}
	}

	/**
	 * 居顶提示
	 *
	 * @param context
	 * @param content
	 * @param isWarn
	 */
	public static void showHeadHint(Context context, String content, boolean isWarn) {
		showHeadHint(context, R.drawable.ic_head_hint, content, isWarn);
	}

	/**
	 * 居顶提示
	 *
	 * @param context
	 * @param resId
	 * @param content
	 * @param isWarn
	 */
	public static void showHeadHint(Context context, int resId, String content, boolean isWarn) {
		// A null context is also skipped here, unlike the other show methods.
		if(!TextUtils.isEmpty(content) && context != null) {
			cancelLastToast();
			LayoutInflater flater = LayoutInflater.from(context);
			final View view = flater.inflate(R.layout.view_head_hint, null);
			TextView hint = (TextView) view.findViewById(R.id.head_hint);
			// The left icon is set only for warnings; a resource id of 0 leaves the hint without
			// an icon.
			hint.setCompoundDrawablesWithIntrinsicBounds(isWarn ? resId : 0, 0, 0, 0);
			hint.setText(content);

			Toast toast = new Toast(context);
			toast.setView(view);
			// The y offset, read from title_bar_height, places the hint that far below the top
			// edge.
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                    (int) context.getResources().getDimension(R.dimen.title_bar_height));
			toast.setDuration(3);
			toast.show();
			lastToast = new WeakReference<Toast>(toast);
		}
	}

	public static void showToast(Context context, String content, boolean isLong, ToastStatus toastStatus) {
		showCenterToast(context, content, isLong, toastStatus);
	}

	/**
	 * Behaves the same as showCenterToast; repeats are limited only by the cancel of the previous
	 * toast that every show already performs.
	 */
	public static void showToastOnce(Context context, String content, boolean isLong, ToastStatus toastStatus) {
		showCenterToast(context, content, isLong, toastStatus);
	}

	public static void showToastCenter(Context context, String content, boolean isLong, ToastStatus toastStatus) {
		showCenterToast(context, content, isLong, toastStatus);
	}
}
