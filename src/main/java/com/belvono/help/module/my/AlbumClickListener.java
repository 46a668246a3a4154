/*
 * Click listener that keeps the profile screen and forwards each tap to its selectPhotoFromAlbum
 * method.
 */
package com.belvono.help.module.my;

import android.view.View;

/** Photo sheet item "从相册选取". */
class AlbumClickListener implements View.OnClickListener {
	SelfInfomationActivity activity;

	AlbumClickListener(SelfInfomationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectPhotoFromAlbum();
	}
}
