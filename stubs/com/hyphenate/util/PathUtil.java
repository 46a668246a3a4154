// Stand-in for the Hyphenate (Easemob) chat SDK: folders of downloaded chat files (under the app's files dir
// once EMClient.init ran, else under the temp dir).
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();
    private volatile File root = new File(System.getProperty("java.io.tmpdir"), "hyphenate");

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(Context context) {
        root = new File(context.getFilesDir(), "hyphenate");
    }

    public File getImagePath() {
        File dir = new File(root, "image");
        dir.mkdirs();
        return dir;
    }
}
