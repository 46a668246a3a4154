/*
 * Loads photos from file paths, shrinks them, and re-encodes them as JPEG. Each photo is first
 * decoded at a reduced size chosen from its longest side. It is then re-encoded as JPEG at falling
 * quality until it fits a kilobyte limit, and optionally written to a file. Finally it is rotated
 * to match its EXIF orientation, and it can also be handed out as an in-memory InputStream. Other
 * helpers build Universal Image Loader display options with fixed placeholder drawables, and draw
 * small industry badges: a coloured rectangle the size of a frame drawable, with centred white
 * text and rounded corners. The class keeps no state beyond its constants, so its methods can be
 * called in any order.
 */
package com.belvono.help.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belvono.help.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureUtil {
	/**
	 * Target longest side in pixels for full photos. getZoomImage turns it into a whole-number
	 * sample factor, so decoded sizes only come near this value.
	 */
	public final static int MAX_PHOTO_SIZE = 800;
	/**
	 * Target longest side in pixels used by getThumbnail(String).
	 */
	public final static int MAX_THUMBNAIL_SIZE = 90;
	/**
	 * Default limit in kilobytes for compressImage. The check uses integer division by 1024, so
	 * any size up to 103,423 bytes still counts as 100 and passes.
	 */
	public final static int MAX_PHOTO_FILE_SIZE = 100;

	/**
	 * Returns null for an empty path. Otherwise it yields the downsampled, rotated thumbnail,
	 * re-encoded as JPEG.
	 */
	public static InputStream bitmapThumbnailToInputStream(String photoPath) {
		if (TextUtils.isEmpty(photoPath))
			return null;
		else {
			Bitmap bm = PictureUtil.getBitmapThumbnail(photoPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is re-encoded at quality 100, so these bytes can be larger than the
			// lower-quality JPEG that compressImage measured against its limit.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			InputStream input = new ByteArrayInputStream(baos.toByteArray());
			return input;
		}
	}

	/**
	 * Same as the single-argument form, but the longest side is chosen by the caller. No file is
	 * written because savePath is passed as null.
	 */
	public static InputStream bitmapThumbnailToInputStream(String photoPath,
			int size) {
		if (TextUtils.isEmpty(photoPath))
			return null;
		else {
			Bitmap bm = PictureUtil.getBitmapThumbnail(photoPath, size);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			InputStream input = new ByteArrayInputStream(baos.toByteArray());
			return input;
		}
	}

	public static InputStream bitmapToInputStream(String photoPath) {
		if (TextUtils.isEmpty(photoPath))
			return null;
		else {
			Bitmap bm = PictureUtil.getBitmap(photoPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			InputStream input = new ByteArrayInputStream(baos.toByteArray());
			return input;
		}
	}

	/**
	 * With zoom false, the raw file bytes are returned unresized and unrotated. A missing file
	 * then gives null after the stack trace is printed. With zoom true, this matches
	 * bitmapToInputStream(String).
	 */
	public static InputStream bitmapToInputStream(String photoPath,
			boolean zoom) {
		if (TextUtils.isEmpty(photoPath))
			return null;
		else {
			InputStream input = null;
			if (!zoom) {
				try {
					input = new FileInputStream(photoPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Bitmap bm = PictureUtil.getBitmap(photoPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				input = new ByteArrayInputStream(baos.toByteArray());
			}

			return input;
		}
	}

	/**
	 * Uses one placeholder for an empty URI, while loading and on failure. EXACTLY_STRETCHED
	 * scales the image to the exact target size, and results are cached in memory and on disk.
	 */
	public static DisplayImageOptions buildDisplayOption() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_img)
				.showImageOnLoading(R.drawable.default_sm_head_img)
				.showImageOnFail(R.drawable.default_sm_head_img)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true);
		return builder.build();
	}

	/**
	 * The same settings as buildDisplayOption(), plus a RotatingBitmapDisplayer built with the
	 * given angle.
	 */
	public static DisplayImageOptions buildDisplayOption(int angle) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_img)
				.showImageOnLoading(R.drawable.default_sm_head_img)
				.showImageOnFail(R.drawable.default_sm_head_img)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RotatingBitmapDisplayer(angle)).cacheInMemory(true)
				.cacheOnDisk(true);
		return builder.build();
	}

	/**
	 * IN_SAMPLE_INT decodes with whole-number subsampling, so images shrink toward the view size
	 * but are not stretched to fill it.
	 */
	public static DisplayImageOptions buildDisplayOption105() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_double_head_big_img)
				.showImageOnLoading(R.drawable.default_double_head_big_img)
				.showImageOnFail(R.drawable.default_double_head_big_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true);
		return builder.build();
	}

	public static DisplayImageOptions buildDisplayOption120() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_big_img1)
				.showImageOnLoading(R.drawable.default_sm_head_big_img1)
				.showImageOnFail(R.drawable.default_sm_head_big_img1)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true);
		return builder.build();
	}

	public static DisplayImageOptions buildDisplayOption90() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_default_img1)
				.showImageOnLoading(R.drawable.default_sm_head_default_img1)
				.showImageOnFail(R.drawable.default_sm_head_default_img1)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true);
		return builder.build();
	}
	
	public static DisplayImageOptions buildDisplayOptionBanner() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_banner_img)
				.showImageOnLoading(R.drawable.default_banner_img)
				.showImageOnFail(R.drawable.default_banner_img)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true);
		return builder.build();
	}

	public static DisplayImageOptions buildDisplayOptionNormal() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_default_img2)
				.showImageOnLoading(R.drawable.default_sm_head_default_img2)
				.showImageOnFail(R.drawable.default_sm_head_default_img2)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true);
		return builder.build();
	}

	/**
	 * RoundedBitmapDisplayer clips the loaded image to corners with a fixed 15-pixel radius.
	 */
	public static DisplayImageOptions buildDisplayOptionRound() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_default_img2)
				.showImageOnLoading(R.drawable.default_sm_head_default_img2)
				.showImageOnFail(R.drawable.default_sm_head_default_img2)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(15))
				.cacheOnDisk(true);
		return builder.build();
	}

	public static DisplayImageOptions buildDisplayOptionRound(int roundPixels) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_sm_head_default_img2)
				.showImageOnLoading(R.drawable.default_sm_head_default_img2)
				.showImageOnFail(R.drawable.default_sm_head_default_img2)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.cacheOnDisk(true);
		return builder.build();
	}

	/**
	 * 压缩图片到100kb以内
	 */
	public static Bitmap compressImage(Bitmap image) {
		// Uses the 100 KB limit and does not save a file.
		return compressImage(image, MAX_PHOTO_FILE_SIZE, null);
	}

	public static Bitmap compressImage(Bitmap image, String savePath) {
		return compressImage(image, MAX_PHOTO_FILE_SIZE, savePath);
	}

	/**
	 * 压缩图片到指定范围内，并保存到指定位置，如不指定，则不保存文件
	 * 
	 * @param maxKb
	 *            maxKb单位是kb
	 */
	public static Bitmap compressImage(Bitmap image, int maxKb, String savePath) {
		// Stays null if an exception is thrown before decoding, and null is then returned.
		Bitmap bitmap = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int options = 100;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// Each pass lowers quality by 10 until the output fits. For example, with maxKb 100,
			// encodings of 350, 180 and 95 KB stop at quality 80. If quality 0 still does not fit,
			// the next pass asks for -10, which Bitmap.compress rejects; the outer catch then
			// returns null.
			while (baos.toByteArray().length / 1024 > maxKb) {
				baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
				options -= 10;// 图片质量每次减少10
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中
			}

			// The first encoding already fit. The original Bitmap object is returned rather than a
			// decoded copy. A save error here is only printed, and the image is still returned.
			if (options == 100) {
				// 未压缩，直接保存原图
				try {
					if (null != savePath) {
						File file = new File(savePath);
						FileOutputStream fos = new FileOutputStream(file);
						image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					}
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return image;
			}

			// 用压缩后的数据构造Bitmap图片
			bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.size());

			// The bytes that passed the size check are written as they are, so the saved file
			// matches the quality of the returned bitmap.
			if (null != savePath) {
				File file = new File(savePath);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			}

			baos.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception. If it happened after decoding, for example while
		// writing the file, the decoded bitmap is still returned; otherwise null is.
		return bitmap;
	}

	/**
	 * 获取图片，并按拍照方向旋转
	 */
	public static Bitmap getBitmap(String photoPath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(photoPath)) {

			// 拍照的图片,检查下方向
			int degree = readPictureDegree(photoPath);
			Matrix m = new Matrix();
			// The EXIF angle is read from the source file before decoding, because the decoded and
			// re-encoded bitmap keeps no orientation of its own.
			m.postRotate(degree);

			// Rotation is applied to the shrunk and compressed result, not to the full-size image.
			bitmap = getImage(photoPath);

			// 旋转图片

			if (null != bitmap)
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
		}

		return bitmap;
	}

	/**
	 * 获取缩略图，并按拍照方向旋转
	 */
	public static Bitmap getBitmapThumbnail(String photoPath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(photoPath)) {

			// 拍照的图片,检查下方向
			int degree = readPictureDegree(photoPath);
			Matrix m = new Matrix();
			m.postRotate(degree);

			bitmap = getThumbnail(photoPath);

			// 旋转图片

			if (null != bitmap)
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
		}

		return bitmap;
	}

	/**
	 * 获取指定尺寸的缩略图，并按拍照方向旋转
	 */
	public static Bitmap getBitmapThumbnail(String photoPath, int thumbSize) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(photoPath)) {

			// 拍照的图片,检查下方向
			int degree = readPictureDegree(photoPath);
			Matrix m = new Matrix();
			m.postRotate(degree);

			// Passing no save path and size 0 makes the private getThumbnail fall back to the 100
			// KB limit.
			bitmap = getThumbnail(photoPath, null, 0, thumbSize);

			// 旋转图片

			if (null != bitmap)
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
		}

		return bitmap;
	}

	/**
	 * 获取指定尺寸的缩略图，压缩并保存后按拍照方向旋转
	 */
	public static Bitmap getBitmapThumbnail(String photoPath, String savePath,
			int compressSize, int thumbSize) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(photoPath)) {

			// 拍照的图片,检查下方向
			int degree = readPictureDegree(photoPath);
			Matrix m = new Matrix();
			m.postRotate(degree);

			// Any file written under savePath is created before this rotation, so it holds the
			// unrotated pixels.
			bitmap = getThumbnail(photoPath, savePath, compressSize, thumbSize);

			// 旋转图片

			if (null != bitmap)
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
		}

		return bitmap;
	}

	/**
	 * 根据图片路径压缩大图
	 */
	public static Bitmap getImage(String photoPath) {
		// The longest side is brought to about 800 pixels, then the image is compressed to the 100
		// KB default.
		Bitmap bitmap = getZoomImage(photoPath, MAX_PHOTO_SIZE);
		if (null != bitmap) {
			// 压缩图片
			bitmap = compressImage(bitmap);
		}
		return bitmap;
	}

	/**
	 * 获取图片绝对地址
	 */
	public static String getImagePath(Activity activity, Uri uri) {
		String path = null;
		// Only the first row's DATA column is read. The result is null if the query gives no
		// cursor, no rows or no such column. The cursor is closed in every case.
		Cursor cursor = activity.getContentResolver().query(uri, null, null,
				null, null);
		if (null != cursor) {
			try {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst() && index >= 0)
					path = cursor.getString(index);
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	public static Bitmap getIndustryBitmap(Context context, int industry) {
		// Codes 1 to 9 map to ids[industry - 1], for example 3 gives "商". Zero, negatives and
		// codes above 9 fall back to "学". Codes 1 to 9 pick the same labels as the cases in
		// setIndustry.
		String[] ids = new String[] { "IT", "金", "商", "贸", "医", "艺", "房", "法",
				"教" };
		String down = "学";
		if (industry > 0 && industry <= ids.length) {
			down = ids[industry - 1];
		}
		return PictureUtil.getIndustry(context, down);
	}

	/**
	 * Labels that are not listed keep the default orange background.
	 */
	public static Bitmap getIndustry(Context context, String down) {

		/** 背景颜色 */
		String BackgroundColor = "#ffefa600";
		if ("艺".equals(down)) {
			BackgroundColor = "#ffffbe97";
		} else if ("学".equals(down)) {
			BackgroundColor = "#ffbe68c1";
		} else if ("商".equals(down)) {
			BackgroundColor = "#ff97d9fd";
		} else if ("医".equals(down)) {
			BackgroundColor = "#ffff97e1";
		} else if ("IT".equals(down)) {
			BackgroundColor = "#ffff9795";
		} else if ("金".equals(down)) {
			BackgroundColor = "#ffffcd95";
		} else if ("贸".equals(down)) {
			BackgroundColor = "#ff97b1fd";
		} else if ("房".equals(down)) {
			BackgroundColor = "#ff97e0ff";
		} else if ("法".equals(down)) {
			BackgroundColor = "#ffff9795";
		} else if ("教".equals(down)) {
			BackgroundColor = "#ffffcd95";
		}

		// The frame drawable only sets the badge size; its pixels are never drawn onto the badge.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.index_head_frame);
		int width = image.getWidth();
		int height = image.getHeight();
		Bitmap clear = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvasClear = new Canvas(clear);
		canvasClear.drawColor(Color.parseColor(BackgroundColor));

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setColor(Color.WHITE);// 字体颜色
		textPaint.setFilterBitmap(true);// 过滤
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		textPaint.setTextSize((int) (13 * dm.density));// 字体大小
		float textLength = getFontlength(textPaint, down);// 文字长度
		float textHeight = getFontHeight(textPaint); // 文字高度
		float textLeading = getFontLeading(textPaint);// 获取基准线的距离

		// The x position centres the text width. The baseline is (height - textHeight) / 2 +
		// textLeading. For example, with ascent -12, descent 3, leading 0 and height 40, the
		// baseline is (40 - 15) / 2 + 12 = 24.5.
		canvasClear.drawText(down, (width - textLength) / 2, (height
				- textHeight)
				/ 2 + textLeading, textPaint);
		return toRoundCorner(clear, 2);
	}

	/**
	 * 行业角标，角标上字体为12
	 * 
	 * @param imageView
	 *            显示角标的控件
	 * @param iconId
	 *            行业编号
	 */
	public static void setIndustry(ImageView imageView, Context context,
			int iconId) {
		// Returns without doing anything when either argument is null.
		if (imageView == null || context == null) {
			return;
		}
		/** 角标文字 */
		String down = "无";

		/** 背景颜色 */
		String BackgroundColor = "#92806b";
		// The view is made visible first, so only the default case hides it. Even then a "无" badge
		// is still drawn and set on the hidden view.
		imageView.setVisibility(View.VISIBLE);
		switch (iconId) {
		case 11:
			down = "学";
			BackgroundColor = "#2b9cda";
			break;
		case 6:
			down = "艺";
			BackgroundColor = "#ffbe97";
			break;
		case 3:
			down = "商";
			BackgroundColor = "#97d9fd";
			break;
		case 5:
			down = "医";
			BackgroundColor = "#ff97e1";
			break;
		case 1:
			down = "IT";
			BackgroundColor = "#ff9795";
			break;
		case 4:
			down = "贸";
			BackgroundColor = "#97b1fd";
			break;
		case 8:
			down = "法";
			BackgroundColor = "#ff9795";
			break;
		case 2:
			down = "金";
			BackgroundColor = "#ffcd95";
			break;
		case 10:
			down = "政";
			// Color.parseColor reads eight hex digits as alpha plus RGB, while the six-digit
			// values elsewhere are fully opaque.
			BackgroundColor = "#ff6b9281";
			break;
		case 7:
			down = "房";
			BackgroundColor = "#97e0ff";
			break;
		case 9:
			down = "教";
			BackgroundColor = "#ffcd95";
			break;
		case 12:
			down = "其";
			BackgroundColor = "#92806b";
			break;
		default:
			// 默认为，文字无
			imageView.setVisibility(View.GONE);
			break;
		}
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.index_head_frame);
		int width = image.getWidth();
		int height = image.getHeight();
		Bitmap clear = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvasClear = new Canvas(clear);
		canvasClear.drawColor(Color.parseColor(BackgroundColor));

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setColor(Color.WHITE);// 字体颜色
		textPaint.setFilterBitmap(true);// 过滤
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Text here is 12 density-scaled pixels, against 13 in getIndustry.
		textPaint.setTextSize((int) (12 * dm.density));// 字体大小
		float textLength = getFontlength(textPaint, down);// 文字长度
		float textHeight = getFontHeight(textPaint); // 文字高度
		float textLeading = getFontLeading(textPaint);// 获取基准线的距离

		canvasClear.drawText(down, (width - textLength) / 2, (height
				- textHeight)
				/ 2 + textLeading, textPaint);
		imageView.setImageBitmap(toRoundCorner(clear, 2));
	}

	/**
	 * 获取缩略图
	 * 
	 * @param savePath
	 *            拍照时保存地址
	 */
	public static Bitmap getThumbnail(String photoPath, String savePath) {
		// Uses the 800-pixel photo target, not the thumbnail size. The 100 KB result is also
		// written to savePath when that is not null.
		Bitmap bitmap = getZoomImage(photoPath, MAX_PHOTO_SIZE);
		if (null != bitmap) {
			// 压缩图片
			bitmap = compressImage(bitmap, savePath);
		}
		return bitmap;
	}

	/**
	 * 获取缩略图
	 */
	public static Bitmap getThumbnail(String photoPath) {
		// Decodes near a 90-pixel longest side, then compresses to 100 KB without saving.
		Bitmap bitmap = getZoomImage(photoPath, MAX_THUMBNAIL_SIZE);
		if (null != bitmap) {
			// 压缩图片
			bitmap = compressImage(bitmap);
		}
		return bitmap;
	}

	private static Bitmap getThumbnail(String photoPath, String savePath,
			int compressSize, int thumbSize) {
		Bitmap bitmap = getZoomImage(photoPath, thumbSize);
		if (null != bitmap) {
			// 压缩图片
			if (compressSize > 0 && null != savePath) {
				bitmap = compressImage(bitmap, compressSize, savePath);
			} else {
				if (null != savePath)
					bitmap = compressImage(bitmap, savePath);
				else
					bitmap = compressImage(bitmap);
			}
		}
		return bitmap;
	}

	private static Bitmap getZoomImage(String uri, int targetSize) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(uri)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			Log.i("TimeStamp", "load image.");
			BitmapFactory.decodeFile(uri, options);
			// A 3264x2448 photo at target 800 gives round(4.08) = 4. At target 90 it gives
			// round(36.27) = 36, which BitmapFactory rounds down to the power of two 32.
			int zoomrate = Math.round((float) Math.max(options.outWidth,
					options.outHeight) / (float) targetSize);

			// An undecodable file reports -1 sizes, which round to 0. The factor becomes 1, and
			// the second decode then returns null.
			if (zoomrate <= 0) {
				zoomrate = 1;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = zoomrate;
			Log.i("TimeStamp", "load image, resize,"
					+ options.inJustDecodeBounds + ",zoom rate:"
					+ options.inSampleSize);
			try {
				bitmap = BitmapFactory.decodeFile(uri, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Only the 90, 180 and 270 rotation tags are mapped. A missing tag, mirrored orientations and
	 * read errors all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		if (!TextUtils.isEmpty(path)) {
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return degree;
	}

	/**
	 * 能够返回文字宽度
	 */
	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	/**
	 * 能够返回文字高度
	 */
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting it adds the space above the baseline to the descent
		// below it.
		return fm.descent - fm.ascent;
	}

	/**
	 * 能够返回文字顶部到基准线的距离（含行距）
	 */
	public static float getFontLeading(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The distance from the top of the text box to the baseline, plus the extra leading, used
		// as the baseline offset when centring text.
		return fm.leading - fm.ascent;
	}

	/**
	 * 角标圆角
	 * 
	 * @param rate
	 *            圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int rate) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = rate;
		paint.setAntiAlias(true);
		// Clears the new bitmap to transparent so that the corners outside the rounded rectangle
		// stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// Only this mask's alpha matters. Its grey colour never shows, because SRC_IN keeps the
		// source's colour wherever the mask is opaque.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With SRC_IN, source pixels are drawn only inside the rounded mask. The corner radius is
		// rate in pixels, and the source bitmap is left untouched.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
