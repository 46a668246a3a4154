/*
 * Launches the image picker, the camera or the crop screen for a result, and manages image folders
 * on external storage. Camera shots and saved bitmaps get random UUID names in imagesDir.
 * copyImage puts resized copies into per-workspace folders under uploadDir through
 * BitmapUtils.loadResizedToFile. renameDir and listImageFiles later move such a folder to a new
 * name and list its files, and clearTempImages removes leftovers. saveBitmap, copyImage,
 * renameDir, listImageFiles and clearTempImages return null or do nothing when storage is not
 * mounted. applyFilter and applyLomoFilter work purely on bitmaps in memory.
 */
package com.belvono.help.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belvono.help.JHDApp;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.module.imagefactory.ImageFactoryActivity;
import com.belvono.help.module.imagefactory.ImageFactoryFliter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImageUtils2 {
	/**
	 * Holds camera captures and saveBitmap output; clearTempImages deletes its plain files.
	 */
	private static final String imagesDir = Environment.getExternalStorageDirectory().toString() + File.separator + "jhduo" + File.separator + "Images" + File.separator;
	/**
	 * Parent of the workspace folders made by copyImage; the other methods pass folder names
	 * relative to it, not full paths.
	 */
	public static final String uploadDir = Environment.getExternalStorageDirectory().toString() + File.separator + "jhduo" + File.separator + "uploadimage" + File.separator;

	/**
	 * Opens the selector for exactly one image, with the camera tile hidden; the pick returns to
	 * onActivityResult under request code 7000. A launch failure shows an error toast instead of
	 * throwing.
	 */
	public static void pickImage(Activity activity) {
		try {
			Intent intent = new Intent(activity,MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", 0);
            activity.startActivityForResult(intent,7000);
		}catch (Exception e) {
			ToastUtils.showCenterToast(activity, "图片获取失败！", false, ToastUtils.ToastStatus.ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Creates the target file before launch and passes it as EXTRA_OUTPUT, so the camera writes
	 * there. The path is also stored under CameraImagePath in preferences, so it can be read back
	 * when the code 7001 result arrives. If the file cannot be created, the intent goes out
	 * without an output location.
	 */
	public static String startCameraCapture(Activity activity) {
		StorageUtils.createDir(imagesDir);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = imagesDir + UUID.randomUUID().toString() + ".jpg";
		File file = StorageUtils.createFile(fileName);
		if (file != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		PreferenceHelper.putValue(activity, "CameraImagePath", fileName);
		activity.startActivityForResult(intent, 7001);
		return fileName;
	}
	/**
	 * Launching through the fragment delivers the result to the fragment's onActivityResult rather
	 * than the activity's.
	 */
	public static String startCameraCapture(Fragment fragment) {
		StorageUtils.createDir(imagesDir);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = imagesDir + UUID.randomUUID().toString() + ".jpg";
		File file = StorageUtils.createFile(fileName);
		if (file != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		PreferenceHelper.putValue(fragment.getActivity(), "CameraImagePath", fileName);
		fragment.startActivityForResult(intent, 7001);
		return fileName;
	}

	/**
	 * context builds the intent and activity receives the result under code 7002. With a null
	 * path, the screen opens without the path and type extras.
	 */
	public static void startCrop(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		if (path != null) {
			intent.putExtra("path", path);
			intent.putExtra("type", "crop");
		}
		activity.startActivityForResult(intent, 7002);
	}
	
	public static void clearTempImages() {
		// Makes three passes. First the folders named in the app's imageUrls, then entries under
		// uploadDir named with a Temp prefix or only digits, then regular files in imagesDir,
		// whose subfolders are kept.
		if (StorageUtils.isSdCardMounted()) {
			ArrayList<String> paths = JHDApp.getInstance().imageUrls;
			if (paths != null) {
				for (String path : paths) {
					File file = new File(uploadDir + path);
					if (file.exists()) {
						StorageUtils.deleteDir(uploadDir + path);
					}
				}
			}
			File baseDir = new File(uploadDir);
			if (baseDir.exists()) {
				for (File file : baseDir.listFiles()) {
					if (file.isAbsolute()) {
						String filename = getFileName(file.getAbsolutePath());
						if (filename.startsWith("Temp")) {
							StorageUtils.deleteDir(uploadDir + filename);
						}
						if(CommonUtils.isDigitsOnly(filename)){
							StorageUtils.deleteDir(uploadDir + filename);
						}
					}
				}
			}
			File dir = new File(imagesDir);
			if (dir.exists()) {
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Returns the saved path. Returns null when storage is not mounted, the file cannot be
	 * created, or opening or closing the stream fails.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		String bitmapPath = null;
		if (!StorageUtils.isSdCardMounted()) {
			return bitmapPath;
		}
		StorageUtils.createDir(imagesDir);
		String bitmapFile = UUID.randomUUID().toString() + ".jpg";
		String savePath = imagesDir + bitmapFile;
		File file = StorageUtils.createFile(savePath);
		if (file != null) {
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(savePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				// Uses the same path as source and destination, asking for at most 10 KB with
				// sampling toward an 80-pixel width; the returned bitmap is discarded.
				BitmapUtils.loadRotatedBitmap(savePath, savePath, 10, 80);

			} catch (FileNotFoundException e) {
				return null;

			} finally {
				try {
					if (outStream != null) {
						outStream.flush();
						outStream.close();
					}
				} catch (IOException ex) {
					return null;
				}
			}
			bitmapPath = savePath;
		}
		return bitmapPath;
	}

	/**
	 * Splits on the separator and keeps the last piece: /sdcard/a/b.jpg gives b.jpg. Because split
	 * drops trailing empty strings, /sdcard/a/ gives a. Null or blank input gives null.
	 */
	public static String getFileName(String path) {
		String filename = null;
		if (!(path == null || path.trim().length() == 0)) {
			String[] strings = path.split(File.separator);
			if (strings != null && strings.length != 0) {
				filename = strings[strings.length - 1];
			}
		}
		return filename;
	}

	/**
	 * Returns the new path, or null on failure. If the name already exists in the workspace, a
	 * random UUID is put directly in front of it, with no separator, so b.jpg becomes the UUID
	 * text followed by b.jpg.
	 */
	public static String copyImage(String inPath, String workspace) {
		String outPath = null;
		if (!StorageUtils.isSdCardMounted()) {
			return outPath;
		}
		StorageUtils.createDir(uploadDir + workspace);
		String bitmapFile = getFileName(inPath);
		outPath = uploadDir + workspace + File.separator + bitmapFile;
		File file = new File(outPath);
		if (file != null && file.exists()) {
			outPath = uploadDir + workspace + File.separator + UUID.randomUUID().toString() + bitmapFile;
		}
		file = StorageUtils.createFile(outPath);
		if (file != null) {
			Bitmap bitmap = null;
			bitmap = BitmapUtils.loadResizedToFile(inPath, outPath);
			if (bitmap != null) {
				// The bitmap is only a by-product of writing the file, so it is recycled at once.
				// A null bitmap means nothing usable was produced, and the path is dropped.
				bitmap.recycle();
			} else {
				outPath = null;
			}
		} else {
			outPath = null;
		}
		return outPath;
	}

	/**
	 * An existing destination wins: it is returned as is and the source is left alone. A missing
	 * source gives null. Otherwise toPath is returned once renameTo has been called.
	 */
	public static String renameDir(String fromName, String toName) {
		String toPath = null;
		if (!StorageUtils.isSdCardMounted()) {
			return null;
		} else {
			String fromPath = uploadDir + fromName + File.separator;
			toPath = uploadDir + toName + File.separator;
			File toFile = new File(toPath);
			if (toFile != null && toFile.exists()) {
				return toPath;
			} else {
				File fromFile = new File(fromPath);
				if (fromFile != null && fromFile.exists()) {
					fromFile.renameTo(toFile);
				} else {
					return null;
				}
			}
		}
		return toPath;
	}

	/**
	 * Moves the parent folder to the child name through renameDir, then collects the absolute
	 * paths of its regular files, skipping subfolders. An empty folder gives an empty list. Null
	 * results come from unmounted storage, a null renameDir result, or a folder that does not
	 * exist afterwards.
	 */
	public static ArrayList<String> listImageFiles(String parent, String child) {
		ArrayList<String> paths = null;
		if (!StorageUtils.isSdCardMounted()) {
			return null;
		} else {
			String path=renameDir(parent, child);
			if(path!=null){
				File tempFile = new File(path);
				File[] tempList  = null;
				if(tempFile.exists()){
					tempList  = tempFile.listFiles();
					paths = new ArrayList<String>();
					for (File file : tempList) {
						if (file.isFile()) {
							paths.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
		return paths;
	}
	
	public static Bitmap decodeBitmap(String filepath){
		return BitmapFactory.decodeFile(filepath);
	}
	/**
	 * Subsamples only when the image is at least w by h. The longer side sets the scale, and
	 * inSampleSize is its whole part plus one. For 3000x2000 with w = h = 600: scale 5.0, h
	 * becomes 400, inSampleSize 6. A smaller image leaves the scale at 0, giving inSampleSize 1
	 * and a full-size decode.
	 */
	public static Bitmap decodeScaled(String filepath,int w,int h){
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opt);
			int outwidth = opt.outWidth;
			int outheight  = opt.outHeight;
			double scaleWH = 0;
			if (outwidth >= w && outheight >= h) {
				if (outwidth > outheight) {
					scaleWH = (double) outwidth / (double) w;
					h = (int) (outheight / scaleWH);
				} else {
					scaleWH = (double) outheight / (double) h;
					w = (int) (outwidth / scaleWH);
				}
			} else {
				w = outwidth;
				h = outheight;
			}
			opt  = new BitmapFactory.Options();
			opt.inSampleSize = ((int) scaleWH) + 1;
			opt.inJustDecodeBounds=false;
			opt.outHeight = h;
			opt.outWidth = w;
			try {
				bitmap=BitmapFactory.decodeFile(filepath, opt);
			} catch (Exception e) {
				return bitmap;
			}
		}catch (Exception e) {
			return bitmap;
		}

		return bitmap;
	}
	/**
	 * Reads only the bounds and reports whether the longer side exceeds 60 pixels.
	 */
	public static boolean isOversized(String path){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int size = Math.max(opt.outWidth, opt.outHeight);
		if(size>60){
			return true;
		}
		return false;
	}
	
	/**
	 * The 默认 type returns the input bitmap itself, and LOMO returns a new one. Any other type also
	 * returns the input unchanged.
	 */
	public static Bitmap applyFilter(ImageFactoryFliter.FilterType type,Bitmap bitmap){
		if(type.equals(ImageFactoryFliter.FilterType.默认)){
			return bitmap;
		}else{
			if(type.equals(ImageFactoryFliter.FilterType.LOMO)){
				return applyLomoFilter(bitmap);
			}
		}
		return bitmap;
	}

	// Lomo effect: tone curves on red and green, flattened blue, then a vignette outside the inner radius
	public static Bitmap applyLomoFilter(Bitmap bitmap){  
       int width,height,offset,radius, factor,posX,posY,pos;  
       int r,g,b,index, r2, g2;  
       width = bitmap.getWidth();
       height = bitmap.getHeight();

       float strength = 0.19999999f;  
       int lomoMaxPhase = 32768;  
       int centerWidth = width>>1;
       int centerHeight = height>>1;

       // Works on a copy of every pixel in one int array, indexed y*width + x; a 1000x1000 bitmap
       // needs four million bytes here.
       int[] pixArray = new int[width*height];  
       bitmap.getPixels(pixArray, 0, width, 0, 0, width, height);  

       // scale factor (fixed point, 15 bits) that keeps the vignette circular
       if(width > height) {  
           // For 400x200: factor = 200*32768/400 = 16384, so the >>15 below halves horizontal
           // offsets to match the shorter side.
           factor = height*lomoMaxPhase/width;  
       } else {  
           factor = width*lomoMaxPhase/height;  
       }  

       // c1 is about a fifth of the squared half-diagonal; pixels whose scaled squared distance
       // stays within it keep their colour. c2 is the rest, the span over which the fade runs.
       int c1 = (int)(((float)(centerWidth*centerWidth + centerHeight*centerHeight)) * strength);  
       int c2 = ((centerWidth*centerWidth + centerHeight*centerHeight) - c1);  

       for(int y=0; y<height; y++) {  
           for(int x=0; x<width; x++) {  
               index = y*width+x;  
               pos= pixArray[index];  
               r = Color.red(pos);    
               g = Color.green(pos);    
               b = Color.blue(pos);  
                   
               // Red S-curve: below 128 it is r^3/16384, so 64 becomes 16; above 128 it is
               // mirrored, so 192 becomes 239.
               r2 = r < 0x80 ? r : 0x100 - r;  
               r2 = r2 * r2 * r2 /64 /0x100;  
               r = r < 0x80 ? r2 : 0xff - r2;  

               // Softer green S-curve: 64 becomes 64*64/128 = 32, and 192 becomes 255-32 = 223.
               g2 = g < 0x80 ? g : 0x100 - g;  
               g2 = g2 *g2 /0x80;  
               g = g < 0x80 ? g2 : 0xff - g2;  

               // Halves blue and lifts it by 37, so the range shrinks to 37..164.
               b = (b>>1) + 0x25;

               offset = centerWidth - x;  
               radius = centerHeight - y;  
               if(width > height) {  
                   posX = (offset * factor) >> 15;  
                   posY = radius;  
               } else {  
                   posX = offset;  
                   posY = (radius * factor) >> 15;  
               }  
   
               pos = posX*posX + posY * posY;  
               if(pos > c1) {  
                   // Gives a fade factor on a 0..256 scale. At distance c1 it is 256, and the
                   // shift by 16 leaves the channel unchanged. As the distance nears the full
                   // squared half-diagonal, the factor falls toward 0 and the pixel darkens toward
                   // black.
                   pos = (((centerWidth*centerWidth + centerHeight*centerHeight) - pos)<<8) / c2;  
                   r = r * pos * pos>> 16;  
                   g = g * pos * pos>> 16;  
                   b = b * pos * pos>> 16;  

                   r = r > 255? 255 : (r<0? 0 : r);  
                   g = g > 255? 255 : (g<0? 0 : g);  
                   b = b > 255? 255 : (b<0? 0 : b);  
               }  

               pixArray[index] = Color.rgb(r, g, b);  
           }    
       }  

       // RGB_565 stores 16 bits per pixel and no alpha; Color.rgb already made every pixel opaque.
       Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
       outBitmap.setPixels(pixArray,0, width, 0, 0, width, height);  
       return outBitmap ;  
   } 
}
