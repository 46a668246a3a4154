/*
 * Edits one image: the "type" extra "fliter" selects the filter page and any other value selects
 * the crop page, and the chosen layout is inflated into the content area. onCreate creates exactly
 * one of cropPage and fliterPage, and onClick uses whichever one is non-null both to rotate and to
 * produce the final bitmap.
 */
package com.belvono.help.module.imagefactory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.ImageUtils2;

/**
 * 图片处理: crops ("type" = "crop") or filters ("fliter") the image at extra "path". "完成" saves
 * the result through ImageUtils2.saveBitmap and returns RESULT_OK with the new file in "path";
 * back returns RESULT_CANCELED.
 */
public class ImageFactoryActivity extends BaseActivity implements View.OnClickListener {

	private ImageCropPage cropPage;
	private ImageFactoryFliter fliterPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		String path = getIntent().getStringExtra("path");
		boolean fliter = "fliter".equals(getIntent().getStringExtra("type"));
		ViewGroup content = (ViewGroup) findViewById(R.id.imagefactory_content);
		View page = inflater.inflate(fliter ? R.layout.include_imagefactory_fliter
				: R.layout.include_imagefactory_crop, content, false);
		content.addView(page);
		((Button) findViewById(R.id.imagefactory_btn_rotate)).setOnClickListener(this);
		setHeaderRightText("完成", this);
		if (fliter) {
			setHeaderTitle("滤镜");
			fliterPage = new ImageFactoryFliter(this, page);
			fliterPage.loadImage(path);
		} else {
			setHeaderTitle("裁剪");
			DisplayMetrics dm = getResources().getDisplayMetrics();
			cropPage = new ImageCropPage(this, page);
			cropPage.loadCropImage(path, dm.widthPixels, dm.heightPixels);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagefactory_btn_rotate) {
			if (cropPage != null) cropPage.rotateImage();
			else fliterPage.rotateImage();
			return;
		}
		Bitmap bitmap = null;
		try {
			// An exception while getting the bitmap is treated like a missing bitmap and ends in
			// the error toast.
			bitmap = cropPage != null ? cropPage.getCroppedBitmap() : fliterPage.getCurrentBitmap();
		} catch (Exception e) {
			// no image was loaded
		}
		// A null bitmap and a save that returns null both end in the toast with no result set, and
		// the activity stays open.
		String newPath = bitmap == null ? null : ImageUtils2.saveBitmap(bitmap);
		if (newPath == null) {
			showErrorToast("图片处理失败");
			return;
		}
		// The result Intent carries only the saved file's path, not the bitmap.
		setResult(RESULT_OK, new Intent().putExtra("path", newPath));
		finish();
	}
}
