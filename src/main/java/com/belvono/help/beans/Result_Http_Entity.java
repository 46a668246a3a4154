/*
 * Untyped reply envelope whose public fields receive the parsed JSON; data stays a plain Object,
 * so callers cast or convert it themselves, and rcode has no getter.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 接口返回的通用结构: {"code":"200","success":true,"msg":"","data":...,"seq":请求的sign}
 */
public class Result_Http_Entity implements Serializable {

	public String seq;
	public String code;
	public String msg;
	public Object data;
	public boolean success;
	public int rcode;

	public boolean isSuccess() {
		return success;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}

	public String getSeq() {
		return seq;
	}
}
