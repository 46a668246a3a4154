/*
 * Static helpers for photos: they launch the album picker, the camera and ImageFactoryActivity
 * (crop or filter) with fixed request codes, decode and scale bitmaps, apply a LOMO
 * colour-and-vignette filter, and save, list and delete image files on external storage. Files go
 * under two roots. IMAGE_PATH holds camera captures and saved bitmaps. UPLOAD_IMAGE_PATH holds one
 * subfolder per upload prefix, which renamePhotoFolder renames to a phone-number folder and
 * getLocalImageUrlById then lists. The cleanup methods remove these folders, including the
 * prefixes recorded in JHDApp's uploadImagePrefixes.
 */
package com.belvono.help.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvono.help.JHDApp;
import com.belvono.help.module.imagefactory.ImageFactoryActivity;
import com.belvono.help.module.imagefactory.ImageFactoryFliter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * description : 拍照 相册 等一系列与照片操作有关的类 <br/>
 */

public class PhotoUtils {

	/**
	 * selectPhoto, takePicture, cropPhoto and fliterPhoto pass these codes to
	 * startActivityForResult, so the caller's onActivityResult can tell which launch a result
	 * belongs to.
	 */
	public static final int INTENT_REQUEST_CODE_ALBUM = 7000;
	public static final int INTENT_REQUEST_CODE_CAMERA = 7001;
	public static final int INTENT_REQUEST_CODE_CROP = 7002;
	public static final int INTENT_REQUEST_CODE_FLITER = 7003;

	/**
	 * Ends with a separator, so file names are appended directly; deleteImageFile removes this
	 * whole folder.
	 */
	private static final String IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "jhduo" + File.separator + "Images" + File.separator;
	public static final String UPLOAD_IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "jhduo" + File.separator + "uploadimage" + File.separator;

	/**
	 * 压缩图片 <br/>
	 * 
	 * @param compresSize 要压缩到的大小
	 * @param filePath 要压缩的图片路径
	 * @param quality 压缩系数
	 * @return 压缩后的图片
	 */
	public static Bitmap CompressionPhoto(float compresSize, String filePath, int quality) {

		Bitmap bitmap = getBitmapFromFile(filePath);
		if (bitmap == null) {
			return null;
		}
		// Each axis ends at about compresSize/quality pixels, whatever the source aspect ratio:
		// width 1000, quality 2, compresSize 500 gives scaleWidth 500/2000 = 0.25 and a width of
		// 250.
		float imageSizeX = bitmap.getWidth() * quality;
		float imageSizeY = bitmap.getHeight() * quality;

		float scaleWidth = (compresSize / imageSizeX);
		float scaleHeight = (compresSize / imageSizeY);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// If scaling throws, the unscaled decoded bitmap is returned.
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
		}

