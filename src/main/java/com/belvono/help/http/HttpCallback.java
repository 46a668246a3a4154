package com.belvono.help.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface HttpCallback {
	/**
	 * 请求执行前调用
	 */
	void onStart3();
	/**
	 *  调用过程
	 */
	void onLoading(long total, long current, boolean isUploading);
	/**
	 * 请求成功返回数据时调用
	 * @param response  响应默认泛型
	 */
	void onSuccess(ResponseInfo<String> response);
	/**
	 * 请求失败时调用
	 * @param error  异常
	 * @param message  提示信息
	 */
	void onFailure(HttpException error, String message);
}
