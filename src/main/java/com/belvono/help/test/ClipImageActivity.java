/*
 * Lets the user choose an aspect ratio, move a clip border over an image file, and save the
 * clipped area as a JPEG at a second path. Both paths come from the launching intent. loadBitmap
 * reads the EXIF rotation and the stored size, decodes a downsampled and upright preview, and
 * records sampleSize, rotationDegrees and the original dimensions. cropBitmap later uses those
 * fields to map the on-screen border back to full-resolution file pixels. The ratio buttons
 * reconfigure the view. The clip button runs the save on an AsyncTask and finishes the activity
 * once it is done.
 */
package com.belvono.help.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.views.ClipImageView;
import com.belvono.help.views.ClipImageView.ClipImageType;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity for clipping image.
 * 
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {
    /**
     * Custom view that shows the preview, owns the clip border and its matrix, and can produce a
     * cropped bitmap from the preview itself.
     */
    private ClipImageView clipImageView;

    /**
     * Original image path 
     */
    private String inputPath;

    /**
     * Clipped image path 
     */
    private String outputPath;

    private ProgressDialog progressDialog;

    /**
     * The five ratio buttons form a single-choice group: a click clears all five and then selects
     * one.
     */
    private TextView clipButton, cancelButton, ratio16x9Button, ratio4x3Button,
            ratio1x1Button, ratio3x4Button, ratio3x2Button;

    /**
     * Image's original width and height
     */
    private int originalWidth, originalHeight;

    /**
     * The sample size the image is loaded
     */
    private int sampleSize;

    /**
     * Rotation degrees need to save the image right
     */
    private int rotationDegrees;

    /**
     * Upper bound in pixels for the width of the saved image; it is passed to the view and also
     * used by cropBitmap to shrink large regions.
     */
    private int maxOutputWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);

        clipImageView = (ClipImageView) findViewById(R.id.clip_image_view);
        cancelButton = (TextView) findViewById(R.id.cancel);
        clipButton = (TextView) findViewById(R.id.clip);
        findViewById(R.id.reset).setOnClickListener(this);
        ratio16x9Button = (TextView) findViewById(R.id.change_16_9);
        ratio4x3Button = (TextView) findViewById(R.id.change_4_3);
        ratio1x1Button = (TextView) findViewById(R.id.change_1_1);
        ratio3x4Button = (TextView) findViewById(R.id.change_3_4);
        ratio3x2Button = (TextView) findViewById(R.id.change_3_2);

        cancelButton.setOnClickListener(this);
        clipButton.setOnClickListener(this);

        getIntent();
        readIntentExtras();

        // Must be set before loadBitmap's runnable executes, because that runnable hands it to the
        // view.
        maxOutputWidth = 800;
        loadBitmap();
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_clipping_image));

        ratio16x9Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio3x2Button.setOnClickListener(this);
        // Marks 1:1 as the initially highlighted ratio; the reset button returns to this same
        // choice.
        ratio1x1Button.setSelected(true);
    }
    
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave both paths null; a null outputPath makes the clip button just
            // finish without writing anything.
            inputPath = extras.getString("com.way.jihuiduo.EXTRA_INFO1");
            outputPath = extras.getString("com.way.jihuiduo.EXTRA_INFO2");
        }
        setTitle("我要揭榜");
    }

    /**
     * Loads bitmap and sets it to the clip image view.
     */
    private void loadBitmap() {
        // Posted to the view so the work runs after onCreate returns rather than during it. The
        // clip border width is read inside this runnable.
        clipImageView.post(new Runnable() {
            @Override
            public void run() {
                clipImageView.setMaxOutputWidth(maxOutputWidth);
                // Read EXIF Data for rotation degrees
                rotationDegrees = readExifRotation(inputPath);
                // For 90 or 270 degrees the stored height becomes the displayed width, so that
                // side is the one compared against the clip border width.
                int longSide = rotationDegrees == 90
                        || rotationDegrees == 270 ? 1 : 0;

                // Read the bitmap's dimensions without loading it
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call fills only outWidth/outHeight. The
                // dimensions stay in stored, unrotated orientation, which rotateRectToSource
                // relies on.
                BitmapFactory.decodeFile(inputPath, options);
                originalWidth = options.outWidth;
                originalHeight = options.outHeight;

                // Calculate inSampleSize
                int originalLongSide = longSide > 0 ? options.outHeight
                        : options.outWidth;
                sampleSize = calculateSampleSize(originalLongSide,
                        clipImageView.getClipBorder().width());

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // RGB_565 uses two bytes per pixel, halving preview memory compared with
                // ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(inputPath, options);

                // Correct the rotation
                if (rotationDegrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationDegrees);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix,
                            false);
                    // createBitmap may hand back the same instance when no change is needed. The
                    // source is recycled only when a new bitmap was made.
                    if (rotatedBitmap != bitmap) {
                        if (!bitmap.isRecycled())
                            bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }

                }
                clipImageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Halves until the next halving would fall to or below the target, so the decoded side stays
     * above the target. Example: 4000 with target 600 gives 2000 (sample 2), 1000 (sample 4), then
     * 500, so the result is 4 and the side is 1000. Any original up to twice the target returns 1.
     */
    private static int calculateSampleSize(int originalLongSidePixels,
            int targetLongSidePixels) {
        int sampleSize = 1;
        int longSide = originalLongSidePixels / 2;

        while (longSide > targetLongSidePixels) {
            sampleSize *= 2;
            longSide /= 2;
        }

        return sampleSize;
    }

    /**
     * Returns clockwise rotation degrees
     */
    public static int readExifRotation(String imagePath) {
        int orientation;
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Only the three pure rotation tags map to degrees. Any other value, including
            // mirrored orientations, or an IOException leaves 0.
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            onBackPressed();
            break;
        case R.id.change_16_9:
            clearRatioSelection();
            ratio16x9Button.setSelected(true);
            applyClipType(ClipImageType.type_16_9);
            break;
        case R.id.change_4_3:
            clearRatioSelection();
            ratio4x3Button.setSelected(true);
            applyClipType(ClipImageType.type_4_3);
            break;
        case R.id.change_1_1:
            clearRatioSelection();
            ratio1x1Button.setSelected(true);
            applyClipType(ClipImageType.type_1_1);
            break;
        case R.id.change_3_4:
            clearRatioSelection();
            ratio3x4Button.setSelected(true);
            applyClipType(ClipImageType.type_3_4);
            break;
        case R.id.change_3_2:
            clearRatioSelection();
            ratio3x2Button.setSelected(true);
            applyClipType(ClipImageType.type_3_2);
            break;
        case R.id.reset:
            // Reuses the 1:1 click path so that selection and clip type are reset together.
            ratio1x1Button.performClick();
            break;
        case R.id.clip:
            // A width or height of exactly 1 returns RESULT_CANCELED instead of saving.
            if (originalWidth == 1 || originalHeight == 1) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            } else {
                saveClippedImage();
            }
            break;
        }
    }

    private void clearRatioSelection() {
        ratio16x9Button.setSelected(false);
        ratio4x3Button.setSelected(false);
        ratio1x1Button.setSelected(false);
        ratio3x4Button.setSelected(false);
        ratio3x2Button.setSelected(false);
    }

    private void applyClipType(ClipImageType type) {
        clipImageView.setClipBorderType(type);
        clipImageView.postInvalidate();
    }

    private void saveClippedImage() {
        if (outputPath != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(outputPath);
                        Bitmap bitmap = cropBitmap();
                        // JPEG at quality 100 is written to outputPath.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                outputStream);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        setResult(RESULT_OK, getIntent());
                    } catch (Exception e) {
                        if (e != null) {
                            LogUtils.logDebug(e.getMessage());
                        }
                    } finally {
                        IoUtils.closeSilently(outputStream);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Finishes on the UI thread whether or not the save succeeded.
                    finish();
                }
            }.execute();
        } else {
            finish();
        }
    }

    /**
     * Crops image in background.
     */
    private Bitmap cropBitmap() {
        Bitmap output;
        // With sampleSize 1 the preview already holds full-resolution pixels, so the view can crop
        // it directly.
        if (sampleSize <= 1) {
            // Image no need to scale
            output = clipImageView.getCroppedBitmap();
        } else {
            // Image has been scaled down, loads the not scaled down image block

            // Get scale factor and offset of the image block
            float[] values = clipImageView.getClipMatrixValues();
            float scaleFactor = values[Matrix.MSCALE_X];
            float offsetX = values[Matrix.MTRANS_X];
            float offsetY = values[Matrix.MTRANS_Y];

            // Get clip rect in the shown picture
            Rect clipBorder = clipImageView.getClipBorder();

            // Calculate image block region
            float left = (-offsetX + clipBorder.left) / scaleFactor * sampleSize;
            float top = (-offsetY + clipBorder.top) / scaleFactor * sampleSize;
            float width = clipBorder.width() / scaleFactor * sampleSize;
            float height = clipBorder.height() / scaleFactor * sampleSize;

            // We need to roll back the rotation
            RectF blockRect = new RectF(left, top, left + width, height + top);
            // BitmapRegionDecoder reads the file as stored, so the rectangle must be expressed in
            // unrotated coordinates.
            Rect originalRect = rotateRectToSource(blockRect);

            // Load image block
            BitmapRegionDecoder decoder = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            Matrix matrix = new Matrix();
            // Rotates the decoded block upright again, matching the preview's orientation.
            matrix.setRotate(rotationDegrees);
            float realScaleFactor = 1;
            // Shrinks wide regions in two stages: a power-of-two inSampleSize during decode, then
            // an exact scale. Example: width 2000, max 800 gives inSampleSize 2, realScaleFactor
            // 800/(2000/2) = 0.8, and an 800-pixel output.
            if (maxOutputWidth > 0 && width > maxOutputWidth) {
                options.inSampleSize = calculateSampleSize((int) width,
                        maxOutputWidth);
                realScaleFactor = (float) maxOutputWidth
                        / (width / options.inSampleSize);
                matrix.postScale(realScaleFactor, realScaleFactor);
            }

            try {
                decoder = BitmapRegionDecoder.newInstance(inputPath, false);
                Bitmap block = decoder.decodeRegion(originalRect, options);
                // Posted because this runs on the background thread. It clears the preview from
                // the view before the full-resolution output is created.
                clearPreviewImage();
                output = Bitmap.createBitmap(block, 0, 0, block.getWidth(),
                        block.getHeight(), matrix, false);
            } catch (Exception e) {
                // On any decode failure, falls back to cropping the preview held by the view.
                output = clipImageView.getCroppedBitmap();
            } finally {
                // Release bitmap region decoder
                if (decoder != null && !decoder.isRecycled()) {
                    decoder.recycle();
                }
            }

        }
        return output;
    }

    /**
     * Roll the rectangle back to original rotation degrees
     */
    private Rect rotateRectToSource(RectF source) {
        // Inverts the rotation applied in loadBitmap. For 90 degrees, a stored point (x, y)
        // appears at (H - y, x), so x = top and y = H - right. Example: H 3000 and source (100,
        // 200, 500, 600) give (200, 2500, 600, 2900). The 180 case mirrors both axes, and the 270
        // case uses the stored width instead.
        Rect output;
        switch (rotationDegrees) {
        case 90:
            output = new Rect((int) source.top,
                    (int) (originalHeight - source.right),
                    (int) source.bottom,
                    (int) (originalHeight - source.left));
            break;
        case 180:
            output = new Rect(
                    (int) (originalWidth - source.right),
                    (int) (originalHeight - source.bottom),
                    (int) (originalWidth - source.left),
                    (int) (originalHeight - source.top));
            break;
        case 270:
            output = new Rect(
                    (int) (originalWidth - source.bottom),
                    (int) source.left,
                    (int) (originalWidth - source.top),
                    (int) source.right);
            break;
        default:
            output = new Rect((int) source.left, (int) source.top,
                    (int) source.right, (int) source.bottom);
            break;
        }
        return output;
    }

    private void clearPreviewImage() {
        // View changes must happen on the UI thread, so the call is posted rather than made
        // directly.
        clipImageView.post(new Runnable() {
            @Override
            public void run() {
                clipImageView.setImageBitmap(null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both back and the cancel button return RESULT_CANCELED with the original intent.
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }
}
