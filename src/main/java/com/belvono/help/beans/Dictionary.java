/*
 * Read-only pair of an id and a description for one selectable option; no setters are declared.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 字典项 (e.g. report types).
 */
public class Dictionary implements Serializable {

	private static final long serialVersionUID = 4291228925201411687L;
	private String id;
	private String description;

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
