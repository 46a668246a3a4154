/*
 * Computes and creates the app's storage folders. initDirs picks a base directory: first the
 * app-specific external files folder, then the external storage root, then the writable sibling
 * volume with the most free space, and finally a fixed internal path. It fills the static path
 * fields from that base, under the user id when one is given. Each getXxxDir helper calls initDirs
 * for a user, creates the folder and returns it, so the shared static fields always reflect the
 * last user passed in. Other helpers save a resource image to the camera folder, measure and clear
 * the image-loader disk cache, and create or delete files and folders.
 */
package com.belvono.help.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.belvono.help.JHDApp;
import com.belvono.help.module.login_register.session.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 有关存储的工具类
 * 
 */
public class StorageUtils {

    /** 全局的文件目录 */
    public static String baseDir = null;
    public static String tempDir = null;
    /** 全局的文件存储文件夹 */
    public static String fileDir = null;
    /** 全局的图片存储文件夹 */
    public static String imageDir = null;
    /** 全局的语音存储文件夹 */
    public static String recordDir = null;
    /** 全局的视频存储文件夹 */
    public static String videoDir = null;
    /** 通讯录存储文件夹 */
    public static String vcardDir = null;
    /** 项目文件下文章存储文件夹 */
    public static String articleDir = null;

    public static String memoryError = "MEMORY_ERROR";
    public static String sdcardError = "SDCARD_ERROR";
    public static String systemError = "SYSTEM_ERROR";

    /** 头像存储文件夹 */
    public static String headImageDir = null;
    public static String oauthImageDir = null;
    /** 更新app文件夹 */
    public static String updateAppDir = null;
    /** 上传图片操作的文件夹 */
    public static String uploadImageDir = null;
    /** 图片保存文件夹 */
    public static String imagesDir = null;

    /**
     * 初始化下载路径
     * 如果用户id不为空，路径中添加用户id
     * 
     * @param idStr
     *            用户id
     */
    public static void initDirs(String idStr) {
        baseDir = getAppStorageDir(JHDApp.getAppContext());
        // With a non-empty id, each folder except updateAppDir sits under baseDir/<id>/; for
        // example, id 42 gives imageDir = <base>/42/image. updateAppDir is shared by all users.
        if (baseDir != null && idStr != null && !idStr.equals("")) {
            fileDir = baseDir + File.separator + idStr + File.separator + "file";
            imageDir = baseDir + File.separator + idStr + File.separator + "image";
            recordDir = baseDir + File.separator + idStr + File.separator + "record";
            videoDir = baseDir + File.separator + idStr + File.separator + "video";
            vcardDir = baseDir + File.separator + idStr + File.separator + "vcard";
            headImageDir = baseDir + File.separator + idStr + File.separator + "head_image";
            oauthImageDir = baseDir + File.separator + idStr + File.separator + "oauth_image";
            updateAppDir = baseDir + File.separator + "update_app";
            uploadImageDir = baseDir + File.separator + idStr + File.separator + "uploadimage";
            articleDir = baseDir + File.separator + idStr + File.separator + "article";
        } else {
            // Without an id, the same folder names sit directly under baseDir.
            if (baseDir != null) {
                fileDir = baseDir + File.separator + "file";
                imageDir = baseDir + File.separator + "image";
                recordDir = baseDir + File.separator + "record";
                videoDir = baseDir + File.separator + "video";
                vcardDir = baseDir + File.separator + "vcard";
                headImageDir = baseDir + File.separator + "head_image";
                oauthImageDir = baseDir + File.separator + "oauth_image";
                updateAppDir = baseDir + File.separator + "update_app";
                uploadImageDir = baseDir + File.separator + "uploadimage";
                articleDir = baseDir + File.separator + "article";
            }
        }

        // Independent of baseDir and of the user: the external storage root plus a fixed folder,
        // with a trailing separator.
        imagesDir = Environment.getExternalStorageDirectory().toString() + File.separator + "jhduo" + File.separator + "Images"
                + File.separator;
    }

