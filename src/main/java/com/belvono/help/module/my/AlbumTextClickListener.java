package com.belvono.help.module.my;

/** "从相册选取" in the sheet opened from the head's text label; same as from the head image. */
class AlbumTextClickListener extends AlbumClickListener {
	AlbumTextClickListener(SelfInfomationActivity activity) {
		super(activity);
	}
}
