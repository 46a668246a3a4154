/*
 * Shows a decoded image in a crop view and lets the caller rotate it and take the cropped result.
 * loadCropImage decodes the file scaled to the given size, and showBitmap resets the view and
 * binds a fresh CropState to it and to the progress handler; rotateImage and getCroppedBitmap then
 * work through that CropState.
 */
package com.belvono.help.module.imagefactory;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.belvono.help.R;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.views.CropImageView;
import com.belvono.help.views.CropState;

public class ImageCropPage extends ImageFactoryBase {

	private CropImageView cropView;
	private ProgressBar progressBar;

	private CropState cropper;
	private String imagePath;
	private Bitmap sourceBitmap;


	/**
	 * Toggles the progress bar on the codes it receives; it is handed to each CropState. Code 1
	 * also drops any still-queued code 0, so a pending show cannot land after the hide.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				handler.removeMessages(0);
				progressBar.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};

	public ImageCropPage(ImageFactoryActivity activity, View rootView) {
		super(activity, rootView);
	}

	@Override
	public void initViews() {
		cropView = (CropImageView) findView(R.id.imagefactory_crop_civ_display);
		progressBar = (ProgressBar) findView(R.id.imagefactory_crop_pb_progressbar);
	}

	@Override
	public void initListeners() {

	}

	public void loadCropImage(String path,int width,int height){
		this.imagePath = path;
		sourceBitmap = ImageUtils2.decodeScaled(imagePath, width, height);
		if (sourceBitmap != null) {
			showBitmap(sourceBitmap);
		}
	}

	private void showBitmap(Bitmap bitmap){
		cropView.clear();
		cropView.setImageBitmap(bitmap);
		cropView.resetBitmap(bitmap, true);
		cropper = new CropState(context, cropView, handler);
		cropper.startCrop(bitmap);
	}

	public void rotateImage(){
		if (cropper != null) {
			cropper.rotate(90);
		}
	}

	/**
	 * Needs a prior loadCropImage that decoded a bitmap, since cropper is only created in
	 * showBitmap.
	 */
	public Bitmap getCroppedBitmap(){
		return cropper.cropImage();
	}
}