    /**
     * 获取保存图片的文件路径
     * @param userId 用户id
     * @return 文件路径
     */
    public static String getImagesDir(String userId) {
        // A null or empty id falls back to the logged-in user's id, turned into text by
        // concatenation, so this relies on LoginManager having a current user.
        if (userId == null || userId.equals("")) {
            userId = LoginManager.getInstance().getCurrentUser().getId() + "";
        }

        // Rewrites every static path field for this user before imagesDir is read.
        initDirs(userId);

        File imagesPath = new File(StorageUtils.imagesDir);
        // Throws RuntimeException if the folder cannot be created.
        ensureDirectory(imagesPath);

        return StorageUtils.imagesDir;
    }

    /**
     * 获取项目文件下文章存储文件夹路径
     * 
     * @param userId 用户id
     * @return 文件夹路径
     */
    public static String getArticleDir(String userId) {
        if (userId == null || userId.equals("")) {
            userId = LoginManager.getInstance().getCurrentUser().getId() + "";
        }
        // Same fallback and refresh as the other getters, so articleDir belongs to this user.
        initDirs(userId);
        File articlePath = new File(StorageUtils.articleDir);
        ensureDirectory(articlePath);

        return StorageUtils.articleDir;
    }

    /**
     * 获取保存用户图片的文件路径
     * 
     * @param userId 用户id
     * @return 文件路径
     */
    public static String getUserImageDir(String userId) {
        if (userId == null || userId.equals("")) {
            userId = LoginManager.getInstance().getCurrentUser().getId() + "";
        }

        // imageDir is per user, unlike imagesDir, which is the same for everyone.
        initDirs(userId);

        File imagePath = new File(StorageUtils.imageDir);
        ensureDirectory(imagePath);

        return StorageUtils.imageDir;
    }

    /**
     * 获取项目在相册目录下的存储路径
     * 
     * @return 存储路径
     */
    public static String getStorageDir() {
        String storageDirectory = null;
        // The camera folder path is returned whether or not it exists; nothing is created here.
        File file = new File(getCameraDir());
        if (file == null) {
            file = JHDApp.getAppContext().getExternalFilesDir(null);
        }
        storageDirectory = file.getAbsolutePath();
        return storageDirectory;
    }

    /**
     * 获取图片存到sdcard路径
     * 
     * @param userId 用户id
     * @return 图片存到sdcard路径
     */
    public static String getExternalImageDir(String userId) {
        // For example, user 42 gives <camera folder>/42/image. The id is used as given, so null
        // becomes the text "null", and no folder is created.
        return getStorageDir() + File.separator + userId + File.separator + "image";
    }

    /** 获取系统摄像头目录 */
    public static String getCameraDir() {
        // Built from the external storage root, the standard DCIM folder and a fixed Camera
        // subfolder.
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                + File.separator + "jihuiduo";
    }

