/*
 * Generic reply envelope whose data field is typed by T, so callers read it without casting.
 */
package com.belvono.help.beans;

/**
 * 同 Result_Http_Entity, data 为指定类型
 */
public class Result_Http_Entity2<T> {

	public String code;
	public String msg;
	public T data;
	public boolean success;

	public boolean isSuccess() {
		return success;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
