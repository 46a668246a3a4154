package com.belvono.help.popup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Told how a profile update request ended.
 */
public interface RequestCallback {
	void onUpdateSuccess(ResponseInfo<String> responseInfo);

	void onUpdateFailed(HttpException e, String msg);
}
