package com.belvono.help.net;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Told how a profile/invite request went and when the edited profile data changed; implementers
 * override the calls they need.
 */
public interface ProfileEditListener {
	default void onStart() {
	}

	default void onRequestSuccess(ResponseInfo<String> responseInfo) {
	}

	default void onFailure(HttpException error, String msg) {
	}

	default void onFinish() {
	}

	default void onDataChanged() {
	}
}
