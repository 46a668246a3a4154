package com.belvono.help.utils;

import java.io.File;

/**
 * Older file helper names; the work is done by StorageUtils.
 */
public class FileUtil {

	/** New file path for a camera shot of the current user's avatar. */
	public static String getUserIconFilePath() {
		return StorageUtils.getCaptureFilePath(null);
	}

	public static void delFolder(String path) {
		StorageUtils.deleteDir(path);
	}

	public static boolean isSdcardExist() {
		return StorageUtils.isSdCardMounted();
	}

	public static void createDirFile(String dir) {
		StorageUtils.createDir(dir);
	}

	public static File createNewFile(String path) {
		return StorageUtils.createFile(path);
	}
}
