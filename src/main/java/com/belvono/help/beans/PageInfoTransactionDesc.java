/*
 * Adds a list of TransactionDesc entries to whatever PageInfo carries, giving one page of
 * transaction descriptions; the list stays null until set.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import java.util.List;

public class PageInfoTransactionDesc extends PageInfo implements Serializable{
	private static final long serialVersionUID = 174800151L;

	List<TransactionDesc> data;

	public List<TransactionDesc> getData() {
		return data;
	}

	public void setData(List<TransactionDesc> data) {
		this.data = data;
	}
	
}
