/*
 * Read-only upgrade prompt: a title, release notes, a button label, a download link and an
 * isUpdate code that tells optional updates from forced ones. No setters are declared.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 版本升级信息; isUpdate 1 optional, 2 forced.
 */
public class Upgrade implements Serializable {

	private static final long serialVersionUID = 8289819029550925316L;
	private String title;
	private String versionDescription;
	private String btnDescription;
	private int isUpdate;
	private String downloadUrl;

	public String getTitle() {
		return title;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public String getBtnDescription() {
		return btnDescription;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
