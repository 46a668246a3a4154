/*
 * Chat row for image messages. bindContent picks a thumbnail path by direction and download state,
 * and loadImage shows the image from BitmapCache or decodes it off the UI thread and then caches
 * it. Sent rows also show send progress and status through initViews. A bubble tap opens the
 * full-image viewer with either a local file URI or the remote details.
 */
package com.belvono.help.module.im.v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.R;
import com.belvono.help.module.im.EaseShowBigImageActivity;
import com.belvono.help.module.im.easemob.util.BitmapCache;
import com.belvono.help.module.im.easemob.util.EasemobImageLoader;
import com.belvono.help.module.im.v2.bean.IMMessage;
import com.belvono.help.utils.CommonUtils;

import java.io.File;

public class JHDImageRow extends JHDChatRow {

    private EMImageMessageBody imageBody;
    protected ImageView imageView;

    public JHDImageRow(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        // Received messages use the receiver layout; every other direction uses the send layout.
        inflater.inflate(easeMessage.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_ease_receiver_image : R.layout.row_ease_send_image, this);
    }

    @Override
    protected void findViews() {
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void bindContent() {
        // Assumes the message body is an image body.
        imageBody = (EMImageMessageBody) easeMessage.getBody();
        if (easeMessage.direct() == EMMessage.Direct.RECEIVE) {
            // While the thumbnail is still pending or downloading, a placeholder is shown and a
            // progress callback follows the download.
            if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
                    || imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                imageView.setImageResource(R.drawable.default_image);
                registerProgressCallback();
            } else {
                progressBar.setVisibility(View.GONE);
                percentageView.setVisibility(View.GONE);
                // The placeholder is set before loading so a reused row does not keep showing its
                // previous image while decoding.
                imageView.setImageResource(R.drawable.default_image);
                String thumbPath = imageBody.thumbnailLocalPath();
                // When the SDK thumbnail file is missing, falls back to the path
                // EasemobImageLoader derives from the local URL.
                if (!new File(thumbPath).exists()) {
                    thumbPath = EasemobImageLoader.getImagePath(imageBody.getLocalUrl());
                }
                String thumbnailUrl = imageBody.getLocalUrl();
                loadImage(thumbPath, imageView, thumbnailUrl, easeMessage);
            }
        } else {
            String thumbnailUrl = imageBody.getLocalUrl();
            loadImage(EasemobImageLoader.getImagePath(imageBody.getLocalUrl()), imageView, thumbnailUrl, easeMessage);
            // This is this class's own initViews, not the private one in JHDChatRow that the
            // constructor calls.
            initViews();
        }
    }

    /**
     * Registers the send callback, then matches the progress, percentage and status views to the
     * message status. Any status other than SUCCESS, FAIL and INPROGRESS, such as CREATE, shows
     * the status icon.
     */
    protected void initViews() {
        registerSendCallback();

        switch (easeMessage.status()) {
            case SUCCESS:
                progressBar.setVisibility(INVISIBLE);
                if (percentageView != null) percentageView.setVisibility(INVISIBLE);
                statusView.setVisibility(INVISIBLE);
                break;
            case FAIL:
                progressBar.setVisibility(INVISIBLE);
                if (percentageView != null) percentageView.setVisibility(INVISIBLE);
                statusView.setVisibility(VISIBLE);
                break;
            case INPROGRESS:
                progressBar.setVisibility(VISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(VISIBLE);
                    percentageView.setText(easeMessage.progress() + "%");
                }
                statusView.setVisibility(INVISIBLE);
                break;
            default:
                progressBar.setVisibility(INVISIBLE);
                if (percentageView != null) percentageView.setVisibility(INVISIBLE);
                statusView.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    protected void refresh() {
        // Refreshes the whole list through the adapter rather than only this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void performBubbleClick() {
        Context context = activityRef.get();
        if (context != null) {
            Intent intent = new Intent(context, EaseShowBigImageActivity.class);
            File file = new File(imageBody.getLocalUrl());
            // A file that exists on disk is passed as a URI; otherwise the secret, remote URL and
            // local path are passed instead.
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                intent.putExtra("uri", uri);
            } else {
                intent.putExtra("secret", imageBody.getSecret());
                intent.putExtra("remotepath", imageBody.getRemoteUrl());
                intent.putExtra("localUrl", imageBody.getLocalUrl());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Always returns true. A cache hit is shown at once; otherwise an AsyncTask decodes the first
     * file that exists, within 240 by 240. It tries the given path, then the body's thumbnail
     * path, then, for sent messages only, remote, which both callers fill with the body's local
     * URL.
     */
    private boolean loadImage(final String thumbernailPath, final ImageView iv_face, final String thumbnailUrl,
                              final EMMessage message) {

        final String remote = thumbnailUrl;
        Bitmap bitmap = BitmapCache.getInstance().get(thumbernailPath);
        if (bitmap != null) {
            // thumb image is already loaded, reuse the drawable
            iv_face.setImageBitmap(bitmap);
            return true;
        } else {

            new AsyncTask<Object, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... args) {
                    File file = new File(thumbernailPath);
                    if (file.exists()) {
                        return EasemobImageLoader.decodeScaleImage(thumbernailPath, 240, 240);
                    } else if (new File(imageBody.thumbnailLocalPath()).exists()) {
                        return EasemobImageLoader.decodeScaleImage(imageBody.thumbnailLocalPath(), 240, 240);
                    } else {
                        if (message.direct() == EMMessage.Direct.SEND) {
                            if (remote != null && new File(remote).exists()) {
                                return EasemobImageLoader.decodeScaleImage(remote, 240, 240);
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                }

                // Runs on the UI thread. A decoded bitmap is shown and cached under the requested
                // path, even when it came from a fallback file.
                protected void onPostExecute(Bitmap image) {
                    if (image != null) {
                        iv_face.setImageBitmap(image);
                        BitmapCache.getInstance().put(thumbernailPath, image);
                    } else {
                        // With no bitmap, a thumbnail download starts on a new thread only for a
                        // FAIL message, and only while the activity exists and the network is
                        // available. Nothing in this method shows the image after that download.
                        if (message.status() == EMMessage.Status.FAIL) {
                            Activity context = activityRef.get();
                            if (context != null) {
                                if (CommonUtils.isNetworkAvailable(context)) {
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            EMClient.getInstance().chatManager().downloadThumbnail(message);
                                        }
                                    }).start();
                                }
                            }
                        }

                    }
                }

            }.execute();

        }

        return true;
    }
}
