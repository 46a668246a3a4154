/*
 * Decodes a local image scaled to a target size on a background thread and shows it in an
 * ImageView that a PhotoViewAttacher zooms. AsyncTask runs onPreExecute on the UI thread, then
 * doInBackground through decodeImage, then onPostExecute through showResult; subclasses can
 * override those two hooks. A decoded bitmap is also put in BitmapCache under its path.
 */
package com.belvono.help.module.im.v2.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hyphenate.util.ImageUtils;
import com.belvono.help.R;
import com.belvono.help.module.im.easemob.util.BitmapCache;
import com.belvono.help.views.photoview.PhotoViewAttacher;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private int targetWidth;
    private String imagePath;
    private int targetHeight;
    private PhotoViewAttacher callback;
    private Context context;
    private ProgressBar progressBar;
    private ImageView imageView;

    public ImageLoadTask(Context context, String imagePath,PhotoViewAttacher callback, ImageView imageView, ProgressBar progressBar, int targetWidth, int targetHeight) {
        this.context = context;
        this.imagePath = imagePath;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.targetWidth =  targetWidth;
        this.targetHeight = targetHeight;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 如果图片需要旋转显示，则设置progressBar为可见状态，imageview为不可见状态
        if (ImageUtils.readPictureDegree(imagePath) != 0) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... args) {
        return decodeImage(args);
    }

    protected Bitmap decodeImage(Void... args) {
        return ImageUtils.decodeScaleImage(imagePath, targetWidth, targetHeight);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showResult(bitmap);
    }

    protected void showResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // 画面还原
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);

        if (bitmap != null) {
            BitmapCache.getInstance().put(imagePath, bitmap);
        } else {
            // A failed decode shows the bundled default_image and is not cached.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
        }
        imageView.setImageBitmap(bitmap);
        // Tells the attacher that the drawable changed; callback must be non-null or this line
        // throws.
        callback.update();
    }
}
