/*
 * Read-only login reply that bundles the user, an IM token, an access token and account details,
 * each exposed only through a getter.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 登录返回的 data.
 */
public class LoginInformation implements Serializable {

	private static final long serialVersionUID = 4992639330917355217L;
	private User user;
	private String imToken;
	private String accessToken;
	private AccountInfo accountInfo;

	public User getUser() {
		return user;
	}

	public String getImToken() {
		return imToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}
}
