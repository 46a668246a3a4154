/*
 * Resolves SDK image file paths and shows chat image bitmaps in an ImageView. loadImage checks
 * BitmapCache first. On a miss it decodes a bitmap bounded to 160×160 off the UI thread, stores it
 * in the cache under imagePath and sets it on the view.
 */
package com.belvono.help.module.im.easemob.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.ImageUtils;
import com.hyphenate.util.PathUtil;

import java.io.File;

public class EasemobImageLoader extends ImageUtils {

    public static String getThumbnailPath(String path) {
        // Takes the text after the last '/', or the whole string if there is none, so "/a/b/c.jpg"
        // yields "<SDK image dir>/thc.jpg".
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String thumbfileDir = PathUtil.getInstance().getImagePath() + "/" + "th" + fileName;
        EMLog.d("msg", "thum image path:" + thumbfileDir);
        return thumbfileDir;
    }

    /** Where the SDK keeps the picture of that name (its image folder). */
    public static String getImagePath(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        return PathUtil.getInstance().getImagePath() + "/" + fileName;
    }

    public static boolean loadImage(final String imagePath, final ImageView iv, final String defaultPath, final EMMessage message) {

        Bitmap bitmap = BitmapCache.getInstance().get(imagePath);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // The cast requires an image message, whose body supplies the thumbnail fallback.
            final EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            new AsyncTask<Object, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... args) {
                    Bitmap bitmap = null;
                    // Sources are tried in order: imagePath, then the body's local thumbnail, then
                    // defaultPath, but defaultPath only for messages this user sent. If none is
                    // found, the result is null.
                    if (new File(imagePath).exists()) {
                        bitmap = decodeScaleImage(imagePath, 160, 160);
                    } else if (new File(body.thumbnailLocalPath()).exists()) {
                        bitmap = decodeScaleImage(body.thumbnailLocalPath(), 160, 160);
                    } else {
                        if (message.direct() == EMMessage.Direct.SEND) {
                            if (defaultPath != null && new File(defaultPath).exists()) {
                                bitmap = decodeScaleImage(defaultPath, 160, 160);
                            }
                        }
                    }
                    return bitmap;
                }

                // Runs on the UI thread. The bitmap is cached under imagePath even when it came
                // from the thumbnail or default file, so later calls for that path hit the cache.
                protected void onPostExecute(Bitmap image) {

                    if (image != null) {
                        iv.setImageBitmap(image);
                        BitmapCache.getInstance().put(imagePath, image);
                    } else {
                        // When there is no bitmap and the message failed, the thumbnail download
                        // runs on a separate thread, and this call does not update the view
                        // afterwards.
                        if (message.status() == EMMessage.Status.FAIL) {
                            new Thread(new Runnable() {
                                public void run() {
                                    EMClient.getInstance().chatManager().downloadThumbnail(message);
                                }
                            }).start();
                        }
                    }
                }
            }.execute();

        }

        // Returns true whether the image is shown now, later or not at all.
        return true;
    }
}
