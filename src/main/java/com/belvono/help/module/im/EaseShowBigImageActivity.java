/*
 * Shows one chat picture full screen with zoom through PhotoViewAttacher and closes on a tap.
 * onCreate shows the local file named by the "uri" extra when it exists; otherwise download
 * streams the remote picture into localUrl on a background task and then calls showImage on the UI
 * thread. showImage hands the path, the attacher, the views and the screen size to ImageLoadTask,
 * which decodes and displays the picture.
 */
package com.belvono.help.module.im;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvono.help.R;
import com.belvono.help.module.im.v2.chat.ImageLoadTask;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Full-size picture of a chat image, zoomable; a tap closes it. Extras: "uri" of the local file,
 * or "remotepath", "secret" and "localUrl" when the picture still has to be downloaded.
 */
public class EaseShowBigImageActivity extends Activity {

    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Created once in onCreate and handed to every ImageLoadTask, so the tap-to-close listener set
     * here still works after a download.
     */
    private PhotoViewAttacher attacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.pb_load_local);
        attacher = new PhotoViewAttacher(imageView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        Uri uri = getIntent().getParcelableExtra("uri");
        // A uri whose file no longer exists also falls through to the download path.
        if (uri != null && new File(uri.getPath()).exists()) {
            showImage(uri.getPath());
        } else {
            download(getIntent().getStringExtra("remotepath"), getIntent().getStringExtra("secret"),
                    getIntent().getStringExtra("localUrl"));
        }
    }

    private void showImage(String path) {
        // The metrics are read on each call, so a load that runs after a rotation gets the current
        // screen size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        new ImageLoadTask(this, path, attacher, imageView, progressBar, metrics.widthPixels, metrics.heightPixels).execute();
    }

    /** Fetches the picture to localUrl off the UI thread, then shows it (a failure shows the default image). */
    private void download(final String remotePath, final String secret, final String localUrl) {
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask() {
            @Override
            public void runResult() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(remotePath).openConnection();
                    if (secret != null) c.setRequestProperty("share-secret", secret);
                    // Bytes go to localUrl plus ".tmp" and are renamed only after the whole stream
                    // was copied, so an exception part way through never reaches the rename and
                    // leaves no partial file under localUrl.
                    File tmp = new File(localUrl + ".tmp");
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        // Copies in 8 KB chunks until read returns no more bytes.
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    } finally {
                        c.disconnect();
                    }
                    tmp.renameTo(new File(localUrl));
                } catch (Exception e) {
                    LogUtils.logError("big image download failed: " + e);
                }
                // Posted whether or not the download succeeded; the isFinishing check keeps a
                // screen that is closing from starting a load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) showImage(localUrl);
                    }
                });
            }
        }.startTask();
    }
}