		return bitmap;

	}

	/**
	 * 判断照片的大小 如果大于设定值true 小于设定值false <br/>
	 * 
	 * @param bitmap 位图
	 * @return true or false
	 */
	public static boolean bitmapIsLarge(Bitmap bitmap) {
		Bundle bundle = getBitmapWidthAndHeight(bitmap);
		if (bundle != null) {
			int width = bundle.getInt("width");
			int height = bundle.getInt("height");
			// Both sides must exceed 60; a null bitmap yields a null bundle and so false.
			if (width > 60 && height > 60) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断照片的大小 如果大于设定值true 小于设定值false <br/>
	 * 
	 * @param localFilePath 位图本地路径
	 * @return true or false
	 */
	public static boolean bitmapIsLarge(String localFilePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFilePath, options);

		// Only the longer side counts here, so a 1000x40 image is large by this overload but not
		// by the Bitmap one; an undecodable file reports -1 bounds and gives false.
		int width = Math.max(options.outWidth, options.outHeight);
		if (width > 60) {
			return true;
		}
		return false;
	}

	public static Bitmap createBitmap(String localImagePath, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Bounds-only pass: reads the header for the source size without allocating pixels.
			BitmapFactory.decodeFile(localImagePath, opts);
			int sourceWidth = opts.outWidth;
			int sourceHeight = opts.outHeight;
			double scale = 0;
			// A source smaller than requested on either axis keeps scale 0, so inSampleSize
			// becomes 1 and it decodes at full size.
			if (sourceWidth < width || sourceHeight < height) {
				scale = 0;
				width = sourceWidth;
				height = sourceHeight;
			}
			else {
				if (sourceWidth > sourceHeight) {
					// Ratio is taken on the source's longer side: 4000x3000 with 800x800 requested
					// gives scale 5.0 and height 600.
					scale = (double) sourceWidth / width;
					height = (int) (sourceHeight / scale);
				}
				else {
					scale = (double) sourceHeight / height;
					width = (int) (sourceWidth / scale);
				}
			}
			opts = new BitmapFactory.Options();
			// Truncated scale plus one, so 5.0 becomes 6 and the decode lands a step below the
			// target; the decoder may also round the sample size down to a power of two.
			opts.inSampleSize = (int) scale + 1;
			opts.inJustDecodeBounds = false;
			opts.outHeight = height;
			opts.outWidth = width;
			Bitmap bitmap = BitmapFactory.decodeFile(localImagePath, opts);
			return bitmap;
		} catch (Exception e) {

		}
		// Reached when decoding throws; callers must handle null.
		return null;
	}

	/**
	 * 裁剪图片 <br/>
	 * 
	 * @param context Context对象
	 * @param activity Activity对象
	 * @param path 裁剪图片的路径
	 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		// With a null path the intent carries no extras at all.
		if (path != null) {
			intent.putExtra("path", path);
			intent.putExtra("type", "crop");
		}
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CROP);
	}

	/**
	 * 删除临时图片目录 <br/>
	 */
	public static void deleteImageFile() {

		File folder = new File(IMAGE_PATH);
		if (folder.exists()) {
			FileUtil.delFolder(IMAGE_PATH);
		}

	}

	/**
	 * 删除上传图片文件夹 <br/>
	 * 
	 * @param uploadImagePrefix 上传图片文件夹名
	 */
	public static void deleteUploadImageFile(String uploadImagePrefix) {
		if (new File(UPLOAD_IMAGE_PATH + uploadImagePrefix).exists()) {
			FileUtil.delFolder(UPLOAD_IMAGE_PATH + uploadImagePrefix);
		}
	}

	/**
	 * 删除以生成的上传文件 <br/>
	 */
	public static void deleteUploadTempFolder() {
		if (FileUtil.isSdcardExist()) {
			// First deletes the folders of prefixes the app recorded, then scans the upload root,
			// then removes loose files in IMAGE_PATH.
			ArrayList<String> fileNames = JHDApp.getInstance().uploadImagePrefixes;
			if (fileNames != null) {
				for (String fileName : fileNames) {
					File upload = new File(UPLOAD_IMAGE_PATH + fileName);
					if (upload.exists()) {
						FileUtil.delFolder(UPLOAD_IMAGE_PATH + fileName);
					}
				}
			}
			File uploadImagePath = new File(UPLOAD_IMAGE_PATH);
			if (uploadImagePath.exists()) {
				File[] tempfilesUpload = uploadImagePath.listFiles();
				for (File imageTemp : tempfilesUpload) {
					if (imageTemp.isAbsolute()) {
						String folderName = splitUrl(imageTemp.getAbsolutePath());
						// Deletes entries named with a "Temp" prefix or accepted by
						// Utils.isNumeric, such as a folder renamed to a digit-only phone number.
						if (folderName.startsWith("Temp")) FileUtil.delFolder(UPLOAD_IMAGE_PATH + folderName);
						if (Utils.isNumeric(folderName)) FileUtil.delFolder(UPLOAD_IMAGE_PATH + folderName);
					}
				}
			}
			File imagePath = new File(IMAGE_PATH);
			if (imagePath.exists()) {
				File[] tempfiles = imagePath.listFiles();
				for (File imageTemp : tempfiles) {
					// Only plain files are deleted; subfolders of IMAGE_PATH stay.
					if (imageTemp.isFile()) imageTemp.delete();
				}
			}
		}

	}

	/**
	 * 图片滤镜处理 <br/>
	 * 
	 * @param context Context对象
	 * @param activity Activity对象
	 * @param path 要处理的图片
	 */
	public static void fliterPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		if (path != null) {
			intent.putExtra("path", path);
			intent.putExtra("type", "fliter");
		}
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_FLITER);
	}

	/**
	 * 从本地路径中获取Bitmap <br/>
	 * 
	 * @param filePath 文件路径
	 * @return Bitmap Bitmap对象
	 */
	public static Bitmap getBitmapFromFile(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		return bitmap;
	}

	/**
	 * 从Uri对象，获取Bitmap对象 <br/>
	 * 
	 * @param cr ContentResolver对象
	 * @param uri Uri对象
	 * @return Bitmap Bitmap对象
	 */
	public static Bitmap getBitmapFromUri(ContentResolver cr, Uri uri) {
		Bitmap bitmap = null;
		try {
			// A missing content entry gives FileNotFoundException, which yields null.
			bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	/**
	 * 获取Bitmap对象的宽度和高度 <br/>
	 * 
	 * @param bitmap 位图
	 * @return Bundle
	 */
	public static Bundle getBitmapWidthAndHeight(Bitmap bitmap) {
		Bundle bundle = null;
		if (bitmap != null) {
			bundle = new Bundle();
			bundle.putInt("width", bitmap.getWidth());
			bundle.putInt("height", bitmap.getHeight());
		}
		return bundle;
	}

	/**
	 * 对原始图片进行处理与操作 <br/>
	 * 
	 * @param filterType 类型
	 * @param bitmap 源图
	 * @return Bitmap Bitmap
	 */
	public static Bitmap getFilter(ImageFactoryFliter.FilterType filterType, Bitmap bitmap) {
		// LOMO returns a new bitmap; 默认 and every other type return the source unchanged.
		if (filterType.equals(ImageFactoryFliter.FilterType.默认)) {
			return bitmap;
		}
		else if (filterType.equals(ImageFactoryFliter.FilterType.LOMO)) {
			return lomoFilter(bitmap);
		}
		return bitmap;
	}

	/**
	 * 获取上传图片路径 <br/>
	 */
	public static ArrayList<String> getLocalImageUrlById(String uploadImagePrefix, String callPhoneNumber) {
		String savePath = null;
		ArrayList<String> fileList = null;
		if (FileUtil.isSdcardExist()) {
			// Renames the prefix folder to the phone-number folder first, so listing reads the
			// renamed location.
			savePath = renamePhotoFolder(uploadImagePrefix, callPhoneNumber);
			if (savePath != null) {
				File fileSaveDir = new File(savePath);
				if (fileSaveDir.exists()) {
					File[] files = fileSaveDir.listFiles();
					// Lists only direct files; null when storage or the folder is missing, an
					// empty list for an empty folder.
					fileList = new ArrayList<String>();
					for (File f : files) {
						if (f.isFile()) {
							fileList.add(f.getAbsolutePath());
						}
					}
				}
			}
		}

		return fileList;
	}

	/**
	 * lomo 效果 <br/>
	 * 
	 * @param bmp 原图
	 * @return Bitmap Bitmap
	 */
	public static Bitmap lomoFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int COLOR_MAX = 0xFF;
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		// 0x8000 is 1.0 in 15-bit fixed point; maxRound is short side over long side, e.g. 400x200
		// gives 0x4000 (0.5).
		int baseRound = 0x8000;
		int maxRound;
		if (width > height) maxRound = baseRound * height / width;
		else maxRound = baseRound * width / height;
		int centerX = width >> 1;
		int centerY = height >> 1;
		// Squared centre-to-corner distance; minDist is 20% of it, so pixels inside that squared
		// radius keep their tone-mapped colour without darkening.
		int maxDistSquare = centerX * centerX + centerY * centerY;
		int minDist = (int) (maxDistSquare * 0.19999999F);
		int radiusDiff = maxDistSquare - minDist;
		int index;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				index = row * width + col;
				int color = pixels[index];
				int R = Color.red(color);
				int G = Color.green(color);
				int B = Color.blue(color);
				// Red S-curve: below 128, R³/16384 (64 becomes 16); above, it is mirrored (192
				// becomes 255-16 = 239).
				int baseR = (R < 0x80) ? R : 0x100 - R;
				int newR = baseR * (baseR * baseR) / 64 / 256;
				if (R >= 0x80) newR = COLOR_MAX - newR;
				int baseG = (G < 0x80) ? G : 0x100 - G;
				// Green uses a gentler curve G²/128: 64 becomes 32, 192 becomes 223. Blue is
				// halved and lifted by 0x25, so 255 becomes 164.
				int newG = baseG * baseG / 0x80;
				if (G >= 0x80) newG = COLOR_MAX - newG;
				int newB = B / 2 + 0x25;

				int dx = centerX - col;
				int dy = centerY - row;
				// scale the longer axis so the vignette stays round
				if (width > height) {
					// With 400x200 and dx = 200 at the left edge, 200*0x4000>>15 = 100, matching
					// the half-height, so equal darkening forms a circle.
					dx = dx * maxRound >> 15;
				}
				else {
					dy = dy * maxRound >> 15;
				}
				int distance = dy * dy + dx * dx;
				if (distance > minDist) {
					// rate runs 0..256 across the vignette band; rateSquare>>16 multiplies by
					// (rate/256)², e.g. rate 128 quarters each channel.
					int rate = ((maxDistSquare - distance) << 8) / radiusDiff;
					int rateSquare = rate * rate;
					newR = newR * rateSquare >> 16;
					newG = newG * rateSquare >> 16;
					newB = newB * rateSquare >> 16;
					newR = newR > COLOR_MAX ? COLOR_MAX : (newR < 0 ? 0 : newR);
					newG = newG > COLOR_MAX ? COLOR_MAX : (newG < 0 ? 0 : newG);
					newB = newB > COLOR_MAX ? COLOR_MAX : (newB < 0 ? 0 : newB);
				}
				pixels[index] = Color.rgb(newR, newG, newB);
			}
		}
		// RGB_565 drops alpha and reduces colour depth in the result.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;

	}

	/**
	 * 重命名照片名称 <br/>
	 */
	public static String renamePhotoFolder(String uploadImagePrefix, String callPhoneNumber) {
		String filePath = null;
		if (FileUtil.isSdcardExist()) {
			String oldPath = UPLOAD_IMAGE_PATH + uploadImagePrefix + File.separator;
			String newPath = UPLOAD_IMAGE_PATH + callPhoneNumber + File.separator;
			File newFile = new File(newPath);
			// An existing phone-number folder wins; the prefix folder is then left in place.
			if (newFile.exists()) {
				return newPath;
			}
			else {
				File oldFile = new File(oldPath);
				// newPath is returned once the rename is attempted; only a missing prefix folder
				// gives null.
				if (oldFile.exists()) oldFile.renameTo(newFile);
				else return null;

				return newPath;
			}

		}
		return filePath;
	}

	/**
	 * 保存位图到SD卡上面 <br/>
	 * 
	 * @param bitmap 位图
	 * @return String 返回值为新创建的SD卡路径
	 */
	public static String savePhotoToSDCard(Bitmap bitmap) {
		String filePath = null;
		if (FileUtil.isSdcardExist()) {
			FileUtil.createDirFile(IMAGE_PATH);
			// A random UUID name keeps repeated saves from overwriting each other.
			String fileName = UUID.randomUUID().toString() + ".jpg";
			String savePath = IMAGE_PATH + fileName;
			File file = FileUtil.createNewFile(savePath);
			if (null == file) {
				return null;
			}

			FileOutputStream fos = null;
			boolean written = false;
			try {
				fos = new FileOutputStream(savePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				// The same path is given to PictureUtil.getBitmapThumbnail as both source and
				// destination.
				PictureUtil.getBitmapThumbnail(savePath, savePath, 10, 80);
				written = true;
			} catch (FileNotFoundException e) {
			} finally {
				if (null != fos) {
					try {
						fos.flush();
						fos.close();
						// The path is reported only if the try body finished and the stream
						// closed; FileNotFoundException leaves null.
						if (written) {
							filePath = savePath;
						}
					} catch (IOException e) {
						return null;
					}
				}
			}
		}
		return filePath;
	}

	/**
	 * 保存到SD卡上 <br/>
	 * 
	 * @param path 复制文件的路径
	 * @return String 保存后的路径
	 */
	public static String savePhotoToSDCard(String path, String uploadImagePrefix) {
		String filePath = null;
		if (FileUtil.isSdcardExist()) {
			FileUtil.createDirFile(UPLOAD_IMAGE_PATH + uploadImagePrefix);

			String fileName = splitUrl(path);
			filePath = UPLOAD_IMAGE_PATH + uploadImagePrefix + File.separator + fileName;
			File nefile = new File(filePath);
			if (nefile.exists()) {
				// On a name clash the UUID is prepended: "a.jpg" becomes "<uuid>a.jpg".
				filePath = UPLOAD_IMAGE_PATH + uploadImagePrefix + File.separator + UUID.randomUUID().toString() + fileName;
			}
			File file = FileUtil.createNewFile(filePath);
			if (null == file) {
				return null;
			}
			// Only the path is returned, so a bitmap from PictureUtil.getThumbnail is recycled at
			// once; null from it gives a null path.
			Bitmap bitmap = PictureUtil.getThumbnail(path, filePath);
			if (bitmap != null) {
				bitmap.recycle();
			}
			else {
				filePath = null;
			}
		}

		return filePath;
	}

	/**
	 * 从android系统相册获取图片 <br/>
	 * 
	 * @param activity Activity对象
	 */
	public static void selectPhoto(Activity activity) {
		try {
			Intent i = new Intent(activity, MultiImageSelectorActivity.class);
			// Single-image selection with the camera tile hidden.
			i.putExtra("show_camera", false);
			i.putExtra("max_select_count", 1);
			i.putExtra("select_count_mode", 0);
			activity.startActivityForResult(i, INTENT_REQUEST_CODE_ALBUM);

		} catch (Exception e) {
			// Launch failures show an error toast instead of propagating.
			ToastUtils.showToast(activity, "图片获取失败！", false, ToastUtils.ToastStatus.ERROR);
			e.printStackTrace();
		}

	}

	public static String splitUrl(String path) {
		String fileName = null;
		// Null or blank paths yield null.
		if(path == null || path.trim().length() == 0){
			return fileName;
		}
		// Takes the last segment; split drops trailing empties, so "a/b/" gives "b".
		String str[] = path.split(File.separator);
		if (str != null && str.length!=0) {
			fileName = str[str.length - 1];
		}
		return fileName;
	}

	/**
	 * 调用照相机拍照 <br/>
	 * 
	 * @param activity Activity对象
	 */
	public static String takePicture(Activity activity) {

		FileUtil.createDirFile(IMAGE_PATH);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filePath = IMAGE_PATH + UUID.randomUUID().toString() + ".jpg";
		// If the file cannot be created, no EXTRA_OUTPUT is set, yet the path is still returned;
		// keep it to read the capture on INTENT_REQUEST_CODE_CAMERA.
		File file = FileUtil.createNewFile(filePath);
		if (file != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CAMERA);

		return filePath;
	}

	/**
	 * 移动文件到指定目录 <br/>
	 * 
	 * @param srcFilePath 源文件
	 * @param targetDir 目标文件夹
	 * @return boolean 操作结果
	 */
	public boolean moveFile(String srcFilePath, String targetDir) {
		// Unlike the rest, this is an instance method. It returns false for a missing source or a
		// directory.
		boolean flag = false;
		File srcFile = new File(srcFilePath);
		if (!srcFile.exists() || !srcFile.isFile()) {
			return flag;
		}
		File dir = new File(targetDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Keeps the file name; renameTo returns false on failure, for example across storage
		// volumes.
		flag = srcFile.renameTo(new File(targetDir + File.separator + srcFile.getName()));
		return flag;
	}

}
