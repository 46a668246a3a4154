/*
 * Builds Universal Image Loader display options that pair one placeholder drawable with scale and
 * cache settings, and prepares local image files for use. decodeSampled reads the image bounds
 * first and subsamples toward a target width. compressToSize then re-encodes the result as JPEG
 * until it fits a kilobyte budget, optionally writing it to disk. loadRotatedBitmap applies the
 * EXIF rotation last, and toRoundedCorners masks a bitmap into a rounded rectangle. All methods
 * are static and share no state.
 */
package com.belvono.help.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.belvono.help.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * One drawable serves for an empty URI, for loading and for failure. The radius goes unchanged
	 * to RotatingBitmapDisplayer, and EXACTLY_STRETCHED scales the image to the exact target size,
	 * enlarging it if needed.
	 */
	public static DisplayImageOptions roundedDisplayOptions(int cornerRadis) {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_image).showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RotatingBitmapDisplayer(cornerRadis));
		optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
		return optionsBuilder.build();
	}

	public static DisplayImageOptions defaultDisplayOptions() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_image).showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		        .cacheInMemory(true).cacheOnDisk(true);
		return optionsBuilder.build();
	}
	
	/**
	 * Unlike defaultDisplayOptions, shows no placeholder while loading and keeps results in the
	 * memory cache only, never on disk.
	 */
	public static DisplayImageOptions noMemoryDisplayOptions() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		        .cacheInMemory(true).cacheOnDisk(false);
		return optionsBuilder.build();
	}

	/**
	 * IN_SAMPLE_INT only subsamples by whole-number factors, so the decoded image may be larger
	 * than the view. The banner and avatar builders below follow the same pattern and differ only
	 * in the placeholder drawable.
	 */
	public static DisplayImageOptions itemIconDisplayOptions() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_item_icon).showImageOnLoading(R.drawable.default_item_icon)
				.showImageOnFail(R.drawable.default_item_icon).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
		return optionsBuilder.build();
	}
	
	public static DisplayImageOptions bannerDisplayOptions() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.bg_banner_loading1).showImageOnLoading(R.drawable.bg_banner_loading1)
				.showImageOnFail(R.drawable.bg_banner_loading1).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
		return optionsBuilder.build();
	}

	public static DisplayImageOptions avatar105DisplayOptions() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_avatar_105).showImageOnLoading(R.drawable.default_avatar_105)
				.showImageOnFail(R.drawable.default_avatar_105).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
		return optionsBuilder.build();
	}
	public static DisplayImageOptions avatar90DisplayOptions() {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.default_avatar_90).showImageOnLoading(R.drawable.default_avatar_90)
				.showImageOnFail(R.drawable.default_avatar_90).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
		return optionsBuilder.build();
	}

    public static DisplayImageOptions avatar120DisplayOptions() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.default_avatar_120).showImageOnLoading(R.drawable.default_avatar_120)
                .showImageOnFail(R.drawable.default_avatar_120).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        optionsBuilder.cacheInMemory(true).cacheOnDisk(true);
        return optionsBuilder.build();
    }
	
	public static int getBitmapDegree(String path) {
		return readRotationDegrees(path);
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Any other value, including mirrored
	 * orientations, gives 0, as do an empty path and unreadable EXIF data.
	 */
	public static int readRotationDegrees(String path) {
        int rotate = 0;
        if(!TextUtils.isEmpty(path)){
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rotate;
	}
	
	public static Bitmap loadRotatedBitmap(String path,String savePath,int bitmapKb,int maxW){
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// Read from the original file before decoding, because the re-encoded bitmap carries no
		// EXIF data. Also, saveBitmap passes the same path as savePath, so the file may be
		// overwritten during loadScaledBitmap.
		int rotate = readRotationDegrees(path);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap bitmap = loadScaledBitmap(path, savePath, bitmapKb, maxW);
		if (bitmap == null) {
			return null;
		}
		// Rotation comes after compression, so a file written to savePath holds the unrotated
		// image; only the returned bitmap is turned.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * A positive bitmapKb with a save path targets that budget. A save path alone uses
	 * compressToFile's 100 KB budget. No save path re-encodes in memory to 100 KB, and bitmapKb is
	 * then ignored.
	 */
	private static Bitmap loadScaledBitmap(String path,String savePath,int bitmapKb,int maxW){
		Bitmap bitmap = decodeSampled(path,maxW);
		if (bitmap != null) {
			if(bitmapKb > 0 && savePath != null){
				bitmap = compressToSize(bitmap,bitmapKb,savePath);
			}else if(savePath != null){
				bitmap = compressToFile(bitmap,savePath);
			}else {
				bitmap = compressToDefault(bitmap);
			}
		}
		return bitmap;
	}

	public static Bitmap loadResizedToFile(String path,String savePath){
		// Uses a fixed 800-pixel sampling target and the 100 KB file budget; ImageUtils2.copyImage
		// relies on this.
		Bitmap bitmap = decodeSampled(path,800);
		if (bitmap != null) {
			bitmap = compressToFile(bitmap,savePath);
		}
		return bitmap;
	}
	
	private static Bitmap decodeSampled(String path,int maxW){
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(path)){
			int max = maxW;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
			// sample size is known before the real decode.
			bitmapOptions.inJustDecodeBounds = true;
			Log.i("TimeStamp", "load image.");
			BitmapFactory.decodeFile(path, bitmapOptions);
			// Divides the longer side by maxW and rounds. A 4000x3000 photo with maxW 800 gives 5,
			// and 1000x700 gives round(1.25) = 1. Images well under maxW round to 0 and are
			// clamped to 1, meaning full size.
			int widthRatio = Math.round((float) Math.max(bitmapOptions.outWidth, bitmapOptions.outHeight) / (float) max);
			if (widthRatio < 1) {
				widthRatio = 1;
			}
			bitmapOptions.inJustDecodeBounds = false;
			bitmapOptions.inSampleSize = widthRatio;
			Log.i("TimeStamp", "load image, resize," + bitmapOptions.inJustDecodeBounds + "," + "zoom rate:" + bitmapOptions.inSampleSize);
			try {
				bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static Bitmap compressToDefault(Bitmap bitmap){
		return compressToSize(bitmap, 100, null);
	}
	
	public static Bitmap compressToFile(Bitmap bitmap,String savePath){
		return compressToSize(bitmap, 100, savePath);
	}

	// Lowers the JPEG quality in steps of 10 until the data fits into kb kilobytes
	@SuppressWarnings("resource")
	public static Bitmap compressToSize(Bitmap bitmap,int kb,String savePath) {
		// Sizes are compared in whole kilobytes by integer division, so 10,239 bytes counts as 9.
		// Example with kb 10: 25 KB at quality 100, 14 at 90, 9 at 80, so the loop stops at 80. An
		// exception returns whatever result held by then: null if compression failed.
		Bitmap result = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			while (out.toByteArray().length / 1024 > kb) {
				out.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			// After a quality drop, the returned bitmap is decoded from the smaller JPEG bytes and
			// those same bytes go to the file, so both match. At quality 100, the input bitmap
			// itself is returned and the file is encoded afresh.
			if (quality != 100) {
				result = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
				if (savePath != null){
					File saveFile = new File(savePath);
					FileOutputStream fos = new FileOutputStream(saveFile);
					fos.write(out.toByteArray());
					fos.flush();
					fos.close();
				}
				out.close();
			} else {
				result = bitmap;
				if (savePath != null){
					File saveFile = new File(savePath);
					FileOutputStream fos = new FileOutputStream(saveFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				}
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Bitmap toRoundedCorners(Bitmap bitmap, int radis) {
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = radis;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source only where the opaque rounded rectangle was drawn, so the
		// corners stay transparent; the mask's colour itself never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