    /**
     * 把资源里的图片复制到相册
     * 
     * @param resId
     *            资源的id
     */
    public static void saveResourceImage(int resId) {
        // decodeResource returns null when the resource is not a decodable image; the failure at
        // compress is then caught below.
        Bitmap bitmap = BitmapFactory.decodeResource(JHDApp.getAppContext().getResources(), resId);

        FileOutputStream fos = null;
        try {
            File galleryPath = new File(getCameraDir());
            if (!galleryPath.exists()) {
                galleryPath.mkdirs();
            }
            String filename = getCameraDir() + File.separator + "jihuiduo_weixin.jpg";
            File file = new File(filename);
            // Any earlier copy is deleted so the fixed file name always holds a fresh JPEG at
            // quality 100.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Asks the media scanner to index the new file so it appears in the gallery.
            JHDApp.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filename))));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flush and close run even when writing failed; an error while closing is only
            // printed.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取保存更新文件的目录
     * 
     * @param userId 用户id
     * @return 文件目录
     */
    public static String getUpdateAppDir(String userId) {
        if (userId == null || userId.equals("")) {
            userId = LoginManager.getInstance().getCurrentUser().getId() + "";
        }
        // The update folder sits directly under baseDir, so the id only affects the other fields
        // that initDirs refreshes.
        initDirs(userId);

        File updateAppDirPath = new File(updateAppDir);
        ensureDirectory(updateAppDirPath);

        return updateAppDir;
    }

    /**
     * The name is the current time in milliseconds followed by "capture.png". The parent folder is
     * not created.
     */
    public static String getCaptureFilePath(String userId) {
        return getExternalImageDir(userId) + File.separator + System.currentTimeMillis() + "capture.png";
    }


    public static String getCameraImageDir(String userId) {
        // Only the parent image folder is created; the camera subfolder is not.
        return getUserImageDir(userId) + File.separator + "camera";
    }

    public static File getUpdateFile(String userId, String name) {
        String dirPath = getUpdateAppDir(userId);
        if (dirPath != null) {
            createDir(dirPath);
        }
        // Returns a File for name inside the shared update folder; the file itself is not created.
        File dir = new File(dirPath, name);
        return dir;
    }

    public static void ensureDirectory(File dir) {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                if (!dir.delete() && !dir.mkdirs()) {
                    throw new RuntimeException("create file(" + dir + ") fail.");
                }
            }
        } else {
            // A missing folder is created together with its parents; failure throws
            // RuntimeException naming the path.
            if (!dir.mkdirs()) {
                throw new RuntimeException("create file(" + dir + ") fail.");
            }
        }
    }

    /**
     * 获取项目文件夹的存储路径
     * 
     * @param context
     * @return 返回存储路径
     */
    public static String getAppStorageDir(Context context) {
        String storageDirectory = null;
        // getExternalFilesDir returns null when shared storage is unavailable; only then is the
        // manual search used.
        File file = context.getExternalFilesDir(null);
        if (file == null) {
            storageDirectory = getAppStorageDirOrFallback(context);
        } else {
            storageDirectory = file.getAbsolutePath();
            LogUtils.logInfo("项目存储路径采用系统给的路径地址  storageDirectory:" + storageDirectory);
        }

        return storageDirectory;
    }

    public static String getAppStorageDirOrFallback(Context context) {
        // Passing true makes resolveStorageDir end in a fixed internal path, so this never returns
        // null.
        return resolveStorageDir(context, true);
    }

    public static String resolveStorageDir(Context context, boolean useFallback) {
        String storageDirectory = null;

        String extDirPath = Environment.getExternalStorageDirectory().toString();

        File file = new File(extDirPath);
        // A writable external root is used directly with two fixed subfolders; otherwise the
        // sibling volumes are scanned.
        if (!file.canWrite()) {
            storageDirectory = findWritableStorage();
            if (storageDirectory != null) {
                storageDirectory = storageDirectory + File.separator + "jihuiduo" + File.separator + "jihuiduochat";
                LogUtils.logInfo("项目存储路径采用自动找寻可用存储空间的方式   storageDirectory:" + storageDirectory);
            } else {
                // With useFallback false and no writable volume, the result is null.
                if (useFallback) {
                    LogUtils.logInfo("没有找到可用的存储路径  采用cachedir");
                    storageDirectory = "/data/data/" + "com.way.jihuiduo" + "/files";
                }
            }
        } else {
            storageDirectory = extDirPath + File.separator + "jihuiduo" + File.separator + "jihuiduochat";
            LogUtils.logInfo("项目存储路径采用sdcard的地址   storageDirectory:" + storageDirectory);
        }

        return storageDirectory;
    }

    /**
     * Check if the path is an existing file.
     * 
     * @param name
     *            The path of the file to check.
     * @return True if it exists, else false.
     */
    public static boolean isFile2(String name) {
        boolean retValue = false;

        if (name != null) {
            String filePath = name;
            File file = new File(filePath);
            // True only for an existing regular file; null or a directory gives false.
            retValue = file.isFile();
            file = null;
            filePath = null;
        }

        return retValue;
    }

    private static String findWritableStorage() {
        // The candidates are the entries beside the external storage root in its parent folder,
        // such as other mounted volumes.
        File[] dirs = Environment.getExternalStorageDirectory().getParentFile().listFiles();
        if (dirs == null) {
            return null;
        }
        // maxFree starts at 0, so a writable folder reporting 0 or -1 free bytes is never chosen.
        // On a tie, the first folder listed wins.
        long maxFree = 0;
        String storageDirectory = null;
        for (File dir : dirs) {
            if (dir.canWrite()) {
                String dirPath = dir.getAbsolutePath();
                long free = getAvailableSize(dirPath);
                if (free > maxFree) {
                    maxFree = free;
                    storageDirectory = dirPath;
                }
            }
        }

        return storageDirectory;
    }

    public static long getAvailableSize(String path) {
        // Stays -1 when StatFs throws.
        long freesize = -1;
        try {
            File file = new File(path);
            if (!file.exists()) {
                // Created first so StatFs has an existing path to query.
                file.mkdirs();
            }
            StatFs fsStat = new StatFs(path);
            int blockSize = fsStat.getBlockSize();
            int blocks = fsStat.getAvailableBlocks();
            // Both ints are widened to long before multiplying. For example, 4096-byte blocks ×
            // 1,000,000 blocks = 4,096,000,000 bytes, which is above the int range.
            freesize = (long) blocks * (long) blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return freesize;
    }

    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static void clearImageCache(Context context) {
        ImageLoader.getInstance().clearDiskCache();
    }

    public static String getCacheSize(Context context) {
        // Only the image-loader disk cache is measured.
        long size = 0 + getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory());

        // Totals under 150 bytes are reported as "0KB".
        if (size < 150) {
            size = 0;
        }
        return formatSize(size);
    }

    /**
     * 递归求取目录文件大小
     * 
     * @param dir 目录
     * 
     * @return 字节数
     */
    private static long getDirSize(File dir) {
        long size = 0;
        File flist[] = dir.listFiles();
        // Sums file lengths depth-first. For example, a 100-byte file plus a subfolder holding 200
        // bytes gives 300.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        if (size == 0) {
            return "0KB";
        }
        String retSize = null;
        long k = 1024;
        // "#.00" always prints two decimals: 512 → "512.00B", 1536 → "1.50K", 3,145,728 → "3.00M".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < k) {
            retSize = df.format((double) size) + "B";
        } else if (size < k * k) {
            retSize = df.format(size / (double) k) + "K";
        } else if (size < k * k * k) {
            retSize = df.format(size / (double) (k * k)) + "M";
        } else {
            retSize = df.format(size / (double) (k * k * k)) + "G";
        }
        return retSize;
    }

    public static void createDir(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static File createFile(String file) {
        File f = new File(file);
        if (!f.exists()) {
            try {
                // If createNewFile throws, the method returns null. An existing path, even a
                // directory, is returned as is.
                f.createNewFile();
            } catch (IOException e) {
                f = null;
            }
        }
        return f;
    }

    /**
     * 删除路径下的所有文件和子文件夹，不删除该文件夹本身
     * 
     * @param path
     */
    public static void deleteContents(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            // Files are deleted directly. Subfolders are emptied and then removed, and the folder
            // at path itself stays.
            String[] children = dir.list();

            for (int i = 0; i < children.length; i++) {
                File file = null;
                // Avoids doubling the separator when path already ends with one.
                if (path.endsWith(File.separator)) {
                    file = new File(path + children[i]);
                } else {
                    file = new File(path + File.separator + children[i]);
                }

                if (file.isFile()) {
                    file.delete();
                }
                if (file.isDirectory()) {
                    deleteContents(path + "/" + children[i]);
                    deleteDir(path + "/" + children[i]);
                }

            }
        }
    }

    /**
     * 删除路径 下的所有文件和文件夹
     * 
     * @param path
     */
    public static void deleteDir(String path) {
        // The contents go first because File.delete removes only empty folders.
        deleteContents(path);
        String pathTemp = path.toString();
        File dir = new File(pathTemp);
        dir.delete();
    }

    /**
     * 获取文件的名称
     * 
     * @param filePath 文件路径
     * @return 文件路径的名称
     */
    public static String getFileName(String filePath) {
        String fileName = null;
        if (filePath != null && filePath.trim().length() != 0) {
            // split takes a regex, and "/" has no special meaning in one. So "a/b/c.jpg" →
            // "c.jpg", "a/b/" → "b" (trailing empty parts are dropped), and "/" alone → null.
            String[] arr = filePath.split(File.separator);
            if (arr != null && arr.length != 0) {
                fileName = arr[arr.length - 1];
            }
        }
        return fileName;
    }

    /**
     * 草稿箱文件夹: saved articles (file name = article id) live in the article folder.
     */
    public static String getDraftsPath(String userId) {
        // Drafts share the article folder, which getArticleDir creates for the user.
        return getArticleDir(userId);
    }

    public static String getFileNameFromUrl(String url) {
        // Takes the text after the last "/", so a query string stays attached: ".../a.png?x=1" →
        // "a.png?x=1".
        return getFileName(url);
    }

}
